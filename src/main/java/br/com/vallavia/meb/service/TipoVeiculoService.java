/*
 * Exposes listing, lookup by id, deletion and saving of TipoVeiculo records, each call passing
 * straight to the Spring Data repository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoVeiculo;
import br.com.vallavia.meb.repository.TipoVeiculoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoVeiculoService {

	@Autowired
	private TipoVeiculoRepository repository;
	
	public List<TipoVeiculo> listarTodos() {
		return repository.findAll();
	}
	
	public TipoVeiculo buscarPorId(Long id) {		
		return repository.findOne(id);
	}
	
	public void deletarPorId(Long id) {
		repository.delete(id);	
	}

	public TipoVeiculo salvar(TipoVeiculo tipoVeiculo) {
		// saveAndFlush pushes the write to the database at once, so constraint errors surface
		// inside this call.
		return repository.saveAndFlush(tipoVeiculo);
	    
	}
	
		
	
}
