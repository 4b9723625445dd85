/*
 * Passes each ProdutoAtendimentoService call straight to its repository, with no logic of its own.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.repository.ProdutoAtendimentoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProdutoAtendimentoServiceImpl implements ProdutoAtendimentoService {

	@Autowired
	private ProdutoAtendimentoRepository repository;

	@Override
	public List<ProdutoAtendimento> listarTodos() {
		return repository.findAll();

	}

	@Override
	public ProdutoAtendimento buscarPorId(Long oid) {
		// Whatever the repository's findOne returns for a missing id is passed through unchanged.
		return repository.findOne(oid);
	}

	@Override
	public ProdutoAtendimento salvar(ProdutoAtendimento produtoAtendimento) {
		// Saving always goes to insert; the record's oid is never checked to choose an update.
		return repository.insert(produtoAtendimento);
	}

}
