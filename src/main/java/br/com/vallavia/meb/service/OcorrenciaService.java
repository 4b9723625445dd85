/*
 * Spring service, with no interface, that wraps OcorrenciaRepository to list, save, look up and
 * delete Ocorrencia. salvar calls saveAndFlush, so the write is pushed to the database before the
 * method returns. Deletion is by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Ocorrencia;
import br.com.vallavia.meb.repository.OcorrenciaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OcorrenciaService {
	
	@Autowired
	private OcorrenciaRepository repository;

	public List<Ocorrencia> listarTodas() {
		return repository.findAll();
	}
	
	public Ocorrencia salvar(Ocorrencia ocorrencia) {
		return repository.saveAndFlush(ocorrencia);
	}
	
	public Ocorrencia buscarPorId(Long id) {
		return repository.findOne(id);
	}
	
	public void deletarPorId(Long id) {
		repository.delete(id);
		
	}
	


}
