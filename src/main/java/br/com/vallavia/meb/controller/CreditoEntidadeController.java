/*
 * Records a credit granted to a legal entity and shows the screens for entering and searching
 * credits. On save, the controller stores a new credit, creates a matching invoice, links the two
 * and confirms the credit. It then writes a credit entry to the entity's cash ledger. Every
 * handler reads the logged-in user's entity to fill the entity and user lists the templates show,
 * and the save handler re-renders the entry form through the same method that serves it.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.controller.page.PageWrapper;
import br.com.vallavia.meb.model.CreditoEntidade;
import br.com.vallavia.meb.model.CreditoLancamentoFinanceiro;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Fatura;
import br.com.vallavia.meb.model.OrigemCredito;
import br.com.vallavia.meb.model.TipoLancamento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.CreditoEntidadeRepository;
import br.com.vallavia.meb.repository.FaturaRepositoryImpl;
import br.com.vallavia.meb.repository.filter.CreditoEntidadeFilter;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.CreditoEntidadeService;
import br.com.vallavia.meb.service.CreditoLancamentoFinanceiroService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/credito")
public class CreditoEntidadeController {

	/**
	 * Its only use in the shown code is to log ledger-entry failures in salvar at info level.
	 */
	public final static Logger	logger = LoggerFactory.getLogger(CreditoEntidadeController.class);


	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private CreditoEntidadeService creditoEntidadeService;

	@Autowired
	private UsuarioService usuarioService;

	@Autowired
	private CreditoEntidadeRepository creditoEntidadeRepository;

	@Autowired
	private FaturaRepositoryImpl faturaRepoImpl;

	@Autowired
	private CreditoLancamentoFinanceiroService creditoService;

	/**
	 * Also called from salvar, both to redisplay the form with binding errors and to show the form
	 * again after a successful save. Both selection lists come from the logged-in user's entity,
	 * so this method needs an authenticated principal.
	 */
	@GetMapping("/novo")
	public ModelAndView novo(CreditoEntidade creditoEntidade, @AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("credito_entidade/cadastro-credito");
		Usuario usuarioLogado = usuario.getUsuario();

		mv.addObject("entidades", this.entidadeService.listarEntidadesFilhas(usuarioLogado.getEntidade()));

		mv.addObject("usuarios", this.usuarioService.listarUsuariosFilhos(usuarioLogado.getEntidade()));

		// The null branch adds an empty credit under the default attribute name. The other branch
		// passes on the submitted object, so field values and validation errors stay visible when
		// the form is redisplayed.
		if(creditoEntidade == null) {
			mv.addObject(new CreditoEntidade());
		}else {
			mv.addObject("creditoEntidade",creditoEntidade);
		}
		return mv;
	}

	/**
	 * Runs save, invoice creation, linking, confirmation and ledger entry in that order inside one
	 * transaction. Each step uses an id produced by the step before it.
	 */
	@PostMapping("/salvar")
	@Transactional
	public ModelAndView salvar(@Valid CreditoEntidade creditoEntidade, BindingResult result, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {

		// On validation failure nothing is persisted; the form comes back with the submitted
		// values.
		if (result.hasErrors()) {
			return this.novo(creditoEntidade, usuarioSistema);
		}

		Usuario usuarioLogado = usuarioSistema.getUsuario();
		Usuario entidadeLogada = usuarioSistema.getUsuario();

		EntidadeJuridica entidade = entidadeLogada.getEntidade();

		// Builds a fresh credit instead of saving the bound object, so only entity, value and note
		// come from the request. User, executing entity and timestamps are always set on the
		// server.
		CreditoEntidade credito = new CreditoEntidade();
		credito.setEntidade(creditoEntidade.getEntidade());
		credito.setDataHoraRegistro(LocalDateTime.now());
		credito.setValor(creditoEntidade.getValor());
		credito.setUsuario(usuarioLogado);
		credito.setObservacao(creditoEntidade.getObservacao());
		credito.setExecutora(entidade);
		credito.setDataRegistro(LocalDate.now());

		// The returned instance is used from here on, because it carries the generated oid needed
		// to link the invoice.
		CreditoEntidade creditoSalvo = this.creditoEntidadeService.salvar(credito);

		// The invoice mirrors the saved credit: the same client, user, note and timestamp, with
		// the credit value as both billed and released amount, converted to double.
		Fatura fatura = new Fatura();

		fatura.setAutorizador(creditoSalvo.getUsuario());
		fatura.setCliente(creditoSalvo.getEntidade());
		fatura.setDataLiberacao(creditoSalvo.getDataHoraRegistro());
		fatura.setExecutora(creditoSalvo.getExecutora());
		fatura.setObservacao(creditoSalvo.getObservacao());
		// This origin tag separates credit invoices from other invoice sources.
		fatura.setOrigem("CREDITO");
		fatura.setStatus(faturaRepoImpl.buscarSituacaoFatura(1L));
		fatura.setUsuario(creditoSalvo.getUsuario());
		fatura.setValorFaturado(creditoSalvo.getValor().doubleValue());
		fatura.setValorLiberado(creditoSalvo.getValor().doubleValue());
		// Due date is thirty days after today's date in the server's default time zone.
		fatura.setVencimento(LocalDate.now().plusDays(30));
		fatura.setDataRegistro(creditoSalvo.getDataHoraRegistro());

		// The generated invoice id is written back onto the object because the ledger document
		// number below is built from it.
		Long idFatura = faturaRepoImpl.salvarCliente(fatura);
		fatura.setOid(idFatura);

		// Linking requires both ids, so it must run after the credit and the invoice are saved.
		creditoEntidadeRepository.incluirNumeroFaturaNoCredito(idFatura, creditoSalvo.getOid());

		// Confirmation is keyed by the invoice id, so it relies on the link made just above.
		creditoEntidadeRepository.confirmarCredito(idFatura);

		/*Incluindo o lançamento no livro caixa!!!!*/

		CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();

		// Ledger date and time use the Recife zone, while the credit and invoice timestamps above
		// use the server default zone.
		ZoneId zone = ZoneId.of("America/Recife");
		lancamento.setData(LocalDate.now(zone));
		lancamento.setDataHora(LocalDateTime.now(zone));
		lancamento.setEntidade(fatura.getCliente());
		lancamento.setHistorico("CRÉDITO ATRAVÉS DE FATURA");
		// The random document number is used only when invoice saving returned a null id.
		// Stripping the minus sign turns a drawn value such as -48213 into "48213".
		if(fatura.getOid() == null) {
			Random rd = new Random(); // creating Random object
			String numeroDocumento = String.valueOf(rd.nextInt());
			lancamento.setNumeroDocumento(numeroDocumento.replaceAll("-", ""));

		}else {
			lancamento.setNumeroDocumento(String.valueOf(fatura.getOid()));
		}
		lancamento.setOrigem(OrigemCredito.CREDITO);
		lancamento.setTipoLancamento(TipoLancamento.CREDITO);
		lancamento.setValor(new BigDecimal(fatura.getValorFaturado().doubleValue()));
		// The value after the entry is the entity's current credit balance plus this credit; for
		// example, a balance of 150.00 and a credit of 50 give 200.00.
		lancamento.setValorAnterior(fatura.getCliente().getSaldoCredito());
		lancamento.setValorPosterior(lancamento.getValor().add(lancamento.getValorAnterior()));
		try {
			// The entry is saved only when no CREDITO entry already exists for the same entity and
			// document number, so a repeated invoice id does not add a second ledger line.
			if(!this.creditoService.existeExtornoParaOs(lancamento.getEntidade(), lancamento.getNumeroDocumento(), TipoLancamento.CREDITO)){
				this.creditoService.salvar(lancamento);
			}		
		}catch(Exception e) {
			// A ledger failure is only logged at info level. The method still goes on to return
			// the success message.
			String errMsg = e.getMessage();

			logger.info("Erro SQL : {}",errMsg);
		}
		/*FIM DA INCLUSÃO DO LANÇAMENTO NO LIVRO CAIXA*/

		ModelAndView mv = novo(creditoEntidade, usuarioSistema);
		mv.addObject("mensagem", "Crédito salvo com sucesso!");

		return mv;
	}

	/**
	 * Lists credits through the filter in pages of five by default. It also loads the entity,
	 * user, executing-entity and paying-entity lists that the search screen uses.
	 */
	@GetMapping("/consultarcreditos")
	public ModelAndView consultaCreditos(CreditoEntidadeFilter creditoEntidadeFilter, BindingResult result,
			@PageableDefault(size = 5) Pageable pageable, HttpServletRequest httpServletRequest, @AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		ModelAndView mv = new ModelAndView("credito_entidade/consulta-creditos");

		Usuario usuarioLogado = usuarioSistema.getUsuario();

		mv.addObject("entidades", this.entidadeService.listarEntidadesFilhas(usuarioLogado.getEntidade()));

		mv.addObject("usuarios", this.usuarioService.listarUsuariosFilhos(usuarioLogado.getEntidade()));
		// This list is built from the logged-in entity's oid alone, so the executing-entity choice
		// is limited to that entity's list.
		mv.addObject("executoras", this.entidadeService.listarEntidadeLogada(usuarioLogado.getEntidade().getOid()));
		
		List<EntidadeJuridica> entidadesPagadora = this.entidadeService.listarEntidadesPagadora(usuarioSistema.getUsuario().getEntidade());

		// The filtered page is wrapped together with the current request, which gives the page
		// wrapper access to the query string used for the search.
		PageWrapper<CreditoEntidade> paginaWrapper = new PageWrapper<>(this.creditoEntidadeRepository.filtrar(creditoEntidadeFilter, pageable), httpServletRequest);

		mv.addObject("pagina", paginaWrapper);
		
		mv.addObject("entidadesPagadora", entidadesPagadora);
		

		return mv;
	}
	

}
