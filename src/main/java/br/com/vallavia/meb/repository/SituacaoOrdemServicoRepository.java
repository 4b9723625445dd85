/*
 * Declares one query, findAll, returning a list of SituacaoOrdemServico records.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.SituacaoOrdemServico;

import java.util.List;

public interface SituacaoOrdemServicoRepository {

	public List<SituacaoOrdemServico> findAll();
	
}
