/*
 * Contract for checklist items grouped by executora: listing, insert, update, lookup by id and
 * delete.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ItemCheckList;

import java.util.List;

public interface ItemCheckListRepository {

	List<ItemCheckList> listarTodos(Long executora);
	
	ItemCheckList insert(ItemCheckList item);
	
	ItemCheckList update(ItemCheckList item);
	
	ItemCheckList buscarPorId(Long id);
	
	Boolean deletar(Long id);
	
}
