/*
 * Passes both RelacaoPagadorApanhaService calls to its repository unchanged.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.RelacaoPagadorApanha;
import br.com.vallavia.meb.repository.RelacaoPagadorApanhaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RelacaoPagadorApanhaServiceImpl implements RelacaoPagadorApanhaService {

	@Autowired
	private RelacaoPagadorApanhaRepository relacaoRepository;

	@Override
	public Long inserir(RelacaoPagadorApanha relacao) {
		// The Long returned is whatever the repository's inserir hands back for the new row.
		return relacaoRepository.inserir(relacao);
	}

	@Override
	public List<RelacaoPagadorApanha> relacaoApanhaPorPagador(Long codigoPagador) {
		// Relations are filtered by the payer's code alone.
		return relacaoRepository.relacaoApanhaPorPagador(codigoPagador);
	}

}
