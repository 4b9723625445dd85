/*
 * Implements ContaCorrenteService by passing each call to ContaCorrenteRepository, so the listing
 * and the balance apply whatever optional executing-entity filter the repository defines.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ContaCorrente;
import br.com.vallavia.meb.repository.ContaCorrenteRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContaCorrenteServiceImpl implements ContaCorrenteService {

	@Autowired
	private ContaCorrenteRepository repository;

	@Override
	public List<ContaCorrente> listarTodos(Long correntista, Optional<Long> executora) {
		return repository.listarTodos(correntista, executora);
	}

	@Override
	public Boolean salvar(ContaCorrente lancamento) {
		// Success is reported as the repository's Boolean instead of the saved entry.
		return repository.salvar(lancamento);
	}

	@Override
	public Double obterSaldoCorrente(Long correntista, Optional<Long> executora) {
		// The balance is a Double computed by the repository, not summed here.
		return repository.obterSaldoCorrente(correntista, executora);
	}
}
