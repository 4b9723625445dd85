/*
 * Runs the web pages for a treasury cash box: opening one, listing those of the logged-in user's
 * legal entity, approving and closing. GET handlers load a record through CaixaTesourariaService
 * and pass it to a form-building method that sets the current user and, for opening and closing, a
 * timestamp. POST handlers check binding errors, then set status, timestamps and user on the
 * server side before calling the service. Approve and close first confirm that the stored record
 * belongs to the user's entity. Exceptions from the service calls are caught and shown on the same
 * view, with the exception text in "mensagem".
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.CaixaTesouraria;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.CaixaTesourariaService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/caixatesouraria")
public class CaixaTesourariaController {

	@Autowired
	private CaixaTesourariaService caixaService;

	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private UsuarioService usuarioService;

	/**
	 * Status codes written into the record as Long: opening sets 1, closing 2, approval 3, and
	 * approval with a reported difference 4.
	 */
	private static int K_CAIXATESOURARIA_ABERTO = 1;
	private static int K_CAIXATESOURARIA_FECHADO = 2;
	private static int K_CAIXATESOURARIA_APROVADO = 3;
	private static int K_CAIXATESOURARIA_PENDENTE = 4;

	@GetMapping("/abrir")
	public ModelAndView novo(CaixaTesouraria caixaTesouraria,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("caixatesouraria/abrir");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		usuarioLogado.getEntidade();

		if (caixaTesouraria == null) {
			caixaTesouraria = new CaixaTesouraria();
		}

		caixaTesouraria.setAbertura(LocalDateTime.now());
		caixaTesouraria.setUsuario(usuarioLogado);

		mv.addObject("caixaTesouraria", caixaTesouraria);
		return mv;
	}

	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	public ModelAndView salvarAbertura(CaixaTesouraria caixaTesouraria, BindingResult result,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		// Binding errors go back through novo, which keeps the entered values but replaces the
		// opening time with the current time.
		if (result.hasErrors()) {
			return novo(caixaTesouraria, usuarioSistema);
		}

		try {
			// Entity, status, time and user are all set here, so anything the form posted for
			// these fields is overwritten before abrir persists the record.
			caixaTesouraria.setExecutora(entidadeLogada);
			caixaTesouraria.setStatus((long) K_CAIXATESOURARIA_ABERTO);
			caixaTesouraria.setAbertura(LocalDateTime.now());
			caixaTesouraria.setUsuario(usuarioLogado);
			// Reassigned so the success view shows what the service returned rather than the
			// posted object.
			caixaTesouraria = caixaService.abrir(caixaTesouraria);
		} catch (Exception e) {
			ModelAndView mv = new ModelAndView("caixatesouraria/abrir");
			mv.addObject("mensagem", "Erro ao realizar abertura de caixa: " + e.getMessage());
			mv.addObject("caixaTesouraria", caixaTesouraria);
			return mv;
		}

		ModelAndView mv = new ModelAndView("caixatesouraria/abrir");
		mv.addObject("mensagem", "Abertura de caixa realizada com sucesso!");
		mv.addObject("caixaTesouraria", caixaTesouraria);
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar(@RequestParam("data") Optional<Date> data,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("caixatesouraria/consultar");
		Long entidade = entidadeLogada.getOid();
		List<CaixaTesouraria> caixas = caixaService.listarTodos(entidade, data);
		mv.addObject("caixas", caixas);
		return mv;

	}

	@GetMapping("/aprovar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		// When the record belongs to another entity or has no executora, a blank CaixaTesouraria
		// is rendered instead, so the approval form shows nothing of it.
		CaixaTesouraria caixa = caixaService.buscarPorId(id);
		return aprovar(pertenceEntidade(caixa, usuarioSistema) ? caixa : new CaixaTesouraria(), usuarioSistema);
	}

	// so os caixas da entidade logada (os da consulta) sao aprovados ou fechados
	private boolean pertenceEntidade(CaixaTesouraria caixa, UsuarioSistema usuarioSistema) {
		// A record with no executora counts as foreign; otherwise the oids of its entity and the
		// user's entity must be equal.
		return caixa.getExecutora() != null && caixa.getExecutora().getOid().equals(usuarioSistema.getUsuario().getEntidade().getOid());
	}

	@RequestMapping(value = "/aprovar", method = RequestMethod.POST)
	public ModelAndView aprovarCaixa(CaixaTesouraria caixaTesouraria,
			                         BindingResult result,
									 @RequestParam("diferenca") Boolean diferenca,
								     @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		usuarioLogado.getEntidade();
		if (result.hasErrors()) {
			return aprovar(caixaTesouraria, usuarioSistema);
		}
		// Ownership is checked on the stored record fetched by oid, not the posted one, whose
		// executora is whatever the client sent; a missing oid or a foreign record only redisplays
		// a blank form.
		if (caixaTesouraria.getOid() == null || !pertenceEntidade(caixaService.buscarPorId(caixaTesouraria.getOid()), usuarioSistema)) {
			return aprovar(new CaixaTesouraria(), usuarioSistema);
		}

		String msg = "Caixa Aprovado com sucesso!";
		try {
			// Approved by default, downgraded to pending when the user reports a difference.
			caixaTesouraria.setStatus((long) K_CAIXATESOURARIA_APROVADO);
			if (diferenca) {
				caixaTesouraria.setStatus((long) K_CAIXATESOURARIA_PENDENTE);
				Double valorFechamento = 0.0;
				try {
					// The closing balance is read from the stored record; if that lookup throws,
					// the difference is computed against 0.0.
					valorFechamento = caixaService.buscarPorId(caixaTesouraria.getOid()).getSaldoFechamento();
				} catch (Exception e) {

				}
				// Example: saldoFechamento 500.0 and valorAprovado 450.0 give 50.0 in the message;
				// a null valorAprovado throws on unboxing and ends in the outer catch's error
				// view.
				Double valorDiferenca = valorFechamento - caixaTesouraria.getValorAprovado();
				msg = "Caixa Aprovado Parcial: Pendência - ValorR$ : " + valorDiferenca.toString();
			}
			caixaTesouraria.setDataAprovacao(LocalDateTime.now());
			caixaTesouraria.setAprovador(usuarioLogado);
			caixaTesouraria = caixaService.aprovar(caixaTesouraria);

		} catch (Exception e) {
			ModelAndView mv = new ModelAndView("caixatesouraria/aprovar");
			mv.addObject("mensagem", "Erro ao aprovar caixa: " + e.getMessage());
			mv.addObject("caixaTesouraria", caixaTesouraria);
			return mv;
		}

		ModelAndView mv = new ModelAndView("caixatesouraria/aprovar");
		mv.addObject("mensagem", msg);
		mv.addObject("caixaTesouraria", caixaTesouraria);
		return mv;
	}

	/**
	 * Has no URL mapping: editar and aprovarCaixa call it to render the approval view with the
	 * current user set on the record.
	 */
	public ModelAndView aprovar(CaixaTesouraria caixaTesouraria,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("caixatesouraria/aprovar");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		usuarioLogado.getEntidade();

		caixaTesouraria.setUsuario(usuarioLogado);

		mv.addObject("caixaTesouraria", caixaTesouraria);
		return mv;
	}

	// FECHAMENTO
	@GetMapping("/fechar/{id}")
	public ModelAndView fechar(@PathVariable("id") Long id,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		CaixaTesouraria caixa = caixaService.buscarPorId(id);
		// Same ownership filter as editar: a foreign record is replaced by a blank one before the
		// closing form is built.
		return fecharCaixa(pertenceEntidade(caixa, usuarioSistema) ? caixa : new CaixaTesouraria(), usuarioSistema);
	}

	/**
	 * Closing form builder: it presets fechamento to now, which the POST overload sets again on
	 * submit.
	 */
	public ModelAndView fecharCaixa(CaixaTesouraria caixaTesouraria,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("caixatesouraria/fechar");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		usuarioLogado.getEntidade();

		caixaTesouraria.setFechamento(LocalDateTime.now());
		caixaTesouraria.setUsuario(usuarioLogado);

		mv.addObject("caixaTesouraria", caixaTesouraria);
		return mv;
	}

	@RequestMapping(value = "/fechar", method = RequestMethod.POST)
	public ModelAndView fecharCaixa(CaixaTesouraria caixaTesouraria,  BindingResult result,
			                        @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		if (result.hasErrors()) {
			return fecharCaixa(caixaTesouraria, usuarioSistema);
		}
		// Same check as in approval: ownership is confirmed on the stored record before anything
		// is saved.
		if (caixaTesouraria.getOid() == null || !pertenceEntidade(caixaService.buscarPorId(caixaTesouraria.getOid()), usuarioSistema)) {
			return fecharCaixa(new CaixaTesouraria(), usuarioSistema);
		}
		try {
			// Closing resets executora to the user's entity and stamps a fresh fechamento,
			// regardless of what the form carried.
			caixaTesouraria.setStatus((long) K_CAIXATESOURARIA_FECHADO);
			caixaTesouraria.setFechamento(LocalDateTime.now());
			caixaTesouraria.setExecutora(entidadeLogada);
			caixaTesouraria.setUsuario(usuarioLogado);
			caixaTesouraria = caixaService.fechar(caixaTesouraria);
		} catch (Exception e) {
			ModelAndView mv = new ModelAndView("caixatesouraria/fechar");
			mv.addObject("mensagem", "Erro ao fechar caixa: " + e.getMessage());
			mv.addObject("caixaTesouraria", caixaTesouraria);
			return mv;
		}

		ModelAndView mv = new ModelAndView("caixatesouraria/fechar");
		mv.addObject("mensagem", "Caixa Fechado com sucesso!");
		mv.addObject("caixaTesouraria", caixaTesouraria);
		return mv;
	}

	
}
