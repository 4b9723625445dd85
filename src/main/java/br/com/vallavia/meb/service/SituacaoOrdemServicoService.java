/*
 * Contract for listing every service-order situation.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.SituacaoOrdemServico;

import java.util.List;

public interface SituacaoOrdemServicoService {
	
	public List<SituacaoOrdemServico> listarTodos();

}
