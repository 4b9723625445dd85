/*
 * Manages price rules under /regra with form pages only. nova and editar render the registration
 * form, salvar validates a rule and stores it tied to the user's entity, and listar shows all
 * rules.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.RegraPreco;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.RegraPrecoService;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller 
@RequestMapping("/regra")
public class RegraPrecoController {

	@Autowired 
	private RegraPrecoService service;
	
	@GetMapping("/nova") //usar essa rota qd for carregar o formulário novo pela primeira vez	
	public ModelAndView nova(RegraPreco regra) {
		
		ModelAndView mv = new ModelAndView("regra_preco/cadastro");
		// Both branches use the key regra, the same name salvar binds with @ModelAttribute, so the
		// form always finds its object there.
		if (regra != null) {
			mv.addObject("regra", regra); // devolvemos para a tela o objeto
		} else {
			mv.addObject("regra", new RegraPreco());  // new RegraPreco() objeto instanciado
		}		
		return mv;
	}
	
	// o BindingResult precisa vir logo após o objeto validado
	@PostMapping("/salvar") 
	public ModelAndView salvar(@Valid @ModelAttribute("regra") RegraPreco regra, BindingResult result, HttpServletRequest req, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("regra_preco/cadastro"); 
		if (result.hasErrors()) { // validações 
			// Because @ModelAttribute("regra") keeps the submitted rule and its errors in the
			// model, returning the bare view still redisplays the input with its messages.
			return mv;
		}
		// The entity comes from the principal and replaces whatever the bound rule held.
		regra.setEntidade(usuarioSistema.getUsuario().getEntidade());
		service.salvar(regra); // salvar no banco de dados
				
		// responder sucesso
		mv.addObject("mensagem", "Regra salva com sucesso!");
		mv.addObject("regra", new RegraPreco());		
		return mv;
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		RegraPreco regra = service.buscarPorId(id);
		
		return nova(regra);
	}
	
	@GetMapping("/listar") 	
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("regra_preco/consulta");
		
		// listarTodas takes no user argument, so the list is not narrowed to the user's entity.
		mv.addObject("regras", service.listarTodas());
		
		return mv;
	}
}
