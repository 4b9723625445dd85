/*
 * Spring MVC controller under /ordemservico for service orders: a step-by-step wizard (passo2 to
 * passo7) that creates a draft order and then fills in its clients, services and payment; a
 * one-page form (cadastrarordemservico, salvarordemservico, salvardetalhes, servico/remover);
 * dispatch, cancellation and listings; and a route page that writes a Google Maps script straight
 * into the response. Every handler that receives UsuarioSistema takes the logged-in user's entity
 * from it and passes that entity to the services, so lists and lookups are scoped to it. Requests
 * are chained by the order id, codos, carried in paths or form fields. Most steps build a fresh
 * OrdemServico with only its oid and one field set, then hand it to a targeted service save.
 * Status is changed by attaching a SituacaoOrdemServico whose oid is one of the constants below.
 * No state is shared between requests except the injected services.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.map.OrdemServicoMap;
import br.com.vallavia.meb.model.CancelamentoOrdemServico;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.MonitoramentoEquipe;
import br.com.vallavia.meb.model.MotivoCancelamentoOrdemServico;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.OrdemServicoAcao;
import br.com.vallavia.meb.model.OrdemServicoItem;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.PosicaoMapa;
import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.model.Servico;
import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.CancelamentoOrdemServicoService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FormaPagamentoService;
import br.com.vallavia.meb.service.LocalizacaoFretistaService;
import br.com.vallavia.meb.service.MonitoramentoEquipeService;
import br.com.vallavia.meb.service.MotivoCancelamentoOrdemServicoService;
import br.com.vallavia.meb.service.OrdemServicoAcaoService;
import br.com.vallavia.meb.service.OrdemServicoItemService;
import br.com.vallavia.meb.service.OrdemServicoService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
import br.com.vallavia.meb.service.ServicoService;
import br.com.vallavia.meb.service.SituacaoOrdemServicoService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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
import org.springframework.web.util.HtmlUtils;

/**
 * View names such as ordemservico/cadastrar_os_p3 are resolved by the configured view resolver.
 * Every handler that takes a UsuarioSistema calls getUsuario() on it directly, so these routes
 * depend on an authenticated principal being injected. If none is injected, the handler fails with
 * a NullPointerException before doing any work.
 */
@Controller
@RequestMapping("/ordemservico")
public class OrdermServicoController {
	/**
	 * Failures caught in this class are logged at info level with only the exception message, so
	 * no stack trace reaches the log.
	 */
	public static final Logger logger = LoggerFactory.getLogger(OrdermServicoController.class);

	/**
	 * All collaborators are injected into fields by Spring. The handlers hold no other instance
	 * state, so concurrent requests share only these service references.
	 */
	@Autowired
	private OrdemServicoService ordemService;
	@Autowired
	private OrdemServicoAcaoService acaoService;
	/**
	 * Used only by the route page, to get the order's map position, the fretista's last location
	 * of the day and the script text for fretista positions.
	 */
	@Autowired
	private LocalizacaoFretistaService localizacaoService;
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
	/**
	 * Supplies the full list of statuses that the listing views show as a filter.
	 */
	@Autowired
	private SituacaoOrdemServicoService situacaoOrdemService;
	/**
	 * Supplies the cancellation reasons, both when the cancel form opens and when it is shown
	 * again after a validation error.
	 */
	@Autowired 
	private MotivoCancelamentoOrdemServicoService motivoService;
	@Autowired
	private CancelamentoOrdemServicoService cancelamentoService;
	/**
	 * Used only by despachar, to list the monitored teams for the current calendar day.
	 */
	@Autowired
	private MonitoramentoEquipeService equipeService;
	
	/**
	 * Status ids compared against SituacaoOrdemServico oids: new orders get -1, salvarOrdemServico
	 * and salvarPagamento move them to 1, salvarDespacho sets 2 and salvarCancelamento sets 5.
	 * Each is a boxed Long, so they are compared with equals. Long.valueOf("5") gives the same
	 * value as 5L.
	 */
	public final Long K_ORDEMSERVICO_STATUS_CANCELADA = Long.valueOf("5");
	public final Long K_ORDEMSERVICO_STATUS_DESPACHADA = Long.valueOf("2");
	public final Long K_ORDEMSERVICO_STATUS_REGISTRADA = Long.valueOf("1");
	public final Long K_ORDEMSERVICO_STATUS_EMREGISTRO = Long.valueOf("-1");
	/**
	 * Type ids read from a Servico through getTipo().getOid(). In salvarOrdemServico, type 1
	 * stores the posted client as the pickup client and type 2 stores it as the delivery client.
	 */
	public final Long K_TIPOSERVICO_APANHA = 1l;
	public final Long K_TIPOSERVICO_ENTREGA = 2l;
	public final Long K_TIPOSERVICO_OUTRO = 3l;
	
	/**
	 * Spring MVC binds OrdemServico from request parameters as a model attribute, so the else
	 * branch is the usual path and the object is exposed as "ordemservico". In the null branch,
	 * addObject without a name uses Spring's conventional name for the class, "ordemServico",
	 * which is a different key.
	 */
	@GetMapping("/cadastrar")
	public ModelAndView novo(OrdemServico ordem, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		if(ordem == null) {
			mv.addObject(new OrdemServico());
		}else {
			mv.addObject("ordemservico", ordem);
		}
				
		return mv;
	}
	
	/**
	 * First wizard save, after the user picks a client whose EntidadeJuridica id is in the path.
	 * The same client becomes the order's client, pickup client and payer; later steps can replace
	 * the pickup, delivery and payer clients one at a time. The view gets the object returned by
	 * salvarCliente, not the one built here. The step renders cadastrar_os_p3, the same view
	 * novoP3 uses.
	 */
	@GetMapping("/passo2/{id}")
	public ModelAndView novoP2(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p3");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		EntidadeJuridica cliente = entidadeService.buscarPorId(id);
		
		OrdemServico ordemservico = new OrdemServico();
		ordemservico.setExecutora(entidadeLogada);
		// Zero is used as the "no value yet" marker for the id, parent id and order number,
		// instead of null. Draft status -1 is attached below.
		ordemservico.setOid(0l);
		ordemservico.setOidPai(0l);
		ordemservico.setNumeroOS(0l);
		ordemservico.setClienteOS(cliente);
		ordemservico.setClienteApanha(cliente);
		ordemservico.setClientePagador(cliente);
		ordemservico.setDataSolicitacao(LocalDateTime.now());
		ordemservico.setDataSolic(LocalDate.now());
		
		SituacaoOrdemServico status = new SituacaoOrdemServico();
		status.setOid(K_ORDEMSERVICO_STATUS_EMREGISTRO);
		ordemservico.setStatus(status);
		ordemservico.setUsuario(usuarioLogado);
		
		OrdemServico ordemCurrent = ordemService.salvarCliente(ordemservico);
		mv.addObject("ordemservico", ordemCurrent);
				
		return mv;
	}

	/**
	 * Pickup-client step. The OrdemServico passed to salvarClienteApanha has only oid and
	 * clienteApanha set, with every other field null. Any change to that service method must
	 * therefore read only those two fields from its argument.
	 */
	@RequestMapping(value = "/passo3/{id}/{codos}", method = RequestMethod.GET)
	public ModelAndView novoP3(@PathVariable("id") Long id, @PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p3");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		EntidadeJuridica clienteApanha = entidadeService.buscarPorId(id);
		OrdemServico ordemservico = new OrdemServico();
		ordemservico.setOid(codos);
		
		ordemservico.setClienteApanha(clienteApanha);
		OrdemServico ordemCurrent = ordemService.salvarClienteApanha(ordemservico);
		mv.addObject("ordemservico", ordemCurrent);
				
		return mv;
	}

	
	/**
	 * Delivery-client step. It saves the delivery client before calling gerarServicosAutomaticos
	 * for the same order, so that call runs after the delivery client is stored. The path is
	 * /passo4/{client}/{order}.
	 */
	@RequestMapping(value = "/passo4/{id}/{codos}", method = RequestMethod.GET)
	public ModelAndView novoP4(@PathVariable("id") Long id, @PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p4");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		EntidadeJuridica clienteEntrega = entidadeService.buscarPorId(id);
		
		OrdemServico ordemservico = new OrdemServico();
		ordemservico.setOid(codos);
		
		ordemservico.setClienteEntrega(clienteEntrega);
		OrdemServico ordemCurrent = ordemService.salvarClienteEntrega(ordemservico);
		itemService.gerarServicosAutomaticos(entidadeLogada, codos);
		mv.addObject("ordemservico", ordemCurrent);
				
		return mv;
	}
	
	/**
	 * Payer step. As in the other steps, the object passed to salvarClientePagador carries only
	 * oid and clientePagador.
	 */
	@RequestMapping(value = "/passo5/{id}/{codos}", method = RequestMethod.GET)
	public ModelAndView novoP5(@PathVariable("id") Long id, @PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p5");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		EntidadeJuridica clientePagador = entidadeService.buscarPorId(id);
		OrdemServico ordemservico = new OrdemServico();
		ordemservico.setOid(codos);
		
		ordemservico.setClientePagador(clientePagador);
		OrdemServico ordemCurrent = ordemService.salvarClientePagador(ordemservico);
		mv.addObject("ordemservico", ordemCurrent);
				
		return mv;
	}
	
	/**
	 * This path is /passo6/{order}/{client}, the reverse of passo3 to passo5, so links to it must
	 * put codos first. It repeats the delivery-client save and gerarServicosAutomaticos from
	 * novoP4. It then gathers the order, its service list and an item slot into an
	 * OrdemServicoMap, the form-backing object of the details view.
	 */
	@RequestMapping(value = "/passo6/{codos}/{id}", method = RequestMethod.GET)
	public ModelAndView novoP6(@PathVariable("codos") Long codos, @PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p6");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		EntidadeJuridica clienteEntrega = entidadeService.buscarPorId(id);
		OrdemServico ordemservico = new OrdemServico();
		ordemservico.setOid(codos);
		
		ordemservico.setClienteEntrega(clienteEntrega);
		OrdemServico ordemCurrent = ordemService.salvarClienteEntrega(ordemservico);
		itemService.gerarServicosAutomaticos(entidadeLogada, codos);
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);

		// Service id 0 is passed to fill the form's item slot. novaOrdemServico and removerServico
		// make the same call with 0.
		Long servicoId = 0l;
		OrdemServicoItem ordemservicoitem = itemService.findOneByOS(codos,servicoId);
		
		OrdemServicoMap osm = new OrdemServicoMap();
		osm.setOrdemservico(ordemCurrent);
		osm.setOrdemservicoitem(ordemservicoitem);
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);

				
		return mv;
	}
	
	
	/**
	 * Opens the one-page form for a new order or, through modificar, for an existing one. With id
	 * absent, codos stays 0, a blank OrdemServico is shown and the per-order service list is asked
	 * for order 0. "bases" is the entity's full service catalog for choosing a service, while
	 * "servicos" is the list tied to this order.
	 */
	@RequestMapping(value = "/cadastrarordemservico", method = RequestMethod.GET)
	public ModelAndView novaOrdemServico(@AuthenticationPrincipal UsuarioSistema usuarioSistema, Optional<Long> id){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_novo_p1");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		OrdemServico ordemCurrent = new OrdemServico();
		
		Long codos = 0l;
		if (id.isPresent()) {
			codos = id.get();
			ordemCurrent = ordemService.buscarPorId(codos);
		}
		
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);
		
		List<Servico> bases = servicoService.listarTodos(entidadeLogada);
		mv.addObject("bases", bases);
		
		Long servicoId = 0l;
		OrdemServicoItem ordemservicoitem = itemService.findOneByOS(codos,servicoId);
		OrdemServicoMap osm = new OrdemServicoMap();
		osm.setOrdemservico(ordemCurrent);
		osm.setOrdemservicoitem(ordemservicoitem);
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);

		// Payment plans and payment forms fill the selects that salvarOrdemServico and
		// salvarPagamento copy back onto the order.
		List<PlanoPagamento> planos = planoService.listarTodos(entidadeLogada);
		mv.addObject("planos",planos);
		List<FormaPagamento> formas = formaService.listarTodos(entidadeLogada);
		mv.addObject("formas",formas);

		return mv;
	}
	
	/**
	 * Reopens the details view for one line of the order. The id in the path is matched against
	 * item oids, not service oids.
	 */
	@RequestMapping(value = "/maisinfo/{codos}/{id}", method = RequestMethod.GET)
	public ModelAndView maisInfo(@PathVariable("codos") Long codos, @PathVariable("id") Long servicoId, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p6");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);
		
		// the services of an OS carry the item's oid (ServicoRepositoryImpl.findAllByOS), so look the item up by it
		OrdemServicoItem ordemservicoitem = new OrdemServicoItem();
		// Every item is checked, so if several match, the last one wins. If none matches, the
		// empty item created above is shown. Each item returned must have a non-null oid, because
		// equals is called on it.
		for (OrdemServicoItem itemOS : itemService.findListByOS(codos)) {
			if (itemOS.getOid().equals(servicoId)) ordemservicoitem = itemOS;
		}
		OrdemServicoMap osm = new OrdemServicoMap();
		osm.setOrdemservico(ordemCurrent);
		osm.setOrdemservicoitem(ordemservicoitem);
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);
		
		return mv;
	}
	
	/**
	 * Payment step. The map carries no item here because this view shows only the order, its
	 * services and the plan and form choices.
	 */
	@RequestMapping(value = "/passo7/{codos}", method = RequestMethod.GET)
	public ModelAndView novoP7(@PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p7");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);
		
		List<PlanoPagamento> planos = planoService.listarTodos(entidadeLogada);
		mv.addObject("planos",planos);
		
		List<FormaPagamento> formas = formaService.listarTodos(entidadeLogada);
		mv.addObject("formas",formas);

		OrdemServicoMap osm = new OrdemServicoMap();
		osm.setOrdemservico(ordemCurrent);
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);
		
		return mv;
	}
	
	/**
	 * Prepares the dispatch screen. It shows the order, the fretista users under the logged entity
	 * and the monitored teams for the current day.
	 */
	@RequestMapping(value = "/despachar/{codos}", method = RequestMethod.GET)
	public ModelAndView despachar(@PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/despachar_os_alocacao");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		Long entidade = entidadeLogada.getOid();
		
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		
		List<Usuario> fretistas = usuarioService.listarFretistasFilhos(entidadeLogada);
		mv.addObject("fretistas",fretistas);

		mv.addObject("ordemServico", ordemCurrent);
		// The day, month and year come from the JVM default time zone. Calendar.MONTH is
		// zero-based, hence the +1. Example: on 15 March, MONTH is 2, so mes is 3 and listarTodos
		// gets (entity, year, 3, 15).
		Date data = new java.util.Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		int dia = cal.get(Calendar.DATE);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		List<MonitoramentoEquipe> equipes = equipeService.listarTodos(entidade, ano, mes, dia);
		mv.addObject("equipes", equipes);

		return mv;
	}

	/**
	 * Opens the cancel form with a new cancellation already linked to the loaded order, so the
	 * form can post the order's oid back inside cancelamentoOrdemServico.
	 */
	@RequestMapping(value = "/cancelar/{codos}", method = RequestMethod.GET)
	public ModelAndView abrirCancelamento(@PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cancelar_os");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		
		List<MotivoCancelamentoOrdemServico> motivos = motivoService.listarTodos();
		
		CancelamentoOrdemServico cancelamento = new CancelamentoOrdemServico();
		cancelamento.setOrdem(ordemCurrent);
		mv.addObject("motivos",motivos);
		mv.addObject("cancelamentoOrdemServico",cancelamento);

		return mv;
	}
	
	/**
	 * Cancels an order. On validation errors it reloads the order and the reason list and
	 * re-renders the form with a message. Otherwise it stamps date, user and executing entity,
	 * saves the cancellation, and only then marks the order with status 5 through
	 * ordemService.cancelar. Any exception in those steps is logged, and the same view shows a
	 * failure message.
	 */
	@RequestMapping(value = "/cancelar", method = RequestMethod.POST)
	public ModelAndView salvarCancelamento(@Valid @ModelAttribute("cancelamentoOrdemServico") CancelamentoOrdemServico cancelamento,
			BindingResult result, Model model, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		ModelAndView mv = new ModelAndView("ordemservico/cancelar_os");
		
		if(result.hasErrors()) {
			mv.addObject("mensagem", "Erro em campos obrigatórios!");
			// The posted cancellation must carry an order with a non-null oid. The order is
			// reloaded by that oid so the re-rendered form shows its full data, not only the
			// posted fields.
			cancelamento.setOrdem(ordemService.buscarPorId(cancelamento.getOrdem().getOid()));
			mv.addObject(cancelamento);

			List<MotivoCancelamentoOrdemServico> motivos = motivoService.listarTodos();
			mv.addObject("motivos",motivos);

			return mv;	
		}
		try {
			cancelamento.setDataRegistro(LocalDateTime.now());
			cancelamento.setUsuario(usuarioLogado);
			cancelamento.setExecutora(entidadeLogada);
			CancelamentoOrdemServico cancelamentoCurrent = cancelamentoService.salvar(cancelamento);
			
			mv.addObject("cancelamentoOrdemServico", cancelamentoCurrent);

				// The order sent to cancelar is the one reached through the submitted
				// cancellation, not one reloaded by buscarPorId. If cancelar throws,
				// cancelamentoService.salvar has already returned, and nothing in this method
				// undoes that save.
				OrdemServico ordemservico = cancelamento.getOrdem();
				SituacaoOrdemServico statusOS = new SituacaoOrdemServico();
				statusOS.setOid(K_ORDEMSERVICO_STATUS_CANCELADA);
				ordemservico.setStatus(statusOS);
				ordemService.cancelar(ordemservico);
				mv.addObject("mensagem", "Cancelamento realizado com sucesso!");
		}catch (Exception e) {
			logger.info("Erro {}", e.getMessage());
			mv.addObject("mensagem", "Erro ao realizar o cancelamento!");
		}		
		
		return mv;
	}
	
	
	/**
	 * Adds one service, whose id is in the path, as a new item of order codos for the logged
	 * entity. It then re-reads the order and its services and renders cadastrar_os_p5 with the
	 * keys "servicos" and "ordemservico".
	 */
	@RequestMapping(value = "/servico/{id}/{codos}", method = RequestMethod.GET)
	public ModelAndView salvarServico(@PathVariable("id") Long id, @PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p5");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		OrdemServicoItem ordemItem = new OrdemServicoItem();
		ordemItem.setOrdemServico(codos);
		ordemItem.setServico(servicoService.buscarPorId(id));
		ordemItem.setEntidade(entidadeLogada);
		itemService.salvar(ordemItem);
		
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);
		mv.addObject("servicos",servicos);
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		mv.addObject("ordemservico", ordemCurrent);
				
		return mv;
	}
	
	/**
	 * Saves the details of one posted item for the posted order and shows the one-page form again.
	 * The posted map must contain ordemservico, because its oid is read before the try block.
	 */
	@RequestMapping(value = "/salvardetalhes", method = RequestMethod.POST)
	public ModelAndView salvarDetalhesServico(OrdemServicoMap ordemServicoMap, BindingResult result, Model model, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
	
		Long codos = ordemServicoMap.getOrdemservico().getOid();
		OrdemServicoItem ordemservicoitem = ordemServicoMap.getOrdemservicoitem();
		try {
			ordemservicoitem.setOrdemServico(codos);
			// The servico lookup runs before salvar. If the posted item has no servico, the
			// NullPointerException is caught and logged, and nothing is saved.
			Long id = ordemservicoitem.getServico().getOid();
			
			itemService.salvar(ordemservicoitem);
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro SQL : {}", errMsg);
		}
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_novo_p1");
		
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);
		OrdemServicoMap osm = new OrdemServicoMap();
		osm.setOrdemservico(ordemCurrent);
		// The view gets the item exactly as submitted, not a reloaded copy, so values that only
		// exist after saving are not shown.
		osm.setOrdemservicoitem(ordemservicoitem);
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);

		return mv;
	}
	
	/**
	 * Saves the one-page form in three independent phases, each with its own try. First, build and
	 * save the order header; a failure here returns at once with the submitted data and an error
	 * message. Second, save the chosen item and adjust the pickup or delivery client by service
	 * type. Third, copy plan, form and observation and set status 1. A failure in the second or
	 * third phase is only logged, and the page is still rendered.
	 */
	@RequestMapping(value = "/salvarordemservico", method = RequestMethod.POST)
	public ModelAndView salvarOrdemServico(OrdemServicoMap ordemServicoMap, BindingResult result, Model model, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_novo_p1");
		Long codos = 0l;
		OrdemServico ordemCurrent = new OrdemServico();
		try {
			ordemCurrent.setExecutora(entidadeLogada);
			ordemCurrent.setDataSolicitacao(LocalDateTime.now());
			ordemCurrent.setDataSolic(LocalDate.now());
			ordemCurrent.setDataExecucao(LocalDateTime.now());
			ordemCurrent.setSolicitante(usuarioLogado);
			
			// The previsaoAtendimento field ends at the 120 set a few lines below. The product and
			// attendance item are attached as references that carry only oid 1.
			ordemCurrent.setPrevisaoAtendimento(0l);
			ProdutoAtendimento produto = new ProdutoAtendimento();
			produto.setOid(1l);
			ordemCurrent.setProduto(produto);
			ItemAtendimento item = new ItemAtendimento();
			item.setOid(1l);
			ordemCurrent.setItem(item);
			ordemCurrent.setValorTotal(0.0);
			ordemCurrent.setDespachada(false);
			ordemCurrent.setFaturado(false);
			
			Long previsaoAtendimento = 120l;
			ordemCurrent.setPrevisaoAtendimento(previsaoAtendimento);
			ordemCurrent.setHoraPrevisaoAtendimento(LocalDateTime.now());
			ordemCurrent.setObservacao("");
			ordemCurrent.setPrestacaoConta(false);
			ordemCurrent.setPedidoExterno("");
			ordemCurrent.setObjeto("");
			ordemCurrent.setRetorno(false);
			SituacaoOrdemServico status = new SituacaoOrdemServico();
			status.setOid(K_ORDEMSERVICO_STATUS_EMREGISTRO);
			ordemCurrent.setStatus(status);
			ordemCurrent.setUsuario(usuarioLogado);
			ordemCurrent.setPlano(ordemServicoMap.getOrdemservico().getPlano());
			ordemCurrent.setForma(ordemServicoMap.getOrdemservico().getForma());
			ordemCurrent.setOidPai(0l);
			ordemCurrent.setNumeroOS(0l);
			
			// A placeholder user with oid 0 stands in for "no fretista yet". salvarDespacho
			// replaces it when the order is dispatched.
			Usuario fretista = new Usuario();
			fretista.setOid(0l);
			
			ordemCurrent.setFretista(fretista);
			
			
			// A posted oid becomes codos, so the save targets that order; otherwise codos is 0, as
			// with new wizard orders. Example: if the posted oid is null, codos.longValue() throws
			// a NullPointerException, the catch sets codos to 0, and the header is saved as a new
			// order.
			try {
				codos = ordemServicoMap.getOrdemservico().getOid();
				codos = codos.longValue();			
			} catch (Exception err) {
				codos = 0l;
			}
			
			
			ordemCurrent.setOid(codos);
		// The payer is always the posted clienteOS. The pickup and delivery clients start as the
		// logged entity and may be replaced by the posted pickup client in the second phase.
		try {
			ordemCurrent.setClienteOS(ordemServicoMap.getOrdemservico().getClienteOS());
			ordemCurrent.setClientePagador(ordemServicoMap.getOrdemservico().getClienteOS());
		} catch (Exception e) {
		}
			ordemCurrent.setClienteApanha(entidadeLogada);
			ordemCurrent.setClienteEntrega(entidadeLogada);

			
			
			// Later phases use the id returned by salvar, so a new order's assigned id reaches the
			// item, the payment save and the final reload.
			ordemCurrent = ordemService.salvar(ordemCurrent);
			codos = ordemCurrent.getOid();
			
		} catch (Exception err) {
			logger.info("Erro SQL : {}", err.getMessage());
			mv.addObject("mensagem", "Erro ao salvar a ordem de serviço!");
			mv.addObject("bases", servicoService.listarTodos(entidadeLogada));
			mv.addObject("planos", planoService.listarTodos(entidadeLogada));
			mv.addObject("formas", formaService.listarTodos(entidadeLogada));
			mv.addObject("ordemServicoMap", ordemServicoMap);
			return mv;
			
		}
		
		
		// The item is tied to the saved order and to the posted pickup client. Its service type is
		// looked up only after salvar returns.
		OrdemServicoItem ordemservicoitem = ordemServicoMap.getOrdemservicoitem();
		try {
			ordemservicoitem.setOrdemServico(codos);
			Long id = ordemservicoitem.getServico().getOid();
			ordemservicoitem.setEntidade(ordemServicoMap.getOrdemservico().getClienteApanha());
			itemService.salvar(ordemservicoitem);
			// Example: type 1 makes the posted clienteApanha the pickup client; type 2 makes the
			// same posted field the delivery client; any other type leaves both as the logged
			// entity. A missing servico throws before salvar, so neither the item nor a client
			// change is saved.
			Long tipoServico = servicoService.buscarPorId(id).getTipo().getOid();
			if (K_TIPOSERVICO_APANHA.equals(tipoServico)) {
				ordemCurrent.setClienteApanha(ordemServicoMap.getOrdemservico().getClienteApanha());
				ordemService.salvarClienteApanha(ordemCurrent);
			}
			if (K_TIPOSERVICO_ENTREGA.equals(tipoServico)) {
				ordemCurrent.setClienteEntrega(ordemServicoMap.getOrdemservico().getClienteApanha());
				ordemService.salvarClienteEntrega(ordemCurrent);
			}
			
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro SQL : {}", errMsg);
		}
		// Same payment step as salvarPagamento. It moves the order from draft status -1 to 1. If
		// buscarPorId returns null, the exception is caught and logged, and the status is left as
		// it was.
		try {
			
			OrdemServico ordem = new OrdemServico();
			ordem = ordemService.buscarPorId(codos);
			ordem.setPlano(ordemServicoMap.getOrdemservico().getPlano());
			ordem.setForma(ordemServicoMap.getOrdemservico().getForma());
			ordem.setObservacao(ordemServicoMap.getOrdemservico().getObservacao());
			ordem.setOid(codos);
			
			SituacaoOrdemServico statusOS = new SituacaoOrdemServico();
			statusOS.setOid(K_ORDEMSERVICO_STATUS_REGISTRADA);
			ordem.setStatus(statusOS);
			ordemService.salvarPagamento(ordem);
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro SQL : {}", errMsg);
		}
		
		List<Servico> bases = servicoService.listarTodos(entidadeLogada);
		mv.addObject("bases", bases);
		
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);
		
		
		List<PlanoPagamento> planos = planoService.listarTodos(entidadeLogada);
		mv.addObject("planos",planos);
		List<FormaPagamento> formas = formaService.listarTodos(entidadeLogada);
		mv.addObject("formas",formas);
		
		OrdemServicoMap osm = new OrdemServicoMap();
		// This lookup is outside every try, so the posted item and its servico must be present.
		// Otherwise the request ends with the exception instead of a message. The view gets the
		// stored item and a freshly reloaded order.
		ordemservicoitem = itemService.findOneByOS(codos,ordemservicoitem.getServico().getOid());
		osm.setOrdemservicoitem(ordemservicoitem);
		osm.setOrdemservico(ordemService.buscarPorId(codos));
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);

		return mv;
	}
	
	/**
	 * Payment step reached by GET with the form fields as query parameters. It reloads the order,
	 * overwrites only plan, form and observation, sets status 1 and saves. It then renders
	 * cadastrar_os_p7 with current data, even if the save failed and was only logged.
	 */
	@RequestMapping(value = "/salvarpagamento", method = RequestMethod.GET)
	public ModelAndView salvarPagamento(OrdemServicoMap ordemServicoMap, BindingResult result, Model model, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		Long codos = ordemServicoMap.getOrdemservico().getOid();
		try {
			
			OrdemServico ordem = new OrdemServico();
			ordem = ordemService.buscarPorId(codos);
			ordem.setPlano(ordemServicoMap.getOrdemservico().getPlano());
			ordem.setForma(ordemServicoMap.getOrdemservico().getForma());
			ordem.setObservacao(ordemServicoMap.getOrdemservico().getObservacao());
			ordem.setOid(codos);
			
			SituacaoOrdemServico statusOS = new SituacaoOrdemServico();
			statusOS.setOid(K_ORDEMSERVICO_STATUS_REGISTRADA);
			ordem.setStatus(statusOS);
			ordemService.salvarPagamento(ordem);
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro SQL : {}", errMsg);
		}
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p7");
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);

		OrdemServicoMap osm = new OrdemServicoMap();
		osm.setOrdemservico(ordemCurrent);
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);

		List<PlanoPagamento> planos = planoService.listarTodos(entidadeLogada);
		mv.addObject("planos",planos);
		List<FormaPagamento> formas = formaService.listarTodos(entidadeLogada);
		mv.addObject("formas",formas);
		
		return mv;
	}

	
	/**
	 * Removes the item of service id from order codos; deletarPorId is outside the try, so its
	 * failure ends the request. The freshly loaded order is then passed back, unchanged, to
	 * salvarPagamento before the form is rebuilt with service id 0, as in novaOrdemServico.
	 */
	@RequestMapping(value = "/servico/remover/{id}/{codos}", method = RequestMethod.GET)
	public ModelAndView removerServico(@PathVariable("id") Long id, @PathVariable("codos") Long codos, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_novo_p1");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		itemService.deletarPorId(codos, id);
		
		try {
			
			OrdemServico ordem = new OrdemServico();
			ordem = ordemService.buscarPorId(codos);
			ordem.setOid(codos);
			ordemService.salvarPagamento(ordem);
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro SQL : {}", errMsg);
		}
		
		List<Servico> bases = servicoService.listarTodos(entidadeLogada);
		mv.addObject("bases", bases);
		
		List<PlanoPagamento> planos = planoService.listarTodos(entidadeLogada);
		mv.addObject("planos",planos);
		List<FormaPagamento> formas = formaService.listarTodos(entidadeLogada);
		mv.addObject("formas",formas);
		
		List<Servico> servicos = servicoService.listarTodosPorOS(entidadeLogada, codos);
		OrdemServico ordemCurrent = ordemService.buscarPorId(codos);
		Long servicoId = 0l;
		OrdemServicoItem ordemservicoitem = itemService.findOneByOS(codos, servicoId);
		OrdemServicoMap osm = new OrdemServicoMap();
		osm.setOrdemservico(ordemCurrent);
		osm.setOrdemservicoitem(ordemservicoitem);
		osm.setServicos(servicos);
		mv.addObject("ordemServicoMap", osm);
				
		return mv;
	}

	/**
	 * Renders a fuel-request page with the entity's fretista users listed under the key
	 * "veiculos".
	 */
	@GetMapping("/carregarveiculo")
	public ModelAndView listarveiculos(OrdemServico pedido, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("pedidocombustivel/cadastrar_pc");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		List<Usuario> veiculos = usuarioService.listarFretistas(entidadeLogada);
		mv.addObject("veiculos", veiculos);
				
		return mv;
	}

	/**
	 * Because each filter is an Optional, Spring treats it as not required, so any subset of
	 * number, status, fretista and date can be sent. The chosen date is added back to the model so
	 * the form can show it again.
	 */
	@GetMapping("/consultar")
	public ModelAndView listar(@RequestParam("numero") Optional<Long> numero, @RequestParam("status") Optional<Long> status,
			@RequestParam("fretista") Optional<Long> fretista, @RequestParam("data") Optional<Date> data, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		ModelAndView mv = new ModelAndView("ordemservico/consultar_os");
		Long entidade = entidadeLogada.getOid();
		List<Usuario> fretistas = usuarioService.listarFretistas(entidadeLogada);
		mv.addObject("fretistas", fretistas);

		List<SituacaoOrdemServico> statuses = situacaoOrdemService.listarTodos();
		mv.addObject("statuses", statuses);

		List<OrdemServico> ordens = ordemService.listarTodas(entidade, numero,status,data,fretista);
		mv.addObject("ordens", ordens);
		mv.addObject("data", data);
		
		return mv;
	}

	
	/**
	 * Today's orders for the fretista in the path, with number and status passed as 0. The
	 * fretista markers on the route page link here with motos[7] as the path value.
	 */
	@RequestMapping(value = "/consultar/{fretista}", method = RequestMethod.GET)
	public ModelAndView listarProducaoDiaAtual(@PathVariable ("fretista")Optional<Long> fretista, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		ModelAndView mv = new ModelAndView("ordemservico/consultar_os");
		Long entidade = entidadeLogada.getOid();
		Optional<Long> status = Optional.of(0l);
		Optional<Long> numero= Optional.of(0l);
		Date hoje = new  Date();
		Optional<Date> data = Optional.of(hoje);
				
		
		List<Usuario> fretistas = usuarioService.listarFretistas(entidadeLogada);
		mv.addObject("fretistas", fretistas);

		List<SituacaoOrdemServico> statuses = situacaoOrdemService.listarTodos();
		mv.addObject("statuses", statuses);

		List<OrdemServico> ordens = ordemService.listarTodas(entidade, numero,status,data,fretista);
		mv.addObject("ordens", ordens);
		mv.addObject("data", data);
		
		return mv;
	}

	/**
	 * Lists orders with status 1, the same value as K_ORDEMSERVICO_STATUS_REGISTRADA, which are
	 * the ones offered for dispatch.
	 */
	@GetMapping("/consultar-despacho")
	public ModelAndView listarRegistrada(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("ordemservico/despachar_os");
		Long entidade = entidadeLogada.getOid();

		List<SituacaoOrdemServico> statuses = situacaoOrdemService.listarTodos();
		mv.addObject("statuses", statuses);

		Optional<Long> numero = null;
		Long status = Long.valueOf("1");
		Optional<Date> data = null;
		
		List<OrdemServico> ordens = ordemService.listarTodasADespachar(entidade, status);
		mv.addObject("ordens", ordens);
		
		
		return mv;
	}

	/**
	 * Loads the order by id and delegates to autorizar, which builds the view.
	 */
	@GetMapping("/autorizar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
	
		return autorizar(ordemService.buscarPorId(id), usuarioSistema);
	}

	/**
	 * Editing reuses the one-page form handler with the id already present, so the existing order
	 * and its services are loaded instead of a blank one.
	 */
	@GetMapping("/editar/{id}")
	public ModelAndView modificar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
	
		return novaOrdemServico( usuarioSistema, Optional.of(id));
	}

	
	/**
	 * A GetMapping with no path, so it serves GET on the base path /ordemservico and is also
	 * called directly by editar. The OrdemServico argument is bound from request parameters when
	 * reached by URL.
	 */
	@GetMapping
	public ModelAndView autorizar(OrdemServico ordem, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		ModelAndView mv = new ModelAndView("pedidocombustivel/autorizar_pc");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		List<EntidadeJuridica> autorizadores = entidadeService.listarEntidadesFilhas(entidadeLogada);
		
		return mv;
	}

	/**
	 * Although nome is optional in the mapping, toLowerCase is applied to it, so a request without
	 * nome ends in a NullPointerException. The logged entity is appended to the results, so it
	 * always appears last, and twice if the search also matched it. The list returned by
	 * pesquisarPorNome must therefore accept add.
	 */
	@RequestMapping(value = "/pesquisar", method = RequestMethod.GET)
	public ModelAndView pesquisarPorNome(@RequestParam(value = "nome", required = false) String nome, @AuthenticationPrincipal UsuarioSistema usuario){

		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
  		
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os");
		List<EntidadeJuridica> entidades = entidadeService.pesquisarPorNome(nome.toLowerCase(),entidade);
		entidades.add(entidade);
		mv.addObject("entidades",entidades);
		return mv; 
	}
	
	/**
	 * Pickup-client search. It renders the step-2 view with the matches and the current order so
	 * the user can pick one. The same rules on nome and on appending the own entity hold here.
	 */
	@RequestMapping(value = "/pesquisar/apanha", method = RequestMethod.GET)
	public ModelAndView pesquisarApanhaPorNome(@RequestParam("codos") Long codos,@RequestParam(value = "nome", required = false) String nome, @AuthenticationPrincipal UsuarioSistema usuario){

		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
  		
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p2");
		List<EntidadeJuridica> entidades = entidadeService.pesquisarPorNome(nome.toLowerCase(),entidade);
		entidades.add(entidade);
		OrdemServico ordemservico = ordemService.buscarPorId(codos);
		mv.addObject("ordemservico", ordemservico);
		mv.addObject("entidades",entidades);
		
		return mv; 
	}
	
	/**
	 * Delivery-client search. It renders cadastrar_os_p3 with the matches and the order.
	 */
	@RequestMapping(value = "/pesquisar/entrega", method = RequestMethod.GET)
	public ModelAndView pesquisarEntregaPorNome(@RequestParam("codos") Long codos,@RequestParam(value = "nome", required = false) String nome, @AuthenticationPrincipal UsuarioSistema usuario){

		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
  		
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p3");
		List<EntidadeJuridica> entidades = entidadeService.pesquisarPorNome(nome.toLowerCase(),entidade);
		entidades.add(entidade);
		OrdemServico ordemservico = ordemService.buscarPorId(codos);
		mv.addObject("ordemservico", ordemservico);
		mv.addObject("entidades",entidades);
		
		return mv; 
	}
		
	/**
	 * Payer search. It renders cadastrar_os_p4 with the matches and the order.
	 */
	@RequestMapping(value = "/pesquisar/pagador", method = RequestMethod.GET)
	public ModelAndView pesquisarPagadorPorNome(@RequestParam("codos") Long codos,@RequestParam(value = "nome", required = false) String nome, @AuthenticationPrincipal UsuarioSistema usuario){

		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
  		
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p4");
		List<EntidadeJuridica> entidades = entidadeService.pesquisarPorNome(nome.toLowerCase(),entidade);
		entidades.add(entidade);
		OrdemServico ordemservico = ordemService.buscarPorId(codos);
		mv.addObject("ordemservico", ordemservico);
		mv.addObject("entidades",entidades);
		
		return mv; 
	}
	
	/**
	 * Service search within the logged entity's catalog. serviconome is lower-cased, so it must be
	 * sent even though the mapping marks it optional.
	 */
	@RequestMapping(value = "/pesquisar/servico", method = RequestMethod.GET)
	public ModelAndView pesquisarServicoPorNome(@RequestParam("codos") Long codos,@RequestParam(value = "serviconome", required = false) String serviconome, @AuthenticationPrincipal UsuarioSistema usuario){

		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
  		
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p5");
		OrdemServico ordemservico = ordemService.buscarPorId(codos);
		mv.addObject("ordemservico",ordemservico);

		List<Servico> servicospesquisados = servicoService.pesquisarPorNome(serviconome.toLowerCase(),entidade);
		mv.addObject("servicospesquisados",servicospesquisados);
				
		return mv; 
	}
	
	/**
	 * Because of params = "action_salvar", this handler is chosen only for POSTs to /salvar that
	 * include a parameter with that name. It renders cadastrar_os_p6 with a success message and a
	 * new empty OrdemServico.
	 */
	@RequestMapping(value = "/salvar", params = "action_salvar", method = RequestMethod.POST)
	public ModelAndView salvar(@Valid OrdemServico ordem, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema){

		if(result.hasErrors()) {
			
		}		
		ModelAndView mv = new ModelAndView("ordemservico/cadastrar_os_p6");		
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject(new OrdemServico());

		return mv;	
	}
	
	/**
	 * Dispatches an order. It sets status 2, replaces the posted fretista, of which only the oid
	 * is used, with the full user loaded by that id, and calls ordemService.despachar. The posted
	 * order must include a fretista object with an oid, or getFretista().getOid() throws.
	 */
	@RequestMapping(value = "/salvardespacho", method = RequestMethod.POST)
	public ModelAndView salvarDespacho(@Valid OrdemServico ordemservico, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema){

		if(result.hasErrors()) {
		}		

		SituacaoOrdemServico status = new SituacaoOrdemServico();
		status.setOid(K_ORDEMSERVICO_STATUS_DESPACHADA);
		ordemservico.setStatus(status);
		
		ordemservico.setFretista( usuarioService.buscaUsuarioPorId(ordemservico.getFretista().getOid()) ) ;
		
		OrdemServico ordemCurrent = ordemService.despachar(ordemservico);

		ModelAndView mv = new ModelAndView("ordemservico/consultar_os");
		mv.addObject("mensagem", "Despacho da OS salvo com sucesso!");
		mv.addObject(ordemCurrent);
		
		return mv;	
	}
	
	/**
	 * Returns 200 with true when an order was generated for the given id, and 404 with a
	 * CustomErrorType message otherwise. The raw ResponseEntity lets the body be either a Boolean
	 * or the error object. A null result would throw when unboxed by !ret.
	 */
	@RequestMapping(value="/gerarosprogramada/{id}", method = RequestMethod.GET)
	public ResponseEntity<Boolean> gerarOSPorRotaFretista(@PathVariable("id") Long id){
		Boolean ret = ordemService.gerarOrdemServicoProgramada(id); 
		if (!ret) {
			return new ResponseEntity(new CustomErrorType("Ordem não gerada " + id.toString()), HttpStatus.NOT_FOUND);
		}	
		return new ResponseEntity(ret, HttpStatus.OK);		
		
	}
	
	// Escapa um valor para uso seguro dentro de uma string JavaScript entre aspas simples
	private static String escaparJs(Object valor) {
		// String.valueOf turns null into the text "null", so callers never get an exception from a
		// null value.
		String texto = String.valueOf(valor);
		StringBuilder sb = new StringBuilder();
		for (char c : texto.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			// Angle brackets become \x3c and \x3e, so no value can put a literal "</script>" into
			// the emitted script. The quote and backslash cases keep the value inside the
			// single-quoted literal it is pasted into. Example: O'Hara<b> becomes
			// O\'Hara\x3cb\x3e.
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds the route page for one order. It writes a script straight into the response and then
	 * returns the rota/RotaPercorrida view, so the script text is written before the view's
	 * output. The script draws a driving route from the fretista's last position of the day to the
	 * order, and markers for that day's orders and fretista positions.
	 */
	@GetMapping("/rota/{id}")
	public ModelAndView gerarRotaOS(@PathVariable("id") Long ordemservicoId, @AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response) throws IOException {
		ModelAndView mv = null;
		
		Long entidadeId = usuario.getUsuario().getEntidade().getOid();
		// The entity is reloaded by id, and its chaveAcesso picks the fretista icon files below.
		// The map's "point" coordinates still come from the copy attached to the session user.
		EntidadeJuridica entidadeLogada = entidadeService.buscarPorId(entidadeId);
		
		mv = new ModelAndView("rota/RotaPercorrida");

		OrdemServico ordemservico = ordemService.buscarPorId(ordemservicoId);
		Usuario fretista = usuarioService.buscaUsuarioPorId(ordemservico.getFretista().getOid());
		PosicaoMapa posicaoPedido = localizacaoService.obterLocalizacaoOrdemServico(ordemservicoId);
				
		// The order's request date, converted in the JVM default zone, picks the day for the last
		// location, the actions and both position lists. The map therefore shows the day the order
		// was requested, not today.
		Date data = Date.from(ordemservico.getDataSolicitacao().atZone(ZoneId.systemDefault()).toInstant());
		 
		// The returned location is read for the route origin and the summary date. If it is null,
		// a NullPointerException occurs only after the first script lines are already written.
		LocalizacaoFretista ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretista, data);		
		
		// If listing actions fails, "acoes" is simply not added to the model and the page is still
		// rendered.
		try {
			List<OrdemServicoAcao> acoes = acaoService.listarTodosPorFretistaDia(entidadeId, fretista.getOid(), data);
			mv.addObject("acoes", acoes);
		} catch (Exception e) {
		}
		
		
		String pontos = "";
		String locais = "";
		// pontos is script text inserted as is. setMarkers loops over posicoesmotos, which nothing
		// else here declares, so this text has to define it. On failure, the exception message is
		// written in its place.
		try {
			pontos = localizacaoService.obterUltimaPosicaoFretista(entidadeId, fretista.getOid(),data);
		}catch (Exception err) {
			logger.info("Erro {}",err.getMessage());
			pontos = err.getMessage();
		}

		// The fallback declares an empty locais array, so the order-marker loop runs zero times
		// instead of failing on an undefined name.
		try {
			locais = ordemService.obterPosicaoOrdens(entidadeId, fretista.getOid(),"",data);
		}catch (Exception err) {
			logger.info("Erro {}",err.getMessage());
			locais = "var locais = []";
		}
		
		// Declares the global "point" from the session entity's latitude and longitude. On
		// failure, the exception message is written in its place.
		String coordenadaEntidade = "";
		try {
			coordenadaEntidade = "var point = {lat: "+(usuario.getUsuario().getEntidade().getLatitude())+",lng: "+(usuario.getUsuario().getEntidade().getLongitude())+"};";
		} catch (Exception err) {
			logger.info("Erro {}",err.getMessage());
			coordenadaEntidade = err.getMessage();
		}
		
		// The data lines are written before the functions, so locais, posicoesmotos and point
		// exist as globals by the time initMap and setMarkers run.
		PrintWriter out  = response.getWriter();

	out.println("<script type='text/javascript'>");
	out.println(locais);
	out.println(pontos);
	out.println(coordenadaEntidade);
	
	// Marker size used by the label overlay's draw function to offset each label from its marker.
	out.println("         var markerSize = { x: 20, y: 40 };  ");                                                                 
	// initMap centers the map on the order at zoom 13 and asks the directions service for a
	// driving route from the last position to the order. It installs the label override and then
	// places the markers.
	out.println("          function initMap() { ");                                  
	out.println("      var map = new google.maps.Map( ");                            
	out.println("        document.getElementById('map'), { ");                        
	// The order's position is concatenated as plain numbers, so obterLocalizacaoOrdemServico must
	// return a non-null position with numeric coordinates.
	out.println("            center: new google.maps.LatLng("+posicaoPedido.getLatitude()+","+posicaoPedido.getLongitude()+"), ");             
	out.println("            zoom: 13, ");                                            
	out.println("            mapTypeId: google.maps.MapTypeId.ROADMAP ");             
	out.println("        }); ");                                                      
	                                                                                  
	out.println("      var directionsService = new google.maps.DirectionsService(); ");  
	out.println("      var directionsDisplay = new google.maps.DirectionsRenderer({ ");  
	out.println("          map: map, ");                                                 
	// preserveViewport keeps the zoom-13 view on the order instead of letting the renderer fit the
	// whole route.
	out.println("          preserveViewport: true ");                                    
	out.println("      }); ");                                                           
	                                                                                      
	out.println("      directionsService.route({ ");                                     
	out.println("                     origin: new google.maps.LatLng("+ultimaLocalizacaoDoDia.getLatitude()+", "+ultimaLocalizacaoDoDia.getLongitude()+"), ");                 
	out.println("                     destination: new google.maps.LatLng("+posicaoPedido.getLatitude()+", "+posicaoPedido.getLongitude()+"), ");             
	out.println("                     travelMode: google.maps.TravelMode.DRIVING ");                     
	out.println("                 }, function(response, status) { ");                                    
	out.println("                     if (status === google.maps.DirectionsStatus.OK) { ");              
	out.println("                         directionsDisplay.setDirections(response); ");                       
	out.println("                         var polyline = new google.maps.Polyline({ ");                    
	out.println("                             path: [], ");                                                
	out.println("                             strokeColor: '#0000FF', ");                                  
	out.println("                             strokeWeight: 3 ");                                          
	out.println("                         }); ");                                                          
	out.println("                         var bounds = new google.maps.LatLngBounds(); ");                 
	out.println("                         var summaryPanel = document.getElementById('directions-panel'); ");
	out.println("                         summaryPanel.innerHTML = ''; ");                                  
	                                                                                                        
	// For each leg of the first route, every point of every step is pushed onto the polyline and
	// the bounds, and a summary block is appended to the directions panel. With one origin and one
	// destination there is normally one leg, so "Rota Percorrida" shows 1.
	out.println("                         var legs = response.routes[0].legs; ");                           
	out.println("                         for (i = 0; i < legs.length; i++) { ");                           
	out.println("                             var steps = legs[i].steps; ");                                
	out.println("                             for (j = 0; j < steps.length; j++) { ");                      
	out.println("                                 var nextSegment = steps[j].path; ");                      
	out.println("                                 for (k = 0; k < nextSegment.length; k++) { ");            
	out.println("                                     polyline.getPath().push(nextSegment[k]); ");          
	out.println("                                     bounds.extend(nextSegment[k]); ");                    
	out.println("                                 } ");                                                     
	out.println("                             } ");                                                         
	out.println("                             var routeSegment = i + 1; ");                                 
	out.println("                             summaryPanel.innerHTML += '<b>Nr.OS: </b>' + '"+ordemservico.getNumeroOS()+"' + ");
	out.println("                                 '<br>'; "); 
	// Names go through htmlEscape first, because the text ends up in innerHTML, and then
	// escaparJs, because it sits inside a single-quoted literal. Example: A&B's becomes
	// A&amp;B&#39;s; HtmlUtils already turns the quote into an entity, so escaparJs has nothing
	// left to change.
	out.println("                             summaryPanel.innerHTML += '<b>Cliente: </b>' + '"+escaparJs(HtmlUtils.htmlEscape(ordemservico.getClienteEntrega().getNome()))+"' + ");
	out.println("                                 '<br>'; "); 
	out.println("                             summaryPanel.innerHTML += '<b>Fretista: </b>' + '"+escaparJs(HtmlUtils.htmlEscape(fretista.getNome()))+"' + ");
	out.println("                                 '<br>'; "); 
	// The date shown is the toString of the last location's timestamp, not the order's request
	// date.
	out.println("                             summaryPanel.innerHTML += '<b>Data: </b>' + '"+ultimaLocalizacaoDoDia.getDataHora().toString()+"' + "); 	
	out.println("                                 '<br>'; "); 
	out.println("                             summaryPanel.innerHTML += '<b>Rota Percorrida: </b>' + routeSegment + ");
	out.println("                                 '<br>'; ");                                                      
	out.println("                             summaryPanel.innerHTML += '<b>Inicio: </b>' + legs[i].start_address + "); 
	out.println("                                 '<br>'; "); 
	out.println("                             summaryPanel.innerHTML += '<b>Termino: </b>' + legs[i].end_address + ");   
	out.println("                                 '<br>'; "); 
	out.println("                             summaryPanel.innerHTML += '<b>Distância: </b>' + legs[i].distance.text + "); 
	out.println("                                 '<br>'; "); 
	out.println("                             summaryPanel.innerHTML += '<b>Tempo(Est): </b>' + legs[i].duration.text + "); 
	out.println("                                 '<br>'; "); 
	out.println("                         } ");                                                             
	out.println("                         polyline.setMap(map); ");                                         
	out.println("                     } else { ");                                                          
	out.println("                         window.alert('Directions request failed due to ' + status); ");   
	out.println("                     } ");                                                                 
	out.println("                 }); ");                                                                   
	
	// Replaces google.maps.Marker.prototype.setLabel so each label is a span with class
	// map-marker-label drawn by a MarkerLabel overlay, which relies on jQuery's $.extend being
	// loaded. It is defined inside initMap before setMarkers runs, so every marker created
	// afterwards uses it. Example: with position.x 100 and the text "abc", left is (100 - 10) - 9
	// + 10 = 91px, and top equals position.y.
	String mapScript = "";	
	mapScript = mapScript + "     google.maps.Marker.prototype.setLabel = function (label) {  ";                                                               
	mapScript = mapScript + " this.label = new MarkerLabel({  ";                                                                                             
	mapScript = mapScript + "                     map: this.map,  ";                                                                                         
	mapScript = mapScript + "                     marker: this,  ";                                                                                          
	mapScript = mapScript + "                     text: label  ";                                                                                            
	mapScript = mapScript + "         });  ";                                                                                                                
	mapScript = mapScript + "         this.label.bindTo('position', this, 'position');  ";                                                               
	mapScript = mapScript + "     };  ";                                                                                                                      
	mapScript = mapScript + "     var MarkerLabel = function (options) {  ";                                                                                  
	mapScript = mapScript + "         this.setValues(options);  ";                                                                                            
	mapScript = mapScript + "         this.span = document.createElement('span');  ";                                                                        
	mapScript = mapScript + "         this.span.className = 'map-marker-label';  ";                                                                           
	mapScript = mapScript + "     };  ";                                                                                                                      
	mapScript = mapScript + "     MarkerLabel.prototype = $.extend(new google.maps.OverlayView(), {  ";                                                       
	mapScript = mapScript + "         onAdd: function () {  ";                                                                                                
	mapScript = mapScript + "             this.getPanes().overlayImage.appendChild(this.span);  ";                                                            
	mapScript = mapScript + "             var self = this;  ";                                                                                                
	mapScript = mapScript + "             this.listeners = [  ";                                                                                              
	mapScript = mapScript + "             google.maps.event.addListener(this, 'position_changed', function () { self.draw(); })];  ";                         
	mapScript = mapScript + "         },  ";                                                                                                                  
	mapScript = mapScript + "         draw: function () {  ";                                                                                                 
	mapScript = mapScript + "             var text = String(this.get('text'));  ";                                                                            
	mapScript = mapScript + "             var position = this.getProjection().fromLatLngToDivPixel(this.get('position'));  ";                                 
	mapScript = mapScript + "              this.span.innerHTML = text;  ";                                                                                     
	mapScript = mapScript + "             this.span.style.left = (position.x - (markerSize.x / 2)) - (text.length * 3) + 10 + 'px';  ";                       
	mapScript = mapScript + "             this.span.style.top = (position.y - markerSize.y + 40) + 'px'; ";                                                   
	mapScript = mapScript + "         } ";                                                                                                                    
	mapScript = mapScript + "     }); ";                                                      

	out.println(mapScript);
	
	// Markers are placed only after the override above is installed, so their labels use the
	// custom overlay.
	out.println("      setMarkers(map); ");
	out.println("             } ");
	
	out.println(" function setMarkers(map) { ");
	out.println(" var imageGreen = { ");
	out.println(" url: 'http://static.example/content/images/pedidogreen.png', "); 
	out.println(" size: new google.maps.Size(48, 48), ");                                    
	out.println(" origin: new google.maps.Point(0, 0), ");                                    
	out.println(" anchor: new google.maps.Point(0, 48) ");                                    
	out.println(" }; ");                                                                      
	out.println(" var imageYellow = { ");                                                    
	out.println(" url: 'http://static.example/content/images/pedidoyellow.png', ");
	out.println(" size: new google.maps.Size(48, 48), ");                                     
	out.println(" origin: new google.maps.Point(0, 0), ");                                    
	out.println(" anchor: new google.maps.Point(0, 48) ");                                    
	out.println(" }; ");                                                                     
	out.println(" var imageRed = { ");                                                       
	out.println(" url: 'http://static.example/content/images/pedidored.png', "); 
	out.println(" size: new google.maps.Size(48, 48), ");                                     
	out.println(" origin: new google.maps.Point(0, 0), ");                                    
	out.println(" anchor: new google.maps.Point(0, 48) ");                                    
	out.println(" }; ");                                                                      
	out.println(" var imageMotoGreen = { ");
	
	// Fretista icons are per-entity image files named from the entity's chaveAcesso with the
	// suffix _green, _red or _yellow. getChaveAcesso must therefore be non-null.
	String imageClienteGreen = entidadeLogada.getChaveAcesso().toString() + "_green";
	out.println(" url: 'http://static.example/content/images/"+imageClienteGreen+".png', "); 
	out.println(" size: new google.maps.Size(48, 48), ");                                     
	out.println(" origin: new google.maps.Point(0, 0), ");                                     
	out.println(" anchor: new google.maps.Point(0, 24) ");                                     
	out.println(" }; ");                                                                          
	out.println(" var imageMotoRed = { ");
	String imageClienteRed = entidadeLogada.getChaveAcesso().toString() + "_red";
	out.println(" url: 'http://static.example/content/images/"+imageClienteRed+".png', ");   
	out.println(" size: new google.maps.Size(48, 48), ");                                      
	out.println(" origin: new google.maps.Point(0, 0), ");                                     
	out.println(" anchor: new google.maps.Point(0, 48) ");                                     
	out.println(" }; ");                                                                       
	out.println(" var imageMotoRedPA = { ");
	out.println(" url: 'http://static.example/content/images/motoboyRedPA.png', ");   
	out.println(" size: new google.maps.Size(48, 48), ");                                      
	out.println(" origin: new google.maps.Point(0, 0), ");                                   
	out.println(" anchor: new google.maps.Point(0, 48) ");                                    
	out.println(" }; ");                                                                      
	out.println(" var imageMotoYellow = { ");
	String imageClienteYellow = entidadeLogada.getChaveAcesso().toString() + "_yellow";
	out.println(" url: 'http://static.example/content/images/"+imageClienteYellow+".png', ");   
	out.println(" size: new google.maps.Size(48, 48), ");                                    
	out.println(" origin: new google.maps.Point(0, 0), ");                                   
	out.println(" anchor: new google.maps.Point(0, 48) ");                                   
	out.println(" }; ");                                                                      
	out.println(" var shape = { ");                                                          
	out.println(" coords: [1, 1, 1, 48, 18, 48, 18, 1], ");                                   
	out.println(" type: 'poly' ");                                                           
	out.println(" }; ");                                                                      
	// Each locais entry is an array: 0 order number, 1 latitude, 2 longitude, 4 performance value,
	// 5 client, 6 fretista, 7 status, 8 delivery sequence. Icons depend on the value at 4: 1 or
	// less is red, above 3 is green, anything else is yellow. Example: 2 gives yellow and 4 gives
	// green.
	out.println(" for (var i = 0; i < locais.length; i++) { ");                                
	out.println(" var bases = locais[i]; ");                                                   
	out.println(" var image = imageYellow; ");                                                 
	out.println(" var perf = bases[4]; ");                                                    
	out.println(" if (perf <= 1) ");                                                           
	out.println("     image = imageRed; ");                                                    
	out.println(" if (perf > 3) ");                                                           
	out.println("     image = imageGreen; ");                                                    
	out.println(" var marker = new google.maps.Marker({ ");                                    
	out.println(" position: {lat: bases[1], lng: bases[2]}, ");                                
	out.println(" map: map, ");                                                                
	out.println(" icon: image, ");                                                               
	out.println(" label: 'Nrº ' + bases[0] + ' O.E.: '+bases[8], ");                                          
	out.println(" animation: google.maps.Animation.DROP, ");                                   
	out.println(" draggable: true ");                                                            
	out.println(" }); ");                                                                     
	out.println(" var infowindow = new google.maps.InfoWindow(); ");                              
	out.println(" var content = '<table>'+ ");                                                   
	out.println(" '<tr>'+ ");                                                                 
	out.println(" '<td>'+ ");                                                                    
	out.println(" '<h5>Pedido: </h5>'+ ");                                                    
	out.println(" '</td>'+ ");                                                                 
	out.println(" '<td>'+ ");                                                                   
	out.println(" bases[0] + ");                                                                
	out.println(" '</td>'+ ");                                                                 
	out.println(" '</tr>'+ ");                                                            
	out.println(" '</table>' + "); 
	out.println(" '<fieldset> '+ ");  
	out.println(" '<legend>Detalhes Pedido</legend> '+ ");                        
	out.println(" '<table> '+ ");                                                         
	out.println(" '<tr> '+ ");                                                            
	out.println(" '<td> '+ ");                                                           
	out.println(" '<h5>Cliente: </h5> '+ ");                                    
	out.println(" '</td> '+ ");                                                      
	out.println(" '<td> '+ ");                                                           
	out.println(" bases[5] + ");      
	out.println(" '</td> '+ ");                                                      
	out.println(" '</tr> '+ ");                                                      
	out.println(" '<tr> '+ ");                                       
	out.println(" '<td> '+ ");                                                           
	out.println(" '<h5>Fretista: </h5> '+ ");                                        
	out.println(" '</td> '+ ");                                                      
	out.println(" '<td> '+ ");                                                           
	out.println(" bases[6] + ");  
	out.println(" '</td> '+ ");                                                      
	out.println(" '</tr> '+ ");                                                      
	out.println(" '<tr> '+ ");                                                       
	out.println(" '<td> '+ ");                                                           
	out.println(" '<h5>Status: </h5> '+ ");                                          
	out.println(" '</td> '+ ");                                                      
	out.println(" '<td> '+ ");                                                           
	out.println(" bases[7] + ");                                                         
	out.println(" '</td> '+ ");                                                      
	out.println(" '</tr> '+ ");                                                      
	out.println(" '<tr> '+ ");                                                       
	out.println(" '<td> '+ ");                                                           
	out.println(" '<h5>Ordem Entrega: </h5> '+ ");                                          
	out.println(" '</td> '+ ");                                                      
	out.println(" '<td> '+ ");                                                           
	out.println(" bases[8] + ");                                                         
	out.println(" '</td> '+ ");                                                      
	out.println(" '</tr> '+ ");                                                      
	out.println(" '</table> '+ ");                                                   
	out.println(" '</fieldset>'; ");                                                         
	// The immediately invoked function captures this iteration's marker, content and info window.
	// Because var is function-scoped, each click handler would otherwise see only the last values
	// of the loop.
	out.println(" google.maps.event.addListener(marker,'click', (function(marker,content,infowindow){  ");
	out.println(" return function() {  ");                                                                
	out.println(" infowindow.setContent(content);  ");                                                   
	out.println(" infowindow.open(map,marker);  ");                                                      
	out.println(" };  ");                                                                               
	out.println(" })(marker,content,infowindow));  ");                                                   
	out.println(" } ");                                                                                 
	// Each posicoesmotos entry is an array: 0 operator label, 1 latitude, 2 longitude, 3 last
	// position text, 4 status code, 7 fretista id used in links, 8 battery level. Code 'R' gives
	// the red icon, while 'Y' and 'RPA' both give the yellow one; any other code keeps the green
	// one.
	out.println(" for (var i = 0; i < posicoesmotos.length; i++) { ");                                   
	out.println(" var motos = posicoesmotos[i]; ");                                                     
	out.println(" var image2 = imageMotoGreen; ");                                                      
	out.println(" var statusPosicao = motos[4]; ");                                                     
	out.println(" if (statusPosicao == 'R') ");                                                         
	out.println("     image2 = imageMotoRed; ");                                                        
	out.println(" if (statusPosicao == 'Y') ");                                                          
	out.println("     image2 = imageMotoYellow; ");                                                     
	out.println(" if (statusPosicao == 'RPA') ");                                                       
	out.println("     image2 = imageMotoYellow; ");                                                       
	out.println(" var marker2 = new google.maps.Marker({ ");                                            
	out.println(" position: {lat: motos[1], lng: motos[2]}, ");                                         
	out.println(" map: map, ");                                                                         
	out.println(" icon: image2, ");                                                                     
	out.println(" label: motos[0], ");                                                            
	out.println(" animation: google.maps.Animation.DROP, ");                                            
	out.println(" draggable: true ");                                                                   
	out.println(" }); ");                                                                               
	out.println(" var infowindow2 = new google.maps.InfoWindow(); ");                                    
	out.println(" var content2 = '<table>'+ ");                                                         
	out.println(" '<tr>'+ ");                                                                           
	out.println(" '<td>'+ ");                                                                          
	out.println(" '<h5>Operador: </h5>'+ ");                                                           
	out.println(" '</td>'+ ");                                                                         
	out.println(" '<td>'+ ");                                                                          
	out.println(" motos[0] + ");                                                                     
	out.println(" '</td>'+ ");                                                                         
	out.println(" '</tr>'+ ");                                                        
	out.println(" '<tr>'+ ");                                                                           
	out.println(" '<td>'+ ");                                                                          
	out.println(" '<h5>Última posição: </h5>'+ ");                                                        
	out.println(" '</td>'+ ");                                                                         
	out.println(" '<td>'+ ");                                                                          
	out.println(" motos[3] + ");                                                                
	out.println(" '</td>'+ ");                                                                         
	out.println(" '</tr>'+ ");  
	out.println(" '<tr>'+ ");                                                                                
	out.println(" '<td>'+ ");                                                                          
	out.println(" '<h5>Nível Bateria: </h5>'+ ");                                                        
	out.println(" '</td>'+ ");                                                                         
	out.println(" '<td>'+ ");                                                                          
	out.println(" motos[8] + ");                                                               
	out.println(" '</td>'+ ");                                                                         
	out.println(" '</tr>'+ ");  
	out.println(" '<tr>'+ ");                                                                           
	out.println(" '<td>'+ ");                                                                           
	out.println(" '<h5>Registrar Ação: </h5>'+ ");                                                     
	out.println(" '</td>'+ ");                                                                          
	out.println(" '<td>'+ ");    
	// The action link passes motos[7] as the fretista query parameter of the monitoring page.
	String linha = "'<h5><a href=\"/../monitoramento?fretista=' + motos[7] + '\">Clique Aqui</a></h5>' + ";                                                  
	out.println(linha);                                                                      
	out.println(" '</td>'+ ");                                                                          
	out.println(" '</tr>'+ "); 
	out.println(" '</table>' + ");
	out.println(" '<fieldset> '+ ");  
	out.println(" '<legend>Produção Dia</legend> '+ ");                                           
	out.println(" '<table> '+ ");                                                        
	out.println(" '<tr>'+ ");                                                                           
	out.println(" '<td>'+ ");                                                                           
	out.println(" '<h5>Detalhar Produção do Dia: </h5>'+ ");                                                     
	out.println(" '</td>'+ ");                                                                          
	out.println(" '<td>'+ ");    
	// Links to /ordemservico/consultar/{fretista}, handled by listarProducaoDiaAtual, which lists
	// that fretista's orders for today.
	String linhaDetalhes = "'<h5><a href=\"/../ordemservico/consultar/' + motos[7] + '\">Clique Aqui</a></h5>' + ";                                                  
	out.println(linhaDetalhes);                                                                      
	out.println(" '</td>'+ ");                                                                          
	out.println(" '</tr>'+ ");                                                                            
	out.println(" '</table> '+ ");                                                        
	out.println(" '</fieldset>'; ");       	
	out.println(" google.maps.event.addListener(marker2,'click', (function(marker2,content2,infowindow2){  ");
	out.println(" return function() {  ");                                                                   
	out.println(" infowindow2.setContent(content2);  ");                                                     
	out.println(" infowindow2.open(map,marker2);  ");                                                        
	out.println(" };  ");                                                                               
	out.println(" })(marker2,content2,infowindow2));  ");                                                    

	// These close, in order, the fretista loop, setMarkers and the script element.
	out.println(" } ");
	out.println(" }");
	out.println(" </script> ");		
 			

		// The view is returned after the script has been written to the same response, so its
		// output comes after the script.
		return mv; 
	}

	
	
}
