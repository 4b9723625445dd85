/*
 * Serves the registration form, save, edit and name search for legal entities (EntidadeJuridica),
 * always working from the entity of the logged-in user. Every path that shows the form (new, edit,
 * save and failed save) goes through novo, which fills the option lists and the form object. Edits
 * and saves of an existing record go through only if geridaPelaEntidadeLogada finds that the
 * record's managing entity is the user's own entity; otherwise the form comes back blank.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.AreaGeograficaService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.PlanoPagamentoServiceImpl;
import br.com.vallavia.meb.service.RamoAtividadeService;
import br.com.vallavia.meb.service.RegraPrecoService;
import br.com.vallavia.meb.service.SituacaoClienteService;
import br.com.vallavia.meb.service.TipoEntidadeService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/entidadejuridica")
public class EntidadeJuridicaController {
	
	@Autowired
	private TipoEntidadeService tipoService;
	
	@Autowired
	private RamoAtividadeService ramoService;

	@Autowired
	private AreaGeograficaService areaService;

	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private RegraPrecoService regraService;

	@Autowired
	private PlanoPagamentoServiceImpl planoService;
	
	@Autowired
	private SituacaoClienteService situacaoClienteService;

	@GetMapping
	@Transactional
	public ModelAndView novo(EntidadeJuridica entidadeJuridica, @AuthenticationPrincipal UsuarioSistema usuario) {

		Usuario usuarioLogado = usuario.getUsuario();
		Long tipoEntidade = usuarioLogado.getEntidade().getTipoEntidade().getOid();
		ModelAndView mv = new ModelAndView("entidade_juridica/CadastroEntidadeJuridica");
		// The user's entity type picks which entity types are offered; for any type other than 1,
		// 2 or 3, no "tipos" list is added at all.
		if (tipoEntidade == 1) {
			mv.addObject("tipos", tipoService.listarPorTipo(2l));
		} else if (tipoEntidade == 2 || tipoEntidade == 3) {
			mv.addObject("tipos", tipoService.listarTiposDoParceiro());
		}

		// Payment plans are listed for the user's own entity.
		List<PlanoPagamento> planos = planoService.listarTodos(usuarioLogado.getEntidade());

		mv.addObject("ramos", ramoService.listarTodos());
		mv.addObject("areas", areaService.listarTodos());
		mv.addObject("entidades", entidadeService.listarEntidadeLogada(usuarioLogado.getEntidade().getOid()));
		mv.addObject("regras", regraService.listarTodas());
		mv.addObject("planos", planos);
		mv.addObject("situacao", situacaoClienteService.listarTodos());


		// Spring always binds a non-null object for a request to this mapping, so null only
		// arrives from the internal calls in salvar and editar, meaning "show an empty form".
		if (entidadeJuridica == null) {
			mv.addObject(new EntidadeJuridica());
		} else {
			mv.addObject("entidadeJuridica", entidadeJuridica);
		}
		return mv;
	}

	@PostMapping
	@Transactional
	public ModelAndView salvar(@Valid EntidadeJuridica entidade, BindingResult result,
			@AuthenticationPrincipal UsuarioSistema usuario, HttpServletRequest request) {

		// The plan comes as a raw request parameter, not through binding; missing or empty means
		// no plan, and a non-numeric value makes Long.parseLong throw before validation is
		// checked.
		String plano = request.getParameter("plano");
		Long idPlano = (plano == null || plano.isEmpty()) ? null : Long.parseLong(plano);

		if (result.hasErrors()) {
			// The submitted object goes back to the form so the user keeps what was typed.
			return novo(entidade, usuario);
		}
		// New records (null oid) skip this check; an existing one that another entity manages gets
		// a blank form with no message and is not saved.
		if (entidade.getOid() != null && !geridaPelaEntidadeLogada(entidadeService.buscarPorId(entidade.getOid()), usuario)) {
			return novo(null, usuario);
		}
		entidade.setPlano(idPlano);

		entidadeService.salvar(entidade);

		// After a save the form starts empty, and the message is added to that same view.
		ModelAndView mv = novo(new EntidadeJuridica(), usuario);
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		return mv;

	}

	@GetMapping(value = "/consultar")
	@Transactional
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuario) {
		// Opens the search page with no results; pesquisarPorNome fills the "entidades" list.
		ModelAndView mv = new ModelAndView("entidade_juridica/ConsultaEntidadeJuridica");		
		return mv;
	}

	@GetMapping(value = "/editar/{id}")
	@Transactional
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuario) {
		EntidadeJuridica entidade = entidadeService.buscarPorId(id);
		// An id that is not found or not managed by the user's entity shows a blank form instead
		// of the record.
		return novo(geridaPelaEntidadeLogada(entidade, usuario) ? entidade : null, usuario);
	}

	// as entidades editadas aqui sao as da consulta: geridas pela entidade do usuario logado
	private boolean geridaPelaEntidadeLogada(EntidadeJuridica entidade, UsuarioSistema usuario) {
		// For example, a record whose managing entity has oid 5 passes only for a user whose
		// entity oid is also 5; Long.equals compares values, not references.
		return entidade != null && entidade.getEntidadeGestora() != null
				&& entidade.getEntidadeGestora().getOid().equals(usuario.getUsuario().getEntidade().getOid());
	}

	@GetMapping(value = "/pesquisar")
	@Transactional
	public ModelAndView pesquisarPorNome(@RequestParam(value = "nome", required = false, defaultValue = "") String nome,
			@AuthenticationPrincipal UsuarioSistema usuario) {

		Usuario usuarioLogado = usuario.getUsuario();
		EntidadeJuridica entidade = usuarioLogado.getEntidade();

		ModelAndView mv = new ModelAndView("entidade_juridica/ConsultaEntidadeJuridica");
		// With no "nome" given the search runs on the empty string, and the name is lowercased
		// before it reaches the service together with the user's entity.
		mv.addObject("entidades", entidadeService.pesquisarEntidadePorNome(nome.toLowerCase(), entidade));

		return mv;
	}
}
