/*
 * Serves payment plans under /planopagamento in two styles: form pages returned as ModelAndView
 * views, and JSON endpoints returned as ResponseEntity. Every write stamps the plan with the
 * logged-in user's entity, and the listings ask the service only for that entity's plans.
 * pertenceAoUsuario reads the principal from the security context and scans that same entity list.
 * obterPorId, atualizar and deletar run it after the id lookup and answer 404 when it fails, so
 * another entity's plan looks the same as a missing one. The form handlers go back through the GET
 * novo method to render the form.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.PlanoPagamentoService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriComponentsBuilder;

@Controller 
@RequestMapping("/planopagamento")
public class PlanoPagamentoController {

    public static final Logger logger = LoggerFactory.getLogger(PlanoPagamentoController.class);    
	
	/**
	 * Injected by Spring; every read, save and delete in this controller goes through it.
	 */
	@Autowired 
	private PlanoPagamentoService planoService;

	/**
	 * Returns true only if the id matches the oid of a plan listed for the current user's entity,
	 * so each check costs one full listing of that entity's plans.
	 */
	private boolean pertenceAoUsuario(Long id) {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		// With no authentication, or a principal of another type, there is no owner, so the
		// callers fall into their 404 branch instead of failing on the cast.
		if (auth == null || !(auth.getPrincipal() instanceof UsuarioSistema)) {
			return false;
		}
		UsuarioSistema usuarioSistema = (UsuarioSistema) auth.getPrincipal();
		for (PlanoPagamento p : planoService.listarTodos(usuarioSistema.getUsuario().getEntidade())) {
			// equals compares the Long values; == would compare boxed references and could miss,
			// for example, 1000 against 1000.
			if (id.equals(p.getOid())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Spring binds request parameters into plano, so a direct GET gets a fresh object; the null
	 * branch is reached when editar passes a failed lookup.
	 */
	@GetMapping //usar essa rota qd for carregar o formulário novo pela primeira vez	
	public ModelAndView novo(PlanoPagamento plano, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("planopagamento/CadastroPlanoPagamento");
		// Without a name, addObject keys the blank plan by its class as planoPagamento, while the
		// else branch uses the key planopagamento.
		if (plano == null) {
		   mv.addObject(new PlanoPagamento());
		} else { // senão for novo, popula os dados	
		   mv.addObject("planopagamento", plano); //pega o objeto do banco e devolve para a tela			 
		}		
		return mv;
	}
	    
	/**
	 * JSON insert: the executing entity is forced from the principal, so the body cannot choose
	 * it. The Location header is built from the oid read after salvar, and the reply is 201 with
	 * an empty body.
	 */
	@RequestMapping(value= {"/inserir/"}, method= RequestMethod.POST)
	public ResponseEntity<?> novo(@RequestBody PlanoPagamento plano, UriComponentsBuilder ucBuilder, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		logger.info("Inserir novo plano : {}", plano);
		plano.setExecutora(usuarioSistema.getUsuario().getEntidade());
		
		planoService.salvar(plano);
		HttpHeaders headers = new HttpHeaders();      
        headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(plano.getOid()).toUri());
        
        return new ResponseEntity<String>(headers, HttpStatus.CREATED);
	}
	
	@PostMapping   //essa simboliza a ação de salvar a entidade, informando a rota como atributos internos
	public ModelAndView salvar(@Valid PlanoPagamento plano, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		// On validation failure the submitted plan goes back through novo so the user sees their
		// input; the BindingResult must follow the @Valid parameter for Spring to fill it instead
		// of throwing.
		if (result.hasErrors()) { // validações 
			return novo(plano, usuarioSistema);
		}
		plano.setExecutora(usuarioSistema.getUsuario().getEntidade());			
		planoService.salvar(plano); // salvar no banco de dados
				
		// responder sucesso
		ModelAndView mv = new ModelAndView("planopagamento/CadastroPlanoPagamento");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// A blank plan replaces the saved one so the form comes back empty for the next entry.
		PlanoPagamento planopagamento = new PlanoPagamento();
		mv.addObject("planopagamento", planopagamento);
		
		return mv;
	}
	
	@GetMapping("/consultar") 	
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("planopagamento/ConsultaPlanoPagamento");
		
		List<PlanoPagamento> planos = planoService.listarTodos(usuarioSistema.getUsuario().getEntidade());
		mv.addObject("planos", planos);
		
		return mv;
	}
	
	@RequestMapping(value= {"/listartodos/"}, method= RequestMethod.GET)
	public ResponseEntity<List<PlanoPagamento>> listarTodos(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		List<PlanoPagamento> items = planoService.listarTodos(usuarioSistema.getUsuario().getEntidade());
		// An empty entity list answers 204 with no body instead of 200 with an empty array.
		if(items.isEmpty()) {
			return new ResponseEntity<List<PlanoPagamento>>(HttpStatus.NO_CONTENT);
		}
		return new ResponseEntity<List<PlanoPagamento>>(items, HttpStatus.OK);
	}
	
	@RequestMapping(value= {"/obter/{id}"}, method= RequestMethod.GET)
    public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
        logger.info("Obtendo Item Atendimento por id {}", id);
        PlanoPagamento item = planoService.buscarPorId(id);
        
        // The store lookup runs first; an id that exists but belongs to another entity gets the
        // same 404 and message as an unknown id.
        if (item == null || !pertenceAoUsuario(id)) {
            logger.error("Plano não encontrado - id {}.", id);
            return new ResponseEntity(new CustomErrorType("Plano não encontrado " +id.toString()), HttpStatus.NOT_FOUND);
        }
        
        return new ResponseEntity<PlanoPagamento>(item, HttpStatus.OK);
    } 
	
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		PlanoPagamento plano = planoService.buscarPorId(id);
		
		return novo(plano, usuarioSistema);
	}
	
	@RequestMapping(value= {"/atualizar/{id}"}, method= RequestMethod.PUT)
	public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody PlanoPagamento item) {
		logger.info("Atualização plano {}", id);
		
		PlanoPagamento currentItem = planoService.buscarPorId(id);
			
		if(currentItem == null || !pertenceAoUsuario(id)) {
			logger.error("Erro ao Atualizar! id {} não encontrado.", id);
			return new ResponseEntity<>(new CustomErrorType("Erro ao Atualizar!  id "+ id +" não encontrado."), HttpStatus.NOT_FOUND);
		}
		// Only titulo and acrescimo come from the body; the path id is kept as the oid, and every
		// other stored field, including the executing entity, is saved unchanged.
		currentItem.setOid(id);
		currentItem.setTitulo(item.getTitulo());	
		currentItem.setAcrescimo(item.getAcrescimo());
		
		planoService.salvar(currentItem);
		
		return new ResponseEntity<PlanoPagamento>(currentItem, HttpStatus.OK);
	}
	
	@RequestMapping(value= {"/deletar/{id}"}, method= RequestMethod.DELETE)
	public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
		logger.info("Remover Servico por id {}", id);
		
		PlanoPagamento currentItem = planoService.buscarPorId(id);
		if(currentItem == null || !pertenceAoUsuario(id)) {
			logger.error("Erro ao Remover Plano! id {} não encontrado.", id);
			return new ResponseEntity<>(new CustomErrorType("Erro ao Remover Plano!  id "+ id +" não encontrado."), HttpStatus.NOT_FOUND);
		}
		// Reached only after the same existence and ownership check, so a 204 means this entity's
		// plan was removed.
		planoService.deletar(id);
		
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
}
