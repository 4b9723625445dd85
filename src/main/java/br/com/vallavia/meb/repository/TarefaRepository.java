/*
 * Declares the data operations on TarefaEquipe records. These are listing by negocio with optional
 * equipe, status, responsavel and date filters, listing by negocio alone, and insert and update.
 * There are also iniciar, reiniciar, parar and finalizar, each taking and returning a
 * TarefaEquipe, lookup by id, and delete by id.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TarefaEquipe;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface TarefaRepository {

	List<TarefaEquipe> listarTodos(Long negocio, Optional<Long> equipe, Optional<Long> status,
			Optional<Long> responsavel, Optional<Date> data);
	
	List<TarefaEquipe> listarTodosPorNegocio(Long negocio);

	TarefaEquipe insert(TarefaEquipe tarefa);

	TarefaEquipe update(TarefaEquipe tarefa);
	
	TarefaEquipe iniciar(TarefaEquipe tarefa);
	
	TarefaEquipe reiniciar(TarefaEquipe tarefa);

	TarefaEquipe parar(TarefaEquipe tarefa);
	
	TarefaEquipe finalizar(TarefaEquipe tarefa);

	TarefaEquipe buscarPorId(Long id);

	void deletarPorId(Long id);
	
}
