/*
 * Manages the TipoAtendimento catalogue in two ways. Form pages return ModelAndView views under
 * tipo_atendimento, and JSON endpoints return ResponseEntity with HTTP status codes. Both paths
 * use the same TipoAtendimentoService for saving, listing and lookup by id. The form handlers
 * reuse novo to build the registration view, so editing, failed validation and the blank form all
 * render one template under one model key.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.TipoAtendimento;
import br.com.vallavia.meb.service.TipoAtendimentoService;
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
@RequestMapping("/tipoatendimento")
public class TipoAtendimentoController {
	public static final Logger logger = LoggerFactory.getLogger(TipoAtendimentoController.class);
	
	@Autowired
	private TipoAtendimentoService atendimentoService;
	
	/**
	 * When Spring calls this as a handler, it binds a new TipoAtendimento from the request
	 * parameters. So null arrives only from editar, when the lookup finds nothing.
	 */
	@GetMapping
	public ModelAndView novo(TipoAtendimento tipoAtendimento) {
		ModelAndView mv = new ModelAndView("tipo_atendimento/CadastroTipoAtendimento");
		
		if(tipoAtendimento == null) {
			// An unnamed model object is registered under its class-derived name, tipoAtendimento,
			// which is the same key the else branch uses, so the view reads one attribute either
			// way.
			mv.addObject(new TipoAtendimento());
		}
		else {
			mv.addObject("tipoAtendimento", tipoAtendimento);
		}
		
		return mv;
	}

	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody TipoAtendimento tipoAtendimento, UriComponentsBuilder ucBuilder) {
		logger.info("Inserir novo tipo atendimento : {}", tipoAtendimento);
		
		atendimentoService.salvar(tipoAtendimento);
		
		HttpHeaders headers = new HttpHeaders();
		// The oid is read after salvar has run, so the Location header points at the id the saved
		// object then carries.
		headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(tipoAtendimento.getOid()).toUri());
		return new ResponseEntity<String>(headers, HttpStatus.CREATED);
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid TipoAtendimento tipoAtendimento, BindingResult result) {
		// On binding or validation errors, the submitted object goes back to the form unsaved, and
		// the BindingResult errors stay available for display.
		if(result.hasErrors())
			return novo(tipoAtendimento);
		
		atendimentoService.salvar(tipoAtendimento);
		ModelAndView mv = new ModelAndView("tipo_atendimento/CadastroTipoAtendimento");
		
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// A fresh instance clears the form after a successful save.
		mv.addObject(new TipoAtendimento());
		
		return mv;
	}
	
	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("tipo_atendimento/ConsultaTipoAtendimento");
		mv.addObject("atendimentos", atendimentoService.listarTodos());
		
		return mv;
	}
	
	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<TipoAtendimento>> listarTodos() {
		List<TipoAtendimento> tipos = atendimentoService.listarTodos();
		// An empty list yields 204 with no body, rather than 200 with an empty array.
		if(tipos.isEmpty()){
			return new ResponseEntity<List<TipoAtendimento>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<TipoAtendimento>>(tipos, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
		logger.info("Obtendo tipo atendimento por id {}", id);
		
		TipoAtendimento tipo = atendimentoService.buscarPorId(id);
		if (tipo == null) {
			logger.error("Tipo atendimento não encontrado - id {}.", id);
			return new ResponseEntity<>(new CustomErrorType("Tipo atendimento não encontrado " + id.toString()), HttpStatus.NOT_FOUND);
		}
		
		return new ResponseEntity<>(tipo, HttpStatus.OK);
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id){
		
		// If the lookup returns null, novo shows a blank form.
		return novo(atendimentoService.buscarPorId(id));
	}
}
