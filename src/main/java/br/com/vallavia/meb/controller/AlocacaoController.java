/*
 * Serves the allocation form and list pages. The form handler fills the model with the child
 * entities and child users of the logged-in user's entity, every service type and the allocation
 * being edited. Saving and editing both reuse that handler, so the drop-down lists are reloaded
 * each time, and a successful save renders the form again with an empty allocation and a
 * confirmation message.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Alocacao;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.AlocacaoService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.TipoAtendimentoService;
import br.com.vallavia.meb.service.UsuarioService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/alocacao")
public class AlocacaoController {

	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private UsuarioService usuarioService;

	@Autowired
	private TipoAtendimentoService tipoService;

	@Autowired
	private AlocacaoService alocacaoService;

	

	/**
	 * When alocacao is null, as when editar finds no record, a new empty Alocacao is added under
	 * the name Spring derives from its class, alocacao, so the view finds that attribute in both
	 * branches.
	 */
	@GetMapping
	public ModelAndView novo(Alocacao alocacao, @AuthenticationPrincipal UsuarioSistema usuario){
		ModelAndView mv = new ModelAndView("alocacao/AlocacaoFretista");
		Usuario usuarioLogado = usuario.getUsuario();
		usuarioLogado.getEntidade().getOid();

		mv.addObject("entidades", entidadeService.listarEntidadesFilhas(usuarioLogado.getEntidade()));

		mv.addObject("usuarios", usuarioService.listarUsuariosFilhos(usuarioLogado.getEntidade()));
		mv.addObject("tiposAtendimento", tipoService.listarTodos());
		if (alocacao == null) {
				mv.addObject(new Alocacao());
			
		} else {
			mv.addObject("alocacao", alocacao);
		}
		return mv;
	}

	@PostMapping
	public ModelAndView salvar(@Valid Alocacao alocacao, BindingResult result,@AuthenticationPrincipal UsuarioSistema usuario) {
		// Validation errors return the form with the submitted values instead of saving.
		if (result.hasErrors()) {
			return novo(alocacao, usuario);
		}
		alocacaoService.salvar(alocacao);

		// A fresh object clears the form for the next allocation.
		ModelAndView mv = novo(new Alocacao(), usuario);
		mv.addObject("mensagem", "Alocação efetuada.");
		return mv;
	}
	
	  @GetMapping("/consultar")
	 	public ModelAndView listar() {
		  ModelAndView mv = new ModelAndView("alocacao/ConsultaAlocacaoFretista");
		  mv.addObject("alocacoes", alocacaoService.listarTodas());
		  return mv;
		  
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id,@AuthenticationPrincipal UsuarioSistema usuario){
		return novo(alocacaoService.buscarPorId(id),usuario);
	}

}
