/*
 * Spring service that forwards ItemAtendimento operations to its repository, choosing insert or
 * update in salvar from the object's oid.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.repository.ItemAtendimentoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ItemAtendimentoServiceImpl implements ItemAtendimentoService {
	@Autowired
	private ItemAtendimentoRepository repository;

	@Override
	public List<ItemAtendimento> listarTodos() {
		return repository.findAll();
	}
	@Override
	public ItemAtendimento buscarPorId(Long id) {
		return repository.findOne(id);
	}
	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}
	@Override
	public ItemAtendimento salvar(ItemAtendimento itemAtendimento) {
		// A null oid is set to 0 so the unboxing comparison below cannot fail; if getOid itself
		// throws, the oid is also set to 0.
		Long Id = 0L;
		try {
			if (itemAtendimento.getOid() == null)
				itemAtendimento.setOid(Id);
		} catch (Exception err) {
			itemAtendimento.setOid(Id);
		}
		// A positive oid is treated as an existing row and updated; 0 or negative is inserted.
		// Example: null becomes 0 and is inserted, while 7 is updated.
		if (itemAtendimento.getOid() > 0)
			return  repository.update(itemAtendimento);
		else
			return repository.insert(itemAtendimento);	
	}
		
}
