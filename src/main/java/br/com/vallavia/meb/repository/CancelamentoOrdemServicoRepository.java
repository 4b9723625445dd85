/*
 * Contract for order-cancellation records: filtered listing, saving, lookup by id and deletion.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CancelamentoOrdemServico;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface CancelamentoOrdemServicoRepository 
{
	/**
	 * status and data are optional filters; the entity id is required.
	 */
	List<CancelamentoOrdemServico> listarTodos(Long entidade, Optional<Long> status, Optional<Date> data);
	CancelamentoOrdemServico salvar(CancelamentoOrdemServico CancelamentoOS);
	CancelamentoOrdemServico buscarPorId(Long oid);
	void deletarPorId(Long oid);
	
}
