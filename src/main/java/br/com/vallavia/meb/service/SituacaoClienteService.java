/*
 * Plain data access for client-situation records: list, save and fetch by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.SituacaoCliente;
import br.com.vallavia.meb.repository.SituacaoClienteRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SituacaoClienteService {

	@Autowired
	private SituacaoClienteRepository repository;

	public List<SituacaoCliente> listarTodos(){
		return repository.findAll();
	}

	public SituacaoCliente salvar(SituacaoCliente situacaoCliente) {
		// The flush sends the write to the database at once, so errors surface from this call.
		return repository.saveAndFlush(situacaoCliente);
	}

	public SituacaoCliente buscarPorId(Long id) {
		return repository.findOne(id);
	}

}
