/*
 * Manages payment methods owned by the logged-in user's legal entity, through both server-rendered
 * pages and JSON endpoints. Pages create, list, edit and remove methods; the JSON side inserts,
 * lists, fetches, updates and deletes them and reports missing ids with 404 and a CustomErrorType
 * body. Ownership is stamped from the principal on insert and save, and listings scope by that
 * entity. A separate endpoint combines the entity's accountability methods with a payment plan's
 * type into a FormaPagamentoDTO.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.dto.FormaPagamentoDTO;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.repository.FormaPagamentoRepositoryImpl;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.FormaPagamentoService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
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
@RequestMapping("/formapagamento")
public class FormaPagamentoController {

	public static final Logger logger = LoggerFactory.getLogger(FormaPagamentoController.class);

	@Autowired
	private FormaPagamentoService formaService;

	/**
	 * Used directly, bypassing the service, only for the accountability listing.
	 */
	@Autowired
	private FormaPagamentoRepositoryImpl formaRepository;

	@Autowired
	private PlanoPagamentoService planoService;

	// CRUD convencional
	@GetMapping
	public ModelAndView novo(FormaPagamento forma, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("formapagamento/CadastroFormaPagamento");
		// Null comes only from editar when the id is not found, since a bound request always
		// yields an instance.
		if (forma == null)
			mv.addObject(new FormaPagamento());
		else
			mv.addObject("formapagamento", forma);
		return mv;
	}

	// CRUD via JSON
	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody FormaPagamento forma, UriComponentsBuilder ucBuilder, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		logger.info("Inserir novo forma : {}", forma);
		// The owner comes from the principal, overriding anything in the JSON body.
		forma.setExecutora(usuarioSistema.getUsuario().getEntidade());
		formaService.salvar(forma);

		HttpHeaders headers = new HttpHeaders();
		// The Location header is built from the oid read off the same object after salvar; for
		// example, id 7 gives a path ending in /obter/7 relative to the builder's base.
		headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(forma.getOid()).toUri());
		return new ResponseEntity<String>(headers, HttpStatus.CREATED);
	}

	@PostMapping
	public ModelAndView salvar(@Valid FormaPagamento forma, BindingResult result,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		if (result.hasErrors()) {
			return novo(forma, usuarioSistema);
		}
		forma.setExecutora(usuarioSistema.getUsuario().getEntidade());

		formaService.salvar(forma);
		ModelAndView mv = new ModelAndView("formapagamento/CadastroFormaPagamento");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// A blank method replaces the saved one so the form comes back empty for the next entry.
		FormaPagamento formapagamento = new FormaPagamento();
		mv.addObject("formapagamento", formapagamento);

		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("formapagamento/ConsultaFormaPagamento");
		// The listing is scoped to the principal's entity, so other entities' methods never show.
		List<FormaPagamento> formas = formaService.listarTodos(usuarioSistema.getUsuario().getEntidade());
		mv.addObject("formas", formas);
		return mv;
	}

	@GetMapping("/remover/{id}")
	public ModelAndView listar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("formapagamento/ConsultaFormaPagamento");
		FormaPagamento item = formaService.buscarPorId(id);
		// Deletes only when the method belongs to the user's entity; otherwise the request just
		// re-lists. Objects.equals keeps null oids from throwing.
		if (item != null && item.getExecutora() != null && java.util.Objects.equals(item.getExecutora().getOid(),
				usuarioSistema.getUsuario().getEntidade().getOid()))
			formaService.deletar(id);
		
		List<FormaPagamento> formas = formaService.listarTodos(usuarioSistema.getUsuario().getEntidade());
		mv.addObject("formas", formas);
		return mv;
	}

	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<FormaPagamento>> listarTodos(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		List<FormaPagamento> items = formaService.listarTodos(usuarioSistema.getUsuario().getEntidade());
		// Empty results give 204 with no body, so clients must handle a missing array.
		if (items.isEmpty()) {
			return new ResponseEntity<List<FormaPagamento>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<FormaPagamento>>(items, HttpStatus.OK);

	}
	
	/**
	 * Método para lista das formas de pagamento de prestação de conta do Plano. Depende do
	 * tipo de Plano: para o tipo 1 retorna as formas, para os demais nenhuma.
	 */
	
	@RequestMapping(value = "/prestacao-conta/{idPlano}", method = RequestMethod.GET)
	public ResponseEntity<FormaPagamentoDTO> listarFormasPrestacaoConta(
			@PathVariable("idPlano") Long idPlano,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) 
	{
	
		List<FormaPagamento> items = formaRepository.listarFormasPrestacaoConta(usuarioSistema.getUsuario().getEntidade());
		
		PlanoPagamento plano = planoService.buscarPorId(idPlano);
		
		FormaPagamentoDTO forma = new FormaPagamentoDTO();
		
		// Example: a plan with tipoPlano 1 returns tipoPlano "S" and the entity's methods;
		// tipoPlano 2 returns "N" with formas null.
		int tipoPlano = plano.getTipoPlano();
		
		if(tipoPlano == 1) { // Convencional
			forma.setTipoPlano("S");
			forma.setFormas(items);
		}
		else {  			// Especial
			forma.setTipoPlano("N");
			forma.setFormas(null);
			}
		
		// The 204 check looks at the entity's methods, not at the plan type, so a type-2 plan
		// still gets 200 with a null list when methods exist, and any plan gets 204 when none
		// exist.
		if (items.isEmpty()) {
			return new ResponseEntity<FormaPagamentoDTO>(HttpStatus.NO_CONTENT);
		}
		return ResponseEntity.ok(forma);

	}

	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
		logger.info("Obtendo Item Atendimento por id {}", id);

		FormaPagamento item = formaService.buscarPorId(id);
		// A missing id returns 404 with a CustomErrorType message instead of an empty body.
		if (item == null) {
			logger.error("Forma não encontrado - id {}.", id);
			return new ResponseEntity(new CustomErrorType("Forma não encontrado " + id.toString()), HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<FormaPagamento>(item, HttpStatus.OK);
	}

	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		return novo(formaService.buscarPorId(id), usuarioSistema);
	}

	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody FormaPagamento item) {
		logger.info("Atualização plano {}", id);

		FormaPagamento currentItem = formaService.buscarPorId(id);

		if (currentItem == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.", id);
			return new ResponseEntity(new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}

		// Only the title is copied from the request body; every other field keeps its stored
		// value, and the oid is set to the path id before saving.
		currentItem.setOid(id);
		currentItem.setTitulo(item.getTitulo());

		formaService.salvar(currentItem);
		return new ResponseEntity<FormaPagamento>(currentItem, HttpStatus.OK);
	}

	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover Servico por id {}", id);

		// The lookup is used only to answer 404; a found method is deleted and 204 is returned.
		FormaPagamento currentItem = formaService.buscarPorId(id);

		if (currentItem == null) {
			logger.error("Erro ao Remover Forma! id {} não encontrado.", id);
			return new ResponseEntity(new CustomErrorType("Erro ao Remover Plano!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}

		formaService.deletar(id);
		return new ResponseEntity(HttpStatus.NO_CONTENT);
	}
}
