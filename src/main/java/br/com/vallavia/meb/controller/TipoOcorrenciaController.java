/*
 * Manages TipoOcorrencia records with form pages rendered from tipo_ocorrencia templates and with
 * JSON endpoints for create, list, fetch, update and delete, all through TipoOcorrenciaService.
 * Form handlers route back through novo, so editing, failed validation and the blank form share
 * one view and the tipoOcorrencia model key. The update and delete endpoints look the record up
 * first and return 404 with a CustomErrorType body when it does not exist.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.TipoOcorrencia;
import br.com.vallavia.meb.service.TipoOcorrenciaService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("/tipoocorrencia")
public class TipoOcorrenciaController {
	public static final Logger logger = LoggerFactory.getLogger(TipoOcorrenciaController.class);

	@Autowired
	private TipoOcorrenciaService tipoService;
	
	/**
	 * Spring binds a new instance when this runs as a handler, so null comes only from editar
	 * after a failed lookup. Both branches name the attribute tipoOcorrencia explicitly.
	 */
	@GetMapping
	public ModelAndView novo(TipoOcorrencia tipoOcorrencia) {
		ModelAndView mv = new ModelAndView("tipo_ocorrencia/CadastroTipoOcorrencia");
		if(tipoOcorrencia == null) {
			mv.addObject("tipoOcorrencia", new TipoOcorrencia());
		}
		else {
			mv.addObject("tipoOcorrencia", tipoOcorrencia);
		}
			
		return mv;
	}
	
	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody TipoOcorrencia tipoOcorrencia, UriComponentsBuilder ucBuilder) {
		logger.info("Inserir novo tipo ocorrência : {}", tipoOcorrencia);
		
		tipoService.salvar(tipoOcorrencia);
		
		HttpHeaders headers = new HttpHeaders();
		// Built after salvar, so the Location header uses the oid held by the saved object.
		headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(tipoOcorrencia.getOid()).toUri());
		return new ResponseEntity<String>(headers, HttpStatus.CREATED);
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid TipoOcorrencia tipoOcorrencia, BindingResult result) {
		// With binding or validation errors, nothing is saved and the submitted values go back to
		// the form.
		if (result.hasErrors())
			return novo(tipoOcorrencia);
		
		tipoService.salvar(tipoOcorrencia);
		ModelAndView mv = new ModelAndView("tipo_ocorrencia/CadastroTipoOcorrencia");
		
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// The unnamed attribute gets the class-derived key tipoOcorrencia, so the form starts
		// empty after a save.
		mv.addObject(new TipoOcorrencia());
		
		return mv;
	}
	
	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("tipo_ocorrencia/ConsultaTipoOcorrencia");
		mv.addObject("tipos", tipoService.listarTodos());
		
		return mv;
	}
	
	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<TipoOcorrencia>> listarTodos() {
		List<TipoOcorrencia> tipos = tipoService.listarTodos();
		// No records gives 204 with no body; otherwise the response is 200 with the list.
		if (tipos.isEmpty()) {
			return new ResponseEntity<List<TipoOcorrencia>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<TipoOcorrencia>>(tipos, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
		logger.info("Obtendo tipo ocorrencia por id {}", id);
		
		TipoOcorrencia tipo = tipoService.buscarPorId(id);
		if (tipo == null) {
			logger.error("Tipo ocorrencia não encontrado - id {}.", id);
			return new ResponseEntity<>(new CustomErrorType("Tipo ocorrencia não encontrado " + id.toString()), HttpStatus.NOT_FOUND);
		}
		
		return new ResponseEntity<>(tipo, HttpStatus.OK);
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id){
		
		// A null lookup result makes novo render a blank form.
		return novo(tipoService.buscarPorId(id));
	}
	
	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody TipoOcorrencia tipo) {
		logger.info("Atualização do tipo ocorrencia {}", id);
		
		TipoOcorrencia currentTipo = tipoService.buscarPorId(id);
		if (currentTipo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.",id);

			return new ResponseEntity<>(
					new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}

		// Only titulo is taken from the request body; other fields sent, including its oid, are
		// not applied to the stored record.
		currentTipo.setTitulo(tipo.getTitulo());
		// Pins the entity to the path id so that the save updates the record just loaded.
		currentTipo.setOid(id);
		
		tipoService.salvar(currentTipo);
		return new ResponseEntity<>(currentTipo, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover tipo ocorrencia por id {}", id);
		
		// Checking first means a missing id answers 404 instead of reaching deletarPorId.
		TipoOcorrencia currentTipo = tipoService.buscarPorId(id);
		if (currentTipo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.",id);

			return new ResponseEntity<>(
					new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}
		
		tipoService.deletarPorId(id);
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
}
