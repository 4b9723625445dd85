/*
 * Serves vehicle records in two styles under the same base path: server-rendered pages
 * (registration form, listing, edit) and JSON endpoints that answer with a ResponseEntity and an
 * HTTP status. The page handlers all build the form through novo(Veiculo, UsuarioSistema), so
 * every form view carries the full type list and the users that listarFretistas returns for the
 * logged-in user's entity. Every read, write and delete goes through VeiculoService. The JSON
 * update loads the stored record and copies the submitted fields onto it before saving.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.model.Veiculo;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.TipoVeiculoService;
import br.com.vallavia.meb.service.UsuarioService;
import br.com.vallavia.meb.service.VeiculoService;
import br.com.vallavia.meb.util.CustomErrorType;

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

@Controller
@RequestMapping("/veiculo")
public class VeiculoController {
	
	/**
	 * Public and static, so it is shared by every instance and visible to other classes.
	 */
	public static final Logger logger = LoggerFactory.getLogger(VeiculoController.class);
	
	/**
	 * Field-injected by Spring; the controller holds no other state between requests.
	 */
	@Autowired private VeiculoService veiculoService;
	@Autowired private TipoVeiculoService tipoService;
	@Autowired private UsuarioService usuarioService;
	
	
	
	/**
	 * Needs an authenticated principal, because getUsuario() and getEntidade() are dereferenced
	 * without a null check. salvar and editar also call this method to rebuild the form, so any
	 * model data added here appears on all three views.
	 */
	@GetMapping
	public ModelAndView novo(Veiculo veiculo, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("veiculo/CadastroVeiculo");
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		
		mv.addObject("tipos", tipoService.listarTodos());
		mv.addObject("usuarios", usuarioService.listarFretistas(entidadeLogada));		
		// Only internal callers pass null here (salvar after a successful save, or editar when the
		// id is not found). The unnamed addObject takes its key from the class name, "veiculo", so
		// both branches expose the form object under the same key.
		if(veiculo==null) {
			mv.addObject(new Veiculo());
		}else {
			mv.addObject("veiculo",veiculo);
		}
		return mv;
	}
	
	/**
	 * Accepts a JSON body and answers 201 with no body, only a Location header.
	 */
	@RequestMapping(value = "/inserir/", method = RequestMethod.POST)
    public ResponseEntity<?> novo(@RequestBody Veiculo veiculo, UriComponentsBuilder ucBuilder) {
        logger.info("Inserir novo veiculo : {}", veiculo);

        veiculoService.salvar(veiculo);

        HttpHeaders headers = new HttpHeaders();
        // The id is read after salvar, so the header holds a real id only if saving assigns the
        // oid to this same instance. For example, oid 7 expands the appended path to /obter/7.
        headers.setLocation(ucBuilder.path("/obter/{id}").buildAndExpand(veiculo.getOid()).toUri());
        return new ResponseEntity<>(headers, HttpStatus.CREATED);
    }
	
	/**
	 * When validation fails, the submitted vehicle goes back to novo so the user's input and the
	 * binding errors are shown again. When it succeeds, the form is rebuilt from null so it comes
	 * back blank with the success message.
	 */
	@PostMapping
	public ModelAndView salvar(@Valid Veiculo veiculo, BindingResult result,
					@AuthenticationPrincipal UsuarioSistema usuario) {
		if(result.hasErrors()) {
			return novo(veiculo, usuario);
		}
		veiculoService.salvar(veiculo);
		ModelAndView mv = novo(null, usuario);
		mv.addObject("mensagem","Cadastro salvo com sucesso!");
		mv.addObject(new Veiculo());
		return mv;
		
	}
	
	@GetMapping("/consultar")
	public ModelAndView listar() {
		ModelAndView mv = new ModelAndView("veiculo/ConsultaVeiculo");
		mv.addObject("veiculos", veiculoService.listarTodos());
		return mv;
	}
	
	/**
	 * An empty list gives 204 with no body rather than 200 with an empty array.
	 */
	@RequestMapping(value = "/listartodos/", method = RequestMethod.GET)
	public ResponseEntity<List<Veiculo>> listarTodos() {
	        List<Veiculo> veiculos = veiculoService.listarTodos();
	        if (veiculos.isEmpty()) {
	            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	        }
	        return new ResponseEntity<>(veiculos, HttpStatus.OK);
	 }
	
	/**
	 * A missing id gives 404 with a CustomErrorType body instead of a Veiculo.
	 */
	@RequestMapping(value = "/obter/{id}", method = RequestMethod.GET)
	 public ResponseEntity<?> obterPorId(@PathVariable("id") Long id) {
	        logger.info("Obtendo veiculo por id {}", id);
	        Veiculo veiculo = veiculoService.buscarPorId(id);
	        if (veiculo == null) {
	            logger.error("Veiculo não encontrado - id {}.", id);
	            return new ResponseEntity<>(new CustomErrorType("Tipo veiculo não encontrado " + id.toString()), HttpStatus.NOT_FOUND);
	        }
	        return new ResponseEntity<>(veiculo, HttpStatus.OK);
	    }
	
	/**
	 * If buscarPorId returns null, novo takes its null branch and a blank registration form is
	 * shown instead of an error.
	 */
	@GetMapping("/editar/{id}")
	public ModelAndView editar(@PathVariable("id")Long id, @AuthenticationPrincipal UsuarioSistema usuario) {
		return novo(veiculoService.buscarPorId(id), usuario);
	}
	
	/**
	 * Loads the stored vehicle first, so an unknown id gives 404 and nothing is saved. Only the
	 * fields listed below are overwritten; any other stored field keeps its value.
	 */
	@RequestMapping(value = "/atualizar/{id}", method = RequestMethod.PUT)
    public ResponseEntity<?> atualizar(@PathVariable("id") Long id, @RequestBody  Veiculo veiculo) {
        logger.info("Atualização veiculo {}", id);

        Veiculo currentVeiculo = veiculoService.buscarPorId(id);
        if (currentVeiculo == null) {
            logger.error("Erro ao Atualizar! id {} não encontrado.", id);
            return new ResponseEntity<>(new CustomErrorType("Erro ao Atualizar!  id " + id + " não encontrado."),HttpStatus.NOT_FOUND);
        }
        // Forces the path id onto the record, so an oid sent in the body has no effect.
        currentVeiculo.setOid(id);
		currentVeiculo.setTitulo(veiculo.getTitulo());
		currentVeiculo.setFretista(veiculo.getFretista());
		currentVeiculo.setModelo(veiculo.getModelo());
		currentVeiculo.setPlaca(veiculo.getPlaca());
		currentVeiculo.setTipoVeiculo(veiculo.getTipoVeiculo());
		currentVeiculo.setBau(veiculo.isBau());
		currentVeiculo.setAlcool(veiculo.isAlcool());
		currentVeiculo.setDiesel(veiculo.isDiesel());
		currentVeiculo.setGasolina(veiculo.isGasolina());
		currentVeiculo.setTanque(veiculo.getTanque());
        
        veiculoService.salvar(currentVeiculo);
        return new ResponseEntity<>(currentVeiculo, HttpStatus.OK);
    }
	
	/**
	 * Checks that the record exists before deleting, so an unknown id gives 404 instead of
	 * reaching deletarPorId. On success it answers 204 with no body.
	 */
	@RequestMapping(value = "/deletar/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> deletar(@PathVariable("id") Long id) {
        logger.info("Exclusão veículos {}", id);
 
        Veiculo currentVeiculo = veiculoService.buscarPorId(id);
        if (currentVeiculo == null) {
            logger.error("Erro ao Remover! id {} não encontrado.", id);
            return new ResponseEntity<>(new CustomErrorType("Erro ao Remover!  id " + id + " não encontrado."),HttpStatus.NOT_FOUND);
        }
 
        veiculoService.deletarPorId(id);
        return new ResponseEntity<Veiculo>(HttpStatus.NO_CONTENT);
    }

}
