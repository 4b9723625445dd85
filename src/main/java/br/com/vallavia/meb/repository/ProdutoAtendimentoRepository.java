/*
 * Contract for service products: list them all, find one by oid, and insert one, returning the
 * stored item.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ProdutoAtendimento;

import java.util.List;

public interface ProdutoAtendimentoRepository {
	List<ProdutoAtendimento> findAll();
	ProdutoAtendimento findOne(Long oid);
	ProdutoAtendimento insert(ProdutoAtendimento produtoAtendimento);
}
