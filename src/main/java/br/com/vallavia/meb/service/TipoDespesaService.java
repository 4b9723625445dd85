/*
 * Contract for listing expense types by executing entity, saving, fetching and removing them.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoDespesa;

import java.util.List;

public interface TipoDespesaService {
	
	public List<TipoDespesa> listarTodos(Long executora);
	
	public TipoDespesa salvar(TipoDespesa tipoDespesa);
	
	public TipoDespesa buscarPorId(Long oid);
	
	public Boolean remover(Long oid);

}
