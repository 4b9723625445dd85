/*
 * Plain data access for monitoring-type records: list, fetch by id, save and delete, each a single
 * repository call.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoMonitoramento;
import br.com.vallavia.meb.repository.TipoMonitoramentoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoMonitoramentoService {

	@Autowired
	private TipoMonitoramentoRepository repository;

	public List<TipoMonitoramento> listarTodos() {
		return repository.findAll();
	}

	public TipoMonitoramento buscarPorId(Long id) {
		return repository.findOne(id);
	}

	public TipoMonitoramento salvar(TipoMonitoramento tipoMonitoramento) {
		// The flush makes the write reach the database at once, so errors surface here.
		return repository.saveAndFlush(tipoMonitoramento);
	}

	public void deletarPorId(Long id) {
		// Deletes by id alone, with no check that the record exists first.
		repository.delete(id);
	}

}
