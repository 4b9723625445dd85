/*
 * Service for Veiculo entities that hands listing, lookup, saving and deletion straight to the
 * injected Spring Data repository and adds no logic of its own.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Veiculo;
import br.com.vallavia.meb.repository.VeiculoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VeiculoService {

	@Autowired
	private VeiculoRepository repository;

	public List<Veiculo> listarTodos() {
		return repository.findAll();
	}

	public Veiculo buscarPorId(Long id) {
		return repository.findOne(id);
	}

	public Veiculo salvar(Veiculo veiculo) {
		// Flushing here sends the write to the database now, so constraint failures show up during
		// this call.
		return repository.saveAndFlush(veiculo);
	}

	public void deletarPorId(Long id) {
		repository.delete(id);
	}
}
