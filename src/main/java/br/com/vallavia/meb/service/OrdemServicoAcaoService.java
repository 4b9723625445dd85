/*
 * Contract for listing OrdemServicoAcao entries by executora and date, by executora and order id,
 * or by entity, fretista and day.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.OrdemServicoAcao;

import java.util.Date;
import java.util.List;

public interface OrdemServicoAcaoService {
	List<OrdemServicoAcao> listarTodos(Long executora, Date data);

	List<OrdemServicoAcao> listarTodosPorOS(Long exe, Long os);

	List<OrdemServicoAcao> listarTodosPorFretistaDia(Long entidade, Long fretistaId, Date data);
}
