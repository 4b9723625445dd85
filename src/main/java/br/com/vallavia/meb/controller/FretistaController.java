/*
 * Spring MVC controller for registering, listing and editing fretista records, and for a
 * per-fretista incentive report, all scoped to the legal entity of the logged-in user. The form,
 * save and edit handlers all end in `novo`, which rebuilds the form with the entity's selectable
 * users. Before a record is saved or shown for editing, `fretistaDaEntidade` checks that its
 * linked user is one of those users. The incentive report and the name search read data through
 * the order-service and user services.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.model.dto.IncentivoFretistaDto;
import br.com.vallavia.meb.model.dto.UsuarioPorNomeDto;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.FretistaService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.service.os.OrdemServicoSaeService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/fretista")
public class FretistaController {

	public static final Logger logger = LoggerFactory.getLogger(FretistaController.class);
	
	@Autowired
	private FretistaService fretistaService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private OrdemServicoSaeService ordemServicoService;
	
	/**
	 * Builds the registration form with the users returned by `listarFretistas` for the logged-in
	 * entity; `salvar` and `editar` also call it directly.
	 */
	@GetMapping
	public ModelAndView novo(Fretista fretista, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("fretista/CadastroFretista");
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		List<Usuario> usuarios = usuarioService.listarFretistas(entidadeLogada);
		
		mv.addObject("usuarios", usuarios);
		
		// Spring itself never binds null here, but `salvar` and `editar` pass null to get an empty
		// form; the unnamed `addObject` is stored under the conventional name "fretista".
		if (fretista == null) {
        	mv.addObject(new Fretista());
		}else {
			mv.addObject("fretista", fretista);
		}		
		 
		return mv;
		
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid Fretista fretista, BindingResult result,
								@AuthenticationPrincipal UsuarioSistema usuarioSistema){
		// On validation errors the submitted object goes back to the form so the entered values
		// and the binding errors are shown again.
		if (result.hasErrors()) {
			return novo(fretista, usuarioSistema);
		}
		// A fretista whose linked user is not among the entity's fretista users is not saved; the
		// user gets a blank form with no message.
		if (!fretistaDaEntidade(fretista, usuarioSistema)) {
			return novo(null, usuarioSistema);
		}
		
		fretistaService.salvar(fretista);
		// After a save the form is rebuilt by hand rather than through `novo`, so the success
		// message can be added and the bound object is replaced by an empty one.
		ModelAndView mv = new ModelAndView("fretista/CadastroFretista");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject("usuarios", usuarioService.listarFretistas(usuarioSistema.getUsuario().getEntidade()));
		mv.addObject(new Fretista());
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("fretista/ConsultaFretista");
		mv.addObject("fretistas", fretistaService.listarTodos(usuarioSistema.getUsuario().getEntidade().getOid()));
		
		return mv;
	}
	
	/**
	 * Loads the record by id and only prefills the form if it belongs to the logged entity;
	 * otherwise the form opens empty.
	 */
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id,
								@AuthenticationPrincipal UsuarioSistema usuarioSistema){
		Fretista fretista = fretistaService.buscarPorId(id);
		return novo(fretistaDaEntidade(fretista, usuarioSistema) ? fretista : null,usuarioSistema);
	}

	// so os fretistas da entidade logada (a lista do formulario) sao configurados aqui
	private boolean fretistaDaEntidade(Fretista fretista, UsuarioSistema usuarioSistema) {
		// Returns true only when the fretista has a linked user and that user's oid equals the oid
		// of a user in the entity's list; a null linked user always gives false.
		for (Usuario usuario : usuarioService.listarFretistas(usuarioSistema.getUsuario().getEntidade())) {
			if (fretista.getFretista() != null && usuario.getOid().equals(fretista.getFretista().getOid())) {
				return true;
			}
		}
		return false;
	}
	
	@GetMapping("/pesquisar")
	public ModelAndView pesquisarPorNome(@RequestParam(value="nome", required=false) String nome, @AuthenticationPrincipal UsuarioSistema usuario){
		
		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("fretista/ConsultaFretista");
		return mv;
	}
	
	/**
	 * Incentive report for a date range typed as dd/MM/yyyy; a badly formatted date makes
	 * `LocalDate.parse` throw.
	 */
	@GetMapping("/incentivo")
	public ModelAndView incentivoMotoboy(@AuthenticationPrincipal UsuarioSistema usuarioSistema,
									   @RequestParam(value="dataIni", required=false) String dataIni,
									   @RequestParam(value="dataFim", required=false) String dataFim) {
		ModelAndView mv = new ModelAndView("fretista/IncentivoMotoboy");
		
		// With both dates blank the page opens with no data; if only one date is given, the other
		// stays null and is passed to the service as null.
		if((dataIni == null || dataIni.isEmpty()) && (dataFim == null || dataFim.isEmpty())) {
			return mv;
		}
		
		// Variaveis para receber a data inicial e final
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		
		// Pegando a data inicial
		if(dataIni != null && !dataIni.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataInicial = LocalDate.parse(dataIni, formatter);
		}
		
		// Pegando a data final
		if(dataFim != null && !dataFim.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataFinal = LocalDate.parse(dataFim, formatter);
		}
		
		// Listado de incentivo fretista
		List<IncentivoFretistaDto> incentivoMotoboy = ordemServicoService.incentivoMotoboyPorData(usuarioSistema.getUsuario().getEntidade().getOid(),dataInicial, dataFinal);
		
		// Variaveis que vão conter os totalizadores pra adicionar no ultimo registo
		Long quantidadeTotalOs = 0L;
		// Each row below gets its totals from two more service calls with the same entity,
		// fretista and date range, so a list of n rows makes 2n calls.
		double valorTotalIncentivo = 0;
		
		// Pegando o valor total e quantidade de OS e adicionando no registro
		for(int i=0; i < incentivoMotoboy.size(); i++) {
			
			// Pegando o valor total incentivo para o fretista/motoboy selecionado
			double valorTotalOs = ordemServicoService.obtemValorTotalIncentivoFretista(usuarioSistema.getUsuario().getEntidade().getOid(), incentivoMotoboy.get(i).getOidFretista(),dataInicial, dataFinal);
			
			// Pegando a quantidade de os excutado para o fretista selecionado
			Long quantidadeOs = ordemServicoService.obtemQuantidadeTotalOsFretista(usuarioSistema.getUsuario().getEntidade().getOid(), incentivoMotoboy.get(i).getOidFretista(),dataInicial, dataFinal);
			
			// Adiconando no registro
			incentivoMotoboy.get(i).setValorTotal(valorTotalOs);
			// Overwrites the value and order count on the row object itself, so the list sent to
			// the view carries them.
			incentivoMotoboy.get(i).setQuantidadeOs(quantidadeOs);
			
			// Atualizando os totalizadores
			quantidadeTotalOs+=quantidadeOs;
			// Example: rows with 3 orders worth 10.0 and 2 orders worth 5.5 give totals of 5 and
			// 15.5.
			valorTotalIncentivo+=valorTotalOs;		
		}					
		
		// Criando o objeto Totalizador Incentivo
		IncentivoFretistaDto totalizadorIncentivo = new IncentivoFretistaDto();
		// The totals row is told apart only by matricula 0 and the name "TOTAIS"; it is appended
		// last, which needs the list from the service to accept `add`.
		totalizadorIncentivo.setMatricula(0L);
		totalizadorIncentivo.setNomeFretista("TOTAIS");
		totalizadorIncentivo.setValorTotal(valorTotalIncentivo);
		totalizadorIncentivo.setQuantidadeOs(quantidadeTotalOs);
		
		// Adiconando o ultimo registro ao final do registro
		incentivoMotoboy.add(totalizadorIncentivo);
		
		// The raw date strings are echoed back so the filter fields keep what the user typed.
		mv.addObject("dataIni", dataIni);
		mv.addObject("dataFim", dataFim);
		mv.addObject("incentivoMotoboy", incentivoMotoboy);
		
		return mv;

	}
	
	/**
	 * Autocomplete endpoint whose list of DTOs is written directly to the response body instead of
	 * rendering a view.
	 */
	@RequestMapping(value = "/pornome/{nome}", method = RequestMethod.GET)
	public @ResponseBody List<UsuarioPorNomeDto> fretistaPorNome(@PathVariable("nome") String nome, HttpServletRequest request,
			@AuthenticationPrincipal UsuarioSistema usuarioLogado) {
		System.out.println("Entrou no metodo busca por nome ");
		
		EntidadeJuridica entidade = usuarioLogado.getUsuario().getEntidade();
		
		// The term is lowercased before searching, and the search is limited to the logged user's
		// entity.
		List<Usuario> usuariosPorNome = usuarioService.pesquisarPorNome(nome.toLowerCase(), entidade);
				
		System.out.println("Quantidade nomes resultado " + usuariosPorNome.size());
		List<UsuarioPorNomeDto> usuariosPorNomeDto = new ArrayList<>();
		
		// Copies only oid, nome and matricula into each DTO, so no other user fields reach the
		// response.
		for(Usuario usuario : usuariosPorNome) {
			UsuarioPorNomeDto usuarioDto = new UsuarioPorNomeDto();
			usuarioDto.setOid(usuario.getOid());
			usuarioDto.setNome(usuario.getNome());
			usuarioDto.setMatricula(usuario.getMatricula());
			usuariosPorNomeDto.add(usuarioDto);
			
			System.out.println("Nome usuario retorno: "+usuarioDto.getNome());
		}		
		
		return usuariosPorNomeDto;
	}
	
	
}
