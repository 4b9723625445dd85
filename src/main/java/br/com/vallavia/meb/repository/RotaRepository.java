/*
 * Contract for listing one executora's Rota records, fetching one by id, inserting, updating and
 * deleting.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Rota;

import java.util.List;

public interface RotaRepository {

	List<Rota> listarTodos(Long executoraFiltro);
	
	Rota buscarPorId(Long id);
			
	Rota insert(Rota ordem);
	
	Rota update(Rota ordem);	
	
	boolean deletar(Long id);
}
