/*
 * Serves vehicle types under /tipoveiculo in two styles: HTML form and list pages returned as
 * ModelAndView, and JSON endpoints returning ResponseEntity with explicit status codes. Every path
 * goes through TipoVeiculoService to look up, save, list and delete. The form handlers share
 * novo(TipoVeiculo), which renders the registration view. Both the validation-failure path in
 * salvar and the edit page reuse it, so they show the same form.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.TipoVeiculo;
import br.com.vallavia.meb.service.TipoVeiculoService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
@RequestMapping("/tipoveiculo")
public class TipoVeiculoController {

	public static final Logger logger = LoggerFactory.getLogger(TipoVeiculoController.class);
	
	@Autowired 
	private TipoVeiculoService tipoService;
	
	/**
	 * When Spring calls this handler, it binds request parameters into a new instance, so the
	 * argument is non-null. Null reaches here only from a direct caller, such as editar when
	 * buscarPorId finds nothing.
	 */
	@GetMapping
	public ModelAndView novo(TipoVeiculo tipoVeiculo) {
		ModelAndView mv = new ModelAndView("tipo_veiculo/CadastroTipoVeiculo");
		
		if (tipoVeiculo == null) {
			// addObject without a name uses the decapitalized class name, so both branches expose
			// the object as "tipoVeiculo".
			mv.addObject(new TipoVeiculo());
		} else {
			mv.addObject("tipoVeiculo" , tipoVeiculo );
		}
		
		return mv;
	}
	
	/**
	 * The JSON body is deserialized and saved as it is, with no bean validation. The response
	 * carries whatever salvar returns, with status 200.
	 */
	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody TipoVeiculo tipoVeiculo, UriComponentsBuilder ucBuilder){
		logger.info("Inserir novo tipo veiculo : {}", tipoVeiculo);
		TipoVeiculo currentTipo = tipoService.salvar(tipoVeiculo);
		return new ResponseEntity<>(currentTipo, HttpStatus.OK);
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid TipoVeiculo tipoVeiculo, BindingResult result) {
		
		if (result.hasErrors()) {
			// Re-renders the form with the rejected object so the entered values and field errors
			// are shown; nothing is saved.
			return novo(tipoVeiculo);
		}
		
		tipoService.salvar(tipoVeiculo);
		
		ModelAndView mv = new ModelAndView("tipo_veiculo/CadastroTipoVeiculo");
		mv.addObject("mensagem" , "Cadastro salvo com sucesso!");
		// A fresh empty object replaces the saved one, so the form comes back blank for the next
		// entry.
		mv.addObject(new TipoVeiculo());
		
		return mv;
	}
	
	
	@GetMapping(value = "/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("tipo_veiculo/ConsultaTipoVeiculo");
		mv.addObject("tipos" , tipoService.listarTodos() );
		return mv;
	}
	
	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<TipoVeiculo>> listarTodos(){
		
		List<TipoVeiculo> tipos = tipoService.listarTodos();
		
		// An empty list yields 204 with no body, instead of 200 with an empty JSON array.
		if (tipos.isEmpty()) { 
			return new ResponseEntity<>(HttpStatus.NO_CONTENT);
		}
		
		return new ResponseEntity<>(tipos, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id ){
		logger.info("Obtendo tipo veiculo por id {}", id);
		TipoVeiculo tipo = tipoService.buscarPorId(id);
		// A null lookup result means the id does not exist. The client then gets 404 with a
		// CustomErrorType body.
		if(tipo == null) {
			logger.error("Tipo veiculo não encontrado - id {}.",id);
			return new ResponseEntity<> (new CustomErrorType("Tipo veiculo não encontrado " + id.toString()),
					HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<> (tipo, HttpStatus.OK);
	}
	
	@GetMapping(value = "/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		TipoVeiculo tipo = tipoService.buscarPorId(id);
		// Editing reuses the registration view, so submitting the edit goes through salvar.
		return novo(tipo);
	}
	
	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable ("id") Long id, @RequestBody TipoVeiculo tipo){
		logger.info("Atualização do tipo veiculo {}", id);
		TipoVeiculo currentTipo = tipoService.buscarPorId(id);
		
		if (currentTipo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.",id);
			return new ResponseEntity<> (new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}
		
		// Only titulo is copied from the request body onto the stored entity. The id comes from
		// the path, and every other field in the body is ignored.
		currentTipo.setTitulo(tipo.getTitulo());
		tipoService.salvar(currentTipo);
		return new ResponseEntity<> (currentTipo, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id){
		logger.info("Fetching & Deleting User with id {}",id);
		
		TipoVeiculo currentTipo = tipoService.buscarPorId(id);
		
		// The existence check runs before deletarPorId, so a missing id gives 404 instead of
		// reaching the delete. A successful delete returns 204 with no body.
		if (currentTipo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.",id);
			return new ResponseEntity<> (new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}
		
		tipoService.deletarPorId(id);
		return new ResponseEntity<> (HttpStatus.NO_CONTENT);
		
	}
	
}
