/*
 * Implements CaixaTesourariaService by forwarding each call and its arguments unchanged to
 * CaixaTesourariaRepository and returning its result. No order between abrir, fechar and aprovar
 * is checked in this class, so a caller going straight to fechar or aprovar is not stopped here.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CaixaTesouraria;
import br.com.vallavia.meb.repository.CaixaTesourariaRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CaixaTesourariaServiceImpl implements CaixaTesourariaService {

	@Autowired
	private CaixaTesourariaRepository repository;

	@Override
	public List<CaixaTesouraria> listarTodos(Long entidade, Optional<Date> data) {
		// An empty date Optional is passed through as is; how it narrows the list is up to the
		// repository query.
		return repository.listarTodos(entidade, data);
	}

	@Override
	public CaixaTesouraria abrir(CaixaTesouraria caixa) {
		return repository.abrir(caixa);
	}

	@Override
	public CaixaTesouraria fechar(CaixaTesouraria caixa) {
		return repository.fechar(caixa);
	}

	@Override
	public CaixaTesouraria aprovar(CaixaTesouraria caixa) {
		return repository.aprovar(caixa);
	}

	@Override
	public CaixaTesouraria buscarPorId(Long oid) {
		return repository.buscarPorId(oid);
	}

	@Override
	public void deletarPorId(Long oid) {
		repository.deletarPorId(oid);
	}
}
