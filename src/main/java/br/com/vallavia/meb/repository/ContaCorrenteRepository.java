/*
 * Contract for current-account entries: list them for one account holder with an optional
 * executora filter, save one entry, and sum its balance.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ContaCorrente;

import java.util.List;
import java.util.Optional;

public interface ContaCorrenteRepository {

    List<ContaCorrente> listarTodos(Long correntistaFiltro, Optional<Long> executoraFiltro);

    Boolean salvar(ContaCorrente lancamento);

    Double obterSaldoCorrente(Long correntista, Optional<Long> executora);

}
