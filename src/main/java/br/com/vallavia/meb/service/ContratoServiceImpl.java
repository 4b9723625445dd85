/*
 * Implements ContratoService by delegating each call unchanged to ContratoRepository. Saving and
 * activating are separate repository operations, and this class imposes no order between them.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Contrato;
import br.com.vallavia.meb.repository.ContratoRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContratoServiceImpl implements ContratoService {

	@Autowired
	private ContratoRepository repository;

	@Override
	public List<Contrato> listarTodos(Long executora, Optional<Long> numero, Optional<Date> data) {
		return repository.listarTodos(executora, numero, data);
	}

	@Override
	public Contrato salvar(Contrato contrato) {
		return repository.salvar(contrato);
	}

	@Override
	public Contrato ativar(Contrato contrato) {
		return repository.ativar(contrato);
	}

	@Override
	public Contrato buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public Contrato buscarPorEntidadeId(Long entidadeId) {
		// Searches by the owning entity's id rather than the contract's own id, and yields a
		// single contract, not a list.
		return repository.buscarPorEntidadeId(entidadeId);
	}

	@Override
	public void deletarPorId(Long id) {
		repository.deletarPorId(id);
	}
}
