/*
 * Read-only contract with a single listarTodos method that returns all
 * MotivoCancelamentoOrdemServico entries.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MotivoCancelamentoOrdemServico;

import java.util.List;

public interface MotivoCancelamentoOrdemServicoRepository {

	public List<MotivoCancelamentoOrdemServico> listarTodos();

}
