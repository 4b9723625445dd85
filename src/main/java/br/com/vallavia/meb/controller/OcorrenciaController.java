/*
 * Serves the occurrence screens and a JSON API over the same service. The form handlers (novo,
 * salvar, editar) all build their view through the GET novo method, which loads the carriers under
 * the logged-in user's entity and all occurrence types alongside the bound occurrence. The REST
 * handlers (inserir, listartodos, obter, atualizar, deletar) return ResponseEntity bodies and HTTP
 * status codes instead of views. Every path reads and writes through OcorrenciaService.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Ocorrencia;
import br.com.vallavia.meb.model.TipoOcorrencia;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.OcorrenciaService;
import br.com.vallavia.meb.service.TipoOcorrenciaService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.time.LocalDateTime;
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
@RequestMapping("/ocorrencia")
public class OcorrenciaController {

	/**
	 * Shared SLF4J logger for the REST handlers; the form handlers do not log.
	 */
	public static final Logger logger = LoggerFactory.getLogger(OcorrenciaController.class);

	@Autowired
	private OcorrenciaService ocorrenciaService;

	@Autowired
	private UsuarioService usuarioService;

	@Autowired
	private TipoOcorrenciaService tipoService;

	// carregar primeira tela
	@GetMapping
	public ModelAndView novo(Ocorrencia ocorrencia, @AuthenticationPrincipal UsuarioSistema usuario) {
		// Each form path ends here: salvar calls this on validation errors and after saving, and
		// editar calls it with the loaded record, so the view always receives fretistas and tipos.
		ModelAndView mv = new ModelAndView("ocorrencia/CadastroOcorrencia");

		// The carrier list comes from the logged-in user's own entity, so each user only sees
		// carriers registered under that entity.
		List<Usuario> fretistas = usuarioService.listarUsuariosFilhos(usuario.getUsuario().getEntidade());
		List<TipoOcorrencia> tipos = tipoService.listarTodos();

		mv.addObject("fretistas", fretistas);
		mv.addObject("tipos", tipos);

		// A null occurrence, for example when editar finds no record, is replaced by a blank one
		// so the form always has an object to bind.
		if (ocorrencia == null)
			mv.addObject(new Ocorrencia());
		else
			mv.addObject("ocorrencia", ocorrencia);

		return mv;
	}

	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody Ocorrencia ocorrencia, UriComponentsBuilder ucBuilder) {

		// The occurrence's toString() is logged, so the log shows whatever fields that method
		// prints.
		logger.info("Inserir nova ocorrência : {}", ocorrencia);

		ocorrenciaService.salvar(ocorrencia);

		HttpHeaders headers = new HttpHeaders();
		// The Location header is built from the current request's base plus /obter/{oid}, using
		// getOid() on the request object after salvar has run.
		headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(ocorrencia.getOid()).toUri());

		// Responds 201 with only the Location header and no body.
		return new ResponseEntity<String>(headers, HttpStatus.CREATED);
	}

	// salvar o formulário
	@PostMapping
	public ModelAndView salvar(@Valid Ocorrencia ocorrencia, BindingResult result,
			@AuthenticationPrincipal UsuarioSistema usuario) {

		// On validation failure, the same bound object goes back to the form, so the user's input
		// and the field errors are kept.
		if (result.hasErrors()) {
			return novo(ocorrencia, usuario);
		}

		// The timestamp is set by the server at save time, so any date sent with the form is
		// overwritten.
		LocalDateTime now = LocalDateTime.now();
		ocorrencia.setDatahora(now);

		String latitude = "";
		// Both coordinates are cleared before saving through this form path.
		ocorrencia.setLatitude(latitude);
		String longitude = "";
		ocorrencia.setLongitude(longitude);

		Ocorrencia ocorrenciaSalva = ocorrenciaService.salvar(ocorrencia);

		ModelAndView mv = novo(new Ocorrencia(), usuario);

		// The email check uses the saved entity's carrier. The extra note warns the user that no
		// email goes out for a carrier without an address.
		if (ocorrenciaSalva.getFretista().getEmail() == null)
			mv.addObject("mensagem", "Cadastro salvo com sucesso.\n " + "OBS: FRETISTA SEM EMAIL CADASTRADO. EMAIL NÃO SERÁ ENVIADO.");
		else
			mv.addObject("mensagem", "Cadastro salvo com sucesso.");
		
		// An unnamed addObject uses Spring's generated name, which here is 'ocorrencia'. It
		// therefore replaces the blank object novo already added under that name.
		mv.addObject(new Ocorrencia());


		return mv;
	}

	// tela de listagem
	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("ocorrencia/ConsultaOcorrencia");
		// Returns every occurrence, with no filter by the user's entity.
		mv.addObject("ocorrencias", ocorrenciaService.listarTodas());
		return mv;

	}

	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<Ocorrencia>> listarTodos() {

		List<Ocorrencia> ocorrencias = ocorrenciaService.listarTodas();

		// An empty result is answered with 204 and no body, not with 200 and an empty list.
		if (ocorrencias.isEmpty()) {
			return new ResponseEntity<List<Ocorrencia>>(HttpStatus.NO_CONTENT);
		}

		return new ResponseEntity<List<Ocorrencia>>(ocorrencias, HttpStatus.OK);
	}

	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
		logger.info("Obtendo ocorrencia por id {}", id);

		// A null return from buscarPorId is treated as not found and answered with 404 and a
		// CustomErrorType message.
		Ocorrencia ocorrencia = ocorrenciaService.buscarPorId(id);

		if (ocorrencia == null) {
			logger.error("Ocorrencia não encontrado - id {}.", id);
			return new ResponseEntity<CustomErrorType>(
					new CustomErrorType("Ocorrencia não encontrado " + id.toString()), HttpStatus.NOT_FOUND);
		}

		return new ResponseEntity<Ocorrencia>(ocorrencia, HttpStatus.OK);
	}

	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuario) {
		// The record may be null here; novo then shows a blank form.
		Ocorrencia ocorrencia = ocorrenciaService.buscarPorId(id);
		return novo(ocorrencia, usuario);
	}

	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody Ocorrencia ocorrencia) {
		logger.info("Atualização ocorrencia {}", id);

		// The stored record is loaded first so that only the four fields copied below change.
		// Datahora, latitude and longitude keep their stored values.
		Ocorrencia currentOcorrencia = ocorrenciaService.buscarPorId(id);

		if (currentOcorrencia == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.", id);
			return new ResponseEntity<CustomErrorType>(
					new CustomErrorType("Erro ao Atualizar!  " + "id " + id + " não encontrado."), HttpStatus.NOT_FOUND);
		}

		currentOcorrencia.setTitulo(ocorrencia.getTitulo());
		currentOcorrencia.setDescricao(ocorrencia.getDescricao());
		currentOcorrencia.setTipoOcorrencia(ocorrencia.getTipoOcorrencia());
		currentOcorrencia.setFretista(ocorrencia.getFretista());
		// The id is taken from the path, not the body, so the saved record always matches the URL.
		currentOcorrencia.setOid(id);

		ocorrenciaService.salvar(currentOcorrencia);

		return new ResponseEntity<Ocorrencia>(currentOcorrencia, HttpStatus.OK);
	}

	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover ocorrencia por id {}", id);

		// Existence is checked before deleting, so an unknown id gets a 404 instead of reaching
		// deletarPorId.
		Ocorrencia currentOcorrencia = ocorrenciaService.buscarPorId(id);

		if (currentOcorrencia == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.", id);
			return new ResponseEntity<CustomErrorType>(
					new CustomErrorType("Erro ao Atualizar!  " + "id " + id + " não encontrado."), HttpStatus.NOT_FOUND);
		}

		ocorrenciaService.deletarPorId(id);

		// A successful delete answers 204 with no body.
		return new ResponseEntity<Ocorrencia>(HttpStatus.NO_CONTENT);
	}

}
