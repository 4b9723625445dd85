/*
 * Declares a single operation that returns the list of TipoTarefa records.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoTarefa;

import java.util.List;

public interface TipoTarefaService {
	List<TipoTarefa> listarTodos(); 

}
