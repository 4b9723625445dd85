/*
 * Serves monitoring records under /monitoramento in two ways: view handlers fill a ModelAndView
 * for the register and list pages, and REST handlers return ResponseEntity objects with an HTTP
 * status. Reading, saving and deleting all go through MonitoramentoService. The form POST reuses
 * the GET handler to re-render the form when validation fails, and editar reuses it to pre-fill
 * the form. The only state the controller keeps itself is the shared static logger.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Monitoramento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.MonitoramentoService;
import br.com.vallavia.meb.service.TipoMonitoramentoService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.util.CustomErrorType;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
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

//Sinonimo de classe Controler
//será tratada como controler
@Controller
//Todas chamadas passara por monitoramento
@RequestMapping("/monitoramento")
public class MonitoramentoController {

    /**
     * Shared by the REST handlers to log each request id and each not-found case.
     */
    public static final Logger logger = LoggerFactory.getLogger(MonitoramentoController.class);
    @Autowired
    private MonitoramentoService monitoramentoService;

    @Autowired
    private TipoMonitoramentoService tipoService;
    
    @Autowired
    private UsuarioService usuarioService;
   
    /**
     * Builds the register form; editar and a failed salvar also call this directly with a
     * filled-in record.
     */
    @GetMapping
    //localhost:8080/monitoramento
    public ModelAndView novo(Monitoramento monitoramento,
    		@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
        ModelAndView mv = new ModelAndView("monitoramento/CadastroMonitoramento");

        //Carregar lista de fretistas da entidade logada
        Usuario usuarioLogado = usuarioSistema.getUsuario();
        EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
        // Only the logged user's own entity is used to pick the fretistas for the select list.
        mv.addObject("usuarios", usuarioService.listarFretistas(entidadeLogada));

        //Carregar lista de tipos de monitoramento
        mv.addObject("tipos", tipoService.listarTodos());

        // The null case comes from editar when buscarPorId finds nothing; an unnamed addObject
        // puts the empty record under the class-derived name "monitoramento", which is the same
        // key the else branch uses.
        if (monitoramento == null) {
            mv.addObject(new Monitoramento());
        } else {
            mv.addObject("monitoramento", monitoramento);
        }

        return mv;
    }

    /**
     * REST insert saves the request body as received, so unlike salvar it does not set the creator
     * or the registration time on the server.
     */
    @RequestMapping(value = "/inserir/", method = RequestMethod.POST)
    public ResponseEntity<?> novo(@RequestBody Monitoramento monitoramento, UriComponentsBuilder ucBuilder) {
        logger.info("Inserir novo monitoramento : {}", monitoramento);

        monitoramentoService.salvar(monitoramento);

        //HttpHeaders para o header Location do objeto criado
        HttpHeaders headers = new HttpHeaders();
        // The id is read after salvar, so the Location header depends on the save filling in the
        // oid on this same object; for oid 42 the path ends in /obter/42.
        headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(monitoramento.getOid()).toUri());

        return new ResponseEntity<>(headers, HttpStatus.CREATED);
    }
    
    @PostMapping
    public ModelAndView salvar(@Valid Monitoramento monitoramento, BindingResult result,
    		@AuthenticationPrincipal UsuarioSistema usuario) {
        // On binding errors the user's input is sent back to the form with the same lists, and
        // nothing is saved.
        if (result.hasErrors()) {
            return novo(monitoramento, usuario);
        }
        // Creator and registration time are always set here from the logged user and the clock,
        // whatever the form sent.
        monitoramento.setUsuarioCriador(usuario.getUsuario());
        monitoramento.setDataRegistro(LocalDateTime.now());
        monitoramentoService.salvar(monitoramento);
        ModelAndView mv = new ModelAndView("monitoramento/CadastroMonitoramento");
        mv.addObject("mensagem", "Cadastro salvo com sucesso.");
        // A fresh record replaces the saved one, so the form comes back empty and only the success
        // message is shown.
        mv.addObject(new Monitoramento());
        return mv;
    }

    @GetMapping("/consultar")
    //localhost:8080/monitoramento/consultar
    public ModelAndView listar() {
        ModelAndView mv = new ModelAndView("monitoramento/ConsultaMonitoramento");
        mv.addObject("monitoramentos", monitoramentoService.listarTodos());
        return mv;
    }
    
    @RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
    public ResponseEntity<List<Monitoramento>> listarTodos() {
        List<Monitoramento> monitoramentos = monitoramentoService.listarTodos();
        // An empty list gives 204 with no body instead of 200 with an empty array.
        if (monitoramentos.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        }
        return new ResponseEntity<>(monitoramentos, HttpStatus.OK);
    }

    @RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
    public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
        logger.info("Obtendo monitoramento por id {}", id);
        Monitoramento monitoramento = monitoramentoService.buscarPorId(id);
        if (monitoramento == null) {
            logger.error("monitoramento não encontrado - id {}.", id);
            // The error body wraps the message text, and the status is 404.
            return new ResponseEntity<>(new CustomErrorType(
                    "monitoramento não encontrado " + id.toString()),
                    HttpStatus.NOT_FOUND);
        }
        return new ResponseEntity<>(monitoramento, HttpStatus.OK);
    }
    
    @GetMapping("/editar/{id}")
    public ModelAndView editar(@PathVariable("id") Long id,
    		@AuthenticationPrincipal UsuarioSistema usuario) {
        return novo(monitoramentoService.buscarPorId(id), usuario);
    }

    /**
     * Only justificativa, fretista and tipoMonitoramento are copied from the body; creator and
     * registration time keep their stored values.
     */
    @RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
    public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody Monitoramento monitoramento) {
        logger.info("Atualização do monitoramento {}", id);

        Monitoramento currentMonitoramento = monitoramentoService.buscarPorId(id);

        if (currentMonitoramento == null) {
            logger.error("Erro ao Atualizar! id {} não encontrado.", id);
            return new ResponseEntity<>(new CustomErrorType(
                    "Erro ao Atualizar!  id " + id + " não encontrado."), HttpStatus.NOT_FOUND);
        }
        
        currentMonitoramento.setJustificativa(monitoramento.getJustificativa());
        currentMonitoramento.setFretista(monitoramento.getFretista());
        currentMonitoramento.setTipoMonitoramento(monitoramento.getTipoMonitoramento());

        // The id from the path is the one that counts, even if the body carries a different oid.
        currentMonitoramento.setOid(id);

        monitoramentoService.salvar(currentMonitoramento);
        return new ResponseEntity<>(currentMonitoramento, HttpStatus.OK);
    }

    @RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
        logger.info("Remover monitoramento por id {}", id);

        // The record is looked up first so that a missing id gets 404 and deletarPorId is never
        // called for it.
        Monitoramento currentMonitoramento = monitoramentoService.buscarPorId(id);

        if (currentMonitoramento == null) {
            logger.error("Erro ao Atualizar! id {} não encontrado.", id);
            return new ResponseEntity<>(new CustomErrorType(
                    "Erro ao Atualizar!  id " + id + " não encontrado."), HttpStatus.NOT_FOUND);
        }

        monitoramentoService.deletarPorId(id);
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

}
