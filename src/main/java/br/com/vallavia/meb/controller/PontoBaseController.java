package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.PontoBase;
import br.com.vallavia.meb.service.PontoBaseService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller 
@RequestMapping("/pontobase")
public class PontoBaseController {

	@Autowired 
	private PontoBaseService pontoService;
	
	@GetMapping //usar essa rota qd for carregar o formulário novo pela primeira vez	
	public ModelAndView novo(PontoBase pontoBase) {
		
		ModelAndView mv = new ModelAndView("ponto_base/CadastroPontoBase");
		// Spring binds a new PontoBase for each request, so null only arrives from editar when the
		// id is not found. The generated model name for a PontoBase is "pontoBase", the same key
		// the else branch uses.
		if (pontoBase == null) {
		   mv.addObject(new PontoBase());
		} else { // senão for novo, popula os dados	
		   mv.addObject("pontoBase", pontoBase); //pega o objeto do banco e devolve para a tela			 
		}		
		return mv;
	}
	
	@PostMapping   //essa simboliza a ação de salvar a entidade, informando a rota como atributos internos
	public ModelAndView salvar(@Valid PontoBase pontoBase, BindingResult result) {
		
		if (result.hasErrors()) { // validações 
			return novo(pontoBase);
		}
		
		pontoService.salvar(pontoBase); // salvar no banco de dados
				
		// responder sucesso
		ModelAndView mv = new ModelAndView("ponto_base/CadastroPontoBase");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// It is added under the generated name "pontoBase". That replaces the submitted object and
		// leaves the form empty after saving.
		mv.addObject(new PontoBase());
		
		return mv;
	}
	
	@GetMapping("/consultar") 	
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("ponto_base/ConsultaPontoBase");
		
		mv.addObject("pontos", pontoService.listarTodos());
		
		return mv;
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		PontoBase pontoBase = pontoService.buscarPorId(id);
		
		return novo(pontoBase);
	}
}
