/*
 * Records and lists TramiteOrdemServico entries tied to an OrdemServico. abrirTramitacao prepares
 * the tramite/cadastrar form with the order attached and the list of MotivoTramitacao.
 * salvarTramite receives that form, stamps it with the current time, the logged-in user and that
 * user's entity, and saves it through TramiteOrdemService. listar shows the tramites of the
 * logged-in user's entity, filtered by an optional motive and date. Every handler dereferences the
 * Spring Security principal, so each assumes an authenticated request.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.MotivoTramitacao;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.TramiteOrdemServico;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FormaPagamentoService;
import br.com.vallavia.meb.service.MotivoTramitacaoOrdemService;
import br.com.vallavia.meb.service.OrdemServicoItemService;
import br.com.vallavia.meb.service.OrdemServicoService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
import br.com.vallavia.meb.service.ServicoService;
import br.com.vallavia.meb.service.SituacaoOrdemServicoService;
import br.com.vallavia.meb.service.TramiteOrdemService;
import br.com.vallavia.meb.service.UsuarioService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/tramiteordem")
public class TramiteOrdemController {
	
	@Autowired
	private OrdemServicoService ordemService;
	
	@Autowired
	private OrdemServicoItemService itemService;
	
	@Autowired
	private PlanoPagamentoService planoService;
	
	@Autowired
	private FormaPagamentoService formaService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private ServicoService servicoService;
	
	@Autowired
	private SituacaoOrdemServicoService situacaoOrdemService;
	
	@Autowired
	private MotivoTramitacaoOrdemService motivoService;
	
	@Autowired
	private TramiteOrdemService tramiteService;
	
	
	/*-- Abrir Pagina de Tramitação de Ordem
	 *-- {codos} codigo da OrdemServico
	 */
	@RequestMapping(value = "/tramitar/{codos}", method = RequestMethod.GET)
	public ModelAndView abrirTramitacao(@PathVariable("codos") Long codos, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("tramite/cadastrar");
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		usuarioLogado.getEntidade();
		
		// The order is looked up by the path code and attached to an empty tramite. The form then
		// carries that order reference through to salvarTramite.
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		List<MotivoTramitacao> motivos = motivoService.listarTodos();
		
		TramiteOrdemServico tramite = new TramiteOrdemServico();
		tramite.setOrdem(ordemCurrent);
		
		mv.addObject("motivos", motivos);
		mv.addObject("tramite", tramite);
		
		return mv;
	}
	
	/*-- Salvar Tramitação
	 * @param {TramiteOrdemServico}
	 */
	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	public ModelAndView salvarTramite(@Valid @ModelAttribute("tramite") TramiteOrdemServico tramite, 
			BindingResult result, Model model, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("tramite/cadastrar");
		
		// Motives are loaded before the error check because every outcome renders the same form,
		// and that form needs the list.
		List<MotivoTramitacao> motivos = motivoService.listarTodos();
		mv.addObject("motivos", motivos);
		
		if (result.hasErrors()) {
			mv.addObject("mensagem","Erro em campos obrigatórios!");
			
			// The order is reloaded by its oid, so the re-rendered form shows the stored order
			// rather than the bound one. getOrdem() must be non-null here, or this line throws
			// NullPointerException.
			tramite.setOrdem(ordemService.buscarPorId(tramite.getOrdem().getOid()));
			mv.addObject(tramite);
			return mv;
		}
		
		try {
			// Registration time, user and executing entity are set on the server from the clock
			// and the principal. They replace anything the form bound to those fields.
			tramite.setDataRegistro(LocalDateTime.now());
			tramite.setUsuario(usuarioLogado);
			tramite.setExecutora(entidadeLogada);
			TramiteOrdemServico tramiteCurrent = tramiteService.salvar(tramite);
			mv.addObject("tramite", tramiteCurrent);
			mv.addObject("mensagem","Tramitação realizada com sucesso!");
		} catch (Exception e) {
			mv.addObject("mensagem","Erro ao realizar tramitação!");
		}
		
		return mv;
	}
	
	/**-- Listar Todas as Tramitações
	 *@return ModelAndView
	 */
	@GetMapping(value = "/consultar")
	public ModelAndView listar(
			@RequestParam("numero") Optional<Long> numero,
			@RequestParam("motivo") Optional<Long> motivo,
			@RequestParam("data") Optional<Date>  data,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("tramite/consultar");
		
		Long entidade = entidadeLogada.getOid();
		List<MotivoTramitacao> motivos = motivoService.listarTodos();
		mv.addObject("motivos" , motivos);
		
		List<TramiteOrdemServico> tramites = tramiteService.listarTodos(entidade, motivo, data);
		mv.addObject("tramites" , tramites);
		// The date filter is sent back into the model, still wrapped in Optional, so the view can
		// show which filter produced the list.
		mv.addObject("data" , data);
		
		return mv;
	}
	
	

}
