/*
 * Contract for listing TipoReceber records of one executora and for inserting, updating, fetching
 * by id and deleting them.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoReceber;

import java.util.List;

public interface TipoTituloReceberRepository {

    public List<TipoReceber> listarTodos(Long codigoExecutora);

    public TipoReceber insert(TipoReceber item);

    public TipoReceber update(TipoReceber item);

    public TipoReceber buscarPorId(Long id);

    public Boolean deletar(Long id);

}
