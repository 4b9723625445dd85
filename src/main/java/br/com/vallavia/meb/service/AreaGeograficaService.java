/*
 * Service for geographic areas that lists and finds through the repository and sends a save to
 * insert or update depending on the record's id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.AreaGeografica;
import br.com.vallavia.meb.repository.AreaGeograficaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AreaGeograficaService {

	@Autowired
	private AreaGeograficaRepository repository;

	public List<AreaGeografica> listarTodos() {
		return repository.findAll();
	}

	public AreaGeografica buscarPorId(Long id) {
		return repository.findOne(id);
	}

	public AreaGeografica salvar(AreaGeografica areaGeografica) {
		// Only a null oid counts as new; any other value, 0 included, goes to update.
		if (areaGeografica.getOid() == null) {
			return repository.insert(areaGeografica);
		}
		return repository.update(areaGeografica);
	}
}
