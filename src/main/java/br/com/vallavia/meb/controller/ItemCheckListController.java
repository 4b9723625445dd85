/*
 * Handles checklist items owned by a legal entity, whose oid is stored in the item's executora
 * field. Saving stamps executora from the logged user's entity, and listing filters by it. editar
 * and deletar check ownership through pertenceAoUsuario, which reads the current principal from
 * SecurityContextHolder instead of a handler parameter. An item from another entity is treated as
 * absent: editar shows a blank form and deletar answers 404.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.ItemCheckList;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.ItemCheckListService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.Objects;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("/itemchecklist")
public class ItemCheckListController {

	public static final Logger logger = LoggerFactory.getLogger(ItemCheckListController.class);
	
	@Autowired
	private ItemCheckListService itemService;
	
	@GetMapping
	public ModelAndView novo(ItemCheckList itemCheckList){
		// Shared by the GET form, by validation failures and by editar. A null item yields a new
		// one, which Spring names itemCheckList, the same attribute the else branch uses.
		ModelAndView mv = new ModelAndView("itemchecklist/cadastro");
		
		if (itemCheckList == null) {
        	mv.addObject(new ItemCheckList());
		}else {
			mv.addObject("itemCheckList", itemCheckList);
		}		
		
		return mv;
	}
	
	@PostMapping
	public ModelAndView salvar(@Valid ItemCheckList itemCheckList, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema){
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		// executora is set before the error check, so a form shown again also carries the logged
		// entity. Any executora value sent with the form is overwritten.
		itemCheckList.setExecutora(entidadeLogada.getOid());
		
		if (result.hasErrors()) {
			return novo(itemCheckList);
		}
		
		itemService.salvar(itemCheckList);
		ModelAndView mv = new ModelAndView("itemchecklist/cadastro");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		
		mv.addObject(new ItemCheckList());
		
		return mv;
	}
	
	@GetMapping("/consultar")
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("itemchecklist/consulta");
		// Only items whose owner matches the logged entity's oid are requested.
		mv.addObject("items", itemService.listarTodos(entidadeLogada.getOid()));
		return mv;
	}
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id){
		ItemCheckList item = itemService.buscarPorId(id);
		// An item owned by another entity is dropped, so novo shows an empty form instead of its
		// data.
		if (item != null && !pertenceAoUsuario(item)) {
			item = null;
		}
		return novo(item);
	}
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
        logger.info("Remover tipo despesa por id {}", id);
         
        ItemCheckList currentTipo = itemService.buscarPorId(id);
        // Missing items and items from another entity get the same 404 message, so the response
        // does not show which case occurred.
        if (currentTipo == null || !pertenceAoUsuario(currentTipo)) {
            logger.error("Erro ao Atualizar! id {} não encontrado.", id);
            return new ResponseEntity(new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),
            HttpStatus.NOT_FOUND);
        }
         
        itemService.remover(id);
        return new ResponseEntity<ItemCheckList>(HttpStatus.NO_CONTENT);
    }
	
	/**
	 * Requires an authenticated request whose principal is a UsuarioSistema, or the cast fails.
	 * Objects.equals compares the two oids by value rather than by reference and treats two nulls
	 * as equal.
	 */
	private boolean pertenceAoUsuario(ItemCheckList item) {
		UsuarioSistema usuarioSistema = (UsuarioSistema) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		return Objects.equals(item.getExecutora(), usuarioSistema.getUsuario().getEntidade().getOid());
	}
	
}
