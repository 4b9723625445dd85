/*
 * Contract for listing service-order actions of an entity by day, by service order, or by driver
 * and day.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.OrdemServicoAcao;

import java.util.Date;
import java.util.List;

public interface OrdemServicoAcaoRepository {

	List<OrdemServicoAcao> listarTodos(Long entidade, Date data);

	List<OrdemServicoAcao> listarTodosPorOS(Long entidade, Long ordemservicoId);

	List<OrdemServicoAcao> listarTodosPorFretistaDia(Long entidade, Long fretistaId, Date data);
}
