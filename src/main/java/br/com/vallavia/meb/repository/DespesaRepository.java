/*
 * Declares expense persistence: filtered listing per executing entity, insert and update returning
 * the stored record, and lookup and deletion by id.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Despesa;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface DespesaRepository {
	
	public List<Despesa> listarTodos(Long entidade, Optional<Long> responsavel, Optional<Date> inicio, Optional<Date> termino);
	public Despesa insert(Despesa despesa);
	public Despesa update(Despesa despesa);
	public Despesa buscarPorId(Long id);
	public void deletarPorId(Long id);

}
