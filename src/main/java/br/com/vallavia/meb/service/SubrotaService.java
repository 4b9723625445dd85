/*
 * Contract for listing subroutes of a route and fetching, saving and deleting them.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Subrota;

import java.util.List;

public interface SubrotaService {
	
	public List<Subrota> listarTodos(Long Rota);
	
	public Subrota buscarPorId(Long id);
	
	public Subrota salvar(Subrota subrota);

	public boolean deletar(Long Id);
	

}
