/*
 * Serves the checklist screens: a registration form, a list, editing and deletion, all scoped to
 * the legal entity of the logged-in user. The GET handler novo builds the form view with the users
 * from listarFretistas and the entity's checklist items. salvar reuses novo when validation fails,
 * and editar reuses it to show a stored checklist. On a valid post, salvar stamps the executing
 * entity, registration time and a fixed origin text, saves, and returns a blank form with a
 * success message. Deletion answers with HTTP status codes instead of a view.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.CheckList;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.ItemCheckList;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.CheckListService;
import br.com.vallavia.meb.service.ItemCheckListService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/checklist")
public class CheckListController 
{
	public static final Logger logger = LoggerFactory.getLogger(CheckListController.class);

	@Autowired
	private CheckListService checkService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private ItemCheckListService itemService;

	/**
	 * Spring binds request parameters into checkList, so on a plain GET it arrives as an empty
	 * object; the null branch covers direct calls such as editar when buscarPorId returns null.
	 */
	@GetMapping
	public ModelAndView novo(CheckList checkList, @AuthenticationPrincipal UsuarioSistema usuarioSistema )
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("checklist/cadastro");

		List<Usuario> usuarios = usuarioService.listarFretistas( entidadeLogada );
		mv.addObject("usuarios", usuarios);

		List<ItemCheckList> items = itemService.listarTodos( entidadeLogada.getOid() );
		mv.addObject("itemcls", items );

        if( checkList == null )
		{
			// The unnamed addObject stores the object under the name Spring derives from its
			// class, "checkList", so the view sees the same attribute name in both branches.
			mv.addObject( new CheckList());
		}
		else
		{
			mv.addObject("checkList", checkList);
		}

		return mv;
	}

	/**
	 * Executora, registration time and arquivo are set before the error check, so a form
	 * redisplayed after validation errors already carries these values.
	 */
	@PostMapping
	public ModelAndView salvar( @Valid CheckList checkList, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		// The executing entity comes from the session's user, so any value posted for it is
		// overwritten.
		checkList.setExecutora(entidadeLogada.getOid());
		checkList.setDataRegistro( LocalDateTime.now() );
		checkList.setArquivo("Via WEB");
				
		// On binding or validation errors the partly filled checklist goes back through novo,
		// which reloads the user and item lists for the form.
		if( result.hasErrors() ) 
			return novo( checkList, usuarioSistema );

		checkService.salvar( checkList );
		// After saving, the view gets a fresh CheckList instead of the saved one, which clears the
		// form; the user and item lists that novo adds are not added here.
		ModelAndView mv = new ModelAndView("checklist/cadastro");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		mv.addObject(new CheckList());
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar( @AuthenticationPrincipal UsuarioSistema usuarioSistema ) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		ModelAndView mv = new ModelAndView("checklist/consulta");
		mv.addObject("items", checkService.listarTodos(entidadeLogada.getOid()));
		return mv;
	}

	@GetMapping("/editar/{id}")
	public ModelAndView editar( @PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema )
	{
		// Loads the checklist by id and renders it in the registration form through novo, together
		// with its lists.
		return novo(checkService.buscarPorId( id ), usuarioSistema );
	}


	/**
	 * Looks the checklist up first, so a missing id yields 404 with a CustomErrorType body;
	 * otherwise it removes the record and answers 204 with no body. Example: DELETE
	 * /checklist/deletar/7 with no record 7 returns 404.
	 */
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> deletar( @PathVariable("id") Long id)
	{
		logger.info("Remover tipo despesa por id {}", id);
		CheckList currentTipo = checkService.buscarPorId(id);
		
		if (currentTipo == null)
        {
            logger.error("Erro ao Atualizar! id {} n\u00e3o encontrado.", id);
            return new ResponseEntity<>(new CustomErrorType("Erro ao Atualizar!  id " + id + " n\u00e3o encontrado."),   HttpStatus.NOT_FOUND);
        }
		else
		{
			checkService.remover(id);
			return new ResponseEntity<>(HttpStatus.NO_CONTENT);
		}
    }

}
