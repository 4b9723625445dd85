/*
 * Contract with a single read operation that takes no filter and returns
 * MotivoCancelamentoOrdemServico entries.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.MotivoCancelamentoOrdemServico;

import java.util.List;

public interface MotivoCancelamentoOrdemServicoService {
	List<MotivoCancelamentoOrdemServico> listarTodos();
}
