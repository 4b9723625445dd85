/*
 * Handles logistics routes under /rotalogistica with form pages. Register and edit share novo, and
 * salvar stamps the owner and a timestamp before saving. The list and delete views show only the
 * routes of the logged-in user's entity, and deletion re-renders that list rather than
 * redirecting.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Rota;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.RotaService;

import java.time.LocalDateTime;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
@RequestMapping("/rotalogistica")
public class RotaLogisticaController {
	public static final Logger logger = LoggerFactory.getLogger(RotaLogisticaController.class);
	 
    @Autowired
    private RotaService rotaService;
    
    @GetMapping("/cadastrar")
	public ModelAndView novo(Rota rota) {
		
		ModelAndView mv = new ModelAndView("rota_logistica/cadastrar");
		
		if (rota == null) {
		   // Both branches set the key rota, which the form view reads.
		   mv.addObject("rota", new Rota());
		} else { // senão for novo, popula os dados	
		   mv.addObject("rota", rota);	 
		}		
		return mv;
	}
	
	@PostMapping("/salvar") 
	public ModelAndView salvar(@Valid Rota rota, BindingResult result,@AuthenticationPrincipal UsuarioSistema usuariosistema) {
		
		if (result.hasErrors()) { // validações 
			return novo(rota);
		}
		// Entity, user and registration time are set on the server just before saving, overriding
		// any values bound from the form.
		rota.setExecutora(usuariosistema.getUsuario().getEntidade());
		rota.setDataRegistro(LocalDateTime.now());
		rota.setUsuario(usuariosistema.getUsuario());
		// The object returned by salvar replaces the local one, so the form redisplays the stored
		// record rather than clearing as the other forms do.
		rota = rotaService.salvar(rota);
				
		// responder sucesso
		ModelAndView mv = new ModelAndView("rota_logistica/cadastrar");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject("rota", rota);
		
		return mv;
	}
	
	@GetMapping("/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuariosistema) {
		ModelAndView mv = new ModelAndView("rota_logistica/consultar");
		
		// The listing is keyed by the entity's oid, a Long, rather than by the entity object.
		Long entidade = usuariosistema.getUsuario().getEntidade().getOid();
		mv.addObject("rotas", rotaService.listarTodos(entidade));
		
		return mv;
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Rota rota = rotaService.buscarPorId(id);
		
		return novo(rota);
	} 
	
	@RequestMapping(value= {"/deletar/{id}"}, method= RequestMethod.DELETE)
	public ModelAndView deletar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuariosistema) {
		logger.info("Remover Rota por id {}", id);
		
		Long entidade = usuariosistema.getUsuario().getEntidade().getOid();
		ModelAndView mv = new ModelAndView("rota_logistica/consultar");
		
		Rota current = rotaService.buscarPorId(id);
		// apenas registra o erro; a listagem segue mesmo assim
		if(current == null) {
			logger.error("Erro ao Remover Rota! id {} não encontrado.", id);
		}
		
		// Removal happens only when the route exists, has an executing entity, and that entity's
		// oid equals the user's. Otherwise nothing is deleted and no error reaches the view.
		if (current != null && current.getExecutora() != null
				&& entidade.equals(current.getExecutora().getOid())) {
			rotaService.deletar(id);
		}
		
		// The list is rebuilt after any deletion, so a removed route is already gone from the
		// returned view.
		mv.addObject("rotas", rotaService.listarTodos(entidade));
		
		return mv;
	}	
	
}
