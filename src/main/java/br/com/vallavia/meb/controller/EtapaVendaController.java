/*
 * Serves the server-rendered pages for sales stages: a create/edit form, a listing and a delete
 * action, all delegating persistence to EtapaVendaService. Editing reuses the form handler by
 * loading the stage first, and both save and delete render a view directly rather than
 * redirecting.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EtapaVenda;
import br.com.vallavia.meb.service.EtapaVendaService;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/etapavenda")
public class EtapaVendaController {

	public static final Logger logger = LoggerFactory.getLogger(EtapaVendaController.class);

	@Autowired
	private EtapaVendaService etapaService;

	@GetMapping("/cadastrar")
	public ModelAndView novo(EtapaVenda etapaVenda) {
		ModelAndView mv = new ModelAndView("etapavenda/cadastrar");
		// On a plain GET, Spring binds a fresh instance, so null only arrives through editar when
		// the lookup finds nothing; the unnamed addObject then stores the blank stage under the
		// name Spring derives from its class.
		if (etapaVenda == null)
			mv.addObject(new EtapaVenda());
		else
			mv.addObject("etapaVenda", etapaVenda);
		return mv;
	}

	@PostMapping
	public ModelAndView salvar(@Valid EtapaVenda etapaVenda, BindingResult result) {

		// Invalid input goes back to the same form with the submitted values, and the binding
		// errors stay available to the view.
		if (result.hasErrors()) {
			return novo(etapaVenda);
		}

		etapaService.salvar(etapaVenda);

		// After saving, the form view is shown again with a confirmation and the saved stage, so
		// the fields show what was stored.
		ModelAndView mv = new ModelAndView("etapavenda/cadastrar");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject("etapaVenda", etapaVenda);

		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("etapavenda/consultar");
		mv.addObject("etapas", etapaService.listarTodos());

		return mv;
	}

	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		return novo(etapaService.buscarPorId(id));
	}

	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ModelAndView deletar(@PathVariable("id") Long id) {
		logger.info("Remover Etapa Venda por id {}", id);
		ModelAndView mv = new ModelAndView("etapavenda/consultar");

		EtapaVenda currentItem = etapaService.buscarPorId(id);

		if (currentItem == null) {
			logger.error("Erro ao Remover Etapa Venda! id {} não encontrado.", id);
		}

		etapaService.deletar(id);
		mv.addObject("etapas", etapaService.listarTodos());

		return mv;
	}

}
