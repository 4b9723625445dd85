/*
 * Declares the contract for receivable titles: a listing by entity with an optional client and
 * date range, plus save, lookup by id and deletion by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TituloReceber;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface TituloReceberService {
	List<TituloReceber> listarTodos(Long entidade, Optional<Long> cliente, Optional<Date> inicio, Optional<Date> termino);
	TituloReceber salvar( TituloReceber titulo);
	TituloReceber buscarPorId(Long id);
	void deletarPorId(Long id);
}
