/*
 * Exposes listing, lookup by id, saving and deletion of TipoOcorrencia records, each call passing
 * straight to the Spring Data repository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoOcorrencia;
import br.com.vallavia.meb.repository.TipoOcorrenciaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoOcorrenciaService {

	@Autowired
	private TipoOcorrenciaRepository repository;

	public List<TipoOcorrencia> listarTodos() {
		return repository.findAll();
	}

	public TipoOcorrencia buscarPorId(Long id) {
		return repository.findOne(id);
	}

	public TipoOcorrencia salvar(TipoOcorrencia tipoOcorencia) {
		// saveAndFlush pushes the write to the database at once, so constraint errors surface
		// inside this call.
		return repository.saveAndFlush(tipoOcorencia);
	}

	public void deletarPorId(Long id) {
		repository.delete(id);
	}
	

}
