/*
 * Contract for invoices of an entity: listing filtered by optional number, status and date,
 * saving, lookup and release.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Fatura;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface FaturaService {

	List<Fatura> listarTodos(Long entidade, Optional<Long> numero, Optional<Long> status, Optional<Date> data);

	Fatura salvar(Fatura fatura);

	Fatura buscarPorId(Long id);

	Fatura liberar(Fatura fatura);
}
