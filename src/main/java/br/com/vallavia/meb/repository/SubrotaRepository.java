/*
 * Declares listing Subrota records by rota, lookup by id, insert, update, and delete by id
 * reporting success as a boolean.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Subrota;

import java.util.List;

public interface SubrotaRepository {
	
	List<Subrota> listarTodos(Long rota);
	Subrota buscarPorId(Long id);
	Subrota insert(Subrota subrota);
	Subrota update(Subrota subrota);
	boolean deletar(Long id);
}
