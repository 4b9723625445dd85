/*
 * Passes TipoReceber operations to the repository, choosing update or insert when saving.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoReceber;
import br.com.vallavia.meb.repository.TipoTituloReceberRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoTituloReceberServiceImpl implements TipoTituloReceberService {

	@Autowired
	private TipoTituloReceberRepository repository;

	@Override
	public List<TipoReceber> listarTodos(Long executora) {
		return repository.listarTodos(executora);
	}

	@Override
	public TipoReceber salvar(TipoReceber tipo) {

		// A null or unreadable oid is replaced by 0, so the positive-oid test below never meets
		// null; a new record with oid null becomes 0 and goes to insert, while oid 12 goes to
		// update, and a negative oid also goes to insert.
		Long Id = 0L;
		try {
			if (tipo.getOid() == null) {
				tipo.setOid(Id);
			}

		} catch (Exception err) {
			tipo.setOid(Id);
		}
		if (tipo.getOid() > 0) {
			return repository.update(tipo);
		} else {
			return repository.insert(tipo);
		}
	}

	@Override
	public TipoReceber buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public Boolean remover(Long id) {
		return repository.deletar(id);
	}
}
