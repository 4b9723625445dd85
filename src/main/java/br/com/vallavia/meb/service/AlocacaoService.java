/*
 * Thin service over AlocacaoRepository for listing, finding by id and saving allocations, with no
 * rules of its own.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Alocacao;
import br.com.vallavia.meb.repository.AlocacaoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlocacaoService {

	@Autowired
	private AlocacaoRepository repository;

	public List<Alocacao> listarTodas() {
		return repository.findAll();
	}

	public Alocacao buscarPorId(Long id) {
		return repository.findOne(id);
	}

	public Alocacao salvar(Alocacao alocacao) {
		// saveAndFlush writes to the database within this call, so generated keys and constraint
		// errors appear here rather than at commit.
		return repository.saveAndFlush(alocacao);
	}
}
