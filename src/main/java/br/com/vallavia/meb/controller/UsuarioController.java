/*
 * Manages users under /usuario through form pages and one JSON lookup of fretistas. The form pages
 * cover registration and edit, password change, listing and name search. novo and editarSenha
 * build the forms and load the profile, entity and sex choices. The save handlers, the edit
 * handlers and the validation-failure paths call back into these two methods, so the option lists
 * are rebuilt every time. Choices and listings are scoped to the logged-in user's entity, read
 * from the Spring Security principal. The entity list is that entity's children plus the entity
 * itself, and the user listing depends on the entity's type.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PerfilDeAcesso;
import br.com.vallavia.meb.model.Sexo;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.PerfilDeAcessoService;
import br.com.vallavia.meb.service.UsuarioService;

import java.util.List;

import javax.validation.Valid;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/usuario")
public class UsuarioController {
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private PerfilDeAcessoService perfilService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	/**
	 * Users whose profile title is exactly CLIENTE may only pick the profiles listarPorPerfil
	 * returns for "Fretista"; any other user sees every profile. When Spring calls this handler it
	 * binds a new Usuario from the request, so null comes only from a direct caller such as
	 * editar.
	 */
	@GetMapping
	public ModelAndView novo(Usuario usuario, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("usuario/CadastroUsuario");
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		if ("CLIENTE".equals(usuarioLogado.getPerfil().getTitulo())) {
			List<PerfilDeAcesso> perfis = perfilService.listarPorPerfil("Fretista");
			mv.addObject("perfis", perfis);
		} else {
			List<PerfilDeAcesso> perfis = perfilService.listarTodos();
			mv.addObject("perfis", perfis);
		}
		
		List<EntidadeJuridica> entidades = entidadeService.listarEntidadesFilhas(entidadeLogada);
		// The logged-in entity is appended to its child entities so that users can also be
		// assigned to it. This mutates the list returned by the service, so that list must be
		// modifiable.
		entidades.add(entidadeLogada);
		
		Sexo[] sexos = Sexo.values();
		
		mv.addObject("entidades", entidades);
		mv.addObject("entidadeLogada", entidadeLogada );
		mv.addObject("sexos", sexos);
		
		if (usuario == null) {
			mv.addObject(new Usuario());
		} else {
			mv.addObject("usuario", usuario);
		}
		
		return mv;
	}
	
	/**
	 * Unlike novo, editarSenha offers every profile regardless of the logged-in user's profile. It
	 * does not add entidadeLogada to the model.
	 */
	@GetMapping(value = "/senha")
	public ModelAndView editarSenha(Usuario usuario, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("usuario/ModificarSenha");
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		List<PerfilDeAcesso> perfis = perfilService.listarTodos();
		List<EntidadeJuridica> entidades = entidadeService.listarEntidadesFilhas(entidadeLogada);
		entidades.add(entidadeLogada);
		Sexo[] sexos = Sexo.values();
		
		mv.addObject("perfis", perfis);
		mv.addObject("entidades", entidades);
		mv.addObject("sexos", sexos);
		
		if (usuario == null) {
			mv.addObject(new Usuario());
		} else {
			mv.addObject("usuario", usuario);
		}
		
		return mv;
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid Usuario usuario, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		if (result.hasErrors()) {
			// On validation errors the form is rebuilt through novo with the rejected user, so the
			// option lists are present again and nothing is saved.
			return novo(usuario, usuarioSistema);
		}
		
		usuarioService.salvar(usuario);
		
		// Rebuilding through novo with an empty Usuario refills the profile, entity and sex lists
		// and blanks the form after the save.
		ModelAndView mv = novo(new Usuario(), usuarioSistema);
		mv.addObject("mensagem" , "Cadastro salvo com sucesso!");
		
		return mv;
	}
	
	@PostMapping(value = "/modificarsenha")
	public ModelAndView salvarSenha(@Valid Usuario usuario, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		if (result.hasErrors()) {
			return editarSenha(usuario, usuarioSistema);
		}
		
		usuarioService.salvarSenha(usuario);
		
		// After a password change the view gets only the message and an empty Usuario. It does not
		// get the option lists that editarSenha adds.
		ModelAndView mv = new ModelAndView("usuario/ModificarSenha");
		mv.addObject("mensagem" , "A Senha do usuário foi modificada com sucesso!");
		mv.addObject(new Usuario());
		
		return mv;
	}
	
	@GetMapping(value = "/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("usuario/ConsultaUsuario");
		
		// An entity type oid of 1 selects listarUsuariosDoParceiroECliente; any other type lists
		// only the users of the logged-in entity. getTipoEntidade() must be non-null here.
		if (entidadeLogada.getTipoEntidade().getOid().equals(1L)) {
			mv.addObject("usuarios" , usuarioService.listarUsuariosDoParceiroECliente(entidadeLogada));
		} else {
			mv.addObject("usuarios" , usuarioService.listarUsuariosPorEntidade(entidadeLogada));
		}
	
		return mv;
	}
	
	/**
	 * inputText must be a decimal entity id, since Long.valueOf throws NumberFormatException on
	 * any other text. The fretistas come from the entity with that id, not from the logged-in
	 * user's entity, and are returned as the response body.
	 */
	@RequestMapping(value = "/fretistas", method = RequestMethod.GET)
	@ResponseBody
	public List<Usuario> listar(@RequestParam String inputText){
		
		Long entidadeid = Long.valueOf(inputText);
		EntidadeJuridica entidadeLogada = entidadeService.buscarPorId(entidadeid);
		
		return usuarioService.listarFretistas(entidadeLogada);
	}
	
	@GetMapping(value = "/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuario = usuarioService.buscaUsuarioPorId(id);
		return novo(usuario,usuarioSistema);
	}
	
	@GetMapping(value = "/senha/{id}")
	public ModelAndView modificarSenha(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuario = usuarioService.buscaUsuarioPorId(id);
		return editarSenha(usuario,usuarioSistema);
	}
	
	 @GetMapping("/pesquisar")
	  public ModelAndView pesquisarPorNome(@RequestParam(value = "nome",required = false, defaultValue = "") String nome,
			  							   @AuthenticationPrincipal UsuarioSistema usuario) {
		 
		 Usuario usuarioLogado = usuario.getUsuario();
		 EntidadeJuridica entidade = usuarioLogado.getEntidade();
		 
		 ModelAndView mv = new ModelAndView("usuario/ConsultaUsuario");
	    // nome defaults to an empty string when absent. It is lowercased before the search, which
	    // is limited to the logged-in user's entity.
	    mv.addObject("usuarios", usuarioService.pesquisarPorNome(nome.toLowerCase(),entidade));
	    return mv;
	  }

}
