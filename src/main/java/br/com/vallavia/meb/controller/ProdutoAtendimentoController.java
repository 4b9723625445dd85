/*
 * Serves service products under /produtoatendimento as form pages and as JSON reads. The form
 * handlers render one registration view. An invalid submission goes back through novo, and a saved
 * one is answered with a blank object and a message. Listings and lookups go to the service with
 * no per-user filter.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.service.ProdutoAtendimentoService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller 
@RequestMapping("/produtoatendimento") 
public class ProdutoAtendimentoController {
	public static final Logger logger = LoggerFactory.getLogger(ProdutoAtendimentoController.class);
    
	@Autowired 
	private ProdutoAtendimentoService produtoService;
	
	@GetMapping //usar essa rota qd for carregar o formulário novo pela primeira vez	
	public ModelAndView novo(ProdutoAtendimento produtoAtendimento) {
		
		ModelAndView mv = new ModelAndView("produto_atendimento/CadastroProdutoAtendimento");
		// Without a name, addObject keys the blank object by its class as produtoAtendimento, the
		// same key the else branch sets, so the view reads one attribute either way.
		if (produtoAtendimento == null) {
		   mv.addObject(new ProdutoAtendimento());
		} else { // senão for novo, popula os dados	
		   mv.addObject("produtoAtendimento", produtoAtendimento); //pega o objeto do banco e devolve para a tela			 
		}		
		return mv;
	}
	
	@PostMapping   //essa simboliza a ação de salvar a entidade, informando a rota como atributos internos
	public ModelAndView salvar(@Valid ProdutoAtendimento produtoAtendimento, BindingResult result) {
		
		// Invalid input is redisplayed with the submitted values and its binding errors instead of
		// being saved.
		if (result.hasErrors()) { // validações 
			return novo(produtoAtendimento);
		}
		
		produtoService.salvar(produtoAtendimento); // salvar no banco de dados
				
		// responder sucesso
		ModelAndView mv = new ModelAndView("produto_atendimento/CadastroProdutoAtendimento");
		
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// The unnamed blank object lands under the generated name produtoAtendimento, replacing
		// the saved values so the form comes back empty.
		mv.addObject(new ProdutoAtendimento());
		
		return mv;
	}
	
	@GetMapping("/consultar") 	
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("produto_atendimento/ConsultaProdutoAtendimento");
		
		mv.addObject("produtos", produtoService.listarTodos());
		
		return mv;
	}
	
	@RequestMapping(value= {"/listartodos/"}, method= RequestMethod.GET)
	public ResponseEntity<List<ProdutoAtendimento>> listarTodos() {
		List<ProdutoAtendimento> produtos = produtoService.listarTodos();
		
		// No products gives 204 with no body; otherwise the reply is 200 with the full list.
		if (produtos.isEmpty()) {
            return new ResponseEntity<List<ProdutoAtendimento>>(HttpStatus.NO_CONTENT);
        }
		
		return new ResponseEntity<List<ProdutoAtendimento>>(produtos, HttpStatus.OK);
	}
	
	@RequestMapping(value= {"/obter/{id}"}, method= RequestMethod.GET)
    public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
        logger.info("Obtendo Produto Atendimento por id {}", id);
        ProdutoAtendimento produto = produtoService.buscarPorId(id);
        
        // A null lookup result is the only not-found case; the id is appended to the error
        // message.
        if (produto == null) {
            logger.error("Produto Atendimento não encontrado - id {}.", id);
            return new ResponseEntity(new CustomErrorType("Produto Atendimento não encontrado " +id.toString()), HttpStatus.NOT_FOUND);
        }
        
        return new ResponseEntity<ProdutoAtendimento>(produto, HttpStatus.OK);
    } 
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		// A missing id yields null, which novo turns into a blank form rather than an error.
		ProdutoAtendimento produto = produtoService.buscarPorId(id);
		
		return novo(produto);
	}
}
