/*
 * Handles the current-account ledger: it lists entries and the balance for an account holder,
 * posts manual credits, and looks up holders by name. Every handler takes the logged-in user and
 * that user's legal entity from the security principal. listar chooses whose entries to show and,
 * for a partner entity, limits them to that entity as executor. lancarCredito fills in the date,
 * executor, user, description and type "C" on the bound entry, then saves it through
 * ContaCorrenteService, which reports success as a Boolean. The three filter endpoints query
 * EntidadeJuridicaService with the lowercased search text within the user's entity.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.ContaCorrente;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.ContaCorrenteService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/contacorrente")
public class ContaCorrenteController 
{
	/**
	 * Entity-type oid that listar compares against the logged-in entity's type to detect a
	 * partner.
	 */
	private static int k_TipoEntidade_Parceiro = 2;
	@Autowired
	private ContaCorrenteService contaService;

	@Autowired
	private EntidadeJuridicaService entidadeService;

	@GetMapping("/consultar")
	public ModelAndView listar( @RequestParam("correntista") Optional<Long> correntista, @AuthenticationPrincipal UsuarioSistema usuarioSistema ) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("contacorrente/consultar");

		Long entidade = entidadeLogada.getOid();
		Optional<Long> executora = Optional.empty();

		// um parceiro consulta os lançamentos do correntista escolhido, restritos a ele como executora
		if( entidadeLogada.getTipoEntidade().getOid().longValue() == k_TipoEntidade_Parceiro )
		{
			executora = Optional.of( entidade );
		}

		// Example: a partner with oid 10 asks for correntista 42, giving executora 10 and entidade
		// 42, so only entries of 42 executed by 10 are listed, and the balance of 42 uses the same
		// filter. For a non-partner, executora stays empty and all entries of 42 are listed.
		if( correntista.isPresent() )
		{
			entidade = correntista.get();
		}

		Double saldoCorrente = 0.0;
		String correntistaNome = "";

		// The balance and holder name are looked up only when a holder was chosen; the result of
		// buscarPorId is dereferenced directly.
		if( correntista.isPresent() )
		{
			Long cliente = correntista.get();		
			saldoCorrente = contaService.obterSaldoCorrente( cliente, executora );
			mv.addObject("saldoCorrente", saldoCorrente );

			mv.addObject("correntistaNome", entidadeService.buscarPorId( cliente ).getNome() );
		}
		else
		{
			mv.addObject("correntistaNome", correntistaNome );
			mv.addObject("saldoCorrente", saldoCorrente );
		}
		
		List<ContaCorrente> lancamentos = contaService.listarTodos( entidade, executora );

		mv.addObject("lancamentos", lancamentos);
		return mv;
	}

	@GetMapping("/creditar")
	public ModelAndView abrirCredito( @AuthenticationPrincipal UsuarioSistema usuarioSistema) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		// Prepares an empty entry already tied to the current user for the credit form.
		ModelAndView mv = new ModelAndView("contacorrente/lancarcredito");

		ContaCorrente contaCorrente = new ContaCorrente();
		contaCorrente.setUsuario(usuarioLogado);
		mv.addObject("contaCorrente", contaCorrente);

		return mv;
	}

	@RequestMapping(value = "/creditar", method = RequestMethod.POST)
	public ModelAndView lancarCredito( ContaCorrente contaCorrente, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		if (result.hasErrors())
			return abrirCredito( usuarioSistema );

		try
		{
			// Server-side fields are set after binding so they override anything posted: current
			// time, the user's entity as executor, the user, a fixed description, and type "C" for
			// credit.
			contaCorrente.setData( LocalDateTime.now() );
			contaCorrente.setExecutora( entidadeLogada);
			contaCorrente.setUsuario(usuarioLogado);
			String movimento = "Lan\u00e7amento de Cr\u00e9dito Avulso";
			contaCorrente.setMovimento(movimento);
			contaCorrente.setTipo("C");

			Boolean ret = contaService.salvar( contaCorrente );
			
			// A false return from salvar becomes an exception so it takes the same catch path; any
			// failure redisplays the form with the posted entry and a generic message that hides
			// the exception's detail.
			if( !ret )
				throw new IllegalArgumentException("Erro no lan\u00e7amento de cr\u00e9dito!");
		}
		catch( Exception e )
		{
			ModelAndView mvErro = new ModelAndView("contacorrente/lancarcredito");
			mvErro.addObject("mensagem", "Erro no lan\u00e7amento de cr\u00e9dito!");
			mvErro.addObject("contaCorrente", contaCorrente);
			return mvErro;

		}

		// On success the same entry object is sent back, so the form shows the values just posted.
		ModelAndView mv = new ModelAndView("contacorrente/lancarcredito");
		mv.addObject("mensagem", "Cr\u00e9dito lan\u00e7ado com sucesso!");
		mv.addObject("contaCorrente", contaCorrente);
		return mv;
	}

	@RequestMapping(value = "/filtrarcorrentista_json", method = RequestMethod.GET, produces = "application/json")
	public ResponseEntity<List<EntidadeJuridica>>  filtrarPorNome(@RequestParam("search") String nome, @RequestParam("type" ) String type, @AuthenticationPrincipal UsuarioSistema usuario) 
	{
		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
		List<EntidadeJuridica> correntistas = entidadeService.pesquisarPorNome(nome.toLowerCase(), entidade);
		if( correntistas.isEmpty() )
		{
			return new ResponseEntity<List<EntidadeJuridica>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<EntidadeJuridica>>(correntistas, HttpStatus.OK);
	}

	@RequestMapping(value = "/filtrarcorrentista_string", method = RequestMethod.GET, produces = "application/text")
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

	@GetMapping("/filtrarcorrentista")
	public ModelAndView pesquisarPorNome(@RequestParam("term") String nome, @RequestParam("type" ) String type, @AuthenticationPrincipal UsuarioSistema usuario) 
	{
		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("contacorrente/consultar");
		mv.addObject("correntistas", entidadeService.pesquisarPorNome(nome.toLowerCase(), entidade ) );
		return mv;
	}

}
