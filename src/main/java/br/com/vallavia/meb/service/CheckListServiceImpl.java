/*
 * Implements CheckListService over CheckListRepository; saving picks update or insert from the id,
 * and every other call is passed straight through.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CheckList;
import br.com.vallavia.meb.repository.CheckListRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckListServiceImpl implements CheckListService {

	@Autowired
	private CheckListRepository repository;

	@Override
	public List<CheckList> listarTodos(Long executora) {
		return repository.listarTodos(executora);
	}

	@Override
	public CheckList salvar(CheckList checkList) {
		// Only a positive oid updates; null, 0 and negative ids all insert, so oid -1 inserts.
		if (checkList.getOid() != null && checkList.getOid() > 0)
			return repository.update(checkList);
		else
			return repository.insert(checkList);
	}

	@Override
	public CheckList buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public Boolean remover(Long id) {
		// The Boolean is the repository's deletar result, unchanged.
		return repository.deletar(id);
	}
}
