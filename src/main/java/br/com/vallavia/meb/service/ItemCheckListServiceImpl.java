/*
 * Spring service that forwards ItemCheckList operations to ItemCheckListRepository; salvar picks
 * update or insert from the oid, and remover maps to deletar.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ItemCheckList;
import br.com.vallavia.meb.repository.ItemCheckListRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ItemCheckListServiceImpl implements ItemCheckListService {
	@Autowired
	private ItemCheckListRepository repository;
	
	@Override
	public List<ItemCheckList> listarTodos(Long executora) {
		return repository.listarTodos(executora);
	}

	@Override
	public ItemCheckList salvar(ItemCheckList item) {
		// A null oid, or a getter that throws, leaves the oid as 0, so the comparison below is
		// safe and the item is inserted; a positive oid such as 12 goes to update.
		Long Id = 0L;
		try {
			if (item.getOid() == null)
				item.setOid(Id);
		} catch (Exception err) {
			item.setOid(Id);
		}
		if (item.getOid() > 0)
			return  repository.update(item);
		else
			return repository.insert(item);	
	}

	@Override
	public ItemCheckList buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}
	@Override
	public Boolean remover(Long id) {
		return repository.deletar(id);
	}
}
