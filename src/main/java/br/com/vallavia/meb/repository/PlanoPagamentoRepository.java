/*
 * Declares the storage operations for payment plans: listing per institution, lookup, insert,
 * update, and a delete that reports success as a boolean.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PlanoPagamento;

import java.util.List;

public interface PlanoPagamentoRepository {

	List<PlanoPagamento> findAll(EntidadeJuridica instituicao);

	PlanoPagamento findOne(Long id);

	PlanoPagamento insert(PlanoPagamento plano);

	PlanoPagamento update(PlanoPagamento plano);

	boolean deletar(Long id);
	
}
