/*
 * Declares the PlanoPagamento operations: listing those of an executora EntidadeJuridica, and
 * fetching, deleting or saving one by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PlanoPagamento;

import java.util.List;

public interface PlanoPagamentoService {

	List<PlanoPagamento> listarTodos(EntidadeJuridica executora);
	
	PlanoPagamento buscarPorId(Long id);
	
	boolean deletar(Long id);
	
	PlanoPagamento salvar(PlanoPagamento plano);
}
