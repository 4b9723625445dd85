/*
 * Contract for expenses of an entity: listing with an optional responsible person and period
 * bounds, saving, lookup and deletion by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Despesa;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface DespesaService {

	public List<Despesa> listarTodos(Long entidade, Optional<Long> responsavel, Optional<Date> inicio, Optional<Date> termino);

	public Despesa salvar(Despesa despesa);

	public Despesa buscarPorId(Long oid);

	public void deletarPorId(Long oid);

}
