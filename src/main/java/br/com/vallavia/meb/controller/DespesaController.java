/*
 * Serves the expense (Despesa) screens for the legal entity of the logged-in user. novo builds the
 * registration form with that entity's expense types and responsible users, and salvar and
 * modificar both end by calling it. salvar stamps the registration time, the executing entity and
 * the user before saving. listar filters by entity and optional criteria. modificar and deletar
 * load by id and use pertenceAEntidade, so an expense of another entity is shown as an empty form
 * or answered with 404.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Despesa;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.TipoDespesa;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.DespesaService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.TipoDespesaService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/despesa")
public class DespesaController {
	
	public static final Logger logger = LoggerFactory.getLogger(DespesaController.class);

	@Autowired
	private DespesaService despesaService;
	
	@Autowired
	private TipoDespesaService tipoService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired 
	private UsuarioService usuarioService;
	
	/**
	 * Shared form builder: every screen here that shows the form goes through this method, so the
	 * lists of types and responsible users are rebuilt on each render.
	 */
	@GetMapping("/cadastrar")
	public ModelAndView novo(Despesa despesa, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("despesa/cadastrar");

		// usuarioSistema is dereferenced without a check, so the handler relies on an
		// authenticated principal being present.
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		List<TipoDespesa> tipos = tipoService.listarTodos(entidadeLogada.getOid());
		mv.addObject("tipos", tipos);
		
		List<Usuario> responsaveis = usuarioService.listarUsuariosFilhos(entidadeLogada);
		mv.addObject("responsaveis", responsaveis);
		
		// As an endpoint Spring binds a fresh Despesa, so null reaches here only from modificar.
		// addObject(Object) stores it under the conventional name "despesa", the same key as the
		// else branch.
		if (despesa == null) {
			mv.addObject(new Despesa());
		}else {
			mv.addObject("despesa", despesa);
		}
		return mv;
	}
	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	public ModelAndView salvar(Despesa despesa, BindingResult result, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		try {
			// These three fields are set on the server after binding, so any values posted for
			// them are replaced by the current time, the user's entity and the user.
			despesa.setDataRegistro(LocalDateTime.now());
			despesa.setExecutora(entidadeLogada);
			despesa.setUsuario(usuarioLogado);
			
			// Reassigned so that the re-rendered form shows the object returned by the service
			// rather than the one bound from the request.
			despesa = despesaService.salvar(despesa);
		} catch (Exception e) {
			logger.error("Erro ao salvar despesa", e);
			ModelAndView erro = novo(despesa, usuarioSistema);
			erro.addObject("mensagem", "Erro ao salvar despesa!");
			return erro;
		}
		ModelAndView mv = novo(despesa, usuarioSistema);
		mv.addObject("mensagem", "Despesa salva com sucesso!");
		mv.addObject("despesa", despesa);
		return mv;
		
	}
	
	/**
	 * Optional parameters are not required by Spring. An absent responsible or date is passed to
	 * the service as an empty Optional, while the entity always comes from the logged user and
	 * never from the request.
	 */
	@GetMapping("/consultar")
	public ModelAndView listar(@RequestParam("responsavel") Optional<Long> responsavel,
			@RequestParam("inicio") Optional<Date> inicio,
			@RequestParam("termino") Optional<Date> termino,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
			
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("despesa/consultar");
		
		Long entidade = entidadeLogada.getOid();
		List<Despesa> despesas = despesaService.listarTodos(entidade, responsavel,  inicio, termino);
		mv.addObject("despesas", despesas);
		return mv;
	}
	/**
	 * A missing id and an id owned by another entity both produce the same empty form, because
	 * novo receives null in either case.
	 */
	@GetMapping("/editar/{id}")
	public ModelAndView modificar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		Despesa despesa = despesaService.buscarPorId(id);
		if (despesa != null && !pertenceAEntidade(despesa, usuarioSistema)) {
			despesa = null;
		}
		return novo(despesa, usuarioSistema);
	}	
	/**
	 * The principal comes from SecurityContextHolder here, not from an argument. For example,
	 * expense 7 of entity 3 requested by a user of entity 5 gets the same 404 as a nonexistent id.
	 */
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar (@PathVariable("id") Long id){
		
		logger.info("Remover despesa por id {}",id);	
		Despesa current = despesaService.buscarPorId(id);
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		
		if (current == null || auth == null || !pertenceAEntidade(current, auth.getPrincipal())) {
			logger.error("Erro ao Consultar! id {} não encontrado.", id);
			return new ResponseEntity<>(new CustomErrorType("Erro ao BuscarID!  id " +id+ " não encontrado."),HttpStatus.NOT_FOUND);
			
		}
		despesaService.deletarPorId(id);
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}

	/**
	 * Returns false for a principal that is not UsuarioSistema, such as an anonymous one, and for
	 * an expense without an executing entity. The oids are compared with equals because == on
	 * boxed Long compares references; 200 and 200 can be different objects.
	 */
	private boolean pertenceAEntidade(Despesa despesa, Object principal) {
		if (!(principal instanceof UsuarioSistema) || despesa.getExecutora() == null) {
			return false;
		}
		Long entidade = ((UsuarioSistema) principal).getUsuario().getEntidade().getOid();
		return entidade.equals(despesa.getExecutora().getOid());
	}

}
