/*
 * A Spring MVC controller under /pedidoentrega that lets a logged-in user register delivery orders
 * one at a time or from a fixed-size list. It also lists and filters them by date and courier,
 * selects orders to dispatch, and dispatches them as one package after balance checks that depend
 * on the chosen payment plan. Each handler reads the caller's legal entity from the authenticated
 * principal and passes it to the services, so listings, searches and ownership checks are scoped
 * to that entity. Dispatch takes two posts in order: /selecionar narrows the bound list to the
 * ticked orders and prices them from the entity's contract, then /despachar checks the balance,
 * creates a package and dispatches each order. Other endpoints return JSON for client and entity
 * autocomplete, plus a REST pair that creates and reads one order.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.dto.EntidadeJuridicaDTO;
import br.com.vallavia.meb.map.PedidoEntregaMap;
import br.com.vallavia.meb.model.Cliente;
import br.com.vallavia.meb.model.Contrato;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PacoteEntrega;
import br.com.vallavia.meb.model.PedidoEntrega;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.ClienteService;
import br.com.vallavia.meb.service.ContaCorrenteService;
import br.com.vallavia.meb.service.ContratoService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.PacoteEntregaService;
import br.com.vallavia.meb.service.PedidoEntregaService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
import br.com.vallavia.meb.service.RelacaoPagadorApanhaService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Its fields are only injected service references and final int constants, so handlers share no
 * request state through the controller.
 */
@Controller
@RequestMapping("/pedidoentrega")
public class PedidoEntregaController {

	@Autowired
	private PedidoEntregaService pedidoService;
	@Autowired
	private PacoteEntregaService pacoteService;
	@Autowired
	private EntidadeJuridicaService entidadeService;
	@Autowired
	private UsuarioService usuarioService;
	@Autowired
	private PlanoPagamentoService planoService;
	@Autowired
	private ContratoService contratoService;
	@Autowired
	private ContaCorrenteService contaService;
	@Autowired
	private ClienteService clienteService;
	@Autowired
	private RelacaoPagadorApanhaService relacaoPagadorApanhaService;

	public final int K_PEDIDOENTREGA_REGISTRADO = 1;
	public final int K_PEDIDOENTREGA_DESPACHADO = 2;
	/**
	 * Type id of a partner entity; a non-partner that has a managing entity has its balance looked
	 * up with that manager as executor, while a partner stays its own executor.
	 */
	public final int K_TIPOENTIDADE_PARCEIRO = 2;

	/**
	 * Renders the single-order form. Spring binds a PedidoEntrega from the request, so a plain GET
	 * normally arrives with a non-null empty object; the null branch serves callers inside this
	 * class that pass null, and gives a form with placeholder text and value 0.
	 */
	@GetMapping("/cadastrar")
	public ModelAndView novo(PedidoEntrega pedido, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("pedidoentrega/cadastrar");

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		usuarioLogado.getEntidade();

		if (pedido == null) {
			PedidoEntrega pedidoNovo = new PedidoEntrega();
			pedidoNovo.setObjeto("...");
			pedidoNovo.setTelefone("...");
			pedidoNovo.setValor(0d);
			// clienteId 0 tells the form that no client is chosen yet; salvar reads 0 or an empty
			// id as a request to create a new client.
			mv.addObject("clienteId", Integer.valueOf(0));
			mv.addObject("pedidoentrega", pedidoNovo);
		} else {
			mv.addObject("pedidoentrega", pedido);
			mv.addObject("clienteId", pedido.getClienteId());
		}

		return mv;
	}

	@GetMapping("/cadastrar_lista")
	public ModelAndView novoPorLista(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		// Pre-builds eight empty orders (i runs from 0 through 7 inclusive), so the list form
		// renders eight input rows bound by index into pedidoEntregaMap.
		ModelAndView mv = new ModelAndView("pedidoentrega/cadastrar_lista");

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		usuarioLogado.getEntidade();

		PedidoEntregaMap pedidoEntregaMap = new PedidoEntregaMap();
		List<PedidoEntrega> pedidos = new ArrayList<PedidoEntrega>();
		for (int i = 0; i <= 7; i++) {
			pedidos.add(new PedidoEntrega());
		}
		pedidoEntregaMap.setPedidoEntregaList(pedidos);
		mv.addObject("pedidoEntregaMap", pedidoEntregaMap);

		return mv;
	}

	@GetMapping("/editar/{id}")
	public ModelAndView modificar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		// Loads the stored order and reuses novo, so the form carries the order's own values and
		// clienteId.
		return this.novo(pedidoService.buscarPorId(id), usuarioSistema);
	}

	@RequestMapping(value = "/filtrar", method = RequestMethod.GET)
	public ModelAndView filtrar(@RequestParam("data") Optional<Date> data,
							@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		// Renders the filter page with the couriers that are children of the logged entity, to
		// choose from before listing.
		ModelAndView mv = new ModelAndView("pedidoentrega/filtrar");

		Usuario usuarioLogado = usuarioSistema.getUsuario();

		// Obtendo a entidade do usuário logado
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		// Obtendo os fretistas filhos da entidade logada
		List<Usuario> fretistas = usuarioService.listarFretistasFilhos(entidadeLogada);

		// Define a lista de fretistas no Model
		mv.addObject("fretistas", fretistas);

		return mv;
	}


	@RequestMapping(value = "/selecionar", method = RequestMethod.GET)
	public ModelAndView listar(@RequestParam("fretista") Optional<Usuario> fretista,
			   @RequestParam("searchinfo") Optional<String> info,
			   @RequestParam("data") Optional<Date> data,
			   @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		// Obtendo o usuário logado
		Usuario usuarioLogado = usuarioSistema.getUsuario();

		// Obtendo a entidade do usuário logado
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		// Lists the entity's orders for one day, optionally narrowed by courier and a search text;
		// each absent parameter falls back to a default that is passed on unchanged to
		// listarTodos.
		ModelAndView mv = new ModelAndView("pedidoentrega/consultar");

		Long entidade = entidadeLogada.getOid();

		// Defaults to the current moment; a present date replaces it, and any exception while
		// reading it leaves the default.
		Date dataAtual = new Date();
		try {
			if (data.isPresent()) {
				dataAtual = data.get();
			}
		} catch (Exception e) {
		}

		String infoPedido = "";
		try {
			if (info.isPresent()) {
				infoPedido = info.get();
			}
		} catch (Exception e) {
		}

		// Courier id 0 stands for no courier selected; a present Usuario contributes its oid, and
		// any exception while reading it leaves 0.
		Long fretistaId = Long.valueOf(0);
		try {
			if (fretista.isPresent()) {
				fretistaId = fretista.get().getOid();
			}
		} catch (Exception e) {
		}

		// Obter a lista de pedidos de entrega
		PedidoEntregaMap pedidoEntregaMap = new PedidoEntregaMap();
		// The list is wrapped in a PedidoEntregaMap, which has the same shape that POST
		// /selecionar binds back by row index.
		pedidoEntregaMap.setPedidoEntregaList(pedidoService.listarTodos(entidade, fretistaId, infoPedido, dataAtual));
		mv.addObject("pedidoEntregaMap", pedidoEntregaMap);

		// Definir os dados no objeto ModelAndView
		mv.addObject("fretista", fretistaId);

		// Obter o ano, mes e dia
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataAtual);

		// The chosen date is split into parts so the view can show the filter again; the 5th day
		// of March gives dia 5 and mes 2.
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH); // Janeiro é 0, Dezembro é 11
		int ano = cal.get(Calendar.YEAR);

		mv.addObject("ano", ano);
		mv.addObject("mes", mes);
		mv.addObject("dia", dia);

		// Deixar a mensagem em branco
		mv.addObject("mensagem", "");

		return mv;
	}

	// Obter seleção
	@RequestMapping(value = "/selecionar", method = RequestMethod.POST)
	public ModelAndView selecionar(PedidoEntregaMap pedidoEntregaMap, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		// Obtendo o usuário logado
		Usuario usuarioLogado = usuarioSistema.getUsuario();

		// Obtendo a entidade do usuário logado
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		// This list belongs to the bound map and is edited in place, so after clear and addAll the
		// map itself carries only the selected orders to the dispatch view.
		List<PedidoEntrega> pedidos = pedidoEntregaMap.getPedidoEntregaList();

		// Extrai apenas os que estão pré-despachados
		List<PedidoEntrega> pedidosADespachar = new ArrayList<PedidoEntrega>();

		// Keeps only the rows whose despachado flag is true; a row whose check throws is skipped,
		// so unticked and blank rows both drop out.
		for (int i = 0; i < pedidos.size(); i++) {
			try {
				if (pedidos.get(i).getDespachado() == true) {
					// Segurar o pedido de entrega a despachar
					pedidosADespachar.add(pedidos.get(i));
				}
			} catch (Exception e) {
			}
		}

		// Substitui a lista de pedidos pela nova lista de pedidos a despachar
		pedidos.clear();

		// If nothing was ticked, pedidos stays empty after clear, and the dispatch view gets an
		// empty list and a value of 0.
		try {
			if (pedidosADespachar.size() > 0) {
				pedidos.addAll(pedidosADespachar);
			}
		} catch (Exception e) {
		}

		// Obter o saldo do cliente
		Long correntista = entidadeLogada.getOid();
		// The balance is read for the logged entity as account holder. The executor is the entity
		// itself unless it is not a partner and has a managing entity, in which case the manager's
		// oid is used. despachar repeats this rule for both of its balance checks, so a change
		// here has to be mirrored there.
		Optional<Long> executora = Optional.of(entidadeLogada.getOid());
		if (entidadeLogada.getTipoEntidade().getOid() != K_TIPOENTIDADE_PARCEIRO && entidadeLogada.getEntidadeGestora() != null) {
			executora = Optional.of(entidadeLogada.getEntidadeGestora().getOid());
		}

		// Busca o contrato da entidade logada
		Contrato contrato = contratoService.buscarPorEntidadeId(entidadeLogada.getOid());

		// Atribui o valor do contrato
		Double valor = 0d;
		try {
			// The price is the contract's per-order value times the number of selected orders; 3.5
			// per order with 4 orders gives 14.0. A missing contract makes this throw and leaves
			// 0. The value is stored on the map so the criticaSaldo check in despachar can compare
			// it with the balance.
			valor = contrato.getValorPedido() * pedidos.size();
		} catch (Exception e) {
		}

		pedidoEntregaMap.setValor(valor);

		ModelAndView mv = new ModelAndView("pedidoentrega/despachar");

		Double valorSaldo = contaService.obterSaldoCorrente(correntista, executora);
		mv.addObject("valorSaldo", valorSaldo);

		// Lista os planos de pagamento da entidade
		List<PlanoPagamento> planos = planoService.listarTodos(entidadeLogada);
		mv.addObject("planos", planos);

		List<Usuario> fretistas = usuarioService.listarFretistasFilhos(entidadeLogada);

		// Define a lista de fretistas no Model
		mv.addObject("fretistas", fretistas);

		// The execution date and time are prefilled with the current moment before the form is
		// rendered.
		pedidoEntregaMap.setDataExecucao(LocalDate.now());
		pedidoEntregaMap.setHoraExecucao(LocalTime.now());

		// Define o plano de pagamento do contrato
		try {
			// The contract's plan becomes the default plan on the form; when there is no contract,
			// the map keeps the plan it was bound with.
			PlanoPagamento plano = contrato.getPlano();
			pedidoEntregaMap.setPlano(plano);
		} catch (Exception e) {
		}

		mv.addObject("pedidoEntregaMap", pedidoEntregaMap);

		return mv;
	}


	// Realizar o despacho
	@RequestMapping(value = "/despachar", method = RequestMethod.POST)
	public ModelAndView despachar(PedidoEntregaMap pedidoEntregaMap, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		// Obtendo o usuário logado
		Usuario usuarioLogado = usuarioSistema.getUsuario();

		// Obtendo a entidade do usuário logado
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		// Each rejection below returns this dispatch view with only a mensagem added to it.
		ModelAndView mv = new ModelAndView("pedidoentrega/despachar");

		// Verifica se o plano é critica de débito
		PlanoPagamento plano = planoService.buscarPorId(pedidoEntregaMap.getPlano().getOid());
		// The plan is reloaded by id, so its two check flags come from storage. criticaDebito only
		// requires a positive balance, while criticaSaldo also requires the balance to cover the
		// value set by /selecionar. Balance 10 and value 14 passes the first check and fails the
		// second. A plan can have both flags, and each is checked in turn.
		if (plano.isCriticaDebito() == true) {

			// Obter o saldo do cliente
			Long correntista = entidadeLogada.getOid();
			Optional<Long> executora = Optional.of(entidadeLogada.getOid());
			if (entidadeLogada.getTipoEntidade().getOid() != K_TIPOENTIDADE_PARCEIRO && entidadeLogada.getEntidadeGestora() != null) {
				executora = Optional.of(entidadeLogada.getEntidadeGestora().getOid());
			}

			Double valorSaldo = contaService.obterSaldoCorrente(correntista, executora);

			// A balance of exactly 0 is refused, as well as a negative one.
			if (valorSaldo <= 0) {
				mv.addObject("mensagem", "Saldo insuficiente para execução do serviço!");
				return mv;
			}
		}

		// Verifica se o plano é critica de compra, imediato
		if (plano.isCriticaSaldo() == true) {

			// Obter o saldo do cliente
			Long correntista = entidadeLogada.getOid();
			Optional<Long> executora = Optional.of(entidadeLogada.getOid());
			if (entidadeLogada.getTipoEntidade().getOid() != K_TIPOENTIDADE_PARCEIRO && entidadeLogada.getEntidadeGestora() != null) {
				executora = Optional.of(entidadeLogada.getEntidadeGestora().getOid());
			}

			Double valorSaldo = contaService.obterSaldoCorrente(correntista, executora);
			Double valorServico = pedidoEntregaMap.getValor();

			// Keeping valorSaldo <= 0 means a zero-value dispatch with balance 0 is still refused:
			// 0 < 0 is false, but 0 <= 0 is true.
			if (valorSaldo <= 0 || valorSaldo < valorServico) {
				mv.addObject("mensagem", "Saldo insuficiente para execução do serviço!");
				return mv;
			}
		}

		// The courier and plan passed to each dispatch come from the posted map; the reloaded plan
		// above only supplies the check flags.
		Usuario fretista = pedidoEntregaMap.getFretista();
		PlanoPagamento planoPagamento = pedidoEntregaMap.getPlano();

		// Começo do processo de despacho
		Long autoOrdem = Long.valueOf(1);

		// Gerar o pacote
		PacoteEntrega pacote = new PacoteEntrega();
		// One package is created per dispatch request and saved before any order, even when the
		// list is empty. Its id is set on every order in the loop so they are processed together.
		pacote.setData(LocalDateTime.now());
		Long pacoteId = pacoteService.salvar(pacote);

		for (PedidoEntrega pedido : pedidoEntregaMap.getPedidoEntregaList()) {

			// Mantém a ordem informada no pedido
			Long ordem = pedido.getOrdem();
			// An order keeps the position posted for it, and only a null position gets autoOrdem,
			// which counts loop passes from 1. Posted positions null, 5, null become 1, 5, 3.
			try {
				pedido.setOrdem(ordem);
				if (ordem == null) {
					// Atribuir a ordem de forma automática
					pedido.setOrdem(autoOrdem);
				}
			} catch (Exception err) {
				pedido.setOrdem(autoOrdem);
			}

			// Atribui o pacote gerado para que sejam processados em conjunto
			// Atribui a entidade logada como executora
			pedido.setPacoteEntrega(pacoteId);
			// The logged entity becomes the executor of each dispatched order; this is the entity
			// that obterPorId, salvar and remover compare against.
			pedido.setExecutora(entidadeLogada);

			// Realiza o despacho do pedido de entrega
			pedidoService.despachar(pedido, fretista, planoPagamento, usuarioLogado);

			// Incrementa o autoOrdem para o próximo passo
			autoOrdem++;
		}

		mv.addObject("valorSaldo", 0d);

		// Define a lista de pedidos no Model
		mv.addObject("pedidoEntregaMap", pedidoEntregaMap);

		mv.addObject("mensagem", "Despacho de pedido(s) realizado!");

		// The response is the consult view, not mv. It reloads today's orders for the entity with
		// no courier or text filter, and copies only mv's success message, so the other values
		// added to mv above do not reach this page.
		ModelAndView mvConsultar = new ModelAndView("pedidoentrega/consultar");
		Date dataAtual = new Date();
		PedidoEntregaMap pedidoEntrega = new PedidoEntregaMap();
		pedidoEntrega.setPedidoEntregaList(pedidoService.listarTodos(entidadeLogada.getOid(), 0l, "", dataAtual));
		mvConsultar.addObject("pedidoEntregaMap", pedidoEntrega);
		mvConsultar.addObject("fretista", Long.valueOf(0));
		mvConsultar.addObject("mensagem", mv.getModel().get("mensagem"));
		return mvConsultar;
	}

	// Inserir um pedido de entrega
	@RequestMapping(value = "/inserir", method = RequestMethod.POST)
	public ResponseEntity<PedidoEntrega> inserirPedido(@RequestBody PedidoEntrega pedido, UriComponentsBuilder ucBuilder) {
		// Define alguns valores padrão
		pedido.setObjeto("NI");
		// These fields are set to fixed placeholders whatever the JSON body held for them; every
		// order created this way gets status 1 and ordem -1.
		pedido.setValor(0d);
		pedido.setTelefone("");
		pedido.setEndereco("");
		pedido.setQuantidade(0l);
		pedido.setEmail("");
		pedido.setFormapagamento("NI");
		pedido.setData(LocalDateTime.now());
		pedido.setStatus(1l);
		pedido.setOrdem(-1l);

		// Salva o pedido de entrega
		PedidoEntrega pedidoCurrent = pedidoService.salvar(pedido);

		// Retorna o endereço do pedido salvo com o código de status HTTP 201 (CREATED)
		HttpHeaders headers = new HttpHeaders();
		// The Location header points at /pedidoentrega/obter/{id} with the saved oid, so oid 42
		// gives a path ending in /pedidoentrega/obter/42. The response has headers and status 201
		// but no body.
		headers.setLocation(
				ucBuilder.path("/pedidoentrega/obter/{id}").buildAndExpand(pedidoCurrent.getOid()).toUri());
		return new ResponseEntity<PedidoEntrega>(headers, HttpStatus.CREATED);
	}

	// Obter pelo id para o rest
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<PedidoEntrega> obterPorId(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		// Answers 404 with a CustomErrorType body when there is no order, when the order has no
		// executor, or when its executor differs from the caller's entity. Another entity's order
		// therefore looks the same as a missing one.
		PedidoEntrega pedidoCurrent = pedidoService.buscarPorId(id);
		// so a entidade executora do pedido o le
		if (pedidoCurrent == null || pedidoCurrent.getExecutora() == null
				|| !pedidoCurrent.getExecutora().getOid().equals(usuarioSistema.getUsuario().getEntidade().getOid())) {
			return new ResponseEntity(
					new CustomErrorType("Pedido Entrega não encontrado " + id.toString()),
					HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<PedidoEntrega>(pedidoCurrent, HttpStatus.OK);
	}

	// Solicitar a coleta
		@PostMapping
		public ModelAndView salvar(@AuthenticationPrincipal UsuarioSistema usuarioSistema, HttpServletRequest request) {
			
			// Saves the single-order form from raw request parameters, upserting the client first
			// and then the order that points at it. An empty clienteId or oid means 0, which means
			// create new. Both parameters have to be posted, because trim is called on each one; a
			// non-numeric value makes Long.parseLong throw.
			Long clienteId = null;
			Long pedidoId = null;
			if(request.getParameter("clienteId").trim().isEmpty()) {
				clienteId = 0l;
			} else {
				clienteId = Long.parseLong(request.getParameter("clienteId"));
			}
			
			if(request.getParameter("oid").trim().isEmpty()) {
				pedidoId = 0l;
			} else {
				pedidoId = Long.parseLong(request.getParameter("oid"));
			}
			
			// An existing order can be edited only when its executor is the caller's entity;
			// otherwise the blank form comes back with a not-found message before anything is
			// saved.
			if (pedidoId > 0l) {
				PedidoEntrega pedidoExistente = pedidoService.buscarPorId(pedidoId);
				if (pedidoExistente == null || !mesmaEntidade(pedidoExistente.getExecutora(), usuarioSistema)) {
					ModelAndView mvNegado = this.novo(null, usuarioSistema);
					mvNegado.addObject("mensagem", "Pedido de entrega não encontrado!");
					return mvNegado;
				}
			}
			
			Cliente cliente = null;
			// The same rule applies to the client: an id above 0 must belong to the caller's
			// entity, and 0 creates a new Cliente.
			if (clienteId > 0l) {
				cliente = clienteService.buscarPorId(clienteId);
				if (cliente == null || !mesmaEntidade(cliente.getEntidade(), usuarioSistema)) {
					ModelAndView mvNegado = this.novo(null, usuarioSistema);
					mvNegado.addObject("mensagem", "Cliente não encontrado!");
					return mvNegado;
				}
			} else {
				cliente = new Cliente();
			}
			// The client fields are overwritten from the form in both cases, and the client is
			// assigned to the caller's entity. It is saved before the order so that its id can be
			// linked to the order.
			cliente.setCep(request.getParameter("cep"));
			cliente.setEmail(request.getParameter("email"));
			cliente.setEndereco(request.getParameter("endereco"));
			cliente.setEntidade(usuarioSistema.getUsuario().getEntidade());
			cliente.setNome(request.getParameter("nome"));
			cliente.setTelefone(request.getParameter("telefone"));
			
			Cliente clienteInserido = clienteService.salvar(cliente);
			
			PedidoEntrega pedido = null;
			if (pedidoId == null || pedidoId <= 0l) {
				pedido = new PedidoEntrega();
			} else {
				// For an edit the order is loaded again here; id 0 creates a new order instead.
				pedido = pedidoService.buscarPorId(pedidoId);
			}
			
			pedido.setClienteId(clienteInserido.getId());
			
			// Define alguns valores padrão
			pedido.setObjeto("NI");
			pedido.setValor(0d);
			pedido.setTelefone("");
			pedido.setEndereco("");
			pedido.setQuantidade(0l);
			pedido.setEmail("");
			pedido.setFormapagamento("NI");
			pedido.setHoraPedido(request.getParameter("horaPedido"));
			pedido.setCodigo(request.getParameter("codigo"));
			pedido.setNumero(request.getParameter("numero"));
			pedido.setObservacao(request.getParameter("observacao"));
			
			Usuario usuarioLogado = usuarioSistema.getUsuario();
			pedido.setCep(cliente.getCep());
			pedido.setEndereco(cliente.getEndereco());
			pedido.setEmail(cliente.getEmail());
			pedido.setTelefone(cliente.getTelefone());
			pedido.setNome(cliente.getNome());
			// Each save, new or edit, resets data to now, status to 1, and both the user and the
			// executor to the caller.
			pedido.setData(LocalDateTime.now());
			pedido.setUsuario(usuarioLogado);
			pedido.setStatus(1l);
			pedido.setExecutora(usuarioLogado.getEntidade());
			
			PedidoEntrega pedidoCurrent = pedidoService.salvar(pedido);
			
			ModelAndView mv = new ModelAndView("pedidoentrega/cadastrar");
			mv.addObject("mensagem", "Pedido salvo com sucesso!");

			mv.addObject("pedidoentrega", pedidoCurrent);

			return mv;
		}
		
		@RequestMapping(value = "/clientenome/{nome}", method = RequestMethod.GET)
		public @ResponseBody List<Cliente> search(@PathVariable("nome") String nome, HttpServletRequest request,
				@AuthenticationPrincipal UsuarioSistema usuario) {

			// Returns as JSON the clients whose name matches, scoped to the caller's entity.
			List<Cliente> clientes = clienteService.pesquisarPorNome(nome, usuario.getUsuario().getEntidade());

			return clientes;
		}

		/*
		 * Pesquisar entidades pelo nome
		 */
		@RequestMapping(value = "/entidadenome/{nome}", method = RequestMethod.GET)
		public @ResponseBody List<EntidadeJuridicaDTO> pesquisaEntidade(@PathVariable("nome") String nome, HttpServletRequest request,
				@AuthenticationPrincipal UsuarioSistema usuario) {

			// Each entity found is converted to a DTO, so the JSON carries the DTO fields rather
			// than the model.
			List<EntidadeJuridica> entidades = entidadeService.pesquisarPorNome(nome, usuario.getUsuario().getEntidade());

			List<EntidadeJuridicaDTO> clientes = new ArrayList<EntidadeJuridicaDTO>();

			for (EntidadeJuridica entidade : entidades) {
				clientes.add(entidadeService.entidadeModelToEntidadeDto(entidade));
			}
			
			return clientes;
		}

		/*
		 * Pesquisar entidades relacionadas pagador/apanha por nome
		 */
		@RequestMapping(value = "/entidadeapanha/{nome}/{clientePagador}", method = RequestMethod.GET)
		public @ResponseBody List<EntidadeJuridicaDTO> pesquisaEntidadeApanha(
				@PathVariable("nome") String nome,
				@PathVariable("clientePagador") Long clientePagador,
				HttpServletRequest request,
				@AuthenticationPrincipal UsuarioSistema usuario) {

			// Builds one autocomplete list in three parts: the entities already related to the
			// paying client for this caller, then an empty DTO as a marker row, then the name
			// matches not in the first part. A reader of the list has to treat the first empty
			// entry as the boundary; when nothing is related, the list starts with it.
			List<EntidadeJuridica> entidadeRelacionada = entidadeService.entidadeConsumidorRelacaoApanha(usuario.getUsuario().getEntidade().getOid(), clientePagador, nome);
			List<EntidadeJuridicaDTO> relacaoEntidadeRetorno = new ArrayList<EntidadeJuridicaDTO>();

			for (EntidadeJuridica entidadeApanha : entidadeRelacionada) {
				relacaoEntidadeRetorno.add(entidadeService.entidadeModelToEntidadeDto(entidadeApanha));
			}

			// Adiciona um separador para os demais registros
			relacaoEntidadeRetorno.add(new EntidadeJuridicaDTO());

			// Pesquisa as entidades pelo nome conforme digitação
			List<EntidadeJuridica> entidadePorNome = entidadeService.pesquisarEntidadePorNome(nome, usuario.getUsuario().getEntidade());

			// Retorna a diferença da lista
			List<EntidadeJuridica> entidadeNaoRelacionada = entidadeService.comparaEntidadesRetornaDiferenca(entidadeRelacionada, entidadePorNome);

			// comparaEntidadesRetornaDiferenca takes the related list first and the name matches
			// second, and its result is appended after the marker.
			for (EntidadeJuridica entidade : entidadeNaoRelacionada) {
				relacaoEntidadeRetorno.add(entidadeService.entidadeModelToEntidadeDto(entidade));
			}

			return relacaoEntidadeRetorno;
		}

		/*
		 * Pesquisar entidades relacionadas pagador/consumidora por nome
		 */
		@RequestMapping(value = "/entidadeconsumidor/{nome}/{clientePagador}", 
			method = RequestMethod.GET)
		public @ResponseBody List<EntidadeJuridicaDTO> pesquisaEntidadeConsumidora(
				@PathVariable("nome") String nome, 
				@PathVariable("clientePagador") Long clientePagador,
				HttpServletRequest request, 
				@AuthenticationPrincipal UsuarioSistema usuario) {
			
			// Same three-part layout and the same relation lookup as pesquisaEntidadeApanha; only
			// the name search uses the consumer variant, so the part after the marker can differ.
			List<EntidadeJuridica> entidadeRelacionada = entidadeService.entidadeConsumidorRelacaoApanha(usuario.getUsuario().getEntidade().getOid(), clientePagador, nome);
			List<EntidadeJuridicaDTO> relacaoEntidadeRetorno = new ArrayList<EntidadeJuridicaDTO>();
			
			for (EntidadeJuridica entidadeApanha : entidadeRelacionada) {
				relacaoEntidadeRetorno.add(entidadeService.entidadeModelToEntidadeDto(entidadeApanha));
			}
			
			// Adiciona um separador para os demais registros
			relacaoEntidadeRetorno.add(new EntidadeJuridicaDTO());
			
			// Pesquisa as entidades pelo nome conforme digitação
			List<EntidadeJuridica> entidadePorNome = entidadeService.pesquisarEntidadeConsumidorPorNome(nome, usuario.getUsuario().getEntidade());
			
			// Retorna a diferença da lista
			List<EntidadeJuridica> entidadeNaoRelacionada = entidadeService.comparaEntidadesRetornaDiferenca(entidadeRelacionada, entidadePorNome);
			
			for (EntidadeJuridica entidade : entidadeNaoRelacionada) {
				relacaoEntidadeRetorno.add(entidadeService.entidadeModelToEntidadeDto(entidade));
			}

			return relacaoEntidadeRetorno;
		}

		/*
		 * Pesquisar entidades de entrega por nome
		 */
		@RequestMapping(value = "/entidadeentrega/{nome}", method = RequestMethod.GET)
		public @ResponseBody List<EntidadeJuridicaDTO> pesquisaEntidadeEntrega(@PathVariable("nome") String nome, HttpServletRequest request,
				@AuthenticationPrincipal UsuarioSistema usuario) {
			
			// Unlike the two relation searches, this returns only the name matches and adds no
			// marker row.
			List<EntidadeJuridicaDTO> relacaoEntidadeRetorno = new ArrayList<EntidadeJuridicaDTO>();
			
			// Pesquisa as entidades pelo nome conforme digitação
			List<EntidadeJuridica> entidades = entidadeService.pesquisarEntidadePorNome(nome, usuario.getUsuario().getEntidade());
			
			for (EntidadeJuridica entidade : entidades) {
				relacaoEntidadeRetorno.add(entidadeService.entidadeModelToEntidadeDto(entidade));
			}

			return relacaoEntidadeRetorno;
		}

		// Solicitar a coleta de acordo com um map
		@RequestMapping(value = "/salvar_lista", method = RequestMethod.POST)
		public ModelAndView salvar_lista(PedidoEntregaMap pedidoEntregaMap, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

			// Define alguns valores para o novo pedido de entrega
			Usuario usuarioLogado = usuarioSistema.getUsuario();
			usuarioLogado.getEntidade();

			// Each posted row, eight of them when they come from cadastrar_lista, is saved only
			// when its codigo parses to a positive number. When there is a hyphen, the part before
			// the first hyphen counts, so "123-4" gives 123, and "0-9" gives 0 and the row is
			// skipped. A row with a null or non-numeric codigo throws into the catch and is
			// skipped, while the other rows are still saved.
			ModelAndView mv = new ModelAndView("pedidoentrega/cadastrar_lista");

			for (PedidoEntrega pedido : pedidoEntregaMap.getPedidoEntregaList()) {

				Long pedidoNumero = Long.valueOf(0);
				try {

					// Verifica se é um código direto ou com hífen
					String pedidoDigitado = pedido.getCodigo().toString();
					if (pedidoDigitado.contains("-")) {
						String[] numeros = pedidoDigitado.split("-");
						pedidoNumero = Long.valueOf(numeros[0].toString());
					} else {
						pedidoNumero = Long.valueOf(pedidoDigitado);
					}

					// Ignora o pedido se o código for 0 ou -0, então o usuário não disse nada na linha
					if (pedidoNumero > 0) {
						// The name joins cep and numero with a hyphen: cep 12345 and numero 10
						// give "12345-10". A null part prints as "null".
						pedido.setNome(pedido.getCep() + "-" + pedido.getNumero());

						pedido.setObjeto("NI");
						pedido.setValor(0d);
						pedido.setTelefone("");
						pedido.setEndereco("");
						pedido.setQuantidade(0l);
						pedido.setEmail("");
						pedido.setFormapagamento("NI");
						pedido.setData(LocalDateTime.now());
						pedido.setUsuario(usuarioLogado);
						pedido.setStatus(1l);
						pedido.setExecutora(usuarioLogado.getEntidade());
						pedido.setObservacao("VIA LISTA");
						// Reassigning the loop variable does not replace the element in the map's
						// list; only the local variable changes.
						pedido = pedidoService.salvar(pedido);
					}

				} catch (Exception e) {
					// Ignorar se dar erro, pois não tem código no campo
				}

			}

			// The same posted map is shown again, so the form keeps the rows that were typed.
			mv.addObject("pedidoEntregaMap", pedidoEntregaMap);
			mv.addObject("mensagem", "Pedido(s) salvos com sucesso!");

			return mv;
		}

		// Remover o registro
		@GetMapping("/remover/{id}")
		public ModelAndView remover(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

			// Deletion is allowed only for orders executed by the caller's entity. Either way the
			// consult view comes back with a message and no reloaded list.
			ModelAndView mv = new ModelAndView("pedidoentrega/consultar");

			PedidoEntrega pedidoExistente = pedidoService.buscarPorId(id);
			if (pedidoExistente == null || !mesmaEntidade(pedidoExistente.getExecutora(), usuarioSistema)) {
				mv.addObject("mensagem", "Pedido de entrega não encontrado!");
				return mv;
			}

			pedidoService.deletarPorId(id);

			mv.addObject("mensagem", "Pedido de entrega removido!");

			return mv;
		}
	
	/**
	 * True only when the entity is non-null and its oid equals the caller's entity oid.
	 * Objects.equals compares the Long values, so equal ids held in distinct objects still match.
	 */
	private boolean mesmaEntidade(EntidadeJuridica entidade, UsuarioSistema usuarioSistema) {
		return entidade != null
				&& Objects.equals(entidade.getOid(), usuarioSistema.getUsuario().getEntidade().getOid());
	}

	@InitBinder
	public void initBinder(WebDataBinder dataBinder) {
		// Lets indexed binding such as pedidoEntregaList[i] grow the collection up to 700
		// elements, above Spring's default of 256; a form that posts a higher index fails to bind.
		dataBinder.setAutoGrowCollectionLimit(700);
	}



}
