/*
 * Lists service-order actions for the logged-in user's legal entity, either for one day or for one
 * service order. Both handlers render the same template and scope the query by the entity's oid,
 * which comes from the authenticated principal.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.OrdemServicoAcao;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.OrdemServicoAcaoService;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/ordemservicoacao")
public class OrdemServicoAcaoController  {

	@Autowired
	private OrdemServicoAcaoService acaoService;
	
	/**
	 * The data parameter is wrapped in Optional. When the value is absent the handler falls back
	 * to the current date and time.
	 */
	@GetMapping("/consultar")
	public ModelAndView listar(
			@RequestParam("data") Optional<Date> data, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
        
		ModelAndView mv = new ModelAndView("ordemservicoacao/consultar_acao");
		Long entidade = entidadeLogada.getOid();
		
		// Starts as 'now' and is replaced only when a date was supplied, so a request without a
		// date lists the current day's actions as the service defines it.
		Date dataAtual = new Date();
		try {
			 if (data.isPresent())
				 dataAtual = data.get();
		}
		catch (Exception e) {}
		
		List<OrdemServicoAcao> acoes = acaoService.listarTodos(entidade, dataAtual);
		mv.addObject("acoes", acoes);
		return mv;
	}

	/**
	 * Overloads listar for a single service order, reusing the consultation template so both lists
	 * render alike.
	 */
	@GetMapping("/detalhar/{ordemservicoId}")
	public ModelAndView listar(
			@PathVariable Long ordemservicoId, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
        
		ModelAndView mv = new ModelAndView("ordemservicoacao/consultar_acao");
		Long entidade = entidadeLogada.getOid();
		
		// The entity oid is passed together with the order id, so the service can limit the
		// actions to the logged-in user's entity.
		List<OrdemServicoAcao> acoes = acaoService.listarTodosPorOS(entidade, ordemservicoId);
		mv.addObject("acoes", acoes);
		return mv;
	}
}
