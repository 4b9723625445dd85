/*
 * Implements TipoTarefaService by returning the result of the repository's own listarTodos query
 * unchanged; Spring injects the repository and registers this class as a service bean.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoTarefa;
import br.com.vallavia.meb.repository.TipoTarefaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoTarefaServiceImpl implements TipoTarefaService {

	@Autowired
	private TipoTarefaRepository repository;

	@Override
	public List<TipoTarefa> listarTodos() {
		return repository.listarTodos();
	}


}
