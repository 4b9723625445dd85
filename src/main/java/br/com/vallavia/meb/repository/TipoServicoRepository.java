/*
 * Contract for listing all TipoServico records.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoServico;

import java.util.List;

public interface TipoServicoRepository {

    public List<TipoServico> listarTodos();

}
