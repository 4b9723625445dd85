/*
 * Manages subrotas tied to the rotas of the logged-in user's entity through server-rendered pages
 * under the subrota_logistica templates. novo builds the form model with that entity's rotas and
 * fretista users, and salvar and editar reuse it to redisplay the form. The consult page lists
 * subrotas filtered by an optional rota id. Deletion removes a subrota only when its owning user
 * belongs to the same entity, and in either case it returns to the consult page.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Rota;
import br.com.vallavia.meb.model.Subrota;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.RotaService;
import br.com.vallavia.meb.service.SubrotaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/subrotalogistica")
public class SubrotaController {
	public static final Logger logger = LoggerFactory.getLogger(SubrotaController.class);

	@Autowired
	private RotaService rotaService;
	
	@Autowired
	private SubrotaService subrotaService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@GetMapping("/cadastrar")
	public ModelAndView novo(Subrota subrota,@AuthenticationPrincipal UsuarioSistema usuariosistema) {
		
		ModelAndView mv = new ModelAndView("subrota_logistica/cadastrar");

		// The rota lookup takes the entity oid, while the fretista lookup takes the entity object
		// itself.
		Long entidade = usuariosistema.getUsuario().getEntidade().getOid();
		
		List<Rota> rotas = rotaService.listarTodos(entidade);
		List<Usuario> fretistas = usuarioService.listarFretistasFilhos(usuariosistema.getUsuario().getEntidade());
				
		mv.addObject("fretistas", fretistas);
		mv.addObject("rotas", rotas);
		
		if (subrota == null) {
			mv.addObject("subrota", new Subrota());
		} else {
			mv.addObject("subrota", subrota);
		}

		return mv;
	}

	@PostMapping("/salvar")
	public ModelAndView salvar(@Valid Subrota subrota, BindingResult result,@AuthenticationPrincipal UsuarioSistema usuariosistema ) {
		// Validation errors redisplay the form with the submitted data and skip the stamping and
		// saving below.
		if (result.hasErrors()) {
			return novo(subrota, usuariosistema);
		}

		// Registration time and owner are set on the server for every save, so any values posted
		// for them are overwritten.
		subrota.setDataRegistro(LocalDateTime.now()); 
		subrota.setUsuario(usuariosistema.getUsuario());
		
		// The object returned by salvar replaces the bound one, so the page shows what the service
		// hands back.
		subrota = subrotaService.salvar(subrota);
		
		// The saved subrota, not a blank one, goes to novo, so the form stays filled with the
		// record after saving.
		ModelAndView mv = novo(subrota, usuariosistema);
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject("subrota", subrota);
		
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar(@RequestParam("rota") Optional<Long> rota,@AuthenticationPrincipal UsuarioSistema usuariosistema) {

		ModelAndView mv = new ModelAndView("subrota_logistica/consultar");
		
		Long entidade = usuariosistema.getUsuario().getEntidade().getOid();
		List<Rota> rotas = rotaService.listarTodos(entidade);
		
		mv.addObject("rotas", rotas);
		
		// With no rota parameter the id stays 0 and listarTodos is called with 0. Spring treats
		// the Optional parameter as not required.
		Long rotaId = 0L;
		if (rota.isPresent()) {
			rotaId = rota.get();
		}
		
		mv.addObject("subrotas", subrotaService.listarTodos(rotaId));
		
		return mv;
	}
	
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
	
		// When buscarPorId returns null, novo shows a blank Subrota.
		return novo(subrotaService.buscarPorId(id),usuarioSistema);
	}

	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ModelAndView deletar(@PathVariable("id") Long id,@AuthenticationPrincipal UsuarioSistema usuariosistema) {
		logger.info("Remover Subrota por id {}", id);
		Long entidade = usuariosistema.getUsuario().getEntidade().getOid();
		ModelAndView mv = new ModelAndView("subrota_logistica/consultar");		
		Subrota current = subrotaService.buscarPorId(id);

		if (current == null) {
			logger.error("Erro ao Remover Subrota! id {} não encontrado.", id);
		}

		// The checks short-circuit from left to right, so each getter runs only after the value
		// before it is known to be non-null. A subrota with no user, no entity or another entity's
		// oid is left untouched. equals compares Long values, so 42 and 42 held in distinct
		// objects match.
		if (current == null || current.getUsuario() == null || current.getUsuario().getEntidade() == null
				|| !entidade.equals(current.getUsuario().getEntidade().getOid())) {
			// The refused case builds the same model as a successful delete: rotas for the entity
			// and subrotas listed for 0.
			mv.addObject("rotas", rotaService.listarTodos(entidade));
			mv.addObject("subrotas", subrotaService.listarTodos(0L));
			return mv;
		}
		

		subrotaService.deletar(id);
		mv.addObject("rotas", rotaService.listarTodos(entidade));
		mv.addObject("subrotas", subrotaService.listarTodos(0L));
		
		return mv;
	}
}
