/*
 * Contract for reading the apanha relations of one paying client and for inserting a relation that
 * returns its new oid.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.RelacaoPagadorApanha;

import java.util.List;

public interface RelacaoPagadorApanhaRepository {
	
	List<RelacaoPagadorApanha> relacaoApanhaPorPagador(Long oidCliente);
	
	Long inserir(RelacaoPagadorApanha RelacaoApanha);
	
}
