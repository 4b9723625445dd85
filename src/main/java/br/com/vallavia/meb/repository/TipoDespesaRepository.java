/*
 * Contract for listing TipoDespesa records of one executora and for inserting, updating, fetching
 * by id and deleting them.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoDespesa;

import java.util.List;

public interface TipoDespesaRepository {

    public List<TipoDespesa> listarTodos(Long codigoExecutora);

    public TipoDespesa insert(TipoDespesa item);

    public TipoDespesa update(TipoDespesa item);

    public TipoDespesa buscarPorId(Long id);

    public Boolean deletar(Long id);


}
