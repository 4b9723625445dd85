/*
 * Spring service, with no interface, that wraps MonitoramentoRepository to list, save, look up and
 * delete Monitoramento. salvar calls saveAndFlush, so the write is pushed to the database before
 * the method returns. Deletion is by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Monitoramento;
import br.com.vallavia.meb.repository.MonitoramentoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitoramentoService {
	
	@Autowired
	private MonitoramentoRepository repository;
	
	public List<Monitoramento> listarTodos() {
		return repository.findAll();
	}
	
	
	public Monitoramento salvar(Monitoramento monitoramento) {
		return repository.saveAndFlush(monitoramento);
	}
	
	public Monitoramento buscarPorId(Long id) {
		return repository.findOne(id);
	}
	
	public void deletarPorId(Long id) {
		repository.delete(id);		
	}

}
