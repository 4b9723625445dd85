/*
 * Implements the receivable-title service by passing each call to the injected repository. Only
 * saving adds logic of its own, choosing between an update and an insert from the title's id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TituloReceber;
import br.com.vallavia.meb.repository.TituloReceberRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TituloReceberServiceImpl implements TituloReceberService {

	@Autowired
	private TituloReceberRepository repository;

	@Override
	public List<TituloReceber> listarTodos(Long entidade, Optional<Long> cliente, Optional<Date> inicio, Optional<Date> termino) {
		return repository.listarTodos(entidade, cliente, inicio, termino);
	}

	@Override
	public TituloReceber salvar(TituloReceber titulo) {
		Long Id = (long) 0;
		try {
			if (titulo.getOid() == null) titulo.setOid(Id);
		} catch (Exception err) {
			titulo.setOid(Id);
		}

		// A null id is first turned into 0, so a title with id 0 (or a negative id) is inserted,
		// while a title with id 7, for example, is updated.
		if (titulo.getOid() > 0) {
			return repository.update(titulo);
		} else {
			return repository.insert(titulo);
		}
	}

	@Override
	public TituloReceber buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public void deletarPorId(Long id) {
		repository.deletarPorId(id);
	}
}
