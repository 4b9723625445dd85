/*
 * Saves delivery packages by forwarding each one unchanged to PacoteEntregaRepository and
 * returning the Long produced by the repository's salvar.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PacoteEntrega;
import br.com.vallavia.meb.repository.PacoteEntregaRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PacoteEntregaServiceImpl implements PacoteEntregaService{

	@Autowired
	private PacoteEntregaRepository repository;

	@Override
	public Long salvar(PacoteEntrega pacote) {
		return this.repository.salvar(pacote);
	}

}
