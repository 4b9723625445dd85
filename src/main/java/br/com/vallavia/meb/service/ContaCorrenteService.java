/*
 * Contract for a holder's current account: listing entries and reading the running balance, both
 * optionally narrowed to an executing entity, and saving an entry.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ContaCorrente;

import java.util.List;
import java.util.Optional;

public interface ContaCorrenteService {

	List<ContaCorrente> listarTodos(Long correntista, Optional<Long> executora);

	Boolean salvar(ContaCorrente lancamento);

	Double obterSaldoCorrente(Long correntista, Optional<Long> executora);
}
