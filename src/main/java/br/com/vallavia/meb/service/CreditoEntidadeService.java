/*
 * Saves entity credit records through CreditoEntidadeRepository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CreditoEntidade;
import br.com.vallavia.meb.repository.CreditoEntidadeRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CreditoEntidadeService {

	@Autowired
	private CreditoEntidadeRepository repository;

	/**
	 * The save and its flush run in one transaction, so a database error raised by the flush rolls
	 * the save back.
	 */
	@Transactional
	public CreditoEntidade salvar(CreditoEntidade credito) {
		return repository.saveAndFlush(credito);
	}
}
