package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.EtapaVenda;
import br.com.vallavia.meb.model.Negocio;
import br.com.vallavia.meb.model.TarefaEquipe;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EtapaVendaService;
import br.com.vallavia.meb.service.NegocioService;
import br.com.vallavia.meb.service.TarefaService;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

//Classe controller somente as solicitações feito para requestMapping negociovenda
@Controller
@RequestMapping("/negociovenda")
public class NegocioController {
	// logar todas as ações realizadas juntamente a variavel logger do tipo log
	public static final Logger logger = LoggerFactory.getLogger(NegocioController.class);
	@Autowired
	private EtapaVendaService etapaService;
	@Autowired
	private NegocioService negocioService;
	
	@Autowired
	private TarefaService tarefaService;
	// instanciamos a minha pagina
	@GetMapping("/cadastrar")
	// localhost:8080/negociovenda/cadastrar
    public ModelAndView novo(Negocio negocio) {
		// The sales stages are reloaded on every call, including redisplays after errors and
		// saves.
		ModelAndView mv = new ModelAndView("negociovenda/cadastrar");
		// vamos prencher o form de cadastro
		// usando model
	    // Recuperando os dados do metodo listarTodos etapaVendaService 
		List<EtapaVenda> etapas = etapaService.listarTodos();
		mv.addObject("etapas", etapas);
		// o negocio é nulo
		if (negocio == null) {
			mv.addObject("negocio", new Negocio());	
		// senão trouxer o objeto negocio
		}else {
			mv.addObject("negocio", negocio);
		}
		
		return mv;
    }
	// PostMapping significa que essa pagina manda dados 
	// save/salvar é o nome do contexto
	@PostMapping("/salvar")
	// recebe o nome do objeto e atributo da classe devera conter na classe negocio
	// BindingResult guarda o resultado da validação do negocio
	public ModelAndView salvar(@Valid Negocio negocio, BindingResult result,@AuthenticationPrincipal UsuarioSistema usuariosistema) {
		// On validation errors, executora, user and date are not set yet, and nothing is saved.
		if (result.hasErrors()) {
			//Aqui invocamos o metodo novo caso tenha algum erro na validação ira enviar o pojo negocio novamente
			return novo (negocio);
		}
		// A entidade logada é a executora do negocio
		//Obtendo dados da entidde logada
		negocio.setExecutora(usuariosistema.getUsuario().getEntidade());
		//Obtendo a data e horario atual
		negocio.setDataRegistro(LocalDateTime.now());
		
		//acessando o usuario 
		negocio.setUsuario(usuariosistema.getUsuario());
		//salvando no banco de dados
		negocio = negocioService.salvar(negocio);
		// Goes through novo so the stage list is filled again; the saved negocio stays on the form
		// instead of a blank one.
		ModelAndView mv = novo(negocio);
		// Menssagem de aviso caso seja bem sucedido o cadastro do negocio
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// mostrar objeto negocio
		mv.addObject("negocio", negocio);
		return mv;
	}
	// Aqui vamos listar no banco de dados a nossa tabela Negocio Venda
	@GetMapping("/consultar")
	// localhost:8080/negociovenda/consultar
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuariosistema) {
		ModelAndView mv = new ModelAndView("negociovenda/consultar");
		// The list is limited to negocios whose executing entity is the logged-in one.
		Long entidade = usuariosistema.getUsuario().getEntidade().getOid();
        mv.addObject("negocios",negocioService.listarTodos(entidade));
        return mv;
    }
	
	/**
	 * An unknown id gives an empty form through the null branch of novo.
	 */
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id") Long id) {
		return novo(negocioService.buscarPorId(id));
    }
	
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
	public ModelAndView deletar(@PathVariable("id") Long id, @AuthenticationPrincipal UsuarioSistema usuariosistema) {
		logger.info("Remover Negocio Venda por id {}", id);
		// instanciar a minha visão - /negociovenda/consultar
		ModelAndView mv = new ModelAndView("negociovenda/consultar");
	    // Deletion happens only when the negocio exists and belongs to the logged-in entity.
	    // Otherwise the call only logs and returns the same list.
	    Negocio current = negocioService.buscarPorId(id);
	    // Consulta o objeto negocio bd se falhar cai no if
	    if(!pertenceEntidade(current, usuariosistema.getUsuario().getEntidade())) {
	        logger.error("Erro ao Remover Negocio Venda! id {} não encontrado.", id);
	    } else {
	        negocioService.deletar(id);
	    }
	    // jogar valor no model na chave etapas
	    mv.addObject("negocios", negocioService.listarTodos(usuariosistema.getUsuario().getEntidade().getOid()));
	  return mv;
	}
	
	@GetMapping("/tarefa/{id}")
	public ModelAndView listarTarefas(@PathVariable("id") Long negocioId,@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("tarefa/consultar");
		// A missing negocio, or one from another entity, shows an empty task list instead of an
		// error.
		if (!pertenceEntidade(negocioService.buscarPorId(negocioId), entidadeLogada)) {
			mv.addObject("tarefas", Collections.emptyList());
			return mv;
		}
		List<TarefaEquipe> tarefas = tarefaService.listarTodosPorNegocio(negocioId);
		mv.addObject("tarefas",tarefas);
		return mv;
	}

	/**
	 * Returns false when the negocio, its executora or the entity is null. Oids are compared by
	 * value, and two null oids count as a match.
	 */
	private boolean pertenceEntidade(Negocio negocio, EntidadeJuridica entidade) {
		return negocio != null && negocio.getExecutora() != null && entidade != null
				&& Objects.equals(negocio.getExecutora().getOid(), entidade.getOid());
	}
}
