/*
 * Contract for team tasks: filtered listing, listing by deal, saving, the start, stop and finish
 * steps, lookup and delete.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TarefaEquipe;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface TarefaService {

	/**
	 * Every filter except the executing entity is optional, and an empty Optional is passed on as
	 * is to the repository.
	 */
	public List<TarefaEquipe> listarTodos(Long executora, Optional<Long> cliente, Optional<Long> responsavel, Optional<Long> status, Optional<Date> dataCriacao);

	public List<TarefaEquipe> listarTodosPorNegocio(Long negocioId);

	public TarefaEquipe salvar(TarefaEquipe tarefa);

	/**
	 * Starts the task, or restarts it if it was stopped.
	 */
	public TarefaEquipe iniciar(TarefaEquipe tarefa);

	public TarefaEquipe parar(TarefaEquipe tarefa);

	public TarefaEquipe finalizar(TarefaEquipe tarefa);

	public TarefaEquipe buscarPorId(Long id);

	public void deletarPorId(Long id);
}
