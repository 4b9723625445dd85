/*
 * Manages team tasks (TarefaEquipe) for the logged-in user's entidade: a registration form, a
 * filtered list, and three POST actions that move a task between statuses. The k_ constants are
 * the StatusTarefa oids that salvar, iniciar, parar and finalizar assign by building a
 * StatusTarefa with only its oid set. Each status action loads the task, checks ownership with
 * pertenceEntidade, changes it, then reruns listarTodos with the filter parameters the request
 * carried, so the list page keeps the user's filters after the action.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Projeto;
import br.com.vallavia.meb.model.StatusTarefa;
import br.com.vallavia.meb.model.TarefaEquipe;
import br.com.vallavia.meb.model.TipoTarefa;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.TarefaService;
import br.com.vallavia.meb.service.TipoTarefaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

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
@RequestMapping({"/tarefa"})
public class TarefaController {

	@Autowired
	private TarefaService tarefaService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private TipoTarefaService tipoService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	// Each value becomes the oid of a new StatusTarefa: 1 registered, 2 started, 3 stopped, 4
	// finished, as the comments at each use say; the task's status is identified only by this
	// number.
	private static int k_tarefa_registrada = 1;
	private static int k_tarefa_iniciada = 2;
	private static int k_tarefa_parada = 3;
	private static int k_tarefa_finalizada = 4;

	
	// Builds the task form; tipos holds all task types, while responsaveis and clientes are
	// limited to the users and entidades listed as children of the user's entidade.
	@GetMapping("/cadastrar")
	public ModelAndView novo(TarefaEquipe tarefa,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("tarefa/cadastrar");
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		List<TipoTarefa> tipos = tipoService.listarTodos();
		mv.addObject("tipos", tipos);
		
		// Lista apenas os usuarios 
		// Cadastrados a partir do superior - Filhos
		List<Usuario> responsaveis = usuarioService.listarUsuariosFilhos(entidadeLogada);
		mv.addObject("responsaveis", responsaveis);
		mv.addObject("clientes", entidadeService.listarEntidadesFilhas(entidadeLogada));
		
		// Through HTTP, Spring binds tarefa from request parameters; salvar and editar call this
		// directly, and editar may pass null for an empty form.
		if (tarefa == null) {
			mv.addObject("tarefa", new TarefaEquipe());
		} else {
			mv.addObject("tarefa", tarefa);
		}

		return mv;
	}

	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	public ModelAndView salvar(@Valid TarefaEquipe tarefa, BindingResult result,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("tarefa/cadastrar");
		
		String mensagem = "Tarefa salva com sucesso!";
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		// Atualizar status da tarefa - Registrada
		StatusTarefa status = new StatusTarefa();
		// The status is set before the validation check, so a form re-rendered with errors also
		// carries the registered status.
		status.setOid((long)k_tarefa_registrada);
		tarefa.setStatus(status);
		
		if (result.hasErrors()) {
			mensagem = "Erro ao salvar tarefa!";
			// On validation errors novo rebuilds the whole view, lists included, replacing the mv
			// built above.
			mv = novo(tarefa, usuarioSistema);
			mv.addObject("mensagem", mensagem);
			return mv;
		}

		try {
			
			// Registration time, executora and author come from the server clock and the logged-in
			// user, overriding whatever the form posted.
			tarefa.setRegistro(LocalDateTime.now());
			tarefa.setExecutora(entidadeLogada);
			tarefa.setUsuario(usuarioLogado);
			Projeto projeto = new Projeto();
			// The task is attached to a Projeto whose only set field is the oid -1.
			projeto.setOid(-1L);
			tarefa.setProjeto(projeto);
			
			// The object salvar returns replaces the local one and is what the view shows.
			tarefa = tarefaService.salvar(tarefa);
			
		}catch (Exception e) {
			// Any exception from the lines above only changes the message; the view still shows
			// the task with the values set before the failure.
			mensagem = "Erro ao salvar tarefa!";
			
		}
		
		mv.addObject("mensagem", mensagem);
		mv.addObject("tarefa", tarefa);
		
		return mv;
	}

	
	// Starts a task. The responsavel, cliente, status and data parameters are list filters, not
	// values for the task; each absent one arrives as an empty Optional.
	@RequestMapping(value = "/iniciar/{tarefaId}", method = RequestMethod.POST)
	public ModelAndView iniciar(@PathVariable("tarefaId") Long tarefaId, 
			@RequestParam("responsavel") Optional<Long> responsavel,
			@RequestParam("cliente") Optional<Long> cliente,
			@RequestParam("status") Optional<Long> status,
			@RequestParam("data") Optional<Date> data,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("tarefa/consultar");
		
		Long entidade = entidadeLogada.getOid();
				
		TarefaEquipe tarefaIniciada = tarefaService.buscarPorId(tarefaId);
		// A task of another entidade is left unchanged and the list is shown again without a
		// message.
		if (!pertenceEntidade(tarefaIniciada, entidade)) {
			mv.addObject("tarefas", tarefaService.listarTodos(entidade,cliente,responsavel,status,data));
			return mv;
		}
		
		// Atualizando Data de Inicialização
		tarefaIniciada.setInicioReal(LocalDateTime.now());
		
		//Alterar Status da Tarefa - Iniciada
		StatusTarefa statusTarefa = new StatusTarefa();
		statusTarefa.setOid((long)k_tarefa_iniciada);
		tarefaIniciada.setStatus(statusTarefa);
		
		tarefaService.iniciar(tarefaIniciada);
		
		// The list is queried after iniciar returns, using the same filters as the request.
		List<TarefaEquipe> tarefas = tarefaService.listarTodos(entidade,cliente,responsavel,status,data);
		
		mv.addObject("tarefas", tarefas);
		mv.addObject("mensagem", "Tarefa iniciada!");
		
		return mv;
	}
	
	// Stops a task with the same filters and ownership check as iniciar; it sets only the status,
	// to 3, and leaves the start and end times as they were.
	@RequestMapping(value = "/parar/{tarefaId}", method = RequestMethod.POST)
	public ModelAndView parar(@PathVariable("tarefaId") Long tarefaId, 
			@RequestParam("responsavel") Optional<Long> responsavel,
			@RequestParam("cliente") Optional<Long> cliente,
			@RequestParam("status") Optional<Long> status,
			@RequestParam("data") Optional<Date> data,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("tarefa/consultar");
		
		Long entidade = entidadeLogada.getOid();
				
		TarefaEquipe tarefaParada = tarefaService.buscarPorId(tarefaId);
		if (!pertenceEntidade(tarefaParada, entidade)) {
			mv.addObject("tarefas", tarefaService.listarTodos(entidade,cliente,responsavel,status,data));
			return mv;
		}
		
		//Alterar Status da Tarefa - Parada
		StatusTarefa statusTarefa = new StatusTarefa();
		statusTarefa.setOid((long)k_tarefa_parada);
		tarefaParada.setStatus(statusTarefa);
		
		tarefaService.parar(tarefaParada);
		List<TarefaEquipe> tarefas = tarefaService.listarTodos(entidade,cliente,responsavel,status,data);
		
		mv.addObject("tarefas", tarefas);
		mv.addObject("mensagem", "Tarefa paralisada!");
		
		return mv;
	}

	
	// Finishes a task: the status becomes 4 and terminoReal the current time before
	// tarefaService.finalizar runs.
	@RequestMapping(value = "/finalizar/{tarefaId}", method = RequestMethod.POST)
	public ModelAndView finalizar(@PathVariable("tarefaId") Long tarefaId, 
			@RequestParam("responsavel") Optional<Long> responsavel,
			@RequestParam("cliente") Optional<Long> cliente,
			@RequestParam("status") Optional<Long> status,
			@RequestParam("data") Optional<Date> data,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("tarefa/consultar");
		
		Long entidade = entidadeLogada.getOid();
				
		TarefaEquipe tarefaFinalizada = tarefaService.buscarPorId(tarefaId);
		if (!pertenceEntidade(tarefaFinalizada, entidade)) {
			mv.addObject("tarefas", tarefaService.listarTodos(entidade,cliente,responsavel,status,data));
			return mv;
		}
		
		//Alterar Status da Tarefa - Finalizada
		StatusTarefa statusTarefa = new StatusTarefa();
		statusTarefa.setOid((long)k_tarefa_finalizada);
		tarefaFinalizada.setStatus(statusTarefa);
		tarefaFinalizada.setTerminoReal(LocalDateTime.now());
		
		tarefaService.finalizar(tarefaFinalizada);
		List<TarefaEquipe> tarefas = tarefaService.listarTodos(entidade,cliente,responsavel,status,data);
		
		mv.addObject("tarefas", tarefas);
		mv.addObject("mensagem", "Tarefa finalizada!");
		
		return mv;
	}

	// List page: the entidade is always the user's own, and each filter is passed through as
	// given, empty when its parameter is absent.
	@GetMapping("/consultar")
	public ModelAndView listar(
			@RequestParam("responsavel") Optional<Long> responsavel,
			@RequestParam("cliente") Optional<Long> cliente,
			@RequestParam("status") Optional<Long> status,
			@RequestParam("data") Optional<Date> data,
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("tarefa/consultar");
				
		Long entidade = entidadeLogada.getOid();
		List<TarefaEquipe> tarefas = tarefaService.listarTodos(entidade,cliente,responsavel,status,data);
		
		mv.addObject("tarefas", tarefas);
		
		return mv;
	}

	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		TarefaEquipe tarefa = tarefaService.buscarPorId(id);
		Long entidade = usuarioSistema.getUsuario().getEntidade().getOid();
		// A task of another entidade yields the empty form instead of the task.
		return novo(pertenceEntidade(tarefa, entidade) ? tarefa : null,usuarioSistema);
	}

	// True only when the task has an executora whose oid equals the given entidade oid; equals is
	// called on the entidade value, so a null executora oid never matches.
	private boolean pertenceEntidade(TarefaEquipe tarefa, Long entidade) {
		return tarefa.getExecutora() != null && entidade.equals(tarefa.getExecutora().getOid());
	}


}
