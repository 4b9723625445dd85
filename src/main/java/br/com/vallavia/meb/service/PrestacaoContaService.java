/*
 * Turns each given receivable title into a settled account: for every title it builds an
 * accounting record and an invoice from the title's service order, saves both, then marks the
 * title as invoiced and closes the order. All of this runs in one transaction, so a failure on any
 * title rethrows and undoes the whole batch. An empty list does nothing, and the user must not be
 * null.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Fatura;
import br.com.vallavia.meb.model.PrestacaoConta;
import br.com.vallavia.meb.model.TituloReceberOS;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.FaturaRepositoryImpl;
import br.com.vallavia.meb.repository.OrdemServicoRepositoryImpl;
import br.com.vallavia.meb.repository.PrestacaoContaRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrestacaoContaService {

	@Autowired
	private TituloReceberOSService tituloService;

	@Autowired
	private PrestacaoContaRepository repository;

	@Autowired
	private OrdemServicoRepositoryImpl osRepoImpl;

	@Autowired
	private FaturaRepositoryImpl faturaRepository;

	@Autowired
	private FaturaRepositoryImpl faturaRepoImpl;

	/**
	 * Any unchecked exception leaving this method rolls back the work done for earlier titles in
	 * the same call, not only the failing one.
	 */
	@Transactional
	public void processarPrestacaoConta(List<TituloReceberOS> titulos, Usuario usuario) {

		for (TituloReceberOS titulo : titulos) {

			// The accounting record takes its amount and order number from the title's service
			// order, and the user becomes the attendant.
			PrestacaoConta prestacao = new PrestacaoConta();
			prestacao.setCodigoAtendente(usuario.getOid());
			prestacao.setCodigoFretista(titulo.getFretista());
			prestacao.setDataHoraPrestacao(LocalDateTime.now());
			prestacao.setDataHoraGravacao(LocalDateTime.now());
			prestacao.setNumeroOs(titulo.getOrdemServico().getNumeroOS());
			prestacao.setStatus(1);
			prestacao.setValor(BigDecimal.valueOf(titulo.getOrdemServico().getValorTotal().doubleValue()));

			try {
				// The invoice is created already settled and released, with today's due date and
				// the order's total as both the invoiced and the released value.
				Fatura fatura = new Fatura();
				fatura.setAutorizador(usuario);
				fatura.setCliente(titulo.getOrdemServico().getClientePagador());
				fatura.setDataBaixa(LocalDateTime.now());
				fatura.setDataLiberacao(LocalDateTime.now());
				fatura.setDataRegistro(LocalDateTime.now());
				fatura.setExecutora(titulo.getOrdemServico().getExecutora());
				fatura.setFormaPagamento(titulo.getOrdemServico().getForma());
				fatura.setObservacao("GERADA AUTOMATICAMENTE PELA PRESTAÇÃO DE CONTA DA OS");
				fatura.setStatus(faturaRepoImpl.buscarSituacaoFatura(3L));
				fatura.setUsuario(usuario);
				fatura.setUsuarioBaixa(usuario);
				fatura.setValorFaturado(titulo.getOrdemServico().getValorTotal());
				fatura.setValorLiberado(titulo.getOrdemServico().getValorTotal());
				fatura.setVencimento(LocalDate.now());
				fatura.setOrigem("OS");

				// The invoice goes first because its returned number is what links the title to
				// it.
				Long numeroFatura = faturaRepository.salvarFaturaPosPrestacaoConta(fatura);
				repository.saveAndFlush(prestacao);

				// Only after both rows exist is the title marked with the invoice number and the
				// order closed.
				tituloService.marcaTituloComoFaturadoAposPrestacaoConta(titulo.getOid(), numeroFatura);
				osRepoImpl.finalizarOSAposPrestacaoConta(titulo.getOrdemServico().getOid());
			} catch (Exception e) {
				System.out.println("Erro no processamento.");
				throw new RuntimeException("Erro no processamento.", e);
			}

		}

	}



}
