/*
 * Serves service records (Servico) in two ways: HTML form and list pages through ModelAndView, and
 * JSON endpoints through ResponseEntity. The form save, the form edit, the update and the delete
 * paths load the stored record and check with pertenceEntidade that its executora matches the
 * logged-in user's entidade. The form save also stamps that entidade as the executora. The form
 * handlers all return through novo, which fills the product, item and type lists the form needs,
 * so a re-rendered page always has its selects populated.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.model.Servico;
import br.com.vallavia.meb.model.TipoServico;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.ItemAtendimentoService;
import br.com.vallavia.meb.service.ProdutoAtendimentoService;
import br.com.vallavia.meb.service.ServicoService;
import br.com.vallavia.meb.service.TipoServicoService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriComponentsBuilder;

@Controller
@RequestMapping("/servico")
public class ServicoController {
	/**
	 * Shared class-wide logger that the JSON endpoints use to trace requests and not-found cases.
	 */
	public static final Logger logger = LoggerFactory.getLogger(ServicoController.class);

	@Autowired
	private ServicoService servicoService;
	@Autowired
	private ItemAtendimentoService itemService;
	@Autowired
	private ProdutoAtendimentoService produtoService;
	@Autowired
	private TipoServicoService tipoService;
	
	/**
	 * Builds the registration form. When Spring invokes it, servico is bound from request
	 * parameters; the other handlers call it directly, passing null to get an empty form or an
	 * existing record to prefill it.
	 */
	@GetMapping
	public ModelAndView novo(Servico servico,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		ModelAndView mv = new ModelAndView("servico/CadastroServico");
		
		List<ProdutoAtendimento> produtos = produtoService.listarTodos();
		mv.addObject("produtos", produtos);

		List<ItemAtendimento> items = itemService.listarTodos();
		
		mv.addObject("items", items);

		List<TipoServico> tipos = tipoService.listarTodos();
		
		mv.addObject("tipos", tipos);
		
		// The unnamed addObject stores the blank Servico under the name Spring derives from its
		// class, so the template finds it under the same key as in the named branch.
		if (servico == null) {
			mv.addObject(new Servico());
		} else {
			mv.addObject("servico", servico);
		}

		return mv;
	}


	// Insere Servicos ------------------------------------------------------------------------------------
	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody Servico servico, UriComponentsBuilder ucBuilder) {
		// Saves the JSON body as given, including whatever executora it carries, and answers 201
		// Created.
		logger.info("Inserir novo serviço : {}", servico);	
		
		servicoService.salvar(servico);

		HttpHeaders headers = new HttpHeaders();
		// The Location header is the builder's base plus /obter/{id}, filled with the oid read
		// from the instance after salvar returns.
		headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(servico.getOid()).toUri());

		return new ResponseEntity<>(headers, HttpStatus.CREATED);
	}

	
	/**
	 * On validation errors the form comes back with the user's input and the binding errors; on
	 * success a blank form with a message is shown.
	 */
	@PostMapping
	public ModelAndView salvar(@Valid Servico servico, BindingResult result,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		if (result.hasErrors()) {
			return novo(servico,usuarioSistema);
		}
		// For an edit (oid present) the stored record must belong to the user's entidade;
		// otherwise the form is reset to empty and nothing is saved, with no message.
		if (servico.getOid() != null && !pertenceEntidade(servicoService.buscarPorId(servico.getOid()), usuarioSistema)) {
			return novo(null, usuarioSistema);
		}

		// The executora always comes from the logged-in user, whatever the form sent, so a record
		// saved here passes pertenceEntidade for users of the same entidade.
		servico.setExecutora(usuarioSistema.getUsuario().getEntidade());
		servicoService.salvar(servico);

		ModelAndView mv = novo(null, usuarioSistema);

		mv.addObject("mensagem", "Cadastro salvo com sucesso!");

		// Replaces the Servico that novo(null) already added under the same derived name, so the
		// form fields are empty after a save.
		mv.addObject(new Servico());

		return mv;
	}

	// Listar todos os Servicoes ------------------------------------------------------------------------------------

	@GetMapping("/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		ModelAndView mv = new ModelAndView("servico/ConsultaServico");

		// Only services whose executora is the user's entidade are listed.
		List<Servico> servicos = servicoService.listarTodos(usuarioSistema.getUsuario().getEntidade());

		mv.addObject("servicos", servicos);

		return mv;
	}

	// Listar todos os Servicoes ------------------------------------------------------------------------------------

	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<Servico>> listarTodos(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		List<Servico> items = servicoService.listarTodos(usuarioSistema.getUsuario().getEntidade());
		// An empty list is answered with 204 and no body, not 200 with an empty array.
		if (items.isEmpty()) {
			return new ResponseEntity<List<Servico>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<Servico>>(items, HttpStatus.OK);
	}

	// Obter Servico ------------------------------------------------------------------------------------
	
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
		logger.info("Obtendo Item Atendimento por id {}", id);
		Servico item = servicoService.buscarPorId(id);
		if (item == null) {
			logger.error("Servico não encontrado - id {}.", id);
			// The 404 body is a CustomErrorType carrying the message with the requested id.
			return new ResponseEntity<>(new CustomErrorType("Servico não encontrado " + id.toString()),HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<Servico>(item, HttpStatus.OK);
	}

	// editar Servico ------------------------------------------------------------------------------------
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		Servico servico = servicoService.buscarPorId(id);
		// A record of another entidade yields an empty form, the same page as asking for a new
		// one.
		return novo(pertenceEntidade(servico, usuarioSistema) ? servico : null,usuarioSistema);
	}

	/**
	 * True only when the service has an executora whose oid equals the oid of the user's entidade;
	 * a service with no executora counts as not owned.
	 */
	private boolean pertenceEntidade(Servico servico, UsuarioSistema usuarioSistema) {
		return servico.getExecutora() != null && servico.getExecutora().getOid().equals(usuarioSistema.getUsuario().getEntidade().getOid());
	}

	// Atualizar Servico ------------------------------------------------------------------------------------
	
	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody Servico item, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		logger.info("Atualização Servico {}", id);
		Servico currentItem = servicoService.buscarPorId(id);

		// A record of another entidade gets the same 404 and message as a missing id, so callers
		// cannot tell the two cases apart.
		if (currentItem == null || !pertenceEntidade(currentItem, usuarioSistema)) {
			logger.error("Erro ao Atualizar! id {} não encontrado.", id);
			return new ResponseEntity<>(new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),HttpStatus.NOT_FOUND);
		}

		// Only these six fields are taken from the body; the executora and any other field keep
		// their stored values.
		currentItem.setOid(id);
		currentItem.setTitulo(item.getTitulo());
		currentItem.setValorbase(item.getValorbase());
		currentItem.setAtivo(item.getAtivo());
		currentItem.setProduto(item.getProduto());
		currentItem.setItem(item.getItem());
		
		servicoService.salvar(currentItem);
		
		return new ResponseEntity<>(currentItem, HttpStatus.OK);
	}

	// Deletar Servico ------------------------------------------------------------------------------------
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		logger.info("Remover Servico por id {}", id);
		Servico currentItem = servicoService.buscarPorId(id);

		if (currentItem == null || !pertenceEntidade(currentItem, usuarioSistema)) {
			logger.error("Erro ao Remover Servico! id {} não encontrado.", id);
			return new ResponseEntity<>(new CustomErrorType("Erro ao Remover Servico!  id " + id + " não encontrado."),HttpStatus.NOT_FOUND);
		}

		// Deletion runs only after the same ownership check as the update; success is 204 with no
		// body.
		servicoService.deletar(id);
		return new ResponseEntity<Servico>(HttpStatus.NO_CONTENT);
	}

}
