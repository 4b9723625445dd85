/*
 * Contract for check-list persistence per entity; here deletion reports its outcome as a Boolean.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CheckList;

import java.util.List;

public interface CheckListRepository {
    List<CheckList> listarTodos(Long entidadeId);

    CheckList insert(CheckList checkList);

    CheckList update(CheckList checkList);

    CheckList buscarPorId(Long oid);

    Boolean deletar(Long oid);

}
