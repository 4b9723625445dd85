/*
 * Manages service items (ItemAtendimento), each tied to a ProdutoAtendimento, through two styles
 * of endpoint over the same service. Server-rendered form pages come from novo, salvar, listar and
 * editar, and JSON endpoints live under /inserir/, /listartodos/, /obter/{id}, /atualizar/{id} and
 * /deletar/{id}. The handlers that show the form go through novo, which loads every product for
 * the selection list. The JSON handlers that take an id look the item up first and answer 404 with
 * a CustomErrorType body when it is unknown. Nothing here is scoped by the logged-in user's
 * entity.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.service.ItemAtendimentoService;
import br.com.vallavia.meb.service.ProdutoAtendimentoService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriComponentsBuilder;

@Controller
@RequestMapping("/itematendimento")
public class ItemAtendimentoController {

	public static final Logger logger = LoggerFactory.getLogger(ItemAtendimentoController.class);
	
	@Autowired
	private ItemAtendimentoService itemService;
	
	@Autowired
	private ProdutoAtendimentoService produtoService;
	
	/**
	 * Both the blank form and the edit form come from here, and the full product list is loaded on
	 * every call.
	 */
	@GetMapping
	public ModelAndView novo(ItemAtendimento itemAtendimento){
		ModelAndView mv = new ModelAndView("item_atendimento/CadastroItemAtendimento");
		
		List<ProdutoAtendimento> produtos = produtoService.listarTodos();
		mv.addObject("produtos", produtos);
		
		if (itemAtendimento == null) {
        	mv.addObject(new ItemAtendimento());
		}else {
			mv.addObject("itemAtendimento", itemAtendimento);
		}		
		
		return mv;
	}
	
	/**
	 * Shares its name with the form handler but has a different mapping. It takes JSON, saves it
	 * and answers 201 Created with a Location header holding the item's oid, which is read after
	 * salvar so an id set while saving is used.
	 */
	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
    public ResponseEntity<?> novo(@RequestBody ItemAtendimento itemAtendimento,    UriComponentsBuilder ucBuilder) {
        logger.info("Inserir novo item atendimento : {}", itemAtendimento);
 
        itemService.salvar(itemAtendimento);
        
        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(itemAtendimento.getOid()).toUri());
        return new ResponseEntity<String>(headers, HttpStatus.CREATED);
    }
	
	@PostMapping
	public ModelAndView salvar(@Valid ItemAtendimento itemAtendimento, BindingResult result){
		// Invalid input goes back through novo, so the form shows the entered values and the
		// errors.
		if (result.hasErrors()) {
			return novo(itemAtendimento);
		}
		
		itemService.salvar(itemAtendimento);
		// novo(null) supplies the product list. The model then gets a blank item under the name
		// the form binds to.
		ModelAndView mv = novo(null);
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		ItemAtendimento item = new ItemAtendimento();
		mv.addObject("itemAtendimento", item);
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("item_atendimento/ConsultaItemAtendimento");
		mv.addObject("items", itemService.listarTodos());
		return mv;
	}
	
	/**
	 * Answers 204 No Content with no body when there are no items, and 200 with the list
	 * otherwise, so clients must handle an empty response.
	 */
	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
    public ResponseEntity<List<ItemAtendimento>> listarTodos() {
        List<ItemAtendimento> items = itemService.listarTodos();
        if(items.isEmpty()){
            return new ResponseEntity<List<ItemAtendimento>>(HttpStatus.NO_CONTENT);
            }
        return new ResponseEntity<List<ItemAtendimento>>(items, HttpStatus.OK);
    }
	
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
    public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
        logger.info("Obtendo Item Atendimento por id {}", id);
        ItemAtendimento item = itemService.buscarPorId(id);
        if (item == null) {
            logger.error("Item Atendimento não encontrado - id {}.", id);
            // A missing id gives 404 with a CustomErrorType message that carries the id.
            return new ResponseEntity(new CustomErrorType("Item Atendimento não encontrado " + id.toString()),
                HttpStatus.NOT_FOUND);
        }
        return new ResponseEntity<ItemAtendimento>(item, HttpStatus.OK);
    }
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id){
		return novo(itemService.buscarPorId(id));
	}
	
	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
    public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody ItemAtendimento item) {
        logger.info("Atualização item atendimento {}", id);
 
        ItemAtendimento currentItem = itemService.buscarPorId(id);
         
        if (currentItem==null) {
            logger.error("Erro ao Atualizar! id {} não encontrado.", id);
            return new ResponseEntity(new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
            HttpStatus.NOT_FOUND);
        }
         
        // Only titulo and produto are taken from the request body, and every other field keeps its
        // stored value. The path id wins over any oid sent in the body.
        currentItem.setOid(id);
        currentItem.setTitulo(item.getTitulo());
        currentItem.setProduto(item.getProduto());
        
        itemService.salvar(currentItem);
        return new ResponseEntity<ItemAtendimento>(currentItem, HttpStatus.OK);
    }
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
        logger.info("Remover item atendimento por id {}", id);
         
        ItemAtendimento currentItem = itemService.buscarPorId(id);
        if (currentItem == null) {
            logger.error("Erro ao Remover item atendimento! id {} não encontrado.", id);
            return new ResponseEntity(new CustomErrorType("Erro ao Remover item atendimento!  id " + id + " não encontrado."),
            HttpStatus.NOT_FOUND);
        }
         
        // The lookup above only serves to answer 404 for unknown ids before removal. Success
        // returns 204 with no body.
        itemService.deletar(id);
        return new ResponseEntity<ItemAtendimento>(HttpStatus.NO_CONTENT);
    }
	
}
