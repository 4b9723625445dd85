/*
 * Credit ledger entries: saving and deleting run in a transaction, flush to the database and then
 * reload the owning EntidadeJuridica so its balance reflects the change. The read helpers check
 * whether an entry of a type exists for an entity and document, and pick the debit entry of a
 * document.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CreditoLancamentoFinanceiro;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.TipoLancamento;
import br.com.vallavia.meb.repository.CreditoLancamentoFinanceiroRepository;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

// Lançamentos do movimento de crédito. O saldo da entidade (EntidadeJuridica.saldoCredito) é a soma
// deles: depois de incluir ou excluir um lançamento a entidade é relida, ficando com o saldo posterior.
@Service
public class CreditoLancamentoFinanceiroService {

	@Autowired
	private CreditoLancamentoFinanceiroRepository repository;

	@PersistenceContext
	private EntityManager manager;

	@Transactional
	public CreditoLancamentoFinanceiro salvar(CreditoLancamentoFinanceiro lancamento) {
		// Flushing first matters because refresh reads the database, and an insert not yet sent
		// would be missing from the reloaded balance.
		CreditoLancamentoFinanceiro salvo = repository.saveAndFlush(lancamento);
		atualizarSaldo(salvo.getEntidade());
		return salvo;
	}

	@Transactional
	public void excluirLancamento(CreditoLancamentoFinanceiro lancamento) {
		repository.delete(lancamento.getOid());
		// Same reason here: the delete by id can stay pending until flush, and a refresh before it
		// would still count the removed entry.
		repository.flush();
		atualizarSaldo(lancamento.getEntidade());
	}

	public boolean existeExtornoParaOs(EntidadeJuridica entidade, String numeroDocumento, TipoLancamento tipo) {
		return repository.obtemLancamentoExistente(entidade, numeroDocumento, tipo) != null;
	}

	// O lançamento de débito de uma OS (numero da OS), ou null
	public CreditoLancamentoFinanceiro obterPorDocumento(String numeroDocumento) {
		List<CreditoLancamentoFinanceiro> lancamentos = repository.findByNumeroDocumento(numeroDocumento);
		// The first DEBITO in repository order wins; credit entries are skipped, and an empty list
		// or one with no debit ends in null.
		for (CreditoLancamentoFinanceiro lancamento : lancamentos) {
			if (lancamento.getTipoLancamento() == TipoLancamento.DEBITO) {
				return lancamento;
			}
		}
		return null;
	}

	private void atualizarSaldo(EntidadeJuridica entidade) {
		if (entidade == null || entidade.getOid() == null) {
			return;
		}
		// refresh accepts only a managed instance, so a detached entity is swapped for the copy
		// find loads by oid. When the row is gone find gives null and nothing is reloaded.
		EntidadeJuridica gerenciada = manager.contains(entidade) ? entidade : manager.find(EntidadeJuridica.class, entidade.getOid());
		if (gerenciada != null) {
			manager.refresh(gerenciada);
		}
	}
}
