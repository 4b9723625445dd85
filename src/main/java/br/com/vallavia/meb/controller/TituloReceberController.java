/*
 * Spring MVC controller under /tituloreceber that serves receivable-title screens and invoice
 * (fatura) operations. It renders filter pages, builds invoices from titles tied to service
 * orders, settles and e-mails invoices, lists and processes accountability (prestação de contas)
 * titles, and reports service orders by payment plan. Most handlers read the logged user's entity
 * from the security principal and pass its oid to the services, so queries stay within that
 * entity. Both invoice generators follow one order of steps: total the titles, save the Fatura to
 * obtain its id, mark each title as invoiced with that id, then update each service order. Date
 * filters arrive as dd/MM/yyyy strings, and a missing or blank one becomes null.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.dto.AnexoEmailDTO;
import br.com.vallavia.meb.dto.ListaTitulosPrestacaoContasBaixaDTO;
import br.com.vallavia.meb.dto.ListaTitulosPrestacaoContasDTO;
import br.com.vallavia.meb.mail.Mailer;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Fatura;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.SituacaoFatura;
import br.com.vallavia.meb.model.TipoReceber;
import br.com.vallavia.meb.model.TituloReceber;
import br.com.vallavia.meb.model.TituloReceberOS;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.model.dto.TituloReceberDTO;
import br.com.vallavia.meb.model.os.ListarOsPlanoPagamentoDto;
import br.com.vallavia.meb.model.os.OrdemServicoClientePlanoDto;
import br.com.vallavia.meb.repository.CreditoEntidadeRepository;
import br.com.vallavia.meb.repository.FaturaRepositoryImpl;
import br.com.vallavia.meb.repository.OrdemServicoRepositoryImpl;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.CreditoLancamentoFinanceiroService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FretistaService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
import br.com.vallavia.meb.service.PrestacaoContaService;
import br.com.vallavia.meb.service.TipoTituloReceberService;
import br.com.vallavia.meb.service.TituloReceberOSService;
import br.com.vallavia.meb.service.TituloReceberService;
import br.com.vallavia.meb.service.os.OrdemServicoSaeService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * Singleton controller that keeps no request state in its fields; every field is an injected bean
 * shared by all requests.
 */
@Controller
@RequestMapping("/tituloreceber")
public class TituloReceberController {
	
	/**
	 * Used by salvar to log save failures and by deletar to trace removals and missing ids.
	 */
	public static final Logger logger = LoggerFactory.getLogger(TituloReceberController.class);
	
	/**
	 * Handles plain TituloReceber records for the register, edit, list and delete endpoints.
	 */
	@Autowired
	private TituloReceberService tituloService;
	
	@Autowired
	private TipoTituloReceberService tipoService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	/**
	 * Handles titles linked to service orders; the invoicing and accountability endpoints read and
	 * update titles through it.
	 */
	@Autowired
	private TituloReceberOSService tituloOSService;
	
	/**
	 * Loads and persists Fatura records and the invoice situation lookup used for statuses and
	 * filter combos.
	 */
	@Autowired
	private FaturaRepositoryImpl faturaRepoImpl;
	
	/**
	 * Reloads service orders, resolves their payment plan id and applies the post-invoice update.
	 */
	@Autowired
	private OrdemServicoRepositoryImpl osRepoImpl;
	
	/**
	 * Same service type as planoPagamentoService; this field is used by listarTitulosDaFatura and
	 * filtrarosPorPlano.
	 */
	@Autowired
	private PlanoPagamentoService planoService;
	
	@Autowired
	private FretistaService fretistaService;
	
	/**
	 * Used only by enviarFatura to send the invoice with its attachments.
	 */
	@Autowired
	private Mailer mailer;
	
	@Autowired
	private PrestacaoContaService prestacaoContaService;
	
	@Autowired
	private CreditoEntidadeRepository creditoRepository;
	
	@Autowired
	private CreditoLancamentoFinanceiroService creditoService;
	
	@Autowired
	private OrdemServicoSaeService ordemServicoService;
	
	/**
	 * Second injection of PlanoPagamentoService, used by filtraOrdemServicoOsPorPlano to fill the
	 * plan combo.
	 */
	@Autowired
	private PlanoPagamentoService planoPagamentoService;
		
	/**
	 * Renders the receivable-title page with an empty model.
	 */
	@GetMapping("/titulo")
	public ModelAndView titulo() {
		ModelAndView mv = new ModelAndView("financeiro/titulo-receber");
		return mv;
	}
	
	/**
	 * Opens the invoice generation page in its unfiltered state: titulos and entidadeEscolhida
	 * stay null until filtrar renders the same view with results.
	 */
	@GetMapping("/fatura")
	public ModelAndView fatura(@AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("fatura/gerar-fatura");
		EntidadeJuridica entidade = null;
		
		//Aqui vamos buscar as entidades que podem faturar para esse cliente
		List<EntidadeJuridica> entidades = entidadeService.listarEntidadesFilhas(usuario.getUsuario().getEntidade());
		List<TituloReceberOS> titulos = null;
		
		mv.addObject("entidades" , entidades);
		mv.addObject("titulos" , titulos);
		mv.addObject("entidadeEscolhida" , entidade);
		
		return mv;
	}
	
	@GetMapping("/lista-fatura")
	public ModelAndView listaFaturas(@AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("fatura/listar-faturas");
		//Buscar as situações de fatura
		List<SituacaoFatura> situacoes = faturaRepoImpl.listarSituacaoFatura();
		mv.addObject("situacoes" , situacoes);
		
		return mv;
	}
	
	/**
	 * Returns JSON rows for the titles of one invoice. The plan for each row takes two lookups,
	 * first the plan id from the service order's oid and then the plan itself, so each title costs
	 * extra queries. dataTitulo is the toString of the title's timestamp, so its format follows
	 * that type.
	 */
	@GetMapping("/titulos/{idFatura}")
	@ResponseBody
	 public List<TituloReceberDTO> listarTitulosDaFatura(@PathVariable("idFatura") 
	 Long idFatura) {
		List<TituloReceberOS> titulosOS = tituloOSService.listarTitulosDaFatura(idFatura);
		
		List<TituloReceberDTO> titulos = new ArrayList<>();
		
		for (TituloReceberOS titulo : titulosOS) {
			TituloReceberDTO tituloDTO = new TituloReceberDTO();
			tituloDTO.setDataTitulo(titulo.getDataHora().toString());
			tituloDTO.setNomeCliente(titulo.getOrdemServico().getClientePagador().getNome());
			tituloDTO.setNumeroOs(titulo.getOrdemServico().getNumeroOS());
			
			//Então podemos preencher o plano de pagamento
			PlanoPagamento plano = planoService.buscarPorId(osRepoImpl.getIdPlanoPagamento(titulo.getOrdemServico().getOid()));
			tituloDTO.setPlanoPagamento(plano.getTitulo());
			
			tituloDTO.setValor(titulo.getOrdemServico().getValorTotal());
			titulos.add(tituloDTO);
		}
		return titulos;			
	 } 
	
	/**
	 * Settles an invoice named by the raw idFatura parameter; a missing or non-numeric value makes
	 * Long.valueOf throw NumberFormatException before anything is loaded.
	 */
	@PutMapping("/fatura/baixar")
	@ResponseStatus(HttpStatus.OK)
	public void baixarFatura(HttpServletRequest request ,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		
		System.out.println("id:"+request.getParameter("idFatura"));
		Long  idFatura = Long.valueOf(request.getParameter("idFatura"));
				
		Fatura fatura = faturaRepoImpl.buscarPorId(idFatura);
		
		//Atualiza status para baixado
		fatura.setStatus(faturaRepoImpl.buscarSituacaoFatura(3l));
		// Status, settling user and settlement time are all set on the loaded entity before the
		// single persistence call below.
		fatura.setUsuarioBaixa(usuario.getUsuario());
		
		//Preenche a data de baixa
		ZoneId zone = ZoneId.of("America/Recife");
		fatura.setDataBaixa(LocalDateTime.now(zone));
		
		faturaRepoImpl.baixarFatura(fatura);
	}
	
	/**
	 * Generates one invoice per client found among the titles pending invoicing in the optional
	 * date range. The client list comes from listarTituloAFaturarPorData, but the titles invoiced
	 * for each client come from a second query inside the loop, chosen by whether both dates were
	 * sent.
	 */
	@PutMapping("/fatura/gerar")
	public ResponseEntity<String>  gerarFaturaEmLote(
			@RequestParam("idCliente") Long idCliente,
			@AuthenticationPrincipal UsuarioSistema usuario , 
			@RequestParam(value="dataIni", required=false) String dataIni , 
			@RequestParam(value="dataFim", required=false) String dataFim) {
		
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		// Missing or blank dates stay null and reach the service as null; any text not in
		// day/month/year slash form throws DateTimeParseException and the request fails.
		if(dataIni != null && !dataIni.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataInicial = LocalDate.parse(dataIni , formatter);
		}
		if(dataFim != null && !dataFim.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataFinal = LocalDate.parse(dataFim , formatter);
		}
		
		 List<Long> codigosClientes = new ArrayList<>();
		 List<TituloReceberOS> titulosAFaturar = tituloOSService.listarTituloAFaturarPorData(dataInicial, dataFinal);
		 for (TituloReceberOS tituloReceberOS : titulosAFaturar) {
			codigosClientes.add(tituloReceberOS.getCliente());
		}
		 
		 // Removes repeated client ids so each client gets one invoice; titles for clients 5, 5
		 // and 8 give the set {5, 8} and two invoices. HashSet iteration order is unspecified, so
		 // invoices are not created in a fixed client order.
		 HashSet<Long> clientesDistinct = new HashSet<>(codigosClientes);
		 
		 for (Long cliente : clientesDistinct) {
			List<TituloReceberOS> titulosDoCliente;
			
			//Caso a data esteja vazia busca na entidade logada
			if((dataIni == null || dataIni.isEmpty()) || (dataFim == null || dataFim.isEmpty())) {
				titulosDoCliente = tituloOSService.listarTituloPorCliente(cliente, usuario.getUsuario().getEntidade().getOid());

			}else {
				 //Buscamos todos os titulos do cliente por data
				titulosDoCliente = tituloOSService.listarTituloPorClienteEData(cliente, dataInicial, dataFinal, usuario.getUsuario().getEntidade().getOid());
			}
			 //Somamos o total
			 Double totalFatura = 0d;
			 // Sums the order totals as Double; titles of 150.0 and 80.5 give totalFatura 230.5.
			 // An empty list leaves the total at 0.
			 for (TituloReceberOS tituloCliente : titulosDoCliente) {
				totalFatura += tituloCliente.getOrdemServico().getValorTotal();
			}
			 
			 //Pegar a data atual
			 ZoneId zone = ZoneId.of("America/Recife");
			 
			 //Criar o objeto fatura
			 Fatura fatura = new Fatura();
			 // The logged user is recorded both as authorizer here and as the invoice user below.
			 fatura.setAutorizador(usuario.getUsuario());
			 
			 //na fatura cliente é a entidade que está sendo cobrado
			 fatura.setCliente(entidadeService.buscarPorId(cliente));
			 
			 //Preenchemos a data de registro e de liberação
			 fatura.setDataLiberacao(LocalDateTime.now(zone));
			 // Release and registration times come from separate now() calls, so they can differ
			 // by a few instants.
			 fatura.setDataRegistro(LocalDateTime.now(zone));
			 
			 //Executora é a entidade do usuário logado
			 fatura.setExecutora(usuario.getUsuario().getEntidade());
			 
			 //Status aqui será 1= Liberada
			 fatura.setStatus(faturaRepoImpl.buscarSituacaoFatura(1l));
			 fatura.setUsuario(usuario.getUsuario());
			 fatura.setValorFaturado(totalFatura);
			 // Released value starts equal to the invoiced value.
			 fatura.setValorLiberado(totalFatura);
			 fatura.setOrigem("OS");
			 
			//Vamos buscar pelo dia de vencimento do cliente e utilizar para calcular o vencimento
			 Long prazoEmDias = fatura.getCliente().getDiaVencimento();
			 if(prazoEmDias == null) {
				 prazoEmDias  = 0L;
			 }
			 LocalDate vencimento =  LocalDate.now(zone).plusDays(prazoEmDias);
			 
			 fatura.setVencimento(vencimento);
			 
			 //Salvar a fatura
			 Long codigoFaturaGerada = faturaRepoImpl.salvarCliente(fatura);
			 
			 //Agora associa cada título a fatura e marca como faturado
			 for (TituloReceberOS tituloCliente : titulosDoCliente) {
				 //Marca como faturado
				 tituloOSService.marcaTituloComoFaturado(tituloCliente.getOid(),codigoFaturaGerada);
			 }
			 
			 //Da baixa nas ordens de serviço
			 for (TituloReceberOS tituloCliente : titulosDoCliente) {
				 //Da baixa na os 
				 OrdemServico os = osRepoImpl.buscarPorId(tituloCliente.getOrdemServico().getOid());
				 
				//O segundo indicador depende do tipo de plano da os
				 if(os.getPlano().getTipoPlano() == 1) {
					 // The update call receives true, a second flag that is true only when the
					 // plan's tipoPlano equals 1, the constant 10 and the order id.
					 osRepoImpl.atualizarOSAposFatura(true , true, 10l, os.getOid());
				 }else {
					 osRepoImpl.atualizarOSAposFatura(true , false, 10l, os.getOid());
				 }
			}
		}
			
		 return ResponseEntity.ok("Fatura gerada!");
	}
	
	/**
	 * Builds one invoice from titles picked by id. Every title is checked before anything is
	 * saved: it must belong to idCliente and to the same client as the titles before it. With
	 * idCliente 7 and titles of clients 7, 7 and 9, the third title triggers the 400 response and
	 * no invoice is created.
	 */
	@PutMapping("/fatura/gerar-individual")
	public ResponseEntity<String>  gerarFaturaIndividual(
			@RequestParam("codigos[]") Long[] codigos , @RequestParam("idCliente") Long idCliente ,
			@AuthenticationPrincipal UsuarioSistema usuario) {
			
			 //Somamos o total
			 Double totalFatura = 0d;
			 List<Long> codigosClientes = new ArrayList<>();
			 List<TituloReceberOS> titulosFaturados = new ArrayList<>(); 
			 Long cliente = null;
			 
			//Faturar o correspondente aos códigos
			 for (int j=0;j<codigos.length;j++) {
				 TituloReceberOS titulo = tituloOSService.buscarPorId(codigos[j]);
				 // The first condition compares against the client of the previous title, the
				 // second against the requested client; either mismatch stops the loop.
				 if ((cliente != null && !cliente.equals(titulo.getCliente())) || (idCliente != null && !idCliente.equals(titulo.getCliente()))) {
					 return ResponseEntity.badRequest().body("Os títulos selecionados não pertencem ao cliente informado!");
				 }
				 // Remembered so the invoice's client comes from the titles themselves rather than
				 // from the request.
				 cliente = titulo.getCliente(); 
				 // Running total of the selected orders, summed as in the bulk generator.
				 totalFatura += titulo.getOrdemServico().getValorTotal();
				 codigosClientes.add(titulo.getCliente());
				 titulosFaturados.add(titulo);
			}
			 
			 //Pegar a data atual
			 ZoneId zone = ZoneId.of("America/Recife");
			 
			 //Criar o objeto fatura
			 Fatura fatura = new Fatura();
			 // From here the invoice is filled the same way as in gerarFaturaEmLote, with status
			 // 1, origin OS and the due date computed from the client's day count.
			 fatura.setAutorizador(usuario.getUsuario());
			 
			 //na fatura cliente é a entidade que está sendo cobrado
			 fatura.setCliente(entidadeService.buscarPorId(cliente));
			 
			 //Preenchemos a data de registro e de liberação
			 fatura.setDataLiberacao(LocalDateTime.now(zone));
			 fatura.setDataRegistro(LocalDateTime.now(zone));
			 
			 //Executora é a entidade do usuário logado
			 fatura.setExecutora(usuario.getUsuario().getEntidade());
			 
			 //Status aqui será 1= Liberada
			 fatura.setStatus(faturaRepoImpl.buscarSituacaoFatura(1l));
			 fatura.setUsuario(usuario.getUsuario());
			 fatura.setValorFaturado(totalFatura);
			 fatura.setValorLiberado(totalFatura);
			 fatura.setOrigem("OS");
			 
			//Vamos buscar pelo dia de vencimento do cliente e utilizar para calcular o vencimento
			 Long prazoEmDias = fatura.getCliente().getDiaVencimento();
			 if(prazoEmDias == null) {
				 prazoEmDias  = 0L;
			 }
			 // A client value of 15 gives a due date fifteen days after today in the fixed zone;
			 // null gives today.
			 LocalDate vencimento =  LocalDate.now(zone).plusDays(prazoEmDias);
			 
			 fatura.setVencimento(vencimento);
			 
			 //Salvar a fatura
			 Long codigoFaturaGerada = faturaRepoImpl.salvarCliente(fatura);
			 
			 //Agora associa cada título a fatura e marca como faturado
			 for (TituloReceberOS tituloReceberOS : titulosFaturados) {
				//Marca como faturado
				 tituloOSService.marcaTituloComoFaturado(tituloReceberOS.getOid(),codigoFaturaGerada);
			}
			 
			 //Da baixa nas ordens de serviço
			 for (TituloReceberOS tituloCliente : titulosFaturados) {
				 //Da baixa na os 
				 OrdemServico os = osRepoImpl.buscarPorId(tituloCliente.getOrdemServico().getOid());
				 
				//O segundo indicador depende do tipo de plano da os
				 if(os.getPlano().getTipoPlano() == 1) {
					 // Same order update as the bulk path: the second flag depends on whether
					 // tipoPlano equals 1.
					 osRepoImpl.atualizarOSAposFatura(true , true, 10l, os.getOid());
				 }else {
					 osRepoImpl.atualizarOSAposFatura(true , false, 10l, os.getOid());
				 }
			}
		 return ResponseEntity.ok("Fatura gerada!");
	}
	
	/**
	 * Re-renders the invoice generation page with the titles matching the optional client and date
	 * filters for the logged entity. codigoClienteFatura returns the chosen id to the page so a
	 * later generate request can send it back.
	 */
	@GetMapping("/filtrar")
	public ModelAndView filtrar(HttpServletRequest request , @AuthenticationPrincipal UsuarioSistema usuario ,
			@RequestParam(value="dataIni", required=false) String dataIni , @RequestParam(value="dataFim", required=false) String dataFim) {
		ModelAndView mv = new ModelAndView("fatura/gerar-fatura");
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		
		if(dataIni != null && !dataIni.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataInicial = LocalDate.parse(dataIni , formatter);
		}
		if(dataFim != null && !dataFim.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataFinal = LocalDate.parse(dataFim , formatter);
		}
		Long idCliente = null;
		EntidadeJuridica entidade = null;
		// A whitespace-only cliente is treated as absent, so idCliente and entidade stay null and
		// the service receives a null client.
		if(request.getParameter("cliente") != null && !request.getParameter("cliente").trim().isEmpty()) {
			idCliente = Long.valueOf((request.getParameter("cliente")));
			entidade = entidadeService.buscarPorId(idCliente);
		}
		List<TituloReceberOS> titulos =  tituloOSService.listarTituloPorClienteEData(idCliente, dataInicial, dataFinal,usuario.getUsuario().getEntidade().getOid());
			
		//Aqui vamos buscar as entidades que podem faturar para esse cliente
		List<EntidadeJuridica> entidades = entidadeService.listarEntidadesFilhas(usuario.getUsuario().getEntidade());
		
		mv.addObject("entidades" , entidades);
		mv.addObject("titulos" , titulos);
		mv.addObject("entidadeEscolhida" , entidade);
		mv.addObject("codigoClienteFatura", idCliente);
		return mv;
	}
	
	/**
	 * Lists invoices by optional client and dates plus a required situation. The situation list is
	 * added again because this handler renders the same view as listaFaturas.
	 */
	@GetMapping("/filtrar-fatura")
	public ModelAndView filtrarFaturas(HttpServletRequest request , @AuthenticationPrincipal UsuarioSistema usuario ,
			@RequestParam(value="dataIni", required=false) String dataIni , @RequestParam(value="dataFim", required=false) String dataFim,
			@RequestParam("situacao") Long situacao) {
		ModelAndView mv = new ModelAndView("fatura/listar-faturas");
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		
		//Buscar as situações de fatura
		List<SituacaoFatura> situacoes = faturaRepoImpl.listarSituacaoFatura();
		mv.addObject("situacoes" , situacoes);
		
		if(dataIni != null && !dataIni.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataInicial = LocalDate.parse(dataIni , formatter);
		}
		if(dataFim != null && !dataFim.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataFinal = LocalDate.parse(dataFim , formatter);
		}
		Long idCliente = null;
		EntidadeJuridica entidade = null;
		// Same rule as in filtrar: a blank or whitespace-only client means no client filter.
		if(request.getParameter("cliente") != null && !request.getParameter("cliente").trim().isEmpty()) {
			idCliente = Long.valueOf((request.getParameter("cliente")));
			entidade = entidadeService.buscarPorId(idCliente);
		}
		List<Fatura> faturas = faturaRepoImpl.listarFaturasPorCliente(idCliente, dataInicial, dataFinal,situacao,usuario.getUsuario().getEntidade().getOid());
			
		mv.addObject("faturas" , faturas);
		
		return mv;
	}
	
	/**
	 * Form builder reused by salvar and modificar. When called by Spring the title is bound from
	 * the request; the null branch adds an empty TituloReceber under Spring's generated name
	 * tituloReceber instead of titulo.
	 */
	@GetMapping("/cadastrar")
	public ModelAndView novo(TituloReceber titulo, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("tituloreceber/cadastrar");
        Usuario usuarioLogado = usuarioSistema.getUsuario();
    	EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		// Receivable types are limited to those of the logged entity.
		List<TipoReceber> tipos = tipoService.listarTodos(entidadeLogada.getOid());
		
		mv.addObject("tipos", tipos);

		if (titulo == null) {
			mv.addObject(new TituloReceber());
		} else {
			mv.addObject("titulo", titulo);
		}
				
		return mv;
	}
	
	/**
	 * Saves a title after overwriting its registration time, executing entity and user with
	 * server-side values, so form values for these fields are ignored. Spring collects binding
	 * errors into result instead of failing the request. Any exception from the save is logged and
	 * the form is shown again with an error message and the submitted title.
	 */
	@RequestMapping(value="/salvar" , method = RequestMethod.POST)
	public ModelAndView salvar(TituloReceber titulo, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
    	EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		try {
			// Uses the server's default zone, unlike the invoice handlers that use America/Recife.
			titulo.setDataRegistro(LocalDateTime.now());
			titulo.setExecutora(entidadeLogada);
			titulo.setUsuario(usuarioLogado);
			
			titulo = tituloService.salvar(titulo);
		} catch (Exception e) {
			logger.error("Erro ao salvar titulo", e);
			// Rebuilding through novo reloads the type combo so the form renders fully on the
			// error page.
			ModelAndView mvErro = novo(titulo, usuarioSistema);
			mvErro.addObject("mensagem", "Erro ao salvar titulo!");
			mvErro.addObject("titulo", titulo);
			return mvErro;
		}
		
		// On success the form is rebuilt and titulo is set to the instance returned by the
		// service, so the page shows what was persisted.
		ModelAndView mv = novo(titulo, usuarioSistema);
		mv.addObject("mensagem", "Titulo salvo com sucesso!");
		mv.addObject("titulo", titulo);
		
		return mv;
	}
	
	/**
	 * Lists titles of the logged entity; the Optional parameters let absent client, start and end
	 * values reach the service as Optional.empty.
	 */
	@GetMapping("/consultar")
	public ModelAndView listar(@RequestParam("cliente") Optional<Long> cliente,
			@RequestParam("inicio") Optional<Date> inicio, @RequestParam("termino") Optional<Date> termino,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
    	EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("tituloreceber/consultar");
		Long entidade = entidadeLogada.getOid();
		
		List<TituloReceber> titulos = tituloService.listarTodos(entidade,cliente,inicio,termino);
		mv.addObject("titulos", titulos);
		
		return mv;
	}
	

	/**
	 * Opens the accountability page with every title of the logged entity, unfiltered, plus the
	 * payer and driver lists for the filter combos.
	 */
	@GetMapping("/consultarprestacaocontas")
	public ModelAndView consultaPrestacaoContas(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("tituloreceber/consulta-prestacao-contas");
		List<ListaTitulosPrestacaoContasDTO> titulos = tituloOSService.listaTitulosPorEntidade(usuarioSistema.getUsuario().getEntidade().getOid());
		List<EntidadeJuridica> entidadesPagadora = entidadeService.listarEntidadesPagadora(usuarioSistema.getUsuario().getEntidade());
		
		mv.addObject("titulos", titulos);
		mv.addObject("entidadesPagadora", entidadesPagadora);
		mv.addObject("fretistas" , fretistaService.listarTodos(usuarioSistema.getUsuario().getEntidade().getOid()));
		return mv;
	}

	/**
	 * Opens the settled-accountability page with only the combo data; titles appear after
	 * filtrar-baixa-prestacao-contas.
	 */
	@GetMapping("/baixaprestacaocontas")
	public ModelAndView consultaBaixaPrestacaoContas(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("tituloreceber/consulta-prestacao-contas-baixa");
		List<EntidadeJuridica> entidadesPagadora = entidadeService.listarEntidadesPagadora(usuarioSistema.getUsuario().getEntidade());
		mv.addObject("entidadesPagadora", entidadesPagadora);
		mv.addObject("fretistas" , fretistaService.listarTodos(usuarioSistema.getUsuario().getEntidade().getOid()));
		return mv;
	}
	
	/**
	 * All filters are optional; missing ones reach the service as null, and both combos are
	 * reloaded because the same view is rendered again.
	 */
	@GetMapping("/filtrar-baixa-prestacao-contas")
	public ModelAndView filtrarBaixaPrestacaoContas(HttpServletRequest request , @AuthenticationPrincipal UsuarioSistema usuario ,
			@RequestParam(value="ordemServico", required=false) Long ordemServico, @RequestParam(value="dataIni", required=false) String dataIni , @RequestParam(value="dataFim", required=false) String dataFim ,
			@RequestParam(value="fretista", required=false) Long fretista , @RequestParam(value="clientePagador", required=false) Long clientePagador) {
		ModelAndView mv = new ModelAndView("tituloreceber/consulta-prestacao-contas-baixa");
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		if(dataIni != null && !dataIni.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataInicial = LocalDate.parse(dataIni , formatter);
		}
		if(dataFim != null && !dataFim.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataFinal = LocalDate.parse(dataFim , formatter);
		}
		
		Usuario usuarioLogado = usuario.getUsuario();
		Long entidade = usuarioLogado.getEntidade().getOid();
		
		List<EntidadeJuridica> entidadesPagadora = entidadeService.listarEntidadesPagadora(usuario.getUsuario().getEntidade());
		List<ListaTitulosPrestacaoContasBaixaDTO> titulos = tituloOSService.listarBaixaPrestacaoContas(entidade,ordemServico,dataInicial,dataFinal,fretista,clientePagador);
		
		mv.addObject("entidadesPagadora", entidadesPagadora);
		mv.addObject("fretistas",  fretistaService.listarTodos(usuario.getUsuario().getEntidade().getOid()));
		mv.addObject("titulos",titulos);
		
		return mv;
	}
	
	/**
	 * Same filter flow as the settled variant, but lists titles still pending accountability and
	 * renders the pending-accountability view.
	 */
	@GetMapping("/filtrar-prestacao-contas")
	public ModelAndView filtrarPrestacaoContas(HttpServletRequest request , @AuthenticationPrincipal UsuarioSistema usuario ,
			@RequestParam(value="ordemServico", required=false) Long ordemServico, @RequestParam(value="dataIni", required=false) String dataIni , @RequestParam(value="dataFim", required=false) String dataFim ,
			@RequestParam(value="fretista", required=false) Long fretista , @RequestParam(value="clientePagador", required=false) Long clientePagador) {
		ModelAndView mv = new ModelAndView("tituloreceber/consulta-prestacao-contas");
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		if(dataIni != null && !dataIni.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataInicial = LocalDate.parse(dataIni , formatter);
		}
		if(dataFim != null && !dataFim.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataFinal = LocalDate.parse(dataFim , formatter);
		}
		
		Usuario usuarioLogado = usuario.getUsuario();
		Long entidade = usuarioLogado.getEntidade().getOid();
		mv.addObject("fretistas", fretistaService.listarTodos(usuario.getUsuario().getEntidade().getOid()));
		List<EntidadeJuridica> entidadesPagadora = entidadeService.listarEntidadesPagadora(usuario.getUsuario().getEntidade());
		List<ListaTitulosPrestacaoContasDTO> titulos = tituloOSService.listarPrestacaoContas(entidade,ordemServico,dataInicial,dataFinal,fretista,clientePagador);
		
		mv.addObject("entidadesPagadora", entidadesPagadora);
		mv.addObject("titulos",titulos);
		
		return mv;
	}

	/**
	 * Loads each selected title by id in request order and hands the whole list with the logged
	 * user to the accountability service. The returned view carries no model objects.
	 */
	@PutMapping("/prestar-conta")
	public ModelAndView processarPrestacaoConta(@RequestParam("codigos[]") Long[] codigos , @AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("tituloreceber/consulta-prestacao-contas");
		
		 List<TituloReceberOS> titulos = new ArrayList<>();
				 
		//Busca os títulos correspondentes aos códigos
		 for (int i=0;i<codigos.length;i++) {
			 TituloReceberOS titulo = tituloOSService.buscarPorId(codigos[i]);
			 titulos.add(titulo);
		}
		 prestacaoContaService.processarPrestacaoConta(titulos,usuario.getUsuario());
		 return mv;
	}
	
	/**
	 * Loads a title by id and shows it in the register form through novo.
	 */
	@GetMapping("/editar/{id}")
	public ModelAndView modificar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		return novo(tituloService.buscarPorId(id),usuarioSistema);
	}

	/**
	 * Checks existence before deleting: an unknown id returns 404 with a CustomErrorType body,
	 * otherwise the title is deleted and 204 is returned with no body.
	 */
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover despesa por id {}", id);
		TituloReceber current = tituloService.buscarPorId(id);
		if (current == null) {
			logger.error("Erro ao Consultar! id {} não encontrado.", id);
			return new ResponseEntity(new CustomErrorType("Erro ao BuscarID!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}

		tituloService.deletarPorId(id);
		return new ResponseEntity<TituloReceber>(HttpStatus.NO_CONTENT);
	}
	
	/**
	 * E-mails an invoice to its client with any uploaded files attached. A missing idFatura
	 * becomes 0 and is looked up as is. Responds 204 when the send completes.
	 */
	@RequestMapping(value = "/fatura/enviar", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void enviarFatura(HttpServletRequest request) throws IOException {
		  String idFaturaRequest = request.getParameter("idFatura");
		  
		  Long idFatura = null;
		  if(idFaturaRequest != null ) {
			  idFatura =  Long.valueOf(idFaturaRequest);
		  }else {
			  idFatura = 0L; 
		  }
		  
		  List<AnexoEmailDTO> anexos = new ArrayList<>();
		  
		  //Verifica se existe a requisição com anexo.
		  if (request instanceof MultipartHttpServletRequest) {
			  MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
			  List<MultipartFile> list = multipartRequest.getFiles("file");
			  //Percorre os anexos da requisição, podendo receber vários anexos.
			  for (MultipartFile mpf :list) {
				  //Trata o anexo em bytes.   
				  byte[] anexoEnviado = mpf.getBytes();
				  //Trata a extensão
				  String extensaoAnexo = FilenameUtils.getExtension(mpf.getOriginalFilename());
				  //Trata o nome.
				  String nomeAnexo = Normalizer.normalize(URLDecoder.decode(mpf.getOriginalFilename(),"UTF-8") , Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]" ,"");
				  //Cria o objeto DTO AnexoEmailDTO chamando nele o objeto anexo.
				  AnexoEmailDTO anexo = new AnexoEmailDTO();
				  //Seta o anexo tratado no objeto DTO.
				  anexo.setAnexo(anexoEnviado);
				  // FilenameUtils returns the extension without its dot, such as pdf, and an empty
				  // string when the name has none.
				  anexo.setExtensaoAnexo(extensaoAnexo);
				  anexo.setNomeAnexo(nomeAnexo);
				  //Adiciona o anexo na lista de anexos.
				  anexos.add(anexo);
			  }
		  }
		  
		  Fatura fatura = faturaRepoImpl.buscarPorId(idFatura);
		  
		  //Buscar o cliente para pegar o e-mail
		  EntidadeJuridica cliente  = entidadeService.buscarPorId(fatura.getCliente().getOid());
		  String emailCliente = cliente.getEmail();
		  
		  try {
			// Only UnsupportedEncodingException is caught and printed here; other exceptions,
			// including the declared IOException, propagate out of the handler.
			mailer.enviarFatura(anexos,fatura,emailCliente);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		  }
	  }
	
	/**
	 * Opens the orders-by-plan report with the plan combo of the logged entity and no results.
	 */
	@GetMapping("/planopagamento")
	public ModelAndView filtraOrdemServicoOsPorPlano( @AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("relatorio/relatorio-os-por-plano");
		mv.addObject("planos" , planoPagamentoService.listarTodos(usuario.getUsuario().getEntidade()));
			
			return mv;
	}
		
	/**
	 * Builds the orders-by-plan report for one plan and a date range. The first service call lists
	 * the orders, the second takes that list and returns the per-entity totals, and that second
	 * list is the one shown.
	 */
	@GetMapping("/filtrar-os-por-plano")
	public ModelAndView filtrarosPorPlano(HttpServletRequest request , @AuthenticationPrincipal UsuarioSistema usuario ,
			@RequestParam(value="dataIni", required=false) String dataIni , @RequestParam(value="dataFim", required=false) String dataFim,
			@RequestParam("plano") Long plano) {
		ModelAndView mv = new ModelAndView("relatorio/relatorio-os-por-plano");
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		
		//Buscar os planos de pagamento
		List<PlanoPagamento> planos = planoService.listarTodos(usuario.getUsuario().getEntidade());
		
		if(dataIni != null && !dataIni.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataInicial = LocalDate.parse(dataIni , formatter);
		}
		if(dataFim != null && !dataFim.isEmpty()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			dataFinal = LocalDate.parse(dataFim , formatter);
		}			
		// Both dates are needed; with only dataIni given the handler returns the initial report
		// page, without results.
		if(dataInicial == null || dataFinal == null) {
			return filtraOrdemServicoOsPorPlano(usuario);
		}
			List<ListarOsPlanoPagamentoDto> relacaoOs= ordemServicoService.listarOSPorPlano(plano, usuario.getUsuario().getEntidade().getOid(), dataInicial, dataFinal);
			//Além de montar a lista de OS por tipo de plano
			//Aqui vamos montar a lista somando o valor total das OS de cada plano, por entidade
			List<ListarOsPlanoPagamentoDto> relacaoOsComValor =ordemServicoService.listarValorTotalOsPorEntidade(relacaoOs, plano, usuario.getUsuario().getEntidade().getOid(), dataInicial, dataFinal);
			mv.addObject("planos" , planos);
			// The raw date strings are sent back so the form keeps the range the user typed.
			mv.addObject("dataIni" , dataIni);
			mv.addObject("dataFim" , dataFim);
			mv.addObject("relacaoOs" , relacaoOsComValor);
			
			return mv;
	}
		
	/**
	 * Returns as JSON the service orders to invoice for a paying client, using the client's own
	 * plan id and its managing entity as the executing entity.
	 */
	@GetMapping("/ordemservicofaturar/{clientePagador}")
	@ResponseBody
	public List<OrdemServicoClientePlanoDto> listarOrdemServicoFaturar(@PathVariable("clientePagador") 
	Long clientePagador) {
				
		EntidadeJuridica entidade = entidadeService.buscarPorId(clientePagador);
		
		Long planoPagamento = entidade.getPlano();
		// The executing entity is the client's managing entity, not the logged user's entity.
		Long executora = entidade.getEntidadeGestora().getOid();
		
		List<OrdemServicoClientePlanoDto> ordemServico = ordemServicoService.ordemServicoEntidadePlano(clientePagador, executora , planoPagamento); 
				
		return ordemServico;			
	} 
	
}
