/*
 * Contract for inserting a payer-to-pickup relation and listing the relations of one payer.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.RelacaoPagadorApanha;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface RelacaoPagadorApanhaService {

	public Long inserir(RelacaoPagadorApanha relacaoPagadorApanha);

	public List<RelacaoPagadorApanha> relacaoApanhaPorPagador(Long codigoPagador);

}
