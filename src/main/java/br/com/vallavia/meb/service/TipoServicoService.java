/*
 * Declares a single operation that returns the list of TipoServico records.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoServico;

import java.util.List;

public interface TipoServicoService {
	List<TipoServico> listarTodos(); 

}
