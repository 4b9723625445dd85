/*
 * Plain data access for business-activity records: list, save, fetch by id and delete, each a
 * single repository call.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.RamoAtividade;
import br.com.vallavia.meb.repository.RamoAtividadeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RamoAtividadeService {

	@Autowired
	private RamoAtividadeRepository repository;

	public List<RamoAtividade> listarTodos() {
		return repository.findAll();
	}

	public RamoAtividade salvar(RamoAtividade ramoAtividade) {
		// The flush pushes the change to the database at once, so constraint errors surface from
		// this call.
		return repository.saveAndFlush(ramoAtividade);
	}

	public RamoAtividade buscarPorId(Long id) {
		return repository.findOne(id);
	}

	public void deletarPorId(Long id) {
		repository.delete(id);
	}

}
