/*
 * Contract for logistics cells owned by a managing entity: list, insert, update, find by id and
 * delete.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CelulaLogistica;

import java.util.List;

public interface CelulaLogisticaRepository {
    List<CelulaLogistica> listarTodos(Long entidadeId);

    CelulaLogistica insert(CelulaLogistica checkList);

    CelulaLogistica update(CelulaLogistica checkList);

    CelulaLogistica buscarPorId(Long oid);

    void deletarPorId(Long oid);

}
