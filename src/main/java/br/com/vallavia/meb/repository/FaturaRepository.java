/*
 * Invoice contract in which listing is scoped to an entity, with optional number, status and date
 * filters passed as Optional. salvarCliente returns a Long instead of an invoice.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Fatura;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface FaturaRepository {

	List<Fatura> listarTodos(Long entidade, Optional<Long> numero, Optional<Long> status, Optional<Date> data);

	Fatura salvar(Fatura fatura);

	Long salvarCliente(Fatura fatura);

	Fatura liberar(Fatura fatura);

	Fatura buscarPorId(Long id);

	void deletarPorId(Long id);
}
