/*
 * Manages the contracts of the logged-in user's entity: a registration form that offers the
 * entity's payment plans, saving, listing with optional filters, activation, and lookups by name.
 * novo is the shared renderer for the registration page, reused by saving, by modificar and by the
 * error path of activation. The GET handler ativar renders the activation page with whatever
 * contract it receives, and editar feeds it a contract loaded by id. After saving or activating,
 * the contract is replaced by the one the service returns, so the views show what the service
 * produced.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Contrato;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.ContratoService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
import br.com.vallavia.meb.service.UsuarioService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/contrato")
public class ContratoController 
{
	
	@Autowired
	private ContratoService contratoService;	

	@Autowired
	private PlanoPagamentoService planoService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private UsuarioService usuarioService;


	@GetMapping("/cadastrar")
	public ModelAndView novo( Contrato contrato, @AuthenticationPrincipal UsuarioSistema usuarioSistema )
	{
		ModelAndView mv = new ModelAndView("contrato/cadastrar_contrato");

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		List<PlanoPagamento> planos = planoService.listarTodos(entidadeLogada);
		mv.addObject("planos", planos);
	
		// A null contract can arrive from modificar; the unnamed addObject stores the new Contrato
		// under the derived name "contrato", matching the other branch.
		if( contrato == null )
		{
			mv.addObject(new Contrato());
		}
		else
		{
			mv.addObject("contrato", contrato);
		}

		return mv;
	}

	@RequestMapping(value = "/filtrarcliente_string", method = RequestMethod.GET, produces = "application/text")
	public @ResponseBody String filtrarPorNomeString(@RequestParam("search") String nome, @RequestParam("type" ) String type, @AuthenticationPrincipal UsuarioSistema usuario) 
	{
		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
		String correntistas = entidadeService.filtrarPorNome(nome.toLowerCase(), entidade );
		if( correntistas.isEmpty() )
		{
			return "";
		}

		correntistas = correntistas.replaceAll("'","\"");		
		return correntistas;
	}

	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	public ModelAndView salvarDetalheServico( Contrato contrato, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema  ) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		try
		{
			contrato.setData( LocalDateTime.now());
			contrato.setExecutora( entidadeLogada);
			contrato.setUsuario(usuarioLogado );
	
			contrato = contratoService.salvar( contrato );
		}
		catch( Exception e )
		{
			// On any exception the form is rebuilt through novo with the contract as submitted,
			// and the exception message is appended to the error text.
			ModelAndView mvErro = novo( contrato, usuarioSistema );
			mvErro.addObject("mensagem", "Erro ao salvar contrato: " + e.getMessage());
			return mvErro;
		}

		// novo already adds the saved contract under "contrato"; the later addObject sets the same
		// attribute to the same object.
		ModelAndView mv = novo( contrato, usuarioSistema );
		mv.addObject("mensagem", "Contrato salvo com sucesso!");
		mv.addObject("contrato", contrato);
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar( @RequestParam("numero") Optional<Long> numero,  @RequestParam("data") Optional<Date> data, @AuthenticationPrincipal UsuarioSistema usuarioSistema ) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		ModelAndView mv = new ModelAndView("contrato/consultar");

		Long entidade = entidadeLogada.getOid();
		List<Contrato> contratos = contratoService.listarTodos( entidade, numero, data );
		mv.addObject("contratos", contratos);
		return mv;
	}

	@GetMapping("/ativar/{id}")
	public ModelAndView editar( @PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema )
	{
		return ativar(contratoService.buscarPorId( id ), usuarioSistema );
	}

	@RequestMapping(value = "/ativar", method = RequestMethod.POST)
	public ModelAndView ativarContrato( Contrato contrato, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		if( result.hasErrors() )
			return novo( contrato, usuarioSistema );

		try
		{
			contrato = contratoService.ativar( contrato );
		}
		catch( Exception e )
		{
			ModelAndView mvErro = ativar( contrato, usuarioSistema );
			mvErro.addObject("mensagem", "Erro ao ativar contrato: " + e.getMessage());
			return mvErro;
		}


		ModelAndView mv = new ModelAndView("contrato/ativar");
		mv.addObject("mensagem", "Contrato Ativado com sucesso!");
		mv.addObject("contrato", contrato);
		return mv;
	}


	@GetMapping("/editar/{id}")
	public ModelAndView modificar( @PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema )
	{
		return novo(contratoService.buscarPorId( id ), usuarioSistema );
	}

	@GetMapping
	public ModelAndView ativar( Contrato contrato, @AuthenticationPrincipal UsuarioSistema usuarioSistema )
	{
		ModelAndView mv = new ModelAndView("contrato/ativar");

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		mv.addObject("contrato", contrato);
		return mv;
	}

	@RequestMapping(value = "/pesquisar", method = RequestMethod.GET)
    public ModelAndView pesquisarPorNome(@RequestParam(value="nome", required=false) String nome, @AuthenticationPrincipal UsuarioSistema usuario) 
    {
		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
	
		ModelAndView mv = new ModelAndView("contrato/cadastrar_contrato");
		List<EntidadeJuridica> entidades = entidadeService.pesquisarPorNome(nome == null ? "" : nome.toLowerCase(), entidade);
		entidades.add( entidade );
		mv.addObject("entidades", entidades);
		return mv;
    }	
}
