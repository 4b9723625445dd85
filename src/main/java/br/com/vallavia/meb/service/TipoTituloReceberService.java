/*
 * Lists TipoReceber records per executora and looks them up, saves and removes them by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoReceber;

import java.util.List;

public interface TipoTituloReceberService {
	List<TipoReceber> listarTodos(Long executora);
	
	TipoReceber buscarPorId(Long id);
	
	TipoReceber salvar(TipoReceber tipo);

	Boolean remover(Long id);

}
