/*
 * Spring service whose three methods pass their arguments unchanged, in the same order, to
 * OrdemServicoAcaoRepository. The java.util.Date values are handed over as given, so the
 * repository queries decide how a date is narrowed to a day. Parameter names differ from the
 * interface, but the positions match.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.OrdemServicoAcao;
import br.com.vallavia.meb.repository.OrdemServicoAcaoRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrdemServicoAcaoServiceImpl implements OrdemServicoAcaoService {
	@Autowired
	private OrdemServicoAcaoRepository repository;

	@Override
	public List<OrdemServicoAcao> listarTodos(Long execId, Date data) {
		return repository.listarTodos(execId, data);
	}

	@Override
	public List<OrdemServicoAcao> listarTodosPorOS(Long exec, Long id) {
		return repository.listarTodosPorOS(exec, id);
	}

	@Override
	public List<OrdemServicoAcao> listarTodosPorFretistaDia(Long entidadeId, Long fretistaId, Date data) {
		return repository.listarTodosPorFretistaDia(entidadeId, fretistaId, data);
	}
}
