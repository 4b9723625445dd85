/*
 * Contract for checklists of an executing entity: listing, saving, finding and removing by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CheckList;

import java.util.List;

public interface CheckListService {

	List<CheckList> listarTodos(Long executora);

	CheckList salvar(CheckList checkList);

	CheckList buscarPorId(Long id);

	Boolean remover(Long id);
}
