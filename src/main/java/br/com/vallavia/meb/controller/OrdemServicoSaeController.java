/*
 * Spring MVC controller under /os that runs service orders (OS) from entry to dispatch. It renders
 * the entry, list, map and edit pages, and saves a consumer OS together with its pickup, delivery
 * and return parties. It mirrors each consumer OS into an OrdemServico through
 * OrdemServicoSaeService.gerarOSApp and debits the payer's credit when the form asks for it.
 * Product and registered-client lookups go to an external web service through RestTemplate, while
 * CEP and geocoding go through CepService. Opening the list page or the automatic-dispatch page
 * runs a nearest-courier search that ranks the logged-in fretistas by distance to the pickup
 * point, assigns the OS to the closest one and posts a push notification. The osFoiDespachada
 * field is the one piece of mutable state shared between calls: the private dispatch helper writes
 * it and despachoAutomatico reads it.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.mail.Mailer;
import br.com.vallavia.meb.model.Cliente;
import br.com.vallavia.meb.model.ClienteOS;
import br.com.vallavia.meb.model.CreditoLancamentoFinanceiro;
import br.com.vallavia.meb.model.Endereco;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.OrdemServicoItem;
import br.com.vallavia.meb.model.OrigemCredito;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.RamoAtividade;
import br.com.vallavia.meb.model.RegraPreco;
import br.com.vallavia.meb.model.RelacaoPagadorApanha;
import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.model.TipoEntidade;
import br.com.vallavia.meb.model.TipoLancamento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.model.dto.OrdemServicoConsumidorDTO;
import br.com.vallavia.meb.model.os.AcaoOrdemServicoDto;
import br.com.vallavia.meb.model.os.AtendenteOS;
import br.com.vallavia.meb.model.os.AtendimentoOS;
import br.com.vallavia.meb.model.os.ListaOrdemServicoMaeDto;
import br.com.vallavia.meb.model.os.ListarOsAlterarDto;
import br.com.vallavia.meb.model.os.OrdemServicoConsumidor;
import br.com.vallavia.meb.model.os.ProdutoOS;
import br.com.vallavia.meb.os.AcaoEspera;
import br.com.vallavia.meb.os.ClienteCompleto;
import br.com.vallavia.meb.os.EsperaDto;
import br.com.vallavia.meb.repository.AcaoEsperaRepository;
import br.com.vallavia.meb.repository.OrdemServicoRepositoryImpl;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.AreaGeograficaService;
import br.com.vallavia.meb.service.CepService;
import br.com.vallavia.meb.service.ClienteService;
import br.com.vallavia.meb.service.CreditoLancamentoFinanceiroService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FormaPagamentoService;
import br.com.vallavia.meb.service.FretistaService;
import br.com.vallavia.meb.service.LocalizacaoFretistaService;
import br.com.vallavia.meb.service.OrdemServicoItemService;
import br.com.vallavia.meb.service.OrdemServicoService;
import br.com.vallavia.meb.service.PlanoPagamentoServiceImpl;
import br.com.vallavia.meb.service.RamoAtividadeService;
import br.com.vallavia.meb.service.RelacaoPagadorApanhaService;
import br.com.vallavia.meb.service.ServicoService;
import br.com.vallavia.meb.service.SituacaoClienteService;
import br.com.vallavia.meb.service.SituacaoOrdemServicoServiceImpl;
import br.com.vallavia.meb.service.os.OrdemServicoSaeService;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Controller
@RequestMapping("/os")
public class OrdemServicoSaeController {
	
	/**
	 * Prefix for every web-service call in this class. Paths are appended by plain string
	 * concatenation with no separator handling, so the prefix and each path together must form a
	 * valid URL.
	 */
	@Value("${meb.ws.mobile.url}")
	private String webserviceUrl;
	/**
	 * Endpoint that receives the notification JSON built in enviarRequisicaoDeNotificacao; it is
	 * posted to exactly as configured, with no path appended.
	 */
	@Value("${meb.notificacao.url}")
	private String notificacaoUrl;
	/**
	 * Result of the last automatic dispatch. It is reset to false after the courier ranking on
	 * every path that reaches it, set to true only after service.despachar succeeds in the private
	 * despachar helper, and read by despachoAutomatico. It lives on the controller instance, so
	 * concurrent requests handled by that instance see each other's value.
	 */
	private boolean osFoiDespachada;

	@Autowired
	OrdemServicoSaeService service;
	
	@Autowired
	private OrdemServicoItemService itemService;
	
	@Autowired
	private ServicoService servicoService;
	
	@Autowired
	private AcaoEsperaRepository esperaRepository;
	
	@Autowired
	private CepService cepService;
	
	@Autowired
	private ClienteService clienteService;
	
	@Autowired
	private FretistaService fretistaService;
	
	@Autowired
	private PlanoPagamentoServiceImpl planoService;
	
	@Autowired
	private SituacaoOrdemServicoServiceImpl situacaoService;
	
	@Autowired
	private OrdemServicoService ordemService;
	
	@Autowired
	private RelacaoPagadorApanhaService relacaoPagadorApanhaService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private RamoAtividadeService ramoService;
	
	@Autowired
	private AreaGeograficaService areaService;
	
	@Autowired
	private FormaPagamentoService formaPagamentoService;
	
	@Autowired
	private Mailer mailer;
	
	@Autowired
	private JavaMailSender sender;
	
	@Autowired
	private CreditoLancamentoFinanceiroService lancamentoService;
	
	@Value("${spring.mail.username}")
	private String emailSistema;
	
	@Autowired
	private OrdemServicoRepositoryImpl osRepository;
	
	@Autowired
	private SituacaoClienteService situacaoClienteService;
	
	@Autowired
	private LocalizacaoFretistaService localizacaoService;
	
	/**
	 * Builds the full entry page. Products come from the web service's produtos resource, and
	 * attendants and attendance types come from OrdemServicoSaeService. A failed JSON parse leaves
	 * produtos null and the page still renders. A failing HTTP call is not caught here, so the
	 * RestClientException ends the request.
	 */
	@GetMapping("/nova")
	@Transactional
	public ModelAndView nova(@ModelAttribute("mensagem") String mensagem) {
		
		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		
		// Unknown JSON fields are ignored and property names match regardless of case, so extra
		// keys or upper-case keys from the service do not break binding to ProdutoOS.
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		ResponseEntity<String> jsonProdutos = restTemplate.getForEntity(webserviceUrl + "produtos", String.class);
		List<ProdutoOS> produtos;
		 try {
			// The body is trimmed and every U+FEFF byte-order mark is removed before parsing, so
			// such a leading character never reaches Jackson. Arrays.asList wraps the parsed array
			// in a fixed-size list.
			produtos = Arrays.asList(mapper.readValue(jsonProdutos.getBody().trim().replace("\uFEFF", ""),ProdutoOS[].class));
		} catch (IOException e) { 
			e.printStackTrace();
			produtos = null;
		}
		List<AtendenteOS> atendentes = service.listarAtendentes();
		List<AtendimentoOS> atendimentos = service.listarAtendimentos();
		ModelAndView mv = new ModelAndView("ordemservico/cadastro-os");
		mv.addObject("produtos", produtos);
		mv.addObject("atendentes", atendentes);
		mv.addObject("atendimentos", atendimentos);
		if (mensagem != null)
			mv.addObject("mensagem", mensagem);
		return mv;
	}
	
	/**
	 * Returns the registered clients the web service reports for a name. The name is upper-cased
	 * and appended to the path. The method returns null, not an empty list, when the JSON cannot
	 * be parsed.
	 */
	@GetMapping(value = "/cliente/{nome}")
	@Transactional
	@ResponseBody
	public List<ClienteOS> consultaClientePorNome(@PathVariable("nome") String nome) {
		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		ResponseEntity<String> clientesJson = restTemplate.getForEntity(webserviceUrl + "/mebws/os/cliente-nome/"+nome.toUpperCase(), String.class);
		List<ClienteOS> clientes;
		try {
			clientes = Arrays.asList(mapper.readValue(clientesJson.getBody().trim().replace("\uFEFF", ""), ClienteOS[].class));
		} catch (IOException e) {
			e.printStackTrace();
			clientes = null;
		}
		return clientes;
	}
	
	/**
	 * Fetches one client by code and copies five upper-case JSON fields into a ClienteCompleto. On
	 * an IOException, the object is returned partly filled or empty. If a key is absent, node.get
	 * returns null, and the resulting NullPointerException is outside the IOException handler, so
	 * it propagates out of the request.
	 */
	@GetMapping(value = "/cliente/apanha/{id}")
	@Transactional
	@ResponseBody
	public ClienteCompleto carregaDadosApanha(@PathVariable("id") String id) {
		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		ResponseEntity<String> json = restTemplate.getForEntity(webserviceUrl + "clientecodigo/"+id.toUpperCase(), String.class);
		ClienteCompleto clienteApanha = new ClienteCompleto();
		try {
			JsonNode node = mapper.readTree(json.getBody().trim().replace("\uFEFF", ""));
			JsonNode cnpjNode = node.get("CGCCPF");
			clienteApanha.setCgccpf(cnpjNode.asText());
			JsonNode razao = node.get("RAZAO");
			clienteApanha.setRazao(razao.asText());
			JsonNode endereco = node.get("ENDERECO");
			clienteApanha.setEndereco(endereco.asText());
			JsonNode telefone = node.get("TELEFONE");
			clienteApanha.setTelefone(telefone.asText());
			JsonNode codigoBairro = node.get("COD_BAIRRO");
			clienteApanha.setCodigoBairro(codigoBairro.asText());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return clienteApanha;
	}
	
	/**
	 * Performs the same lookup and field copy as carregaDadosApanha against the same clientecodigo
	 * resource; only the mapped path differs. A change to the field mapping has to be made in both
	 * methods.
	 */
	@GetMapping(value = "/cliente/retorno/{id}")
	@Transactional
	@ResponseBody
	public ClienteCompleto carregaDadosRetorno(@PathVariable("id") String id) {
		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		ResponseEntity<String> json = restTemplate.getForEntity(webserviceUrl + "clientecodigo/"+id.toUpperCase(), String.class);
		ClienteCompleto clienteEntrega = new ClienteCompleto();
		try {
			JsonNode node = mapper.readTree(json.getBody().trim().replace("\uFEFF", ""));
			JsonNode cnpjNode = node.get("CGCCPF");
			clienteEntrega.setCgccpf(cnpjNode.asText());
			JsonNode razao = node.get("RAZAO");
			clienteEntrega.setRazao(razao.asText());
			JsonNode endereco = node.get("ENDERECO");
			clienteEntrega.setEndereco(endereco.asText());
			JsonNode telefone = node.get("TELEFONE");
			clienteEntrega.setTelefone(telefone.asText());
			JsonNode codigoBairro = node.get("COD_BAIRRO");
			clienteEntrega.setCodigoBairro(codigoBairro.asText());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return clienteEntrega;
	}
	
	/**
	 * Opens a waiting period for a fretista on an OS. A record that the repository still reports
	 * as open for that fretista is closed first, so the new wait does not sit beside an older open
	 * one. The OS number is parsed only after that close, so a non-numeric value throws
	 * NumberFormatException at that point; being a RuntimeException, it makes the transaction roll
	 * back the close as well.
	 */
	@PostMapping("/espera/inicio")
	@Transactional
	public ResponseEntity acionarEspera(@RequestBody EsperaDto espera) {
		
		AcaoEspera aberta = esperaRepository.checaSeFretistaEstaEmEspera(Long.parseLong(espera.getFretista()));
		if (aberta != null) {
			aberta.setEmEspera(false);
			esperaRepository.saveAndFlush(aberta);
		}
		AcaoEspera acaoEspera = new AcaoEspera();
		// Date and time are stored in separate fields, both read in the America/Recife zone, so
		// the record does not depend on the server's default zone.
		ZoneId zone = ZoneId.of("America/Recife");
		acaoEspera.setData(LocalDate.now(zone));
		acaoEspera.setHora(LocalTime.now(zone));
		acaoEspera.setFretista(Long.parseLong(espera.getFretista()));
		acaoEspera.setEmEspera(true);
		acaoEspera.setNumeroOS(Long.parseLong(espera.getOs()));
		acaoEspera.setMotivo(espera.getMotivo());
		esperaRepository.saveAndFlush(acaoEspera);
		
		// The body is the HttpStatus enum itself, so the client receives the serialized enum value
		// rather than an empty body.
		return ResponseEntity.ok(HttpStatus.OK);
		
	}
	
	/**
	 * Closes the open wait for the fretista if the repository finds one. When none is open, the
	 * call changes nothing and still answers 200.
	 */
	@GetMapping("/espera/fim/{idFretista}")
	@Transactional
	public ResponseEntity encerrarEspera(@PathVariable("idFretista") Long idFretista) {
		
		AcaoEspera acao = esperaRepository.checaSeFretistaEstaEmEspera(idFretista);
		if (acao != null) {
			acao.setEmEspera(false);
			esperaRepository.saveAndFlush(acao);
		}
		return ResponseEntity.ok(HttpStatus.OK);
		
	}
	
	/**
	 * Reports true whenever the repository returns any record for the fretista. The returned
	 * record's own emEspera value is not inspected here.
	 */
	@GetMapping("/espera/status/{idFretista}")
	@Transactional
	public ResponseEntity<Boolean> checaFretistaEmEspera(@PathVariable("idFretista") Long idFretista) {
		
		AcaoEspera acao = esperaRepository.checaSeFretistaEstaEmEspera(idFretista);
		Boolean emEspera = false;
		if (acao != null)
			emEspera = true;
		return ResponseEntity.ok(emEspera);
		
	}
	
	/**
	 * Renders the simplified OS form for the logged-in user's entity, with the payment plans
	 * planoService lists for that entity.
	 */
	@GetMapping("/cadastro")
	@Transactional
	public ModelAndView novaOS(
			@AuthenticationPrincipal UsuarioSistema usuario) {
		
		ModelAndView mv = new ModelAndView("ordemservico/os-simplificada");
		EntidadeJuridica entidade = usuario.getUsuario().getEntidade();
		entidade.getRegra();
		List<PlanoPagamento> planos = planoService.listarTodos(entidade);
		mv.addObject("entidade", entidade);
		mv.addObject("planos", planos);
		return mv;
	}
	
	@GetMapping("/mapa")
	public ModelAndView mapa(
			@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response) 
					throws IOException, SQLException, ParseException {
		
		ModelAndView mv = new ModelAndView("ordemservico/os-mapa");
		Long idEntidade = usuario.getUsuario().getEntidade().getOid();
		
		// última posição do dia de cada fretista da entidade, com a cor do seu status (G, R, Y, B, E)
		PrintWriter out = response.getWriter();
		// The script block is written straight into the response writer before the view is
		// returned, so it reaches the client ahead of whatever the view adds to the same response.
		// setMarkers reads a posicoesmotos array, so the text printed by the two service calls has
		// to define it.
		out.println("<script type='text/javascript'>");
		out.println(localizacaoService.obterUltimaPosicaoFretista(idEntidade));
		out.println(entidadeService.obterLocalizacaoEntidade(idEntidade));
		out.println(" function setMarkers(map) { ");
		out.println(" var cores = {G: 'Green', R: 'Red', Y: 'Yellow', B: 'Blue', E: 'RedPA'}; ");
		// Each posicoesmotos entry is read by position: 0 is the label and popup header, 1 and 2
		// are latitude and longitude, 3 is the last-position text, 4 is the status key looked up
		// in cores, and 8 is the battery level.
		out.println(" for (var i = 0; i < posicoesmotos.length; i++) { ");
		out.println(" var motos = posicoesmotos[i]; ");
		out.println(" var marker = new google.maps.Marker({ ");
		out.println(" position: {lat: motos[1], lng: motos[2]}, ");
		out.println(" map: map, ");
		out.println(" icon: 'http://cdn.example/content/images/motoboy' + cores[motos[4]] + '.png', ");
		out.println(" label: motos[0] ");
		out.println(" }); ");
		out.println(" var content = '<h5>Fretista: ' + motos[0] + '</h5>Última posição: ' + motos[3] + '<br>Nível Bateria: ' + motos[8]; ");
		// The immediately invoked function captures marker and content for each iteration. With
		// var scoping, a plain closure would see only the last marker and content when any marker
		// is clicked.
		out.println(" google.maps.event.addListener(marker, 'click', (function(marker, content) { ");
		out.println(" return function() { new google.maps.InfoWindow({content: content}).open(map, marker); }; ");
		out.println(" })(marker, content)); ");
		out.println(" } ");
		out.println(" }");
		out.println("</script>");
		return mv;
	}
	
	/**
	 * Saves a simple OS. The delivery party and the pickup party are each stored as a Cliente,
	 * loaded when an id is posted and created otherwise. The OS is then inserted with their ids,
	 * and the browser is redirected back to the form with a flash message.
	 */
	@PostMapping(value= "/salvar")
	@Transactional
	public RedirectView salvarOS(HttpServletRequest req, RedirectAttributes redir,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		
		OrdemServicoConsumidor os = new OrdemServicoConsumidor();
		Long idCliente = null;
		Long idFornecedor = null;
		
		if (req.getParameter("clienteId").trim() == "")
			idCliente = 0L;
		else
			idCliente = Long.parseLong(req.getParameter("clienteId"));
		
		Cliente cliente = null;
		if (idCliente > 0) {
			cliente = clienteService.buscarPorId(idCliente);
		} else {
			cliente = new Cliente();
		}
		cliente.setCpf(req.getParameter("cpfClienteEntrega"));
		cliente.setBairro(req.getParameter("bairroClienteEntrega"));
		cliente.setCep(req.getParameter("cepClienteEntrega"));
		cliente.setCidade(req.getParameter("cidadeClienteEntrega"));
		// UF is cut to its first two characters, so the parameter must be present and at least two
		// characters long; otherwise substring throws and the request fails.
		cliente.setUf(req.getParameter("ufClienteEntrega").substring(0,2));
		cliente.setComplemento(req.getParameter("complementoClienteEntrega"));
		cliente.setEndereco(req.getParameter("logradouroClienteEntrega"));
		cliente.setEntidade(usuario.getUsuario().getEntidade());
		cliente.setNome(req.getParameter("nomeClienteEntrega"));
		cliente.setNumero(req.getParameter("numeroClienteEntrega"));
		cliente.setReferencia(req.getParameter("referenciaClienteEntrega"));
		cliente.setTelefone(req.getParameter("telefoneClienteEntrega"));
		cliente.setCodigoEntidade(usuario.getUsuario().getEntidade().getOid());
		// The instance returned by salvar supplies the id used for codigoCliente further down,
		// which is what makes a brand-new Cliente usable there.
		Cliente clienteInserido = clienteService.salvar(cliente); 
		
		if (req.getParameter("fornecedorId").trim() == "")
			idFornecedor = 0L;
		else
			idFornecedor = Long.parseLong(req.getParameter("fornecedorId"));
		
		Cliente fornecedor = null;
		if (idFornecedor > 0) {
			fornecedor = clienteService.buscarPorId(idFornecedor);
		} else {
			fornecedor = new Cliente();
		}
		fornecedor.setCpf(req.getParameter("cpfClienteApanha"));
		fornecedor.setBairro(req.getParameter("bairroClienteApanha"));
		fornecedor.setCep(req.getParameter("cepClienteApanha"));
		fornecedor.setCidade(req.getParameter("cidadeClienteApanha"));
		fornecedor.setUf(req.getParameter("ufClienteApanha").substring(0,2));
		fornecedor.setComplemento(req.getParameter("complementoClienteApanha"));
		fornecedor.setEndereco(req.getParameter("logradouroClienteApanha"));
		fornecedor.setEntidade(usuario.getUsuario().getEntidade());
		fornecedor.setNome(req.getParameter("nomeClienteApanha"));
		fornecedor.setNumero(req.getParameter("numeroClienteApanha"));
		fornecedor.setReferencia(req.getParameter("referenciaClienteApanha"));
		fornecedor.setTelefone(req.getParameter("telefoneClienteApanha"));
		fornecedor.setCodigoEntidade(usuario.getUsuario().getEntidade().getOid());
		Cliente fornecedorInserido = clienteService.salvar(fornecedor);
		
		os.setNomeClienteApanha(req.getParameter("nomeClienteApanha"));
		os.setTelefoneClienteApanha(req.getParameter("telefoneClienteApanha"));
		os.setCnpjClienteApanha(req.getParameter("cnpjClienteApanha"));
		os.setCepClienteApanha(req.getParameter("cepClienteApanha"));
		os.setLogradouroClienteApanha(req.getParameter("logradouroClienteApanha"));
		os.setNumeroClienteApanha(req.getParameter("numeroClienteApanha"));
		os.setComplementoClienteApanha(req.getParameter("complementoClienteApanha"));
		os.setBairroClienteApanha(req.getParameter("bairroClienteApanha"));
		os.setReferenciaClienteApanha(req.getParameter("referenciaClienteApanha"));
		os.setItemApanha(req.getParameter("itemApanha"));
		os.setPessoaApanha(req.getParameter("pessoaApanha"));
		os.setObservacaoApanha(req.getParameter("observacaoApanha"));
		
		os.setNomeClienteEntrega(req.getParameter("nomeClienteEntrega"));
		os.setTelefoneClienteEntrega(req.getParameter("telefoneClienteEntrega"));
		os.setCnpjClienteEntrega(req.getParameter("cnpjClienteEntrega"));
		os.setCepClienteEntrega(req.getParameter("cepClienteEntrega"));
		os.setLogradouroClienteEntrega(req.getParameter("logradouroClienteEntrega"));
		os.setNumeroClienteEntrega(req.getParameter("numeroClienteEntrega"));
		os.setComplementoClienteEntrega(req.getParameter("complementoClienteEntrega"));
		os.setBairroClienteEntrega(req.getParameter("bairroClienteEntrega"));
		os.setReferenciaClienteEntrega(req.getParameter("referenciaClienteEntrega"));
		os.setItemEntrega(req.getParameter("itemEntrega"));
		os.setPessoaEntrega(req.getParameter("pessoaEntrega"));
		os.setObservacaoEntrega(req.getParameter("observacaoEntrega"));
		
		os.setItemRetorno(req.getParameter("itemRetorno"));
		os.setRetornarPara(req.getParameter("retornarPara"));
		os.setObservacaoRetorno(req.getParameter("observacaoRetorno"));
		
		os.setPa(req.getParameter("pa"));
		os.setCodigoCliente(clienteInserido.getId());
		os.setCodigoFornecedor(fornecedorInserido.getId());
		
		ZoneId zone = ZoneId.of("America/Recife");
		os.setData(LocalDate.now(zone));
		os.setHora(LocalTime.now(zone));
		os.setCriadaEm(LocalDateTime.now(zone));
		// BigDecimal accepts only a dot as decimal separator: a total of 12.50 is parsed, while
		// 12,50 throws NumberFormatException and nothing after this line runs.
		os.setTotal(new BigDecimal(req.getParameter("valorTotal")));
		os.setCodigoEntidadeJuridica(usuario.getUsuario().getEntidade().getOid());
		service.inserirOS(os);
		// A flash attribute survives exactly one redirect, so the message is available to the next
		// request only.
		redir.addFlashAttribute("mensagem", "OS inserida com sucesso!");
		
		
		return new RedirectView("/os/cadastro");
				 
	}
	
	/**
	 * Creates one OS from the full form and returns it as JSON. The steps run in this order:
	 * resolve the payer and store its e-mail, build and save the pickup and delivery entities,
	 * fill and insert the consumer OS, create the OrdemServico through gerarOSApp, record its
	 * item, optionally debit credit, and finally write the generated OS number back into the
	 * consumer row. Everything runs in one transaction, so a RuntimeException at any step undoes
	 * the earlier writes made in it.
	 */
	@PostMapping(value= "/salvar/filha")
	@Transactional
	public ResponseEntity<OrdemServicoConsumidor> salvarOSFilha(HttpServletRequest req, @AuthenticationPrincipal UsuarioSistema usuario) {
		OrdemServicoConsumidor os = new OrdemServicoConsumidor();
		// The user's own entity is reloaded by id. Its address later fills the return leg, and it
		// becomes the executing entity of the fallback payment form.
		EntidadeJuridica entidadeExecutora = entidadeService.buscarPorId(usuario.getUsuario().getEntidade().getOid());
		// Boolean.valueOf yields true only for the text true in any letter case. A missing osMae
		// parameter gives false and leaves the osMae flag unset.
		boolean osMae = Boolean.valueOf(req.getParameter("osMae"));
		if (osMae) {
			os.setOsMae(true);
		}
		Long codigoOsMae = null;
		Long idClienteApanha = null; 
		Long idClienteEntrega = null;
		Long idClienteRetorno = null;
		Long idClientePagador = null;
		Long idPlano = null;
		String dataAgendamentoOs = null;
		String horaAgendamentoOs = null;
		String dataHoraAgendamento = null;
		Long fretistaAgendamento = 0l;
		Integer quantidadeItemApanha = 0;
		Integer volumeItemApanha = 0;
		Integer pesoItemApanha = 0;
		Integer ondeReceberPagamento = 0;
		
		//Tratamento do Pagador
		if (req.getParameter("clientePagadorId").trim() == "")
			idClientePagador = 0L;
		else
			idClientePagador = Long.parseLong(req.getParameter("clientePagadorId"));
		
		if (req.getParameter("clienteId").trim() == "")
			idClienteEntrega = 0L;
		else
			idClienteEntrega = Long.parseLong(req.getParameter("clienteId"));
		
		// entidadePagadora is kept for the credit debit near the end, where its saldoCredito
		// becomes the balance recorded before the entry.
		EntidadeJuridica entidadePagadora = entidadeService.buscarPorId(idClientePagador);
		// The e-mail parameter is trimmed before the update, so a request without
		// emailClientePagador fails here with a NullPointerException.
		entidadeService.atualizaEmailEntidade(idClientePagador, req.getParameter("emailClientePagador").trim());
		
		//Tratamento do Local de Pagamento
		ondeReceberPagamento = Integer.parseInt(req.getParameter("ondeReceberPagamento"));
		
		//Tratamento dos Dados do Item Apanha
		if (req.getParameter("quantidadeItemApanha").trim().equals(""))
			quantidadeItemApanha = 0;
		else
			quantidadeItemApanha = Integer.parseInt(req.getParameter("quantidadeItemApanha"));
		
		// Blank quantity, volume and weight fall back to 0; any other value must be integer text,
		// so a weight of 1.5 throws NumberFormatException. ondeReceberPagamento, parsed just
		// above, has no such fallback, and a blank value there throws.
		if (req.getParameter("volumeItemApanha").trim().equals(""))
			volumeItemApanha = 0;
		else
			volumeItemApanha = Integer.parseInt(req.getParameter("volumeItemApanha"));
		
		if (req.getParameter("pesoItemApanha").trim().equals(""))
			pesoItemApanha = 0;
		else
			pesoItemApanha = Integer.parseInt(req.getParameter("pesoItemApanha"));
		
		//Tratamento dos Dados do Cliente Apanha
		EntidadeJuridica entidadeApanha = null;
		if (req.getParameter("fornecedorId").trim() == "")
			idClienteApanha = 0L;
		else
			idClienteApanha = Long.parseLong(req.getParameter("fornecedorId"));
		
		// For an existing pickup entity, the area, situation and branch of activity are fetched
		// again by id through their services and set back. The key, CNPJ, coordinates and e-mail
		// are each assigned their own current value. If the branch lookup throws, a placeholder
		// branch with oid 1 and an empty title is used instead.
		if (idClienteApanha > 0) {
			entidadeApanha = entidadeService.buscarPorId(idClienteApanha);
			entidadeApanha.setChaveAcesso(entidadeApanha.getChaveAcesso());
			entidadeApanha.setCnpj(entidadeApanha.getCnpj());
			entidadeApanha.setLatitude(entidadeApanha.getLatitude());
			entidadeApanha.setLongitude(entidadeApanha.getLongitude());
			entidadeApanha.setAreaGeografica(areaService.buscarPorId(entidadeApanha.getAreaGeografica().getOid()));
			entidadeApanha.setEmail(entidadeApanha.getEmail());
			entidadeApanha.setSituacao(situacaoClienteService.buscarPorId(entidadeApanha.getSituacao().getOid()));
			try {
				entidadeApanha.setRamoAtividade(ramoService.buscarPorId(entidadeApanha.getRamoAtividade().getOid()));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeApanha.setRamoAtividade(ramo);
			}
			// A payer-to-pickup relation row is inserted every time a save names an existing
			// pickup entity. The call is unconditional here, so whether repeated pairs are merged
			// is decided inside RelacaoPagadorApanhaService.
			RelacaoPagadorApanha relacaoPagadorApanha = new RelacaoPagadorApanha();
			relacaoPagadorApanha.setEntidadePagadora(idClientePagador);
			relacaoPagadorApanha.setEntidadeApanha(idClienteApanha);
			relacaoPagadorApanhaService.inserir(relacaoPagadorApanha);
		} else {
			// A pickup party typed by hand becomes a new EntidadeJuridica with placeholder values:
			// key 0, CNPJ 000000, empty coordinates and e-mail, and area and situation 1. The
			// typed name is used as name, corporate name and responsible person.
			entidadeApanha = new EntidadeJuridica();
			entidadeApanha.setChaveAcesso(0l);
			entidadeApanha.setCnpj("000000");
			entidadeApanha.setLatitude("");
			entidadeApanha.setLongitude("");
			entidadeApanha.setAreaGeografica(areaService.buscarPorId(1L));
			entidadeApanha.setEmail("");
			entidadeApanha.setSituacao(situacaoClienteService.buscarPorId(1L));
			try {
				entidadeApanha.setRamoAtividade(ramoService.buscarPorId(1L));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeApanha.setRamoAtividade(ramo);
			}
			entidadeApanha.setNome(req.getParameter("nomeClienteApanha"));
			entidadeApanha.setRazaoSocial(req.getParameter("nomeClienteApanha"));
			// responsavel is capped at 49 characters: a 60-character name keeps characters 0 to
			// 48, and a 30-character name is used whole.
			if (req.getParameter("nomeClienteApanha").length() < 50) {
				entidadeApanha.setResponsavel(req.getParameter("nomeClienteApanha"));
			} else {
				entidadeApanha.setResponsavel(req.getParameter("nomeClienteApanha").substring(0, 49));
			}
			// LocalDate.now() here uses the server's default zone, unlike the Recife-zoned
			// timestamps placed on the OS.
			entidadeApanha.setFundacao(LocalDate.now());
			entidadeApanha.setEntidadeGestora(usuario.getUsuario().getEntidade());
		}
		// Address and phone are overwritten from the form for both new and existing pickup
		// entities, so when the entity is saved below it carries what was typed on the OS screen.
		// The phone fills both celular and telefone.
		entidadeApanha.setBairro(req.getParameter("bairroClienteApanha"));
		entidadeApanha.setCelular(req.getParameter("telefoneClienteApanha"));
		entidadeApanha.setTelefone(req.getParameter("telefoneClienteApanha"));
		entidadeApanha.setCep(req.getParameter("cepClienteApanha"));
		entidadeApanha.setCidade(req.getParameter("cidadeClienteApanha"));
		entidadeApanha.setComplemento(req.getParameter("complementoClienteApanha"));
		entidadeApanha.setGravaNomeCliente(false);
		String logradouroApanha = req.getParameter("logradouroClienteApanha");
		entidadeApanha.setLogradouro(logradouroApanha);
		entidadeApanha.setNumero(req.getParameter("numeroClienteApanha"));
		entidadeApanha.setCidade(req.getParameter("cidadeClienteApanha"));
		entidadeApanha.setReferencia(req.getParameter("referenciaClienteApanha"));
		
		// When ufClienteApanha is absent, the UF becomes empty text; when it is present, its first
		// two characters are used.
		if(req.getParameter("ufClienteApanha") != null && req.getParameter("ufClienteApanha").trim() != "") {
			entidadeApanha.setUf(req.getParameter("ufClienteApanha").substring(0,2));
		}else {
			entidadeApanha.setUf("");
		}
		entidadeApanha.setReferencia(req.getParameter("referenciaClienteApanha"));
		
		/*Tornando a entidade como cliente*/
		
		TipoEntidade tipo = new TipoEntidade();
		// This TipoEntidade instance, with oid 4, is also the one given to a new delivery entity
		// further down, so both new entities share one type object.
		if (req.getParameter("fornecedorId").trim() == "") {
			tipo.setOid(4L);
			entidadeApanha.setTipoEntidade(tipo);
		}
		
		// Only entities whose type oid is 4 or 3 are written. An existing entity of any other type
		// is used for the OS without being saved.
		if (entidadeApanha.getTipoEntidade().getOid().equals(4l) || entidadeApanha.getTipoEntidade().getOid().equals(3l)) {			
			entidadeService.salvar(entidadeApanha);
		}
		
		//Tratamento dos Dados da Entrega
		EntidadeJuridica entidadeEntrega = null;
		// Mirrors the pickup branch, but the relation row stores the delivery entity's oid in the
		// EntidadeApanha column, so delivery parties are linked to the payer the same way as
		// pickup parties.
		if (idClienteEntrega > 0) {
			
			entidadeEntrega = entidadeService.buscarPorId(idClienteEntrega);
			entidadeEntrega.setChaveAcesso(entidadeEntrega.getChaveAcesso());
			entidadeEntrega.setCnpj(entidadeEntrega.getCnpj());
			entidadeEntrega.setLatitude(entidadeEntrega.getLatitude());
			entidadeEntrega.setLongitude(entidadeEntrega.getLongitude());
			entidadeEntrega.setAreaGeografica(areaService.buscarPorId(entidadeEntrega.getAreaGeografica().getOid()));
			entidadeEntrega.setEmail(entidadeEntrega.getEmail());
			entidadeEntrega.setSituacao(situacaoClienteService.buscarPorId(entidadeEntrega.getSituacao().getOid()));
			try {
				entidadeEntrega.setRamoAtividade(ramoService.buscarPorId(entidadeEntrega.getRamoAtividade().getOid()));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeEntrega.setRamoAtividade(ramo);
			}
			RelacaoPagadorApanha relacaoPagadorApanha = new RelacaoPagadorApanha();
			relacaoPagadorApanha.setEntidadePagadora(idClientePagador);
			relacaoPagadorApanha.setEntidadeApanha(entidadeEntrega.getOid());
			relacaoPagadorApanhaService.inserir(relacaoPagadorApanha);
		} else {
			// Unlike the pickup branch, a new delivery entity gets its placeholder branch of
			// activity (oid 1, empty title) built directly, without asking RamoAtividadeService.
			entidadeEntrega = new EntidadeJuridica();
			entidadeEntrega.setChaveAcesso(0l);
			entidadeEntrega.setCnpj("000000");
			entidadeEntrega.setLatitude("");
			entidadeEntrega.setLongitude("");
			entidadeEntrega.setAreaGeografica(areaService.buscarPorId(1L));
			entidadeEntrega.setEmail("");
			entidadeEntrega.setSituacao(situacaoClienteService.buscarPorId(1L));
			RamoAtividade ramo = new RamoAtividade();
			ramo.setOid(1L);
			ramo.setTitulo("");
			entidadeEntrega.setRamoAtividade(ramo);
		}
		entidadeEntrega.setBairro(req.getParameter("bairroClienteEntrega"));
		entidadeEntrega.setCelular(req.getParameter("telefoneClienteEntrega"));
		entidadeEntrega.setTelefone(req.getParameter("telefoneClienteEntrega"));
		entidadeEntrega.setCep(req.getParameter("cepClienteEntrega"));
		entidadeEntrega.setFundacao(LocalDate.now());
		entidadeEntrega.setCidade(req.getParameter("cidadeClienteEntrega"));
		entidadeEntrega.setComplemento(req.getParameter("complementoClienteEntrega"));
		entidadeEntrega.setReferencia(req.getParameter("referenciaClienteEntrega"));
		entidadeEntrega.setEntidadeGestora(usuario.getUsuario().getEntidade());
		entidadeEntrega.setGravaNomeCliente(false);
		
		String logradouro = req.getParameter("logradouroClienteEntrega");
		entidadeEntrega.setLogradouro(logradouro);
		entidadeEntrega.setNumero(req.getParameter("numeroClienteEntrega"));
		entidadeEntrega.setCidade(req.getParameter("cidadeClienteEntrega"));
		// This UF has no presence check: a missing ufClienteEntrega, or one shorter than two
		// characters, makes substring throw.
		entidadeEntrega.setUf(req.getParameter("ufClienteEntrega").substring(0,2));
		entidadeEntrega.setNome(req.getParameter("nomeClienteEntrega"));
		entidadeEntrega.setRazaoSocial(req.getParameter("nomeClienteEntrega"));
		/*Razão Social*/
		entidadeEntrega.setRazaoSocial(req.getParameter("nomeClienteEntrega"));
		if (req.getParameter("nomeClienteEntrega").length() < 50) {
			entidadeEntrega.setResponsavel(req.getParameter("nomeClienteEntrega").substring(0, req.getParameter("nomeClienteEntrega").length() - 1));
		} else {
			entidadeEntrega.setResponsavel(req.getParameter("nomeClienteEntrega").substring(0, 49));
		}
		entidadeEntrega.setReferencia(req.getParameter("referenciaClienteEntrega"));
		
		/*Tornando a entidade como cliente*/
		if (req.getParameter("clienteId").trim() == "") {
			tipo.setOid(4L);
			entidadeEntrega.setTipoEntidade(tipo);
		}
		if (entidadeEntrega.getTipoEntidade().getOid().equals(4l) || entidadeEntrega.getTipoEntidade().getOid().equals(3l)) {			
			// The saved entity replaces the local reference, so entidadeEntrega.getOid(), used for
			// codigoCliente below, carries the id of a newly created delivery entity.
			entidadeEntrega = entidadeService.salvar(entidadeEntrega);
		}
		
		//Tratamento dos Dados do Cliente Retorno
		if (req.getParameter("clienteRetornoId").trim() == "") 
			idClienteRetorno = 0L;
		else 
			idClienteRetorno = Long.parseLong(req.getParameter("clienteRetornoId"));
		
		// The return party is assembled with the same defaults and form copy as the other parties,
		// but the OS's return address further down is taken from entidadeExecutora rather than
		// from this entity.
		EntidadeJuridica entidadeRetorno = null;
		if (idClienteRetorno > 0) {
			entidadeRetorno = entidadeService.buscarPorId(idClienteRetorno);
			entidadeRetorno.setChaveAcesso(entidadeRetorno.getChaveAcesso());
			entidadeRetorno.setCnpj(entidadeRetorno.getCnpj());
			entidadeRetorno.setLatitude(entidadeRetorno.getLatitude());
			entidadeRetorno.setLongitude(entidadeRetorno.getLongitude());
			entidadeRetorno.setAreaGeografica(areaService.buscarPorId(entidadeRetorno.getAreaGeografica().getOid()));
			entidadeRetorno.setEmail(entidadeRetorno.getEmail());
			entidadeRetorno.setSituacao(situacaoClienteService.buscarPorId(entidadeRetorno.getSituacao().getOid()));
			try {
				entidadeRetorno.setRamoAtividade(ramoService.buscarPorId(entidadeRetorno.getRamoAtividade().getOid()));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeRetorno.setRamoAtividade(ramo);
			}
		} else {
			entidadeRetorno = new EntidadeJuridica();
			entidadeRetorno.setChaveAcesso(0l);
			entidadeRetorno.setCnpj("000000");
			entidadeRetorno.setLatitude("");
			entidadeRetorno.setLongitude("");
			entidadeRetorno.setAreaGeografica(areaService.buscarPorId(1L));
			entidadeRetorno.setEmail("");
			entidadeRetorno.setSituacao(situacaoClienteService.buscarPorId(1L));
			try {
				entidadeRetorno.setRamoAtividade(ramoService.buscarPorId(1L));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeRetorno.setRamoAtividade(ramo);
			}
		}
		
		entidadeRetorno.setBairro(req.getParameter("bairroClienteRetorno"));
		entidadeRetorno.setCelular(req.getParameter("telefoneClienteRetorno"));
		entidadeRetorno.setTelefone(req.getParameter("telefoneClienteRetorno"));
		entidadeRetorno.setCep(req.getParameter("cepClienteRetorno"));
		entidadeRetorno.setFundacao(LocalDate.now());
		entidadeRetorno.setCidade(req.getParameter("cidadeClienteRetorno"));
		entidadeRetorno.setComplemento(req.getParameter("complementoClienteRetorno"));
		entidadeRetorno.setEntidadeGestora(usuario.getUsuario().getEntidade());
		entidadeRetorno.setGravaNomeCliente(false);
		String logradouroRetorno = req.getParameter("logradouroClienteRetorno");
		entidadeRetorno.setLogradouro(logradouroRetorno);
		entidadeRetorno.setNumero(req.getParameter("numeroClienteRetorno"));
		entidadeRetorno.setCidade(req.getParameter("cidadeClienteRetorno"));
		
		if(req.getParameter("ufClienteRetorno") != null && req.getParameter("ufClienteRetorno").trim() != "") {
			System.out.println("UF:" + req.getParameter("ufClienteRetorno"));
			entidadeRetorno.setUf(req.getParameter("ufClienteRetorno").substring(0,2));
		}else {
			System.out.println("UF:" + req.getParameter("ufClienteRetorno"));
			entidadeRetorno.setUf("");
		}
		entidadeRetorno.setNome(req.getParameter("nomeClienteRetorno"));
		entidadeRetorno.setRazaoSocial(req.getParameter("nomeClienteRetorno"));
		/*Cliente Razão Social*/
		entidadeRetorno.setRazaoSocial(req.getParameter("nomeClienteRetorno"));
		if (req.getParameter("nomeClienteRetorno").length() < 50) {
			entidadeRetorno.setResponsavel(req.getParameter("nomeClienteRetorno").substring(0, req.getParameter("nomeClienteRetorno").length() - 1));
		} else {
			entidadeRetorno.setResponsavel(req.getParameter("nomeClienteRetorno").substring(0, 49));
		}
		entidadeRetorno.setReferencia(req.getParameter("referenciaClienteRetorno"));
		
		
		/*Tornando a entidade como cliente*/
		TipoEntidade tipoRetorno = new TipoEntidade();
		if (req.getParameter("clienteRetornoId").trim() == "") {
			tipoRetorno.setOid(4L);
			entidadeRetorno.setTipoEntidade(tipoRetorno);
		}
		
		// A blank courier code leaves fretistaAgendamento at 0. It is looked up only when a
		// schedule string is built below, through fretistaService.buscarPorId.
		if (!req.getParameter("codigoFretistaAgendamento").trim().equals(""))
			fretistaAgendamento = Long.parseLong(req.getParameter("codigoFretistaAgendamento").trim());
		
		if (!req.getParameter("dataAgendamentoOs").trim().equals(""))
			dataAgendamentoOs = req.getParameter("dataAgendamentoOs").trim();
		
		// The schedule string is built only when a time is posted, and it needs the date as well.
		// The form's dd/MM/yyyy date and HH:mm time become yyyy-MM-dd HH:mm:ss, so 31/01/YYYY with
		// 08:15 gives YYYY-01-31 08:15:00. A time without a date makes LocalDate.parse receive
		// null and fail.
		if (!req.getParameter("horaAgendamentoOs").trim().equals("")) {
			horaAgendamentoOs = req.getParameter("horaAgendamentoOs").trim();
			
	        //Converter a dataAgendamentoOs de dd/MM/yyyy para yyyy-MM-dd
	        DateTimeFormatter formatterIn = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	        DateTimeFormatter formatterOut = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	        dataHoraAgendamento = LocalDate.parse(dataAgendamentoOs, formatterIn).format(formatterOut) + " " + horaAgendamentoOs + ":00";
		}
		
		if (req.getParameter("plano").trim() == "")
			idPlano = 0L;
		else
			idPlano = Long.parseLong(req.getParameter("plano"));
		
		// A blank codigoOsMae becomes 0, and that 0 is what gets stored as idOsMae for an OS
		// without a mother OS.
		if (req.getParameter("codigoOsMae").trim() == "")
			codigoOsMae = 0L;
		else
			codigoOsMae = Long.parseLong(req.getParameter("codigoOsMae"));
		
		os.setIdOsMae(codigoOsMae);
			
		/*Local de Pagamento*/
		os.setOndeReceberPagamento(ondeReceberPagamento);
		
		//Informações de Apanha
		os.setNomeClienteApanha(req.getParameter("nomeClienteApanha"));
		os.setTelefoneClienteApanha(req.getParameter("telefoneClienteApanha"));
		os.setCnpjClienteApanha(req.getParameter("cnpjClienteApanha"));
		os.setCepClienteApanha(req.getParameter("cepClienteApanha"));
		os.setLogradouroClienteApanha(req.getParameter("logradouroClienteApanha"));
		os.setNumeroClienteApanha(req.getParameter("numeroClienteApanha"));
		os.setComplementoClienteApanha(req.getParameter("complementoClienteApanha"));
		os.setBairroClienteApanha(req.getParameter("bairroClienteApanha"));
		os.setCidadeClienteApanha(req.getParameter("cidadeClienteApanha"));
		os.setUfClienteApanha(req.getParameter("ufClienteApanha"));
		os.setReferenciaClienteApanha(req.getParameter("referenciaClienteApanha"));
		os.setItemApanha(req.getParameter("itemApanha"));
		os.setPessoaApanha(req.getParameter("pessoaApanha"));
		os.setObservacaoApanha(req.getParameter("observacaoApanha"));
		os.setPaApanha(req.getParameter("paApanha"));
		
		//Informações da Entrega
		os.setNomeClienteEntrega(req.getParameter("nomeClienteEntrega"));
		os.setTelefoneClienteEntrega(req.getParameter("telefoneClienteEntrega"));
		os.setCnpjClienteEntrega(req.getParameter("cnpjClienteEntrega"));
		os.setCepClienteEntrega(req.getParameter("cepClienteEntrega"));
		os.setLogradouroClienteEntrega(req.getParameter("logradouroClienteEntrega"));
		os.setNumeroClienteEntrega(req.getParameter("numeroClienteEntrega"));
		os.setComplementoClienteEntrega(req.getParameter("complementoClienteEntrega"));
		os.setBairroClienteEntrega(req.getParameter("bairroClienteEntrega"));
		os.setCidadeClienteEntrega(req.getParameter("cidadeClienteEntrega"));
		os.setUfClienteEntrega(req.getParameter("ufClienteEntrega"));
		os.setReferenciaClienteEntrega(req.getParameter("referenciaClienteEntrega"));
		os.setItemEntrega(req.getParameter("itemEntrega"));
		os.setPessoaEntrega(req.getParameter("pessoaEntrega"));
		os.setObservacaoEntrega(req.getParameter("observacaoEntrega"));
		
		//Informações da Entrega referente ao Retorno
		os.setNomeClienteRetorno(entidadeExecutora.getRazaoSocial());
		// The return leg's destination fields are copied from the executing entity, so in this
		// method a return always goes back to the logged-in user's entity address.
		os.setTelefoneClienteRetorno(entidadeExecutora.getTelefone());
		os.setCnpjClienteRetorno(entidadeExecutora.getCnpj());
		os.setCepClienteRetorno(entidadeExecutora.getCep());
		os.setLogradouroClienteRetorno(entidadeExecutora.getLogradouro());
		os.setNumeroClienteRetorno(entidadeExecutora.getNumero());
		os.setComplementoClienteRetorno(entidadeExecutora.getComplemento());
		os.setBairroClienteRetorno(entidadeExecutora.getBairro());
		os.setCidadeClienteRetorno(entidadeExecutora.getCidade());
		os.setUfClienteRetorno(entidadeExecutora.getUf());
		os.setReferenciaClienteRetorno(entidadeExecutora.getReferencia());
		
		//Informações do Retorno
		os.setItemRetorno(req.getParameter("itemRetorno"));
		os.setRetornarPara(req.getParameter("retornarPara"));
		os.setObservacaoRetorno(req.getParameter("observacaoRetorno"));

		os.setPa(req.getParameter("pa"));
		os.setCodigoCliente(entidadeEntrega.getOid());
		os.setCodigoFornecedor(entidadeApanha.getOid());
		os.setPaRetorno(req.getParameter("paRetorno"));
		
		ZoneId zone = ZoneId.of("America/Recife");
		os.setNomeSolicitante(req.getParameter("nomeSolicitante"));
		os.setData(LocalDate.now(zone));
		os.setHora(LocalTime.now(zone));
		os.setCriadaEm(LocalDateTime.now(zone));
		// The total is kept as text so the same string can be parsed again for the credit debit. A
		// comma decimal separator throws NumberFormatException on the next parse.
		String valorTotal = req.getParameter("valorTotal");
		System.out.println("Valor: " + valorTotal);
		os.setTotal(new BigDecimal(req.getParameter("valorTotal")));
		os.setCodigoEntidadeJuridica(usuario.getUsuario().getEntidade().getOid());
		// A new OS starts in situation 1, and that situation's title is copied into
		// descricaoSituacao.
		os.setSituacao(1L);
		SituacaoOrdemServico situacao = situacaoService.buscarPorId(1L);
		os.setDescricaoSituacao(situacao.getTitulo());
		
		// Serviços adicionais
		os.setServicos(req.getParameter("servicos"));
		
		// Pagador
		os.setIdClientePagador(idClientePagador);
		if (!os.getItemRetorno().equals(null) && !os.getItemRetorno().equals("")) {
			os.setPossuiRetorno(true);
		}
		// inserirOS returns the generated id, which is set back on the in-memory object so that
		// the object passed on below carries its database id.
		Long idOsGerada = service.inserirOS(os);
		os.setOid(idOsGerada);
		
		// Plano de Pagamento
		PlanoPagamento plano = null;
		// With no plan chosen, plano stays null and is passed to gerarOSApp as null.
		if (idPlano > 0)
			plano = planoService.buscarPorId(idPlano);
		
		// Forma de Pagamento
		Long codigoFormaPagamento = null;
		if (req.getParameter("codigoFormaPagamento").trim() == "")
			codigoFormaPagamento = 0L;
		else
			codigoFormaPagamento = Long.parseLong(req.getParameter("codigoFormaPagamento"));
		
		// Without a chosen payment form, a transient FormaPagamento with oid 0 and the executing
		// entity is passed on instead of null.
		FormaPagamento formaPagamento = new FormaPagamento();
		if (codigoFormaPagamento > 0) {
			formaPagamento = formaPagamentoService.buscarPorId(codigoFormaPagamento);
		} else {
			formaPagamento.setExecutora(entidadeExecutora);
			formaPagamento.setOid(0L);
		}
		
		// Scheduling data is attached only when a date-time string was built above. The fretista's
		// Usuario, not the Fretista record, is stored on the OS.
		if (dataHoraAgendamento != null) {
			os.setDataHoraAgendamento(dataHoraAgendamento);
			os.setOsAgendada(true);
			Fretista fretista = fretistaService.buscarPorId(fretistaAgendamento);
			os.setFretistaAgendamento(fretista.getFretista());
		}
		
		// gerarOSApp builds the OrdemServico from the consumer OS. The result is then read again
		// by id, so the number and id used below come from the stored row.
		OrdemServico osApp = service.gerarOSApp(os, usuario.getUsuario(), plano, formaPagamento);
		OrdemServico osAppBD = ordemService.buscarPorId(osApp.getOid());
		try {
			//Inserindo o item
			os.setIdOsGerada(osApp.getOid());
			// The item is recorded with the payer of the generated OS and with the parsed volume,
			// weight and quantity. Any failure is logged and rethrown as a RuntimeException, so
			// the surrounding transaction rolls back the OS just inserted.
			itemService.gravarItemOrdemServico(os, osApp.getClientePagador(), volumeItemApanha, pesoItemApanha, quantidadeItemApanha, 0L);
		} catch (Exception e) {
			System.out.println("Falha SALVAR ITEM: " + e.toString());
			throw new RuntimeException(e);
		}
		
		// Debitando crédito
		boolean criticaSaldo = Boolean.valueOf(req.getParameter("criticaSaldo").trim());
		// criticaSaldo comes from the form, not from the plan, and must be present because it is
		// trimmed. When it is true, a debit entry is written: with saldoCredito 100.00 and a total
		// of 35.50, valorAnterior is 100.00 and valorPosterior is 64.50. The entry is skipped when
		// existeExtornoParaOs returns true for this payer, OS number and DEBITO type.
		if (criticaSaldo) {
			CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();
			lancamento.setData(LocalDate.now(zone));
			lancamento.setDataHora(LocalDateTime.now(zone));
			lancamento.setEntidade(entidadePagadora);
			lancamento.setHistorico("DÉBITO ATRAVÉS DE ORDEM DE SERVIÇO");
			lancamento.setNumeroDocumento(String.valueOf(osApp.getNumeroOS()));
			lancamento.setOrigem(OrigemCredito.OS);
			lancamento.setTipoLancamento(TipoLancamento.DEBITO);
			lancamento.setValorAnterior(entidadePagadora.getSaldoCredito());
			BigDecimal valorLancamento = new BigDecimal(valorTotal);
			lancamento.setValor(valorLancamento);
			lancamento.setValorPosterior(entidadePagadora.getSaldoCredito().subtract(valorLancamento));
			if (!lancamentoService.existeExtornoParaOs(lancamento.getEntidade(), lancamento.getNumeroDocumento(), TipoLancamento.DEBITO)) {
				lancamentoService.salvar(lancamento);
			}
		}
		
		//Ajustando número da OS Gerada
		OrdemServicoConsumidor osBD = service.buscarPorId(idOsGerada);
		osBD.setCodigoOsGerada(osAppBD.getNumeroOS());
		osBD.setIdOsGerada(osAppBD.getOid());
		service.gravaNumeroOs(osBD);
		os.setCodigoOsGerada(osBD.getCodigoOsGerada());
		os.setIdOsGerada(osBD.getIdOsGerada());

		return ResponseEntity.ok(os);
	}
	
	/**
	 * The OS is deleted through excluirOs with the user's entity id passed alongside it.
	 */
	@PostMapping("/delete/{id}")
	@Transactional
	public ResponseEntity<HttpStatus> excluirOsFilha(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuario) {
		service.excluirOs(id, usuario.getUsuario().getEntidade().getOid());
		return ResponseEntity.ok(HttpStatus.OK);
	}
	
	/**
	 * Cancels through the repository and answers 200 with a Location header pointing at the list
	 * page. Because the status is not a redirect code, the client decides whether to navigate
	 * there.
	 */
	@GetMapping("/cancelar/{id}")
	public ResponseEntity<?> cancelarOS(@PathVariable("id") Long id, UriComponentsBuilder b) {
		osRepository.cancelarOS(id);
		UriComponents uriComponents = b.path("/os/listar-os").build();
		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(uriComponents.toUri());
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}
	
	/**
	 * Performs the same cancellation as cancelarOS, for callers that only need a bare 200 status.
	 */
	@GetMapping("/cancelar-os-modal/{id}")
	@ResponseStatus(HttpStatus.OK)
	public void cancelarOSModal(@PathVariable("id") Long id, UriComponentsBuilder b) {
		osRepository.cancelarOS(id);
	}
	
	/**
	 * Takes an OS back from dispatch: an OS flagged as scheduled returns to the scheduled status,
	 * and any other returns to the registered status. The response is 200 with a Location header
	 * for the list page.
	 */
	@GetMapping("/suspenderdespacho/{id}")
	public ResponseEntity<?> suspenderDespachoOsParaMotoboy(@PathVariable("id") Long id, UriComponentsBuilder b) {
		OrdemServico ordemServico = new OrdemServico();
		ordemServico = osRepository.buscarPorId(id);
		if(ordemServico.isAgendada()) {
			osRepository.voltarOsParaStatusAgendada(id);
		}else {
			osRepository.voltarOsParaStatusRegistrada(id);
		}
		UriComponents uriComponents = b.path("/os/listar-os").build();
		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(uriComponents.toUri());
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}
	
	/**
	 * Modal variant of suspenderDespachoOsParaMotoboy, with the same status rule and a bare 200
	 * response.
	 */
	@GetMapping("/suspender-despacho-modal/{id}")
	@ResponseStatus(HttpStatus.OK)
	public void suspenderDespachoOsParaMotoboyModal(@PathVariable("id") Long id, UriComponentsBuilder b) {
		OrdemServico ordemServico = new OrdemServico();
		ordemServico = osRepository.buscarPorId(id);
		if(ordemServico.isAgendada()) {
			osRepository.voltarOsParaStatusAgendada(id);
		}else {
			osRepository.voltarOsParaStatusRegistrada(id);
		}
	}
	
	/**
	 * Changes the value of an OS and reports in the possuiSaldo header whether the change was
	 * applied (S) or refused (N). When the plan checks balance, saldoCredito plus the absolute
	 * difference between the old and new values must be strictly greater than the new value,
	 * because BigDecimal.compareTo returns 1 only in that case. For saldo 50, old 30 and new 40,
	 * 50+10=60 is greater than 40, so the change applies. For saldo 20, old 30 and new 60, the sum
	 * is 50, so the change is refused.
	 */
	@GetMapping("/alterar-valor/{id}")
	@Transactional
	public ResponseEntity<?> alterarValorOs(@PathVariable("id") Long id, UriComponentsBuilder b, HttpServletRequest request) {
		String possuiSaldo = "N";
		// novoValor is parsed twice: as a Double for the updates and as a BigDecimal for the
		// comparison. A missing or non-numeric parameter throws before anything changes.
		Double novoValor = Double.valueOf(request.getParameter("novoValor"));
		OrdemServico os = osRepository.buscarPorId(id);
		EntidadeJuridica entidade = os.getClientePagador();
		BigDecimal saldoCliente = entidade.getSaldoCredito();
		BigDecimal valorAlterar = comparaCalculaValorAlteracao(os.getValorTotal(), novoValor);
		saldoCliente = saldoCliente.add(valorAlterar);
		BigDecimal valorAlterado = new BigDecimal(request.getParameter("novoValor"));
		
		if(os.getPlano().isCriticaSaldo()) {
			if(saldoCliente.compareTo(valorAlterado) >= 1) {
				// Both the OrdemServico and its consumer copy receive the new value, which keeps
				// the two records in step.
				osRepository.alterarValor(id, novoValor, os);
				service.alterarValorOsConsumidor(novoValor, id);
				possuiSaldo = "S";
			}
		} else {
			osRepository.alterarValor(id, novoValor, os);
			service.alterarValorOsConsumidor(novoValor, id);
			possuiSaldo = "S";
		}
		
		UriComponents uriComponents = b.path("/os/listar-os").build();
		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(uriComponents.toUri());
		headers.set("possuiSaldo", possuiSaldo);
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}
	
	/**
	 * Returns the absolute difference, or 0 when the values are equal: 30 and 25 give 5, and so do
	 * 25 and 30. The BigDecimal(double) constructor keeps the exact binary value, so a difference
	 * such as 0.1 carries a long fractional tail.
	 */
	private BigDecimal comparaCalculaValorAlteracao(Double valorAtualOs, Double novoValorOs) {
		BigDecimal diferencaValor = new BigDecimal(0);
		if(valorAtualOs>novoValorOs){
			diferencaValor = new BigDecimal((valorAtualOs - novoValorOs));
		}
		if(valorAtualOs<novoValorOs){
			diferencaValor = new BigDecimal((novoValorOs - valorAtualOs));
		}
		return diferencaValor;
		}
	
	/**
	 * Before listing, tries to auto-dispatch every OS that the service reports as registered for
	 * the entity, choosing the scheduled or the immediate routine for each. An exception in any
	 * iteration ends the whole loop, leaving later OSes for the next page load, but the page still
	 * renders.
	 */
	@GetMapping("/listar-os")
	@Transactional
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuario) {
		
		ModelAndView mv = new ModelAndView("ordemservico/lista-os-simplificada");
		Long idEntidade = usuario.getUsuario().getEntidade().getOid();
		try {
			List<Object> relacaoIdOsRegistrada = service.relacaoOsRegistrada(idEntidade);
			for (int i=0;i<relacaoIdOsRegistrada.size();i++) {
				OrdemServico ordemServicoDespachar = ordemService.buscarOsRegistradaPorId((Long) relacaoIdOsRegistrada.get(i));
				if(ordemService.verificarSeOrdemServicoEstaAgendada(ordemServicoDespachar)) {
					despacharOsAgendadaAutomaticamente(usuario.getUsuario(), ordemServicoDespachar, idEntidade);
				} else {
					despacharOsRegistradaAutomaticamente(usuario.getUsuario(), ordemServicoDespachar, idEntidade);
				}
			}
		} catch (Exception e) {
			System.out.println("Falha LOOP redespacho:  " + e.toString());
		}
		// Each mother OS in the list gets its child-OS count through a separate query per row.
		List<ListaOrdemServicoMaeDto> ordens = service.listarOSPorEntidade(idEntidade);
		for (ListaOrdemServicoMaeDto itemDto : ordens) {
			System.out.println("Obteve lista de OS para exibir na lista");
			int qtdOsFilha = service.getQtdOsFilha(itemDto.getOid());
			itemDto.setQtdOsFilha(qtdOsFilha);
		}
		List<Fretista> fretista = fretistaService.obterFretistasLogados(usuario.getUsuario().getEntidade().getOid());
		List<SituacaoOrdemServico> situacoes = situacaoService.listarTodos();
		// An empty DTO is appended after the counting loop, so the list given to the view always
		// has at least one element, and that last element carries no count.
		ordens.add(new ListaOrdemServicoMaeDto());
		mv.addObject("ordens", ordens);
		mv.addObject("fretista", fretista);
		mv.addObject("situacoes", situacoes);
		return mv;
	}
	
	@GetMapping("/despacho-automatico")
	@Transactional
	public ModelAndView despachoAutomatico(@AuthenticationPrincipal UsuarioSistema usuario) {
		
		Long idUsuarioLogado = usuario.getUsuario().getOid();
		Long idEntidade = usuario.getUsuario().getEntidade().getOid();
		
		// Despachamento automatico
		Long ultimaOsGerada = service.ultimaOsGeradaPorUsuario(idUsuarioLogado, idEntidade);
		// Runs the nearest-courier dispatch for the last OS the current user created in the
		// entity. osFoiDespachada is read into the view after this call returns, so the order of
		// these steps has to be kept.
		List<Fretista> fretistasDisponivelDespacho = despacharOsAutomaticamente(usuario.getUsuario(), ultimaOsGerada, idEntidade);
		
		OrdemServico ordemServicoDespachar = ordemService.buscarOsRegistradaPorId(ultimaOsGerada);
		List<Fretista> fretistasLogados = fretistaService.obterFretistasPorOrdemLogin(idEntidade);
		List<SituacaoOrdemServico> situacoes = situacaoService.listarTodos();
		
		List<ListaOrdemServicoMaeDto> ordens = service.listarOSPorEntidade(idEntidade);
		for (ListaOrdemServicoMaeDto itemDto : ordens) {
			System.out.println("Obteve lista de OS para exibir na lista");
			int qtdOsFilha = service.getQtdOsFilha(itemDto.getOid());
			itemDto.setQtdOsFilha(qtdOsFilha);
		}
		
		ordens.add(new ListaOrdemServicoMaeDto());
		ModelAndView mv = new ModelAndView("ordemservico/lista-os-simplificada");
		mv.addObject("ordens", ordens);
		mv.addObject("fretista", fretistasLogados);
		mv.addObject("situacoes", situacoes);
		mv.addObject("osdespachar", ordemServicoDespachar);
		mv.addObject("osfoidespachada", osFoiDespachada);
		mv.addObject("fretistasDisponivelDespacho", fretistasDisponivelDespacho);
		return mv;
	}
	
	/**
	 * Lists the entity's mother OSes filtered by situation. Unlike listar, it attempts no dispatch
	 * and offers all of the entity's couriers, not only the logged-in ones.
	 */
	@GetMapping("/filtrar")
	@Transactional
	public ModelAndView listarPorSituacao(@AuthenticationPrincipal UsuarioSistema usuario, @RequestParam("situacao") Long idSituacao) {
		
		ModelAndView mv = new ModelAndView("ordemservico/lista-os-simplificada");
		List<ListaOrdemServicoMaeDto> ordens = service.listarOSPorEntidadeESituacao(usuario.getUsuario().getEntidade().getOid(), idSituacao);
		for (ListaOrdemServicoMaeDto itemDto : ordens) {
			int qtdOsFilha = service.getQtdOsFilha(itemDto.getOid());
			itemDto.setQtdOsFilha(qtdOsFilha);
		}
		List<Fretista> fretista = fretistaService.listarTodos(usuario.getUsuario().getEntidade().getOid());
		List<SituacaoOrdemServico> situacoes = situacaoService.listarTodos();
		ordens.add(new ListaOrdemServicoMaeDto());
		mv.addObject("ordens", ordens);
		mv.addObject("fretista", fretista);
		mv.addObject("situacoes", situacoes);
		return mv;
	}
	
	@GetMapping("/logradouro/{cep}")
	@Transactional
	@ResponseBody
	public ResponseEntity<Endereco> obterEnderecoPeloCep(@PathVariable("cep") String cep) {
			String logradouroCompleto = null;
			
			// Dots are stripped first, so a CEP written as 12.345-678 reaches the lookup as
			// 12345-678.
			cep = cep.replace(".", "");
			Endereco endereco = new Endereco();
		
			if (cep != null || !cep.isEmpty() ) {
				try {
					String cepFormatado = cep;
					// verifica se o cep possui ou não "-"
					if (!cepFormatado.contains("-")) {
						// When the hyphen is missing, it is inserted after the fifth character, so
						// 12345678 becomes 12345-678. Any exception here or in CepService is
						// swallowed, and an empty Endereco is returned with status 200.
						StringBuilder str = new StringBuilder(cepFormatado);
						str.insert(5, "-");
						cepFormatado = str.toString();
						cep = cepFormatado;
					}
					endereco = cepService.obterPorCep(cep);
					String logradouro = endereco.getLogradouro() + ", " + endereco.getBairro() + ", " + endereco.getCidade() +" - "+ endereco.getUf() + " - " + endereco.getCep();
					logradouroCompleto = logradouro;
				} catch (Exception e) {
					
				}
			} 
		// Removendo trecho [- cep] 
		if (endereco.getLogradouro() != null) {
			int posTraco = endereco.getLogradouro().indexOf("-");
			// The street is cut before the first hyphen only when that hyphen is not the first
			// character, so Rua A - lado par becomes Rua A followed by the space before the
			// hyphen.
			if (posTraco > 0) {
				String logradouro = endereco.getLogradouro().substring(0, posTraco);
				endereco.setLogradouro(logradouro);
			}
		}
		return ResponseEntity.ok(endereco);
	}
	
	/**
	 * Name search delegated to EntidadeJuridicaService.pesquisarPorNome with the user's entity.
	 * pesquisarEntidadePorNome further down makes the same call under another path.
	 */
	@RequestMapping(value = "/entidade/{nome}", method = RequestMethod.GET)
	@Transactional
	@ResponseBody	
	public List<EntidadeJuridica> pesquisaEntidadePorNome(@PathVariable("nome") String nome,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		
		List<EntidadeJuridica> entidades =  entidadeService.pesquisarPorNome(nome, usuario.getUsuario().getEntidade());
		return entidades;
	}
	
	/**
	 * Returns the clients ClienteService.pesquisarPorTelefone finds for the phone in the path.
	 */
	@RequestMapping(value = "/buscatelefone/{telefone}", method = RequestMethod.GET)
	@Transactional
	@ResponseBody	
	public List<Cliente> search(@PathVariable("telefone") String telefone, HttpServletRequest request,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		
		List<Cliente> clientes =  clienteService.pesquisarPorTelefone(telefone);
		return clientes;
	}
	
	/**
	 * Returns the clients ClienteService.pesquisarPorCpf finds for the CPF in the path.
	 */
	@RequestMapping(value = "/buscacpf/{cpf}", method = RequestMethod.GET)
	@Transactional
	@ResponseBody	
	public List<Cliente> searchCpf(@PathVariable("cpf") String cpf, HttpServletRequest request,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		
		List<Cliente> clientes =  clienteService.pesquisarPorCpf(cpf);
		return clientes;
	}
	
	/**
	 * Assigns each selected OS to one courier, with plan 1 for all of them. For each code, the OS
	 * is dispatched first, a notification is attempted next, and then every child OS listed under
	 * it is dispatched to the same courier. A notification failure is only logged, so a courier
	 * can receive an OS without a push. A dispatch failure is not caught and ends the request.
	 */
	@PutMapping("/despachar")
	@Transactional
	@ResponseStatus(HttpStatus.OK)
	public void despachar(@RequestParam("codigos[]") Long[] codigos, @RequestParam("idFretista") Long idFretista,
			@AuthenticationPrincipal UsuarioSistema usuario) throws IOException {
		// The path id selects a Fretista record, but dispatch and notification work with its
		// Usuario, including the matricula.
		Usuario fretista = fretistaService.buscarPorId(idFretista).getFretista();
		PlanoPagamento plano = planoService.buscarPorId(1L);
		for (Long codigoOs : codigos) {
			OrdemServicoConsumidor os = service.buscarPorId(codigoOs);
			service.despachar(os, usuario.getUsuario(), fretista, plano);
			
			try {
				enviarRequisicaoDeNotificacao(os, fretista.getMatricula());
			} catch (Exception e) {
				System.out.println("Falha ao enviar notificação");
			}
			// Despachando OS filhas se houver
			List<OrdemServicoConsumidor> filhas = service.listarOSPorOSMae(os.getOid());
			// Child OSes are dispatched without notifications of their own; null entries in the
			// returned list are skipped.
			for (OrdemServicoConsumidor filha : filhas) {
				if (filha != null) {
					service.despachar(filha, usuario.getUsuario(), fretista, plano);
				}
			}
		}
			
	}//fim metodo despachar
	
	/**
	 * Posts a data-only JSON message addressed to the courier identified by matricula. The UTF-8
	 * string converter is placed first so the String body is written as UTF-8 instead of the
	 * converter's ISO-8859-1 default, which keeps accented text intact.
	 */
	public void enviarRequisicaoDeNotificacao(OrdemServicoConsumidor osConsumidor, int matricula) {
		RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        String url = notificacaoUrl;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        
        // Nome do cliente escapado para não quebrar o JSON
        String nomeCliente = new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(osConsumidor.getNomeClienteEntrega())));
        // Only the client name is escaped, so a name such as Loja "X" goes out as Loja \"X\". A
        // null name becomes the text null through String.valueOf, and a null OS number is
        // concatenated as null.
        String requestJson = "{\"data\":{" +
                "\"title\": \"Ordem de Serviço\" ," +
                "\"body\": \"Existe uma nova OS para você!\", " +
                "\"ordemservico\": \"" + osConsumidor.getCodigoOsGerada() + "\"," +
                "\"cliente\":\"" + nomeCliente + "\"," +
                "\"matriculaMotoboy\":\"" + matricula + "\"" +
                "}}";
        
        ArrayList<String> s = new ArrayList<>();
        s.add(requestJson);
        HttpEntity<String> entity = new HttpEntity<String>(s.get(0).toString(), headers);
        
        // postForObject throws on a non-2xx answer. Both callers in this class catch it, so a
        // notification problem never stops a dispatch.
        String answer = restTemplate.postForObject(url, entity, String.class);
        System.out.println(answer);
	}
	
	@GetMapping("/listarOsFilhas")
	@Transactional
	@ResponseBody
	public List<OrdemServicoConsumidor> listarOsFilhas(@RequestParam("idOsMae") Long idOsMae, @AuthenticationPrincipal UsuarioSistema usuario) {
		List<OrdemServicoConsumidor> listaOsFilhas = service.listarOSPorOSMae(idOsMae);
		return listaOsFilhas;
	}
	
	@GetMapping("/listarOsHistorico")
	@Transactional
	@ResponseBody
	public List<AcaoOrdemServicoDto> listarHistorico(@RequestParam("idOsMaeHistorico") Long idOsMaeHistorico, @AuthenticationPrincipal UsuarioSistema usuario) {
		List<AcaoOrdemServicoDto> historico = service.listarAcoesPorOS(idOsMaeHistorico);
		return historico;
	}
	
	/**
	 * Returns the item of the generated OS whose service id is 4, the same id that
	 * salvarAlteracaoOS pairs with the delivery fields. Before returning, it overwrites the item's
	 * ordemServico value with the OS number.
	 */
	@GetMapping(value = "/obterItem")
	@Transactional
	@ResponseBody
	public OrdemServicoItem obterItem(@RequestParam("id") Long codigoOrdemServico, @AuthenticationPrincipal UsuarioSistema usuario) {
		OrdemServico ordemServico = ordemService.buscarPorId(codigoOrdemServico);
		OrdemServicoItem item = itemService.findOneByOS(ordemServico.getOid(), 4L);
		item.setOrdemServico(ordemServico.getNumeroOS());
		return item;
		
	}
	
	@GetMapping("/listarOsAlterar/{idOsMae}")
	@Transactional
	@ResponseBody
	public List<ListarOsAlterarDto> listarOsAlterar(@PathVariable("idOsMae") Long idOsMae, @AuthenticationPrincipal UsuarioSistema usuario) {
		List<ListarOsAlterarDto> listaOs = service.listarOSAlterar(idOsMae);
		return listaOs;
	}
	
	/**
	 * Returns zero when no entity id is given, and otherwise the balance EntidadeJuridicaService
	 * reports for that entity.
	 */
	@GetMapping("/obter-credito-cliente")
	@Transactional
	@ResponseBody
	public BigDecimal obterCreditoCliente(@RequestParam("entidade") Long entidade) {
		BigDecimal credito = BigDecimal.ZERO;
		if (entidade != null)
			credito = entidadeService.obterCreditoCliente(entidade);
		System.out.println("Crédito: " + credito);
		return credito;
	}
	
	/**
	 * Renders the edit form. Base price, price per km and radius are added only when the user's
	 * entity has a price rule, so the template must cope with their absence.
	 */
	@GetMapping("/alterar-os")
	@Transactional
	public ModelAndView alterarOS(OrdemServicoConsumidor ordemServicoConsumidor, @AuthenticationPrincipal UsuarioSistema usuario) {
		
		ModelAndView mv = new ModelAndView("ordemservico/os-simplificada-alterar");
		EntidadeJuridica entidade = usuario.getUsuario().getEntidade();
		RegraPreco regra = entidade.getRegra();
		List<PlanoPagamento> planos = planoService.listarTodos(entidade);
		if (regra != null) {
			mv.addObject("precoBase", regra.getPrecoBase());
			mv.addObject("precoPorKm", regra.getPrecoPorKm());
			mv.addObject("raio", regra.getRaio());
		}
		mv.addObject("entidade", entidade);
		mv.addObject("ordemServicoConsumidor", ordemServicoConsumidor);
		mv.addObject("planos", planos);
		return mv;
	}
	
	/**
	 * Loads the consumer OS by id and renders it through alterarOS.
	 */
	@GetMapping("/editar/{id}")
	@Transactional
	public ModelAndView editar(@PathVariable("id") Long id,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		
		return alterarOS(service.buscarPorId(id), usuario);
	}
	
	/**
	 * Assembles what the edit screen needs: the consumer OS plus scheduling text, courier name,
	 * the payer's balance rule, the payment form and the payer's price rule.
	 */
	@GetMapping(value = "/buscaOs/{ordemServico}")
	@Transactional
	@ResponseBody
	public OrdemServicoConsumidorDTO buscaOs(@PathVariable("ordemServico") Long ordemServico) {
		OrdemServicoConsumidorDTO resultadoOrdemServico = service.buscarPorId2(ordemServico);
		OrdemServico os = ordemService.buscarPorId(resultadoOrdemServico.getIdOsGerada());
		EntidadeJuridica clientePagador = entidadeService.buscarPorId(os.getClientePagador().getOid());
		
		// The schedule is split from its text form by position: characters 0 to 9 are the date and
		// 11 to 15 the hour and minute. A value reading YYYY-01-31T08:15 therefore gives
		// 31/01/YYYY and 08:15.
		if(os.isAgendada()) {
			String dataAgendamento = resultadoOrdemServico.getDataHoraAgendamento().toString().substring(0, 10);
			String horaAgendamento = resultadoOrdemServico.getDataHoraAgendamento().toString().substring(11, 16);
			resultadoOrdemServico.setDataAgendamento(dataAgendamento.substring(8,10) + "/" + dataAgendamento.substring(5,7) + "/" + dataAgendamento.substring(0,4));
			resultadoOrdemServico.setHoraAgendamento(horaAgendamento);
			
			Fretista fretistaOs = fretistaService.buscarPorId(resultadoOrdemServico.getOidFretista());
			
			// A Fretista without a linked user yields a null courier name instead of failing.
			if(fretistaOs.getFretista()==null) {
				resultadoOrdemServico.setNomeFretista(null);
			}else {
				resultadoOrdemServico.setNomeFretista(fretistaOs.getFretista().getNome());
			}
			
		}
		// Balance is exposed only for plans that check it; for other plans, saldoCredito is
		// reported as zero even when the payer has credit.
		if(clientePagador != null) {
			PlanoPagamento plano = planoService.buscarPorId(clientePagador.getPlano());
			resultadoOrdemServico.setCriticaSaldo(plano.isCriticaSaldo());
			resultadoOrdemServico.setSaldoCredito(BigDecimal.ZERO);
			if(resultadoOrdemServico.isCriticaSaldo()) {
				resultadoOrdemServico.setSaldoCredito(clientePagador.getSaldoCredito());
			}
		}
		//Informações da forma de pagamento contida na OS.
		resultadoOrdemServico.setIdformaPagamento(os.getForma().getOid());
		resultadoOrdemServico.setTituloFormaPagamento(os.getForma().getTitulo());
		// The payment form's accountability flag is sent as the text S or N.
		resultadoOrdemServico.setFormaPrestaConta(os.getForma().isRequerPrestacaoConta() ? "S" : "N");
		//REGRA DE PREÇO DO CLIENTE PAGADOR
		if(clientePagador.getRegra()!=null) {
		// Without a price rule on the payer, these four fields keep whatever buscarPorId2 put in
		// them.
		RegraPreco regra = clientePagador.getRegra();
		resultadoOrdemServico.setRaio(regra.getRaio());
		resultadoOrdemServico.setPrecoBase(regra.getPrecoBase());
		resultadoOrdemServico.setPrecoPorKm(regra.getPrecoPorKm());
		resultadoOrdemServico.setIgnoraCalculoKm(regra.isIgnoraValorCalculadoOS());
		}
		return resultadoOrdemServico;
	}
	
	@GetMapping(value = "/buscaOsAlterar/{ordemServicoAlterar}")
	@Transactional
	@ResponseBody
	public OrdemServicoConsumidor buscaOsAlterar(@PathVariable("ordemServicoAlterar") Long ordemServicoAlterar) {
		OrdemServicoConsumidor resultadoOrdemServicoAl = service.buscarPorId(ordemServicoAlterar);
		return resultadoOrdemServicoAl;
	}
	
	/**
	 * Applies an edit in this order: copy the posted fields into a consumer OS, update the stored
	 * items, work out scheduling and status, save the consumer record, rebuild the debit when the
	 * value changed, refresh the pickup and delivery entities, and finally write an OrdemServico
	 * assembled here through alterarOrdemServico. ordemServicoAlterada starts empty and carries
	 * only the fields set in this method.
	 */
	@PostMapping("/salvar/alteracao")
	@Transactional
	public ResponseEntity<OrdemServicoConsumidor> salvarAlteracaoOS(HttpServletRequest reqAlterar, @AuthenticationPrincipal UsuarioSistema usuario){
		OrdemServicoConsumidor os = new OrdemServicoConsumidor();
		OrdemServico ordemServicoAlterada = new OrdemServico();
		EntidadeJuridica entidadeJuridica = new EntidadeJuridica();
		// totalAlterar is parsed up front, so a missing or comma-formatted total fails before any
		// change is made.
		BigDecimal saldo = new BigDecimal(reqAlterar.getParameter("totalAlterar"));
		
		// nome item a apanhar
		os.setItemApanha(reqAlterar.getParameter("itemApanhaAlterar"));
		//nome de quem a apanha
		os.setPessoaApanha(reqAlterar.getParameter("pessoaApanhaAlterar"));
		//Observação de Apanha
		os.setObservacaoApanha(reqAlterar.getParameter("observacaoApanhaAlterar"));
		
		//nome cliente entrega
		os.setNomeClienteEntrega(reqAlterar.getParameter("nomeClienteEntregaAlterar"));
		//telefone cliente entrega
		os.setTelefoneClienteEntrega(reqAlterar.getParameter("telefoneClienteEntregaAlterar"));
		//logradouro cliente entrega
		os.setLogradouroClienteEntrega(reqAlterar.getParameter("logradouroClienteEntregaAlterar"));
		//numero cliente entrega
		os.setNumeroClienteEntrega(reqAlterar.getParameter("numeroClienteEntregaAlterar"));
		//complemento cliente entrega
		os.setComplementoClienteEntrega(reqAlterar.getParameter("complementoClienteEntregaAlterar"));
		//bairro cliente entrega
		os.setBairroClienteEntrega(reqAlterar.getParameter("bairroClienteEntregaAlterar"));
		//cidade cliente entrega
		os.setCidadeClienteEntrega(reqAlterar.getParameter("cidadeClienteEntregaAlterar"));
		//UF cliente entrega
		os.setUfClienteEntrega(reqAlterar.getParameter("ufClienteEntregaAlterar"));
		//Referencia cliente entrega
		os.setReferenciaClienteEntrega(reqAlterar.getParameter("referenciaClienteEntregaAlterar"));
		//CEP cliente entrega
		os.setCepClienteEntrega(reqAlterar.getParameter("cepClienteEntregaAlterar"));
		//Item a entregar
		os.setItemEntrega(reqAlterar.getParameter("itemEntregaAlterar"));
		//Nome da pessoa que recebera a entrega
		os.setPessoaEntrega(reqAlterar.getParameter("pessoaEntregaAlterar"));
		//Observações da entrega
		os.setObservacaoEntrega(reqAlterar.getParameter("observacaoEntregaAlterar"));
		//VALOR TOTAL DA OS
		os.setTotal(saldo);
		
		//NOME CLIENTE A APANHAR
		os.setNomeClienteApanha(reqAlterar.getParameter("nomeClienteApanhaAlterar"));
		//TELEFONE CLIENTE APANHAR
		os.setTelefoneClienteApanha(reqAlterar.getParameter("telefoneClienteApanhaAlterar"));
		//CNPJ CLIENTE A APANHAR
		os.setCnpjClienteApanha(reqAlterar.getParameter("cpfClienteApanhaAlterar"));
		//Logradouro CLIENTE APANHAR
		os.setLogradouroClienteApanha(reqAlterar.getParameter("logradouroClienteApanhaAlterar"));
		//Numero DO ENDERECO DO CLIENTE APANHAR
		os.setNumeroClienteApanha(reqAlterar.getParameter("numeroClienteApanhaAlterar"));
		//Complemento DO ENDERECO DO CLIENTE APANHAR
		os.setComplementoClienteApanha(reqAlterar.getParameter("complementoClienteApanhaAlterar"));
		//Bairro DO ENDERECO DO CLIENTE APANHAR
		os.setBairroClienteApanha(reqAlterar.getParameter("bairroClienteApanhaAlterar"));
		//Cidade DO ENDERECO DO CLIENTE APANHAR
		os.setCidadeClienteApanha(reqAlterar.getParameter("cidadeClienteApanhaAlterar"));
		//UF DO ENDERECO DO CLIENTE APANHAR
		os.setUfClienteApanha(reqAlterar.getParameter("ufClienteApanhaAlterar"));
		//Referencia DO ENDERECO DO CLIENTE APANHAR
		os.setReferenciaClienteApanha(reqAlterar.getParameter("referenciaClienteApanhaAlterar"));
		//CEP DO ENDERECO CLIENTE A APANHAR
		os.setCepClienteApanha(reqAlterar.getParameter("cepClienteApanhaAlterar"));
		
		//SERVICOS ADICIONAIS
		os.setServicos(reqAlterar.getParameter("servicos"));
		
		
		//DADOS PARA RETORNO
		//Item
		os.setItemRetorno(reqAlterar.getParameter("itemRetornoAlterar"));
		
		//Verifica se possui retorno
		if (!os.getItemRetorno().equals(null) && !os.getItemRetorno().equals("")) {
			os.setPossuiRetorno(true);
			ordemServicoAlterada.setRetorno(true);
		}
		
		//Retornar para
		os.setRetornarPara(reqAlterar.getParameter("retornarParaAlterar"));
		//Observações do retorno
		os.setObservacaoRetorno(reqAlterar.getParameter("observacaoRetornoAlterar"));
		
		//Solicitante
		os.setNomeSolicitante(reqAlterar.getParameter("nomeSolicitanteAlterar"));
		
		//Codigo OS Gerada
		os.setIdOsGerada(Long.parseLong(reqAlterar.getParameter("idOsGeradaAlterar")));
		// Both ids must be posted: idOsGeradaAlterar points at the OrdemServico whose items and
		// status are updated, and oidAlterar points at the consumer row.
		os.setOid(Long.parseLong(reqAlterar.getParameter("oidAlterar")));
		
		//Onde receber
		os.setOndeReceberPagamento(Integer.parseInt(reqAlterar.getParameter("ondeReceberPagamento")));
		//Alterando os campos contidos na tabela da apanhar, entrega e retorno
		List<OrdemServicoItem> items = itemService.findListByOS(os.getIdOsGerada());
		
		// Each stored item is matched to a leg by its service id: 3 takes the pickup fields, 4 the
		// delivery fields and 5 the return fields, and any other id falls back to the pickup
		// fields.
		for (int i=0; i<items.size(); i++) {
			if (items.get(i).getServico().getOid() == 3l) {
				items.get(i).setObservacao(os.getObservacaoApanha());
				items.get(i).setOque(os.getItemApanha());
				items.get(i).setQuem(os.getPessoaApanha());
			} else if (items.get(i).getServico().getOid() == 4l) {
				items.get(i).setObservacao(os.getObservacaoEntrega());
				items.get(i).setOque(os.getItemEntrega());
				items.get(i).setQuem(os.getPessoaEntrega());
			} else if (items.get(i).getServico().getOid() == 5l) {
				items.get(i).setObservacao(os.getObservacaoRetorno());
				items.get(i).setOque(os.getItemRetorno());
				items.get(i).setQuem(os.getRetornarPara());
			}else {
				items.get(i).setObservacao(os.getObservacaoApanha());
				items.get(i).setOque(os.getItemApanha());
				items.get(i).setQuem(os.getPessoaApanha());
			}
			
		}
		
		// All items are written back in one call after the loop, including those whose values did
		// not change.
		itemService.updateItems(items);
		
		
		//INICIO TRATAMENTO DATA, HORA E FRETISTA ASSOCIADO A OS
		
		String dataAgendamentoOs = null;
		String horaAgendamentoOs = null;
		String dataHoraAgendamento = null;
		Long fretistaAgendamento = 0l;
		Long idClienteApanha = null; 
		Long idClienteEntrega = null;
		
		// Captura atributos para agendamento
		if (!reqAlterar.getParameter("codigoFretistaAgendamento").trim().equals(""))
			fretistaAgendamento = Long.parseLong(reqAlterar.getParameter("codigoFretistaAgendamento").trim());
		
		if (!reqAlterar.getParameter("dataAgendamentoOs").trim().equals(""))
			dataAgendamentoOs = reqAlterar.getParameter("dataAgendamentoOs").trim();
		
		// Same conversion as at creation: dd/MM/yyyy plus HH:mm become yyyy-MM-dd HH:mm:00, and a
		// time posted without a date makes the parse fail.
		if (!reqAlterar.getParameter("horaAgendamentoOs").trim().equals("")) {
			horaAgendamentoOs = reqAlterar.getParameter("horaAgendamentoOs").trim();
			
	        //Converter a dataAgendamentoOs de dd/MM/yyyy para yyyy-MM-dd
	        DateTimeFormatter formatterIn = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	        DateTimeFormatter formatterOut = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	        dataHoraAgendamento = LocalDate.parse(dataAgendamentoOs, formatterIn).format(formatterOut) + " " + horaAgendamentoOs + ":00";
		}
		
		// Atualiza data, hora e motoboy na OS
		OrdemServico ordemServicoStatus = ordemService.buscarPorId(os.getIdOsGerada());
		// With a schedule, the OS takes its current status, replaced by status 18 when
		// verificarSeOsRegistrada is true. The chosen courier is attached when a positive id was
		// posted; otherwise the courier is cleared.
		if (dataHoraAgendamento != null) {
			os.setDataHoraAgendamento(dataHoraAgendamento);
			os.setOsAgendada(true);
			DateTimeFormatter originalFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime dateTime = LocalDateTime.parse(dataHoraAgendamento, originalFormat);
			ordemServicoAlterada.setAgendada(true);
			ordemServicoAlterada.setDataHoraAgendamento(dateTime);
			ordemServicoAlterada.setStatus(situacaoService.buscarPorId(ordemServicoStatus.getStatus().getOid()));
			if(fretistaAgendamento > 0) {
			Fretista fretista = fretistaService.buscarPorId(fretistaAgendamento);
			os.setFretistaAgendamento(fretista.getFretista());
			ordemServicoAlterada.setFretista(os.getFretistaAgendamento());
			}else {
				ordemServicoAlterada.setFretista(null);
			}
			if(service.verificarSeOsRegistrada(os.getIdOsGerada())) {
			ordemServicoAlterada.setStatus(situacaoService.buscarPorId(18L));
			}
		}else {
			// Without a schedule: an OS in status 18 loses its courier and keeps that status; one
			// whose current courier has no id gets an empty Usuario; otherwise the current courier
			// is looked up and kept, along with the current status.
			os.setOsAgendada(false);
			os.setDataHoraAgendamento(null);
			ordemServicoAlterada.setAgendada(false);
			ordemServicoAlterada.setDataHoraAgendamento(null);
			//Verifcando Status
			if(ordemServicoStatus.getStatus().getOid() == 18L) {
			//Atribuindo campo fretista como nulo.
			os.setFretistaAgendamento(null);
			ordemServicoAlterada.setFretista(null);
			ordemServicoAlterada.setStatus(situacaoService.buscarPorId(ordemServicoStatus.getStatus().getOid()));
			}else if(ordemServicoStatus.getFretista().getOid()== null) {
			os.setFretistaAgendamento(new Usuario());
			ordemServicoAlterada.setFretista(new Usuario());
			ordemServicoAlterada.setStatus(ordemServicoStatus.getStatus());
			}else {
			Fretista fretistaOs = fretistaService.buscarPorId(ordemServicoStatus.getFretista().getOid());
			os.setFretistaAgendamento(fretistaOs.getFretista());
			ordemServicoAlterada.setFretista(fretistaOs.getFretista());
			ordemServicoAlterada.setStatus(ordemServicoStatus.getStatus());
			}
		}
		
		//FIM TRATAMENTO DATA, HORA E FRETISTA ASSOCIADO A OS 
		
		
		//INICIO TRATAMENTO CLIENTE APANHA
		
		//Tratamento dos Dados do Cliente Apanha
		EntidadeJuridica entidadeApanha = null;
		// The supplier code on the consumer OS is set only in the branch that parses fornecedorId.
		if (reqAlterar.getParameter("fornecedorId").trim() == "")
			idClienteApanha = 0L;
		else {
			idClienteApanha = Long.parseLong(reqAlterar.getParameter("fornecedorId"));
			os.setCodigoFornecedor(idClienteApanha);
		}
			
			
		
		//SALVANDO NO BANCO A ORDEM DE SERVICO ALTERADA
		OrdemServicoConsumidor osAlterada = service.alterarOSConsumidor(os);
		// alterarOSConsumidor has already saved the consumer record; its returned copy supplies
		// the id, solicitante and total copied below. The payer loaded here becomes clientePagador
		// and the payer side of the relation rows.
		entidadeJuridica = entidadeService.buscarPorId(Long.parseLong(reqAlterar.getParameter("idClientePagadorAlterar")));
		//BUSCA ID DA OSGERADA
		ordemServicoAlterada.setOid(osAlterada.getIdOsGerada());
		//BUSCA SOLICITANTE
		ordemServicoAlterada.setNomeSolicitante(osAlterada.getNomeSolicitante());
		//BUSCA ID CLIENTE PAGADOR
		ordemServicoAlterada.setClientePagador(entidadeJuridica);
		//BUSCA VALOR TOTAL DA OS
		ordemServicoAlterada.setValorTotal(osAlterada.getTotal().doubleValue());
		//BUSCA LOCAL DE PAGAMENTO
		ordemServicoAlterada.setOndeReceberPagamento(os.getOndeReceberPagamento());
		//BUSCA SERVICOS ADICIONAIS ESCOLHIDOS PARA OS
		ordemServicoAlterada.setServicos(os.getServicos());
		
		//TRATAMENTO DA FORMA DE PAGAMENTO E PLANO DE PAGAMENTO
		Long codigoFormaPagamento = null;
		// The stored OrdemServico supplies the fallback payment form when none is posted. The
		// plan, by contrast, falls back to plan 1 rather than to the stored one.
		Long codigoPlanoPagamento = null;
		
		//PEGA OS DADOS OS QUE JÁ ESTAVA CADASTRADA  
		OrdemServico ordemServicoService = osRepository.buscarPorId(osAlterada.getIdOsGerada());
		//PEGA FORMA PAGAMENTO DA TELA DE ALTERACAO
		if (reqAlterar.getParameter("codigoFormaPagamento").trim() == "")
			codigoFormaPagamento = 0L;
		else
			codigoFormaPagamento = Long.parseLong(reqAlterar.getParameter("codigoFormaPagamento"));
		// REALIZA A SUBSTITUICAO DA FORMA DE PAGAMENTO EM ORDEM DE SERVICO ALTERADA 
		if (codigoFormaPagamento > 0) {
			ordemServicoAlterada.setForma(formaPagamentoService.buscarPorId(codigoFormaPagamento));
		}else {
			ordemServicoAlterada.setForma(ordemServicoService.getForma());
		}
		
		//PEGA PLANO PAGAMENTO DA TELA DE ALTERACAO
		if (reqAlterar.getParameter("planoPagamento").trim() == "")
			codigoPlanoPagamento = 0L;
		else
			codigoPlanoPagamento = Long.parseLong(reqAlterar.getParameter("planoPagamento"));
		// REALIZA A SUBSTITUICAO DA PLANO DE PAGAMENTO EM ORDEM DE SERVICO ALTERADA 
		if (codigoPlanoPagamento > 0) {
			//BUSCA PLANO DE PAGAMENTO
			ordemServicoAlterada.setPlano(planoService.buscarPorId(codigoPlanoPagamento));
		}else {
			//PLANO DE PAGAMENTO PADRAO
			ordemServicoAlterada.setPlano(planoService.buscarPorId(1L));
		}
		
		// Debitando crédito
				
		boolean criticaSaldo = Boolean.valueOf(reqAlterar.getParameter("criticaSaldo").trim());
		// When criticaSaldo is posted as true and the new total differs from the stored debit for
		// this OS number, that debit is deleted and a new one is written that first restores the
		// old amount. For a balance of 65.00 after an original 35.00 debit, valorAnterior is
		// 100.00, and a new total of 50.00 gives a valorPosterior of 50.00. Without an original
		// entry, no debit is created here.
		if(criticaSaldo) {
			ZoneId zone = ZoneId.of("America/Recife");
			OrdemServico osBD = osRepository.buscarPorId(osAlterada.getIdOsGerada());
			CreditoLancamentoFinanceiro lancamentoOriginal = lancamentoService.obterPorDocumento(String.valueOf(osBD.getNumeroOS()));
			if(lancamentoOriginal != null && ordemServicoAlterada.getValorTotal() != lancamentoOriginal.getValor().doubleValue()) {
				//Excluindo o lançamento original para gerar o novo lançamento
				lancamentoService.excluirLancamento(lancamentoOriginal);
				CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();
				lancamento.setData(LocalDate.now(zone));
				lancamento.setDataHora(LocalDateTime.now(zone));
				EntidadeJuridica entidadePagadora = entidadeService.buscarPorId(Long.valueOf(reqAlterar.getParameter("idClientePagadorAlterar")));
				lancamento.setEntidade(entidadePagadora);
				lancamento.setHistorico("DÉBITO ATRAVÉS DE ORDEM DE SERVIÇO");
				lancamento.setNumeroDocumento(String.valueOf(String.valueOf(osBD.getNumeroOS())));
				lancamento.setOrigem(OrigemCredito.OS);
				lancamento.setTipoLancamento(TipoLancamento.DEBITO);
				lancamento.setValorAnterior(entidadePagadora.getSaldoCredito().add(lancamentoOriginal.getValor()));
				BigDecimal valorLancamento = new BigDecimal(reqAlterar.getParameter("totalAlterar"));
				lancamento.setValor(valorLancamento);
				lancamento.setValorPosterior(entidadePagadora.getSaldoCredito().add(lancamentoOriginal.getValor()).subtract(valorLancamento));
				if (!lancamentoService.existeExtornoParaOs(lancamento.getEntidade(), lancamento.getNumeroDocumento(), TipoLancamento.DEBITO)) {
					lancamentoService.salvar(lancamento);
				}
			}
		}
		
		// Handles the pickup entity as salvarOSFilha does, except that the relation uses the payer
		// loaded from idClientePagadorAlterar and a new entity always gets type 4. The entity is
		// attached to ordemServicoAlterada before its branch of activity is resolved.
		if (idClienteApanha > 0) {
			entidadeApanha = entidadeService.buscarPorId(idClienteApanha);
			entidadeApanha.setChaveAcesso(entidadeApanha.getChaveAcesso());
			entidadeApanha.setCnpj(entidadeApanha.getCnpj());
			entidadeApanha.setLatitude(entidadeApanha.getLatitude());
			entidadeApanha.setLongitude(entidadeApanha.getLongitude());
			entidadeApanha.setAreaGeografica(areaService.buscarPorId(entidadeApanha.getAreaGeografica().getOid()));
			entidadeApanha.setEmail(entidadeApanha.getEmail());
			entidadeApanha.setSituacao(situacaoClienteService.buscarPorId(entidadeApanha.getSituacao().getOid()));
			//BUSCANDO CLIENTE APANHA
			ordemServicoAlterada.setClienteApanha(entidadeApanha);
			try {
				entidadeApanha.setRamoAtividade(ramoService.buscarPorId(entidadeApanha.getRamoAtividade().getOid()));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeApanha.setRamoAtividade(ramo);
			}
			RelacaoPagadorApanha relacaoPagadorApanha = new RelacaoPagadorApanha();
			relacaoPagadorApanha.setEntidadePagadora(entidadeJuridica.getOid());
			relacaoPagadorApanha.setEntidadeApanha(idClienteApanha);
			relacaoPagadorApanhaService.inserir(relacaoPagadorApanha);
		} else {
			entidadeApanha = new EntidadeJuridica();
			entidadeApanha.setChaveAcesso(0l);
			entidadeApanha.setCnpj("000000");
			entidadeApanha.setLatitude("");
			entidadeApanha.setLongitude("");
			entidadeApanha.setAreaGeografica(areaService.buscarPorId(1L));
			entidadeApanha.setEmail("");
			entidadeApanha.setSituacao(situacaoClienteService.buscarPorId(1L));
			try {
				entidadeApanha.setRamoAtividade(ramoService.buscarPorId(1L));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeApanha.setRamoAtividade(ramo);
			}
			TipoEntidade tipo = new TipoEntidade();
			tipo.setOid(4L);
			entidadeApanha.setTipoEntidade(tipo);
			ordemServicoAlterada.setClienteApanha(entidadeApanha);
			entidadeApanha.setNome(reqAlterar.getParameter("nomeClienteApanhaAlterar"));
			entidadeApanha.setRazaoSocial(reqAlterar.getParameter("nomeClienteApanhaAlterar"));
			if (reqAlterar.getParameter("nomeClienteApanhaAlterar").length() < 50) {
				entidadeApanha.setResponsavel(reqAlterar.getParameter("nomeClienteApanhaAlterar").substring(0, reqAlterar.getParameter("nomeClienteApanhaAlterar").length() - 1));
			} else {
				entidadeApanha.setResponsavel(reqAlterar.getParameter("nomeClienteApanhaAlterar").substring(0, 49));
			}
			entidadeApanha.setFundacao(LocalDate.now());
			entidadeApanha.setEntidadeGestora(usuario.getUsuario().getEntidade());
		}
		
		if (entidadeApanha.getTipoEntidade().getOid().equals(4l) || entidadeApanha.getTipoEntidade().getOid().equals(3l)) {			
			entidadeService.salvar(entidadeApanha);
		}
		
		//FIM TRATAMENTO CLIENTE APANHA
		
		//INICIO TRATAMENTO CLIENTE ENTREGA
		
		EntidadeJuridica entidadeEntrega = null;
		// The delivery party is refreshed and saved under the same type rule as at creation; a new
		// one gets its own TipoEntidade with oid 4.
		if (reqAlterar.getParameter("clienteId").trim() == "")
			idClienteEntrega = 0L;
		else
			idClienteEntrega = Long.parseLong(reqAlterar.getParameter("clienteId"));
		
		if (idClienteEntrega > 0) {
			entidadeEntrega = entidadeService.buscarPorId(idClienteEntrega);
			entidadeEntrega.setChaveAcesso(entidadeEntrega.getChaveAcesso());
			entidadeEntrega.setCnpj(entidadeEntrega.getCnpj());
			entidadeEntrega.setLatitude(entidadeEntrega.getLatitude());
			entidadeEntrega.setLongitude(entidadeEntrega.getLongitude());
			entidadeEntrega.setAreaGeografica(areaService.buscarPorId(entidadeEntrega.getAreaGeografica().getOid()));
			entidadeEntrega.setEmail(entidadeEntrega.getEmail());
			entidadeEntrega.setSituacao(situacaoClienteService.buscarPorId(entidadeEntrega.getSituacao().getOid()));
			try {
				entidadeEntrega.setRamoAtividade(ramoService.buscarPorId(entidadeEntrega.getRamoAtividade().getOid()));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1L);
				ramo.setTitulo("");
				entidadeEntrega.setRamoAtividade(ramo);
			}
			RelacaoPagadorApanha relacaoPagadorApanha = new RelacaoPagadorApanha();
			relacaoPagadorApanha.setEntidadePagadora(entidadeJuridica.getOid());
			relacaoPagadorApanha.setEntidadeApanha(entidadeEntrega.getOid());
			relacaoPagadorApanhaService.inserir(relacaoPagadorApanha);
		} else {
			entidadeEntrega = new EntidadeJuridica();
			entidadeEntrega.setChaveAcesso(0l);
			entidadeEntrega.setCnpj("000000");
			entidadeEntrega.setLatitude("");
			entidadeEntrega.setLongitude("");
			entidadeEntrega.setAreaGeografica(areaService.buscarPorId(1L));
			entidadeEntrega.setEmail("");
			entidadeEntrega.setSituacao(situacaoClienteService.buscarPorId(1L));
			RamoAtividade ramo = new RamoAtividade();
			ramo.setOid(1L);
			ramo.setTitulo("");
			entidadeEntrega.setRamoAtividade(ramo);
			TipoEntidade tipo = new TipoEntidade();
			tipo.setOid(4L);
			entidadeEntrega.setTipoEntidade(tipo);
		}
		entidadeEntrega.setBairro(reqAlterar.getParameter("bairroClienteEntregaAlterar"));
		entidadeEntrega.setCelular(reqAlterar.getParameter("telefoneClienteEntregaAlterar"));
		entidadeEntrega.setTelefone(reqAlterar.getParameter("telefoneClienteEntregaAlterar"));
		entidadeEntrega.setCep(reqAlterar.getParameter("cepClienteEntregaAlterar"));
		entidadeEntrega.setFundacao(LocalDate.now());
		entidadeEntrega.setCidade(reqAlterar.getParameter("cidadeClienteEntregaAlterar"));
		entidadeEntrega.setComplemento(reqAlterar.getParameter("complementoClienteEntregaAlterar"));
		entidadeEntrega.setReferencia(reqAlterar.getParameter("referenciaClienteEntregaAlterar"));
		entidadeEntrega.setEntidadeGestora(usuario.getUsuario().getEntidade());
		entidadeEntrega.setGravaNomeCliente(false);
		String logradouro = reqAlterar.getParameter("logradouroClienteEntregaAlterar");
		entidadeEntrega.setLogradouro(logradouro);
		entidadeEntrega.setNumero(reqAlterar.getParameter("numeroClienteEntregaAlterar"));
		// This UF has no presence check: a missing value, or one shorter than two characters,
		// makes substring throw.
		entidadeEntrega.setUf(reqAlterar.getParameter("ufClienteEntregaAlterar").substring(0,2));
		entidadeEntrega.setNome(reqAlterar.getParameter("nomeClienteEntregaAlterar"));
		entidadeEntrega.setRazaoSocial(reqAlterar.getParameter("nomeClienteEntregaAlterar"));
		/*Razão Social*/
		entidadeEntrega.setRazaoSocial(reqAlterar.getParameter("nomeClienteEntregaAlterar"));
		if (reqAlterar.getParameter("nomeClienteEntregaAlterar").length() < 50) {
			entidadeEntrega.setResponsavel(reqAlterar.getParameter("nomeClienteEntregaAlterar").substring(0, reqAlterar.getParameter("nomeClienteEntregaAlterar").length() - 1));
		} else {
			entidadeEntrega.setResponsavel(reqAlterar.getParameter("nomeClienteEntregaAlterar").substring(0, 49));
		}

		if (entidadeEntrega.getTipoEntidade().getOid().equals(4l) || entidadeEntrega.getTipoEntidade().getOid().equals(3l)) {
			entidadeEntrega = entidadeService.salvar(entidadeEntrega);
		}
		
		//FIM TRATAMENTO CLIENTE ENTREGA
		
		//Salvando todas as informacoes da OS alterada
		service.alterarOrdemServico(ordemServicoAlterada);
		// The assembled OrdemServico is written after the items, the consumer row, the debit and
		// the entities. The client receives the consumer record saved earlier.
		return ResponseEntity.ok(osAlterada);
	
	}
	
	/**
	 * Makes the same name search as pesquisaEntidadePorNome, served under the clientenome path.
	 */
	@RequestMapping(value = "/clientenome/{nome}", method = RequestMethod.GET)
	@Transactional
	@ResponseBody	
	public List<EntidadeJuridica> pesquisarEntidadePorNome(@PathVariable("nome") String nome, HttpServletRequest request,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		List<EntidadeJuridica> clientes = entidadeService.pesquisarPorNome(nome, usuario.getUsuario().getEntidade());
		return clientes;
	}
	
	/**
	 * Nearest-courier dispatch for an unscheduled OS. Candidates are the logged-in couriers in
	 * login order that are not fixed and that existeFretistaDisponivel accepts for the payer's
	 * managing entity. Each candidate's distance to the pickup address is computed, the list is
	 * sorted, and the OS goes to the first courier inside the search radius. The candidate list,
	 * with distances filled in, is returned whether or not a dispatch happened.
	 */
	private List<Fretista> despacharOsRegistradaAutomaticamente(Usuario usuario, OrdemServico ordemServicoDespachar, Long idEntidade) {
		List<Fretista> fretistasLogados = fretistaService.obterFretistasPorOrdemLogin(idEntidade);
		if (fretistasLogados.isEmpty())
			return fretistasLogados;
		// An OS object without an oid means there is nothing to dispatch, so an empty list is
		// returned and osFoiDespachada is left as it was.
		if (ordemServicoDespachar.getOid() == null) {
			List<Fretista> naoHaOsParaFretistas = new ArrayList<>();
			return naoHaOsParaFretistas;
		}
		EntidadeJuridica entidadePagadora = ordemServicoDespachar.getClientePagador().getEntidadeGestora();
			
		List<Fretista> fretistasDisponiveis = new ArrayList<>();
		
		for (int i = 0; i < fretistasLogados.size(); i++) {
			if (fretistasLogados.get(i).getFretistaFixo() == false 
					&& fretistaService.existeFretistaDisponivel(fretistasLogados.get(i), entidadePagadora)) {
				fretistasDisponiveis.add(fretistasLogados.get(i));
			}
		}
		
		if (fretistasDisponiveis.isEmpty())
			return fretistasDisponiveis;
		
		// OBTER COORDENADAS DA OS
		for (int x = 0; x < fretistasDisponiveis.size(); x++) {
			
			// The pickup address is geocoded inside the per-candidate loop, once for each
			// candidate, and the coordinates are written back to the pickup entity. A geocoding
			// failure leaves the text empty, skips the write-back and hands a one-element array to
			// the distance step.
			String latLongClienteApanha = "";
			try {
				if (latLongClienteApanha == null || latLongClienteApanha.equals(""))
					latLongClienteApanha = cepService.findLatLongByAddress(ordemServicoDespachar.getClienteApanha().getLogradouro(), ordemServicoDespachar.getClienteApanha().getBairro(), ordemServicoDespachar.getClienteApanha().getCidade());
			} catch(Exception e) {
				latLongClienteApanha = "";
			}
			String[] LatLngOs = latLongClienteApanha.split(Pattern.quote(","));
			if (latLongClienteApanha != null && !latLongClienteApanha.equals("")) {
				entidadeService.atualizaLatitudeLongitude(ordemServicoDespachar.getClienteApanha().getOid(), LatLngOs[0], LatLngOs[1]);
			}
			
			// OBTER E CALCULAR DISTANCIA F/A
			ZoneId zone = ZoneId.of("America/Recife");
			LocalDate localDate = LocalDate.now(zone);
			// The day start is taken as a calendar date in Recife and turned into an instant with
			// the server's default zone; that instant selects the courier's last position of the
			// day.
			Date data = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
			LocalizacaoFretista ultimaLocalizacaoDoDia = null;
			

			try {
				ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretistasDisponiveis.get(x).getFretista(), data);
				
				String localAtualFretista = cepService.findAddressByLatLong(ultimaLocalizacaoDoDia.getLatitude(), ultimaLocalizacaoDoDia.getLongitude());
				double distanciaEmQuilometros = fretistaService.obterDistanciaParaApanhaEmQuilometros(LatLngOs, ultimaLocalizacaoDoDia);
				// String.format follows the default locale and may print a comma, which is
				// replaced with a dot so Double.parseDouble can read it: 3.14159 km becomes 3,14
				// and then 3.14 under a comma locale.
				String distanciaKm = String.format("%.2f", distanciaEmQuilometros).replace(",", ".");
				fretistasDisponiveis.get(x).setDistanciaPontoApanha(Double.parseDouble(distanciaKm));
				fretistasDisponiveis.get(x).setLocalAtualFretista(localAtualFretista);
			} catch (Exception e) {
				// A failure for one courier is only logged; that courier keeps its previous
				// distance value and stays in the candidate list.
				System.out.println("Falha ao obter distância " + e.toString());
			}
			
		}
		
		// FILTRA E ORDENA FRETISTAS POR MENOR DISTANCIA PARA O PONTO DE APANHA		
		List<Fretista> fretistaDespacho = new ArrayList<>();
		// An ascending sort puts the nearest courier first, which the selection loop below relies
		// on.
		fretistasDisponiveis.sort(Comparator.comparing(Fretista::getDistanciaPontoApanha));
		
		// The first courier in sorted order with a positive distance of at most 40 km is chosen:
		// the inner loop tests 100 m steps up to 40000 m and adds a courier only while the result
		// list is empty. A courier 2.35 km away (2350 m) matches at the 2400 m step, one at 45 km
		// never matches, and a distance of exactly 0 is skipped.
		for (int y = 0; y < fretistasDisponiveis.size(); y++) {
			if (fretistasDisponiveis.get(y).getDistanciaPontoApanha() > 0.00) {
				Long raioDistanciaKm = 40000L;
				for (long kmIndex = 100l; kmIndex <= raioDistanciaKm; kmIndex += 100l){
					double distanciaMetros = fretistasDisponiveis.get(y).getDistanciaPontoApanha() * 1000;
					if (distanciaMetros <= kmIndex) {
						if (fretistaDespacho.isEmpty()) { 
							fretistaDespacho.add(fretistasDisponiveis.get(y));
						}
					}
				}
			}
		}
		// Reset on every path that reaches the ranking; only the private despachar sets it back to
		// true.
		osFoiDespachada = false;
		if (fretistaDespacho.isEmpty())
			return fretistasDisponiveis;
		
		despachar(fretistaDespacho, ordemServicoDespachar, usuario);
		
		return fretistasDisponiveis;
	
	}
	
	/**
	 * Dispatch for a scheduled OS. When the OS already has a courier, only that courier is
	 * considered, and the OS goes to them once verificarHorarioAgendamento allows it, regardless
	 * of distance. Without a linked courier, nothing happens before the scheduled time; after it,
	 * the same nearest-courier search as for registered OSes runs.
	 */
	private List<Fretista> despacharOsAgendadaAutomaticamente(Usuario usuario, OrdemServico ordemServicoDespachar, Long idEntidade) {
		List<Fretista> fretistasLogados = fretistaService.obterFretistasPorOrdemLogin(idEntidade);
		if (fretistasLogados.isEmpty())
			return fretistasLogados;
		if (ordemServicoDespachar.getOid() == null) {
			List<Fretista> naoHaOsParaFretistas = new ArrayList<>();
			return naoHaOsParaFretistas;
		}
		EntidadeJuridica entidadePagadora = ordemServicoDespachar.getClientePagador().getEntidadeGestora();
			
		List<Fretista> fretistasDisponiveis = new ArrayList<>();
		
		// The linked courier is returned as the only candidate even when the time check fails, so
		// callers still see who will receive the OS later.
		if (ordemService.ordemServicoTemFretistaVinculado(ordemServicoDespachar)) {
			Fretista fretistaAgendamento = fretistaService.buscarPorId(ordemServicoDespachar.getFretista().getOid());
			fretistasDisponiveis.add(fretistaAgendamento);
			if (ordemService.verificarHorarioAgendamento(ordemServicoDespachar)) {
				despachar(fretistasDisponiveis, ordemServicoDespachar, usuario);
			}
			return fretistasDisponiveis;
		} else if (!ordemService.verificarHorarioAgendamento(ordemServicoDespachar)) {
			// Without a linked courier and before the scheduled time, an empty list is returned
			// and osFoiDespachada is left as it was.
			return fretistasDisponiveis;
		}

		// Past the scheduled time, candidates are filtered, located and ranked exactly as for a
		// registered OS.
		for (int i = 0; i < fretistasLogados.size(); i++) {
			if (fretistasLogados.get(i).getFretistaFixo() == false 
					&& fretistaService.existeFretistaDisponivel(fretistasLogados.get(i), entidadePagadora)) {
				fretistasDisponiveis.add(fretistasLogados.get(i));
			}
		}
		
		// OBTER COORDENADAS DA OS
		for (int x = 0; x < fretistasDisponiveis.size(); x++) {
			
			String latLongClienteApanha = "";
			try {
				if (latLongClienteApanha == null || latLongClienteApanha.equals(""))
					latLongClienteApanha = cepService.findLatLongByAddress(ordemServicoDespachar.getClienteApanha().getLogradouro(), ordemServicoDespachar.getClienteApanha().getBairro(), ordemServicoDespachar.getClienteApanha().getCidade());
			} catch(Exception e) {
				latLongClienteApanha = "";
			}
			String[] LatLngOs = latLongClienteApanha.split(Pattern.quote(","));
			if (latLongClienteApanha != null && !latLongClienteApanha.equals("")) {
				entidadeService.atualizaLatitudeLongitude(ordemServicoDespachar.getClienteApanha().getOid(), LatLngOs[0], LatLngOs[1]);
			}
			
			// OBTER E CALCULAR DISTANCIA F/A
			ZoneId zone = ZoneId.of("America/Recife");
			LocalDate localDate = LocalDate.now(zone);
			Date data = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
			LocalizacaoFretista ultimaLocalizacaoDoDia = null;
			
			try {
				ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretistasDisponiveis.get(x).getFretista(), data);
				
				String localAtualFretista = cepService.findAddressByLatLong(ultimaLocalizacaoDoDia.getLatitude(), ultimaLocalizacaoDoDia.getLongitude());
				double distanciaEmQuilometros = fretistaService.obterDistanciaParaApanhaEmQuilometros(LatLngOs, ultimaLocalizacaoDoDia);
				String distanciaKm = String.format("%.2f", distanciaEmQuilometros).replace(",", ".");
				fretistasDisponiveis.get(x).setDistanciaPontoApanha(Double.parseDouble(distanciaKm));
				fretistasDisponiveis.get(x).setLocalAtualFretista(localAtualFretista);
			} catch (Exception e) {
				System.out.println("Falha ao obter distância " + e.toString());
			}
			
		}
		
		// FILTRA E ORDENA FRETISTAS POR MENOR DISTANCIA PARA O PONTO DE APANHA 
		List<Fretista> fretistaDespacho = new ArrayList<>();
		fretistasDisponiveis.sort(Comparator.comparing(Fretista::getDistanciaPontoApanha));
		
		for (int y = 0; y < fretistasDisponiveis.size(); y++) {
			if (fretistasDisponiveis.get(y).getDistanciaPontoApanha() > 0.00) {
				Long raioDistanciaKm = 40000L;
				for (long kmIndex = 100l; kmIndex <= raioDistanciaKm; kmIndex += 100l){
					double distanciaMetros = fretistasDisponiveis.get(y).getDistanciaPontoApanha() * 1000;
					if (distanciaMetros <= kmIndex) {
						if (fretistaDespacho.isEmpty()) { 
							fretistaDespacho.add(fretistasDisponiveis.get(y));
						}
					}
				}
			}
		}
		osFoiDespachada = false;
		if (fretistaDespacho.isEmpty())
			return fretistasDisponiveis;
		
		despachar(fretistaDespacho, ordemServicoDespachar, usuario);
		
		return fretistasDisponiveis;
	
	}
	
	/**
	 * Dispatch for the last OS created by the user. A scheduled OS whose linked courier is among
	 * the logged-in couriers goes to that courier once the time check passes. Otherwise the linked
	 * courier stays in the candidate list and the general nearest-courier search runs. The final
	 * dispatch of a scheduled OS still waits for the time check.
	 */
	private List<Fretista> despacharOsAutomaticamente(Usuario usuario, Long ultimaOsGerada, Long idEntidade) {

		OrdemServico ordemServicoDespachar = ordemService.buscarOsRegistradaPorId(ultimaOsGerada);
		System.out.println("Obteve ultima OS gerada pelo ID obtido ");
		List<Fretista> fretistasLogados = fretistaService.obterFretistasPorOrdemLogin(idEntidade);
		if (fretistasLogados.isEmpty())
			return fretistasLogados;
		if (ordemServicoDespachar.getOid() == null) {
			List<Fretista> naoHaOsParaFretistas = new ArrayList<>();
			return naoHaOsParaFretistas;
		}
		EntidadeJuridica entidadePagadora = ordemServicoDespachar.getClientePagador().getEntidadeGestora();
			
		List<Fretista> fretistasDisponiveis = new ArrayList<>();
		
		// OS AGENDADA PARA FRETISTA ESPECÍFICO
		if (ordemService.verificarSeOrdemServicoEstaAgendadaParaFretista(ordemServicoDespachar)) {
			for (int i = 0; i < fretistasLogados.size(); i++) {
				if (ordemService.verificarVinculoFretistaOsAgendada(fretistasLogados.get(i), ordemServicoDespachar)) {
					Fretista fretistaAgendamento = fretistaService.buscarPorId(ordemServicoDespachar.getFretista().getOid());
					fretistasDisponiveis.add(fretistaAgendamento);
					if (ordemService.verificarHorarioAgendamento(ordemServicoDespachar)) {
						despachar(fretistasDisponiveis, ordemServicoDespachar, usuario);
						return fretistasDisponiveis;
					}
					// break stops the search after the first matching courier, whether or not the
					// OS was dispatched to them.
					break;
				}
			}
		}
		// The courier added above stays in the list, and the filter here can add the same courier
		// again from the logged-in list.
		for (int i = 0; i < fretistasLogados.size(); i++) {
			if (fretistasLogados.get(i).getFretistaFixo() == false 
					&& fretistaService.existeFretistaDisponivel(fretistasLogados.get(i), entidadePagadora)) {
				fretistasDisponiveis.add(fretistasLogados.get(i));
			}
		}
		
		// OBTER COORDENADAS DA OS
		for (int x = 0; x < fretistasDisponiveis.size(); x++) {
			
			String latLongClienteApanha = "";
			try {
				if (latLongClienteApanha == null || latLongClienteApanha.equals(""))
					latLongClienteApanha = cepService.findLatLongByAddress(ordemServicoDespachar.getClienteApanha().getLogradouro(), ordemServicoDespachar.getClienteApanha().getBairro(), ordemServicoDespachar.getClienteApanha().getCidade());
			} catch(Exception e) {
				latLongClienteApanha = "";
			}
			String[] LatLngOs = latLongClienteApanha.split(Pattern.quote(","));
			if (latLongClienteApanha != null && !latLongClienteApanha.equals("")) {
				entidadeService.atualizaLatitudeLongitude(ordemServicoDespachar.getClienteApanha().getOid(), LatLngOs[0], LatLngOs[1]);
			}
			
			// OBTER E CALCULAR DISTANCIA F/A
			ZoneId zone = ZoneId.of("America/Recife");	
			LocalDate localDate = LocalDate.now(zone);
			Date data = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
			LocalizacaoFretista ultimaLocalizacaoDoDia = null;
			
			try {
				ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretistasDisponiveis.get(x).getFretista(), data);
				
				String localAtualFretista = cepService.findAddressByLatLong(ultimaLocalizacaoDoDia.getLatitude(), ultimaLocalizacaoDoDia.getLongitude());
				double distanciaEmQuilometros = fretistaService.obterDistanciaParaApanhaEmQuilometros(LatLngOs, ultimaLocalizacaoDoDia);
				String distanciaKm = String.format("%.2f", distanciaEmQuilometros).replace(",", ".");
				fretistasDisponiveis.get(x).setDistanciaPontoApanha(Double.parseDouble(distanciaKm));
				fretistasDisponiveis.get(x).setLocalAtualFretista(localAtualFretista);
			} catch (Exception e) {
				System.out.println("Falha ao obter distância " + e.toString());
			}
			
		}
		
		// FILTRA E ORDENA FRETISTAS POR MENOR DISTANCIA PARA O PONTO DE APANHA 
		List<Fretista> fretistaDespacho = new ArrayList<>();
		fretistasDisponiveis.sort(Comparator.comparing(Fretista::getDistanciaPontoApanha));
		
		for (int y = 0; y < fretistasDisponiveis.size(); y++) {
			if (fretistasDisponiveis.get(y).getDistanciaPontoApanha() > 0.00) {
				Long raioDistanciaKm = 40000L;
				for (long kmIndex = 100l; kmIndex <= raioDistanciaKm; kmIndex += 100l){
					double distanciaMetros = fretistasDisponiveis.get(y).getDistanciaPontoApanha() * 1000;
					if (distanciaMetros <= kmIndex) {
						if (fretistaDespacho.isEmpty()) { 
							fretistaDespacho.add(fretistasDisponiveis.get(y));
						}
					}
				}
			}
		}
		osFoiDespachada = false;
		if (fretistaDespacho.isEmpty())
			return fretistasDisponiveis;
		
		// Even with a courier chosen, a scheduled OS is dispatched only after
		// verificarHorarioAgendamento passes; until then osFoiDespachada stays false.
		if (ordemServicoDespachar.isAgendada()) {
			if (ordemService.verificarHorarioAgendamento(ordemServicoDespachar)) {
				despachar(fretistaDespacho, ordemServicoDespachar, usuario);
			}
		} else {
			despachar(fretistaDespacho, ordemServicoDespachar, usuario);
		}
		
		return fretistasDisponiveis;
	
	}
	
	/**
	 * Hands the OS to the first courier in the list, which the callers pass either as the single
	 * nearest courier or as the linked courier. A minimal consumer OS carries the generated OS id,
	 * number and delivery name, and plan 1 is used in every case. The notification is sent before
	 * the dispatch, and its failure is only logged.
	 */
	private void despachar(List<Fretista> fretistasDisponiveis, OrdemServico ordemServicoDespachar, Usuario usuario) {
		if (!fretistasDisponiveis.isEmpty()) {
			System.out.println("Despacha para fretista ");
			Usuario usuarioFretista = fretistasDisponiveis.get(0).getFretista();
			System.out.println("Obteve fretista despacho");
			PlanoPagamento plano = planoService.buscarPorId(1L);
			OrdemServicoConsumidor os = new OrdemServicoConsumidor();
			os.setIdOsGerada(ordemServicoDespachar.getOid());
			os.setCodigoOsGerada(ordemServicoDespachar.getNumeroOS());
			os.setNomeClienteEntrega(ordemServicoDespachar.getClienteEntrega().getNome());
			System.out.println("Obteve OS pelo ID da última gerada");
			try {
				// The Fretista is looked up with the Usuario's oid as key, and its linked user's
				// matricula addresses the notification.
				Fretista fretista = fretistaService.buscarPorId(usuarioFretista.getOid());
				enviarRequisicaoDeNotificacao(os, fretista.getFretista().getMatricula());
				System.out.println("Enviou a notificação para motoboy");
			} catch (Exception e) {
				System.out.println("Falha ao enviar notificação: " + e.toString());
			}
			
			// osFoiDespachada becomes true only when service.despachar returns without an
			// exception; a failure is logged and leaves the flag false.
			try {
				service.despachar(os, usuario, usuarioFretista, plano);
				System.out.println("Despachou a OS para motoboy");
				osFoiDespachada = true;
			} catch (Exception e) {
				System.out.println("Falha ao despachar: " + e.toString());
			}
			
		}
	}
	
}
