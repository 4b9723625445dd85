/*
 * Handles expense types (TipoDespesa) through form pages and scopes saving, listing, editing and
 * deletion to the legal entity of the logged-in user. salvar stamps the user's entity oid on the
 * record, and listar passes that oid to the service's listing. editar and deletar reject records
 * whose executora differs from it. The handlers get the user from the @AuthenticationPrincipal
 * parameter, while pertenceAEntidadeLogada reads it from the SecurityContextHolder.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.TipoDespesa;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.TipoDespesaService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.Objects;

import javax.validation.Valid;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/tipodespesa")
public class TipoDespesaController {
	public static final Logger logger = LoggerFactory.getLogger(TipoDespesaController.class);
	
	@Autowired
	private TipoDespesaService tipoService;
	
	/**
	 * Shows the registration form. Null comes only from editar, when the record is missing or
	 * belongs to another entity, and then a blank form is shown.
	 */
	@GetMapping
	public ModelAndView novo(TipoDespesa tipo) {
		ModelAndView mv = new ModelAndView("tipodespesa/cadastro");
		if (tipo == null) {
			mv.addObject(new TipoDespesa());
		} else {
			mv.addObject("tipoDespesa", tipo);
		}
		
		return mv;
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid TipoDespesa tipoDespesa, BindingResult result,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		// Set before the error check so that the re-rendered form also carries it. It overwrites
		// any executora posted in the form, so for a user whose entity oid is 7 the record is
		// saved with executora 7.
		tipoDespesa.setExecutora(entidadeLogada.getOid());
		if (result.hasErrors()) {
			return novo(tipoDespesa);
		}
		
		tipoService.salvar(tipoDespesa);
		
		ModelAndView mv = new ModelAndView("tipodespesa/cadastro");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject(new TipoDespesa());
		
		return mv;
	}
	
	@GetMapping("/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("tipodespesa/consulta");
		// Passes the logged-in entity's oid to the service's listing call, and the view reads the
		// result under the key tipos.
		mv.addObject("tipos", tipoService.listarTodos(entidadeLogada.getOid()));
				
		return mv;
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		TipoDespesa tipo = tipoService.buscarPorId(id);
		// A record owned by another entity is treated exactly like a missing one and yields a
		// blank form.
		if (tipo != null && !pertenceAEntidadeLogada(tipo)) {
			tipo = null;
		}
		return novo(tipo);
	}
	
	/**
	 * Returns false when there is no authentication, when the principal is not a UsuarioSistema,
	 * or when the user has no entity. Objects.equals lets a null executora match only a null
	 * entity oid.
	 */
	private boolean pertenceAEntidadeLogada(TipoDespesa tipo) {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth == null || !(auth.getPrincipal() instanceof UsuarioSistema)) {
			return false;
		}
		EntidadeJuridica entidade = ((UsuarioSistema) auth.getPrincipal()).getUsuario().getEntidade();
		return entidade != null && Objects.equals(tipo.getExecutora(), entidade.getOid());
	}
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover tipo despesa por id {}", id);
		
		TipoDespesa currentTipo = tipoService.buscarPorId(id);
		// Missing records and records of another entity both get 404, so a caller cannot tell them
		// apart. Removal happens only after this check passes.
		if (currentTipo == null || !pertenceAEntidadeLogada(currentTipo)) {
			logger.error("Erro ao Atualizar! id {} não encontrado.",id);

			return new ResponseEntity<>(
					new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
					HttpStatus.NOT_FOUND);
		}
		
		tipoService.remover(id);
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
}
