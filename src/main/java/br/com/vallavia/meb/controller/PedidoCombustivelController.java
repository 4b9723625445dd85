/*
 * Spring MVC controller for fuel requests, scoped to the legal entity of the logged-in user. It
 * shows the request form, lists requests by date or for the station, records an authorization
 * decision and confirms refuelling. GET handlers load a request by id and pass it to novo,
 * autorizar or abastecer, which fill the view model from the services. Authorizing stores a random
 * UUID key on the request. Refuelling later succeeds only while the request still has the approved
 * status id (2) and the fretista's and station's key parts, joined in that order, equal that
 * stored key.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PedidoCombustivel;
import br.com.vallavia.meb.model.SituacaoPedidoCombustivel;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.PedidoCombustivelService;
import br.com.vallavia.meb.service.UsuarioService;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/pedidocombustivel")
public class PedidoCombustivelController {
		
	@Autowired
	private PedidoCombustivelService pedidoService;

	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private UsuarioService usuarioService;

	/**
	 * Status ids compared with the oid of the request's SituacaoPedidoCombustivel. Being final int
	 * fields with constant initializers, they are constant expressions, which lets the switch in
	 * autorizar use them as case labels.
	 */
	public final int K_PEDIDOCOMBUSTIVEL_APROVADO = 2;
	public final int K_PEDIDOCOMBUSTIVEL_REJEITADO = 3;
	public final int K_PEDIDOCOMBUSTIVEL_CANCELADO = 4;
	public final int K_PEDIDOCOMBUSTIVEL_ABASTECIDO = 5;
	
	// carregar tela
	@GetMapping("/cadastrar")
	public ModelAndView novo(PedidoCombustivel pedido, 
			@AuthenticationPrincipal 
			UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("pedidocombustivel/cadastrar_pc");
		
		// The principal's entity limits the fretista list to users of that same entity.
		Usuario usuarioLogado = usuarioSistema.getUsuario();
        
        EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
        
        List<Usuario> fretistas = usuarioService.listarFretistas(entidadeLogada);
		mv.addObject("fretistas", fretistas);

		// When called from modificar or salvar, the given request is shown, so the form keeps
		// stored or rejected input; a null request gets a blank form instead.
		if (pedido == null)
			mv.addObject("pedidocombustivel", new PedidoCombustivel());
		else
			mv.addObject("pedidocombustivel", pedido);

		return mv;
	}

	@GetMapping("/carregarveiculo")
	public ModelAndView listarveiculos(PedidoCombustivel pedido, 
			@AuthenticationPrincipal
			UsuarioSistema usuarioSistema) {
		
		ModelAndView mv = new ModelAndView("pedidocombustivel/cadastrar_pc");
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
        
        EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
        
        // Fills "veiculos" with the same fretista list that novo uses, and unlike novo adds no
        // "pedidocombustivel" object.
        List<Usuario> veiculos = usuarioService.listarFretistas(entidadeLogada);		
		mv.addObject("veiculos", veiculos);
		
		return mv;
	}

	@GetMapping("/consultar")
	public ModelAndView listar(
			@RequestParam("data") Optional<Date> data, 
			@AuthenticationPrincipal 
			UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
        
		ModelAndView mv = new ModelAndView("pedidocombustivel/consultar_pc");
		Long entidade = entidadeLogada.getOid();
		
		// With no "data" parameter the Optional is empty and the list uses the current moment.
		Date dataAtual = new Date();
		try {
			 if (data.isPresent())
				 dataAtual = data.get();
		}
		catch (Exception e) {}
		
		List<PedidoCombustivel> pedidos = pedidoService.listarTodos(entidade, dataAtual);
		mv.addObject("pedidos", pedidos);
		return mv;
	}
	
	@GetMapping("/consultar-abastecimento")
	public ModelAndView listarAbastecimento(
			@AuthenticationPrincipal 
			UsuarioSistema usuarioSistema) {
		
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
        
		ModelAndView mv = new ModelAndView("pedidocombustivel/consultar_pc_posto");
		
		Long entidade = entidadeLogada.getOid();
		// 2 is the same id as K_PEDIDOCOMBUSTIVEL_APROVADO, so the station sees approved requests
		// waiting to be filled.
		Long status = 2L;
		List<PedidoCombustivel> pedidos = pedidoService.listarTodosPorPosto(entidade, status);
		
		mv.addObject("pedidos", pedidos);
		return mv;
	}
	
	@GetMapping("/autorizar/{id}")
	public ModelAndView editarPedido(
			@PathVariable("id") Long id, 
			@AuthenticationPrincipal
			UsuarioSistema usuarioSistema) {
		// Loads the stored request and reuses the authorization screen builder below.
		return autorizar(pedidoService.buscarPorId(id), usuarioSistema);
	}


	@GetMapping("/abastecer/{id}")
	public ModelAndView abastecerPedido(
			@PathVariable("id") Long id, 
			@AuthenticationPrincipal
			UsuarioSistema usuarioSistema) {
		return abastecer(pedidoService.buscarPorId(id), usuarioSistema);
	}

	@GetMapping("/editar/{id}")
	public ModelAndView modificar(
			@PathVariable("id") Long id, 
			@AuthenticationPrincipal 
			UsuarioSistema usuarioSistema) {
		return novo(pedidoService.buscarPorId(id), usuarioSistema);
	}
	
	/**
	 * With no path, this maps GET on /pedidocombustivel itself. It also serves as the screen
	 * builder for editarPedido.
	 */
	@GetMapping
	public ModelAndView autorizar(PedidoCombustivel pedido, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("pedidocombustivel/autorizar_pc");

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		List<SituacaoPedidoCombustivel> statuses = pedidoService.listarStatus();
        
        EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		List<EntidadeJuridica> entidades = entidadeService.listarEntidadesFilhas(entidadeLogada);

		mv.addObject("statuses", statuses);
		mv.addObject("entidades", entidades);
		mv.addObject("pedidocombustivel", pedido);

		return mv;
	}
	
	/**
	 * Not mapped to any URL; reached only through abastecerPedido. It builds the same model as
	 * autorizar but for the refuelling view.
	 */
	public ModelAndView abastecer(PedidoCombustivel pedido, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("pedidocombustivel/abastecimento");

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		List<SituacaoPedidoCombustivel> statuses = pedidoService.listarStatus();
        
        EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		List<EntidadeJuridica> entidades = entidadeService.listarEntidadesFilhas(entidadeLogada);

		mv.addObject("statuses", statuses);
		mv.addObject("entidades", entidades);
		mv.addObject("pedidocombustivel", pedido);

		return mv;
	}

	// salvar o formulário
	@PostMapping
	public ModelAndView salvar(@Valid @ModelAttribute("pedidocombustivel") PedidoCombustivel pedido, BindingResult result, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		// On validation errors the form is rendered again with the submitted object, so the user
		// keeps their input and sees the errors.
		if (result.hasErrors()) {
			return novo(pedido, usuarioSistema);
		}
		
		// inicializar a data com a data atual
		pedido.setDataSolicitacao(new Date());
		// The request date is set on the server right before saving, replacing any value sent by
		// the form.
		pedidoService.salvar(pedido);

		ModelAndView mv = new ModelAndView("pedidocombustivel/cadastrar_pc");
		mv.addObject("mensagem", "Cadastro salvo com sucesso!");
		// A fresh object clears the form for the next entry.
		mv.addObject("pedidocombustivel", new PedidoCombustivel());

		return mv;
	}
	
	@PostMapping("/autorizar")
	public ModelAndView autorizar(@Valid PedidoCombustivel pedido, BindingResult result, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		// definir a chave da autorizacao
		UUID chave = UUID.randomUUID();
		// A new key is generated on every submit, whatever status is chosen, and it overwrites any
		// earlier key. Its string form is the value that salvarAbastecimento later expects as
		// fretista part plus station part.
		pedido.setChave(chave.toString());
		pedido.setAutorizador(usuarioSistema.getUsuario());
		pedido.setDataAutorizacao(new Date());
		
		String actionMessage = "Pedido de Combustível APROVADO!";

		// The status comes from the submitted form. Example: oid 3 sets the released litres to 0,
		// calls rejeitar and reports REJEITADO. An oid matching no case, such as 1 or 5, triggers
		// no service call, and the default message is kept.
		Long statuspedido =  pedido.getStatus().getOid();
		switch (statuspedido.intValue()) {
			case K_PEDIDOCOMBUSTIVEL_APROVADO: {
				pedidoService.liberar(pedido);
				break;
			}
			case K_PEDIDOCOMBUSTIVEL_REJEITADO: {
				pedido.setLitroLiberado(0L);
				pedidoService.rejeitar(pedido);
				actionMessage = "Pedido de Combustível REJEITADO!";
				break;
			}
			case K_PEDIDOCOMBUSTIVEL_CANCELADO: {
				// Cancelling uses the same rejeitar call as rejecting; only the message differs.
				pedido.setLitroLiberado(0L);
				pedidoService.rejeitar(pedido);
				actionMessage = "Pedido de Combustível CANCELADO!";
				break;
			}
		}
		ModelAndView mv = new ModelAndView("pedidocombustivel/autorizar_pc");
		mv.addObject("mensagem", actionMessage);
		mv.addObject("pedidocombustivel", new PedidoCombustivel());

		return mv;
		
	}
	
	
	@PostMapping("/abastecer")
	public ModelAndView salvarAbastecimento(PedidoCombustivel pedido, BindingResult result, 
			@AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		// The submitted key parts are read first, because the next step replaces the form object
		// with the stored request, and every value after that comes from the stored copy.
		String chaveFretista = pedido.getChaveFretista();
		String chavePosto = pedido.getChavePosto();
		
		pedido = pedidoService.buscarPorId(pedido.getOid());
		String chavePedido = pedido.getChave();
		
		String actionMessage = "Abastecimento NÃO AUTORIZADO!";

		// The Long oid is unboxed and compared as a number. Any status other than approved keeps
		// the "NÃO AUTORIZADO" message and saves nothing.
		if (pedido.getStatus().getOid() == K_PEDIDOCOMBUSTIVEL_APROVADO) {
			actionMessage = "CHAVE INVÁLIDA!";
			// o fretista traz o inicio da chave do pedido e o posto o restante; nenhuma das partes vazia
			if(!chaveFretista.isEmpty() && !chavePosto.isEmpty()
					&& chavePedido.equals(chaveFretista + chavePosto) ) {
				// Example: for a 36-character stored key, the fretista could send the first 10
				// characters and the station the remaining 26. Their concatenation rebuilds the
				// key, so the check passes.
				actionMessage = "Abastecimento LIBERADO!";
				pedido.setAutorizador(usuarioSistema.getUsuario());
				pedido.setDataAutorizacao(new Date());
				SituacaoPedidoCombustivel status = new SituacaoPedidoCombustivel();
				// Only the oid is set, so the new status refers to the refuelled situation (5) by
				// id alone.
				status.setOid((long) K_PEDIDOCOMBUSTIVEL_ABASTECIDO);
				pedido.setStatus(status);
				
				pedidoService.abastecer(pedido);
			}
		}
		
		ModelAndView mv = new ModelAndView("pedidocombustivel/abastecimento");
		mv.addObject("mensagem", actionMessage);
		// The view gets the stored request, which carries the refuelled status only when the key
		// matched.
		mv.addObject("pedidocombustivel", pedido);

		return mv;
		
	}
	
}
