/*
 * Implements TipoServicoService by returning the result of the repository's own listarTodos query
 * unchanged; Spring injects the repository and registers this class as a service bean.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoServico;
import br.com.vallavia.meb.repository.TipoServicoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoServicoServiceImpl implements TipoServicoService {

	@Autowired
	private TipoServicoRepository repository;

	@Override
	public List<TipoServico> listarTodos() {
		return repository.listarTodos();
	}


}
