/*
 * Contract for ItemCheckList records filtered by executora id, with save, lookup by id and
 * removal.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ItemCheckList;

import java.util.List;

public interface ItemCheckListService {
	List<ItemCheckList> listarTodos(Long executora);

	ItemCheckList salvar(ItemCheckList item);

	ItemCheckList buscarPorId(Long id);

	Boolean remover(Long id);
}
