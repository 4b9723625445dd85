/*
 * Manages logistics cells for the logged-in user's entity through a form page, a save handler, a
 * list filtered by the entity's oid and an edit page. The form offers that entity's child users as
 * possible managers. Save and edit both render through novo, so the manager list is loaded each
 * time the form is shown.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.CelulaLogistica;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.CelulaLogisticaService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/celulalogistica")
public class CelulaLogisticaController {

	@Autowired
	private CelulaLogisticaService celulaService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@GetMapping("/cadastrar")
	public ModelAndView novo(CelulaLogistica celula, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("celulalogistica/cadastrar");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		List<Usuario> gestores = usuarioService.listarUsuariosFilhos(entidadeLogada);
		mv.addObject("gestores", gestores);
		
		// A null cell, as when editar finds no match, becomes a new empty one so the form has a
		// celula object to bind.
		if (celula == null) {
			mv.addObject("celula", new CelulaLogistica());
		}else {
			mv.addObject("celula", celula);			
		}
		
		return mv;
	}
	
	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	public ModelAndView salvar(@Valid CelulaLogistica celula, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		// The view is built before validation is checked, so the form and manager list come back
		// on every outcome. Later addObject calls replace the celula entry that novo already
		// added.
		ModelAndView mv =  novo(celula, usuarioSistema);
		String mensagem ="Célula salva com sucesso!";
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		// With validation errors the cell is not saved, and an error message is shown with the
		// submitted values.
		if (result.hasErrors()) {
			mensagem = "Erro ao salvar célula!";
			
			 mv.addObject("mensagem", mensagem);
			 mv.addObject("celula", celula);
			 return mv;
		}
		
		try {
			// The managing entity comes from the logged-in user and replaces any bound value just
			// before saving.
			celula.setGestora(entidadeLogada);
			celula = celulaService.salvar(celula);
		}catch(Exception e) {
			mensagem = "Erro ao salvar célula!";
		}
		mv.addObject("mensagem", mensagem);
		mv.addObject("celula", celula);
		return mv;
		
	}	
		
	@GetMapping("/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("celulalogistica/consultar");
		Long entidade = entidadeLogada.getOid();
		List<CelulaLogistica> celulas = celulaService.listarTodos(entidade);
		mv.addObject("celulas", celulas);
		return mv;
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		return novo(celulaService.buscarPorId(id),usuarioSistema);
	}
		
	
		
}
