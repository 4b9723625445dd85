/*
 * Contract for listing all TipoTarefa records.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoTarefa;

import java.util.List;

public interface TipoTarefaRepository {

   public List<TipoTarefa> listarTodos();

}
