/*
 * Team-task service that forwards queries and state changes to its repository. On save it picks
 * insert or update from the oid, and on start it checks the stored status to choose between a
 * first start and a restart.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TarefaEquipe;
import br.com.vallavia.meb.repository.TarefaRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TarefaServiceImpl implements TarefaService {
	/**
	 * Status codes that iniciar compares against the stored task's status oid.
	 */
	private static int k_tarefa_registrada = 1;
	private static int k_tarefa_iniciada = 2;
	private static int k_tarefa_parada = 3;
	
	@Autowired
	private TarefaRepository repository;

	@Override
	public List<TarefaEquipe> listarTodos(Long executora, Optional<Long> cliente, Optional<Long> responsavel, Optional<Long> status, Optional<Date> dataCriacao) {
		return repository.listarTodos(executora, cliente, responsavel, status, dataCriacao);
	}

	@Override
	public List<TarefaEquipe> listarTodosPorNegocio(Long negocioId) {
		return repository.listarTodosPorNegocio(negocioId);
	}

	@Override
	public TarefaEquipe salvar(TarefaEquipe tarefa) {
		// A null oid is set to zero; a positive oid then means update and anything else means
		// insert.
		Long Id = Long.valueOf(0);
		try {
			if (tarefa.getOid() == null)
				tarefa.setOid(Id);
		} catch (Exception err) {
			tarefa.setOid(Id);
		}
		if (tarefa.getOid() > 0) {
			return repository.update(tarefa);
		} else {
			return repository.insert(tarefa);
		}
	}

	@Override
	public TarefaEquipe iniciar(TarefaEquipe tarefa) {
		
		// The decision uses the status stored in the database, not the one on the object passed
		// in, so the task must already exist.
		TarefaEquipe tarefaAvaliar = repository.buscarPorId(tarefa.getOid());
		// Status 1 starts the task, status 3 restarts it, and any other status, such as 2, makes
		// no repository call and returns the argument unchanged.
		if (tarefaAvaliar.getStatus().getOid() == k_tarefa_registrada) {
			tarefa = repository.iniciar(tarefa);
		}else if (tarefaAvaliar.getStatus().getOid() == k_tarefa_parada) {
			tarefa = repository.reiniciar(tarefa);
		}
		
		return tarefa;
	}

	@Override
	public TarefaEquipe parar(TarefaEquipe tarefa) {
			
		// No status check is made here; the repository receives the task as given.
		return repository.parar(tarefa);
	}

	@Override
	public TarefaEquipe finalizar(TarefaEquipe tarefa) {
		return repository.finalizar(tarefa);
	}

	@Override
	public TarefaEquipe buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public void deletarPorId(Long id) {
		repository.deletarPorId(id);
	}

}
