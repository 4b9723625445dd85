/*
 * Drives invoice creation and release for the logged-in user's legal entity. A client is picked on
 * the search page, the second step builds a draft invoice tied to the user, their entity and that
 * client, and the save posts it with status 1 and today's due date. Listings are filtered by the
 * user's entity plus optional number, status and date, either as a page or as JSON. Release stamps
 * status 4, the release time and the approving user before handing the invoice to
 * FaturaService.liberar. Most handlers read the user from the authenticated principal.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Fatura;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.SituacaoFatura;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FaturaService;
import br.com.vallavia.meb.service.FormaPagamentoService;
import br.com.vallavia.meb.service.UsuarioService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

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
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/fatura")
public class FaturaController {

	@Autowired
	private FaturaService faturaService;

	@Autowired
	private FormaPagamentoService formaService;

	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private UsuarioService usuarioService;

	/**
	 * Status oid written onto an invoice when it is released in liberarFatura.
	 */
	private static  int  k_fatura_liberada = 4;

	@GetMapping("/cadastrar")
	public ModelAndView novo(Fatura fatura, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("fatura/cadastrar_fatura");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		// A bound request always yields an instance, so null arrives only through modificar when
		// the id is not found.
		if (fatura == null)
			mv.addObject(new Fatura());
		else
			mv.addObject("fatura", fatura);
		return mv;
	}

	@RequestMapping(value = "/passo2/{id}", method = RequestMethod.GET)
	public ModelAndView novoP2(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("fatura/cadastrar_fatura_p2");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		List<FormaPagamento> formas = formaService.listarTodos(entidadeLogada);

		mv.addObject("formas", formas);

		// The path id is the client entity chosen on the first step, not an invoice id.
		EntidadeJuridica cliente = entidadeService.buscarPorId(id);

		Fatura fatura = new Fatura();
		fatura.setExecutora(entidadeLogada);
		fatura.setCliente(cliente);
		fatura.setUsuario(usuarioLogado);
		fatura.setDataRegistro(LocalDateTime.now());
		
		// The draft carries a status with oid -1 until salvarDetalheServico replaces it with
		// status 1 on submit.
		SituacaoFatura status = new SituacaoFatura();
		status.setOid(-1L);
		fatura.setStatus(status);
		
		mv.addObject("fatura", fatura);

		return mv;
	}

	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	public ModelAndView salvarDetalheServico(Fatura fatura, BindingResult result,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario(); 
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		// Status is forced to 1 before validation, so even the error path re-renders the form with
		// that status.
		SituacaoFatura status = new SituacaoFatura();
		status.setOid(1L);
		fatura.setStatus(status);
		
		if (result.hasErrors()) {
			return novo(fatura,usuarioSistema);
		}
		try {
			// The due date is always set to the day of saving, overwriting any value from the
			// form.
			fatura.setVencimento(LocalDate.now());
			fatura = faturaService.salvar(fatura);
		} catch (Exception e) {
			result.reject("erro", e.getMessage());
			return novo(fatura, usuarioSistema);
		}

		// Success stays on the second-step view with the invoice returned by the service.
		ModelAndView mv = new ModelAndView("fatura/cadastrar_fatura_p2");
		mv.addObject("mensagem", "Fatura salva com sucesso!");
		mv.addObject("fatura", fatura);

		return mv;
	}

	/**
	 * Optional request parameters arrive empty when absent and are passed unchanged to the service
	 * together with the entity oid. An empty result yields 204 with no body instead of an empty
	 * array.
	 */
	@RequestMapping(value = "/listartodos", method = RequestMethod.GET)
	public ResponseEntity<List<Fatura>> listarTodos(@RequestParam("numero") Optional<Long> numero, @RequestParam("status") Optional<Long> status, 
			@RequestParam("data") Optional<Date> data, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		Long entidade = entidadeLogada.getOid();

		List<Fatura> faturas = faturaService.listarTodos(entidade,numero,status,data);
		if (faturas.isEmpty()) {
			return new ResponseEntity<List<Fatura>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<Fatura>>(faturas, HttpStatus.OK);
	}

	@GetMapping("/consultar")
	public ModelAndView listar(@RequestParam("numero") Optional<Long> numero, @RequestParam("status") Optional<Long> status, 
			@RequestParam("data") Optional<Date> data, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		// Runs the same query as listarTodos but renders it into a page, so an empty list is
		// simply shown rather than turned into 204.
		ModelAndView mv = new ModelAndView("fatura/consultar_faturaold");
		Long entidade = entidadeLogada.getOid();

		List<Fatura> faturas = faturaService.listarTodos(entidade, numero, status, data);
	
		mv.addObject("faturas", faturas);
		return mv;
	}

	@GetMapping("/liberar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		// Loads the invoice and renders it on the release page without changing it.
		return liberar(faturaService.buscarPorId(id), usuarioSistema);
	}

	@RequestMapping(value = "/liberar", method = RequestMethod.POST)
	public ModelAndView liberarFatura(Fatura fatura, BindingResult result,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario(); 
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		// Validation errors send the user back to the creation form, not the release page, while a
		// service failure below returns to the release page with the message.
		if (result.hasErrors()) {
			return novo(fatura,usuarioSistema);
		}
		try {
			SituacaoFatura status = new SituacaoFatura();
			status.setOid((long) k_fatura_liberada);
			fatura.setStatus(status);
			fatura.setDataLiberacao(LocalDateTime.now());
			fatura.setAutorizador(usuarioLogado);
			fatura = faturaService.liberar(fatura);
		} catch (Exception e) {
			result.reject("erro", e.getMessage());
			return liberar(fatura, usuarioSistema);
		}

		ModelAndView mv = new ModelAndView("fatura/liberar");
		mv.addObject("mensagem", "Fatura liberada com sucesso!");
		mv.addObject("fatura", fatura);

		return mv;
	}
	@GetMapping("/editar/{id}")
	public ModelAndView modificar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		return novo(faturaService.buscarPorId(id), usuarioSistema);
	}
	
	/**
	 * Mapped to a bare GET on /fatura, so the invoice is bound from query parameters; it is also
	 * the shared renderer for the release page.
	 */
	@GetMapping
	public ModelAndView liberar(Fatura fatura, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("fatura/liberar");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		mv.addObject("fatura",fatura);
		
		return mv;
	}

	/***************** Funções Acessórias ***************************/
	@RequestMapping(value = "/pesquisar", method = RequestMethod.GET)
	public ModelAndView pesquisarPorNome(@RequestParam(value = "nome", required = false) String nome,
			@AuthenticationPrincipal UsuarioSistema usuario) {
		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("fatura/cadastrar_fatura");
		// A missing name searches with an empty string, and names are lowercased first. The user's
		// own entity is then appended, so the service must return a modifiable list, and that
		// entity always appears among the choices.
		List<EntidadeJuridica> entidades = entidadeService.pesquisarPorNome(nome == null ? "" : nome.toLowerCase(), entidade);
		entidades.add(entidade);
		mv.addObject("entidades", entidades);
		return mv;
	}
	
	/**
	 * Recebe os atendimentos a faturar para um cliente; por ora apenas busca o cliente.
	 * @param codigos  Chaves dos Atendimentos
	 * @param idCliente  ID do Cliente
	 */
	@PutMapping("/gerar")
	@ResponseStatus(value = HttpStatus.OK)
	public void gerarFatura(@RequestParam("codigos[]") Long[] codigos, @RequestParam("idCliente") Long idCliente) {
		EntidadeJuridica cliente = entidadeService.buscarPorId(idCliente);
	}
}
