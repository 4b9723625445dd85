/*
 * Contract for listing, fetching, deleting and saving routes.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Rota;

import java.util.List;

public interface RotaService {
	
	public List<Rota> listarTodos(Long Executora);
	
	public Rota buscarPorId(Long id);
	
	public boolean deletar(Long Id);
	
	public Rota salvar(Rota rota);

}
