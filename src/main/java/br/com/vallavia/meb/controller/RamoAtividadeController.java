/*
 * Serves business branches under /ramoatividade through form pages and a JSON API for insert,
 * list, lookup, update and delete. None of the handlers reads the current user, so every caller
 * sees and changes the same records. The JSON update and delete first load the record by id and
 * answer 404 with a CustomErrorType body when the lookup returns null. The form handlers reuse
 * novo to render the form.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.RamoAtividade;
import br.com.vallavia.meb.service.RamoAtividadeService;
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
@RequestMapping("/ramoatividade")
public class RamoAtividadeController {
	public static final Logger logger = LoggerFactory.getLogger(RamoAtividadeController.class);
	
	@Autowired 
	private RamoAtividadeService ramoService;
	
	@GetMapping 
	public ModelAndView novo(RamoAtividade ramoAtividade) {
		
		ModelAndView mv = new ModelAndView("ramo_atividade/CadastroRamoAtividade");
		// Spring's generated name for the blank object is ramoAtividade, the same key the else
		// branch sets, so the view reads one attribute either way.
		if (ramoAtividade == null) {
		   mv.addObject(new RamoAtividade());
		} else { // senão for novo, popula os dados	
		   mv.addObject("ramoAtividade", ramoAtividade); 	 
		}		
		return mv;
	}
	
    /**
     * Saves the body as given and answers 201 with an empty body and a Location header for the
     * obter route, using the oid read after the save. The path spells out /ramoatividade because
     * the injected builder starts from the application base, not from this controller's path.
     */
    @RequestMapping(value= {"/inserir/"}, method= RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody RamoAtividade ramoAtividade, UriComponentsBuilder ucBuilder) {
		logger.info("Inserir novo ramo atividade : {}", ramoAtividade);
		
		ramoService.salvar(ramoAtividade);
		HttpHeaders headers = new HttpHeaders();      
        headers.setLocation(ucBuilder.path("/ramoatividade/obter/{id}").buildAndExpand(ramoAtividade.getOid()).toUri());
        
        return new ResponseEntity<String>(headers, HttpStatus.CREATED);
	}
	
	@PostMapping   //essa simboliza a ação de salvar a entidade, informando a rota como atributos internos
	public ModelAndView salvar(@Valid RamoAtividade ramoAtividade, BindingResult result) {	
		
		// Invalid input returns to the form with the submitted values instead of being saved.
		if (result.hasErrors()) { // validações 
			return novo(ramoAtividade);
		}
		
		ramoService.salvar(ramoAtividade); // salvar no banco de dados
				
		// responder sucesso
		ModelAndView mv = new ModelAndView("ramo_atividade/CadastroRamoAtividade");
		
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// A blank object under ramoAtividade replaces the saved one so the form is cleared for the
		// next entry.
		mv.addObject(new RamoAtividade());	
		
		return mv;
	}
	
	@GetMapping("/consultar") 	
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("ramo_atividade/ConsultaRamoAtividade");
		
		mv.addObject("ramos", ramoService.listarTodos());
		
		return mv;
	}
	
	@RequestMapping(value= {"/listartodos/"}, method= RequestMethod.GET)
	public ResponseEntity<List<RamoAtividade>> listarTodos() {
		
		List<RamoAtividade> ramos = ramoService.listarTodos();
		// An empty list answers 204 with no body; otherwise the reply is 200 with every branch.
		if(ramos.isEmpty()){
            return new ResponseEntity<List<RamoAtividade>>(HttpStatus.NO_CONTENT);
        }
		
		return new ResponseEntity<List<RamoAtividade>>(ramos, HttpStatus.OK);
	}
	
	@RequestMapping(value= {"/obter/{id}"}, method= RequestMethod.GET)
    public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
        logger.info("Obtendo ramo atividade por id {}", id);
        RamoAtividade ramo = ramoService.buscarPorId(id);
        
        // Null from the lookup is the only case treated as not found.
        if (ramo == null) {
            logger.error("Ramo Atividade não encontrado - id {}.", id);
            return new ResponseEntity(new CustomErrorType("Ramo Atividade não encontrado " +id.toString()), HttpStatus.NOT_FOUND);
        }
        
        return new ResponseEntity<RamoAtividade>(ramo, HttpStatus.OK);
    } 
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		
		RamoAtividade ramoAtividade = ramoService.buscarPorId(id);
		
		// An unknown id gives null, which novo renders as a blank form.
		return novo(ramoAtividade);
	}
	
	@RequestMapping(value= {"/atualizar/{id}"}, method= RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody RamoAtividade ramoAtividade) {
		logger.info("Atualização do Ramo Atividade {}", id);
		
		RamoAtividade currentRamo = ramoService.buscarPorId(id);
			
		if(currentRamo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.", id);
			return new ResponseEntity<>(new CustomErrorType("Erro ao Atualizar!  id "+ id +" não encontrado."), HttpStatus.NOT_FOUND);
		}
		// Only titulo is copied from the body; the stored object keeps its other fields and is
		// saved under the path id, whatever oid the body carried.
		currentRamo.setTitulo(ramoAtividade.getTitulo());		
		currentRamo.setOid(id);
		
		ramoService.salvar(currentRamo);
		
		return new ResponseEntity<RamoAtividade>(currentRamo, HttpStatus.OK);
	}
	
	@RequestMapping(value= {"/deletar/{id}"}, method= RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover Ramo Atividade por id {}", id);
		
		RamoAtividade currentRamo = ramoService.buscarPorId(id);
		// Deletion runs only after the lookup finds the record; success answers 204 with no body.
		if(currentRamo == null) {
			logger.error("Erro ao Atualizar! id {} não encontrado.", id);
			return new ResponseEntity<>(new CustomErrorType("Erro ao Atualizar!  id "+ id +" não encontrado."), HttpStatus.NOT_FOUND);
		}
		
		ramoService.deletarPorId(id);
		
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
}
