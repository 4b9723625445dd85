/*
 * Manages TipoMonitoramento records through form pages under tipo_monitoramento and through JSON
 * endpoints for create, list, fetch, update and delete. Every path reads and writes through
 * TipoMonitoramentoService. The form handlers share novo for rendering, so the blank form, failed
 * validation and editing all use one template and one model key. The JSON update and delete first
 * look the record up and answer 404 when it is absent; only then do they call the service to
 * change it.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.TipoMonitoramento;
import br.com.vallavia.meb.service.TipoMonitoramentoService;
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
@RequestMapping("/tipomonitoramento")
public class TipoMonitoramentoController {
	public static final Logger logger = LoggerFactory.getLogger(TipoMonitoramentoController.class);
	
	@Autowired
	private TipoMonitoramentoService monitoramentoService;
	
	/**
	 * When this runs as a handler, Spring binds a new instance from the request, so null arrives
	 * only from editar after a failed lookup. The unnamed addObject registers under the
	 * class-derived key tipoMonitoramento, which matches the else branch.
	 */
	@GetMapping
	public ModelAndView novo(TipoMonitoramento tipoMonitoramento) {
		ModelAndView mv = new ModelAndView("tipo_monitoramento/CadastroTipoMonitoramento");
		
		if(tipoMonitoramento == null) {
			mv.addObject(new TipoMonitoramento());
		}
		else {
			mv.addObject("tipoMonitoramento", tipoMonitoramento);
		}
		
		return mv;
	}

	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody TipoMonitoramento tipoMonitoramento, UriComponentsBuilder ucBuilder) {
		logger.info("Inserir novo tipo monitoramento : {}", tipoMonitoramento);
		
		monitoramentoService.salvar(tipoMonitoramento);
		
		HttpHeaders headers = new HttpHeaders();
		// The oid is read after salvar, so the Location header carries the id held by the saved
		// object.
		headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(tipoMonitoramento.getOid()).toUri());
		return new ResponseEntity<String>(headers, HttpStatus.CREATED);
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid TipoMonitoramento tipoMonitoramento, BindingResult result) {
		// Invalid input re-renders the form with the submitted values and errors, without saving.
		if(result.hasErrors())
			return novo(tipoMonitoramento);
		
		monitoramentoService.salvar(tipoMonitoramento);
		ModelAndView mv = new ModelAndView("tipo_monitoramento/CadastroTipoMonitoramento");
		
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject(new TipoMonitoramento());
		
		return mv;
	}
	
	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("tipo_monitoramento/ConsultaTipoMonitoramento");
		// The consultation view reads the list under the key tipos.
		mv.addObject("tipos", monitoramentoService.listarTodos());
		
		return mv;
	}
	
	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<TipoMonitoramento>> listarTodos() {
		List<TipoMonitoramento> tipos = monitoramentoService.listarTodos();
		// An empty list answers 204 with no body, instead of 200 with an empty array.
		if(tipos.isEmpty()){
			return new ResponseEntity<List<TipoMonitoramento>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<TipoMonitoramento>>(tipos, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
		logger.info("Obtendo tipo monitoramento por id {}", id);
		
		TipoMonitoramento tipo = monitoramentoService.buscarPorId(id);
		if (tipo == null) {
			logger.error("Tipo monitoramento não encontrado - id {}.", id);
			return new ResponseEntity<>(new CustomErrorType("Tipo monitoramento não encontrado " + id.toString()), HttpStatus.NOT_FOUND);
		}
		
		return new ResponseEntity<>(tipo, HttpStatus.OK);
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id){
		
		return novo(monitoramentoService.buscarPorId(id));
	}
	
	/**
	 * Only descricao is copied from the body onto the stored record. For PUT /atualizar/5 with a
	 * body oid of 9, record 5 is updated and the body oid is ignored.
	 */
	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody TipoMonitoramento tipo) {
		logger.info("Atualização do tipo monitoramento {}", id);
		
		TipoMonitoramento currentTipo = monitoramentoService.buscarPorId(id);
		if (currentTipo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.",id);

			return new ResponseEntity<>(
					new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}

		currentTipo.setDescricao(tipo.getDescricao());
		// Forces the path id onto the entity so that the save targets the record that was looked
		// up.
		currentTipo.setOid(id);
		
		monitoramentoService.salvar(currentTipo);
		return new ResponseEntity<>(currentTipo, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover tipo monitoramento por id {}", id);
		
		// The existence check turns a missing id into a 404 before deletarPorId is called.
		TipoMonitoramento currentTipo = monitoramentoService.buscarPorId(id);
		if (currentTipo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.",id);

			return new ResponseEntity<>(
					new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}
		
		monitoramentoService.deletarPorId(id);
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
}
