/*
 * Handles geographic areas through two styles of endpoint: server-rendered pages for the form and
 * the list, and JSON endpoints that return all areas or one area by id with an HTTP status. Form
 * display, editing and failed validation all go through novo, which puts the area in the model as
 * areaGeografica. A successful save stores the area through the service and shows the form again,
 * empty, with a success message.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.AreaGeografica;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.AreaGeograficaService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/areageografica")
public class AreaGeograficaController {
	
	public static final Logger logger = LoggerFactory.getLogger(AreaGeograficaController.class);

	@Autowired
	private AreaGeograficaService areaService;

	@GetMapping
	public ModelAndView novo(AreaGeografica areageografica, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("areageografica/cadastro_ag");
		// A null area, as when editar gets no match from the service, is replaced by a new one,
		// which Spring names areaGeografica from its class, matching the other branch.
		if (areageografica == null) {
			mv.addObject(new AreaGeografica());
		} else {
			mv.addObject("areaGeografica", areageografica);
		}
		return mv;
	}

	@PostMapping
	public ModelAndView salvar(@Valid AreaGeografica areaGeografica,BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		if(result.hasErrors()) {
			return novo(areaGeografica, usuarioSistema);
		}
		areaService.salvar(areaGeografica);
		
		// The view is built here rather than through novo, with a new empty area so the form
		// clears after a save.
		ModelAndView mv = new ModelAndView("areageografica/cadastro_ag");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		AreaGeografica areageografica = new AreaGeografica();
		mv.addObject("areaGeografica", areageografica);
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("areageografica/consultar_ag");
		mv.addObject("areas", areaService.listarTodos());
		return mv;

	}
	
	
	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<AreaGeografica>> listarTodos() {
		List<AreaGeografica> areas = areaService.listarTodos();
		// An empty list answers 204 No Content with no body rather than 200 with an empty array.
		if (areas.isEmpty()) {
			return new ResponseEntity<List<AreaGeografica>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<AreaGeografica>>(areas, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
		logger.info("Obtendo Area Geografica por id {}", id);
		AreaGeografica areaGeografica = areaService.buscarPorId(id);
		// A missing id answers 404 with a CustomErrorType carrying the message; for example, id 7
		// gives "Area não encontrada 7".
		if (areaGeografica == null) {
			logger.error("Area não encontrada - id {}.", id);
			return new ResponseEntity<CustomErrorType>(
					new CustomErrorType("Area não encontrada " + id.toString()), HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<AreaGeografica>(areaGeografica, HttpStatus.OK);
	}

	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		return novo(areaService.buscarPorId(id),usuarioSistema );
	}

	

}
