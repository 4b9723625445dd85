/*
 * Read-only lookups of entity types: all of them, those matching one oid, and the partner types.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoEntidade;
import br.com.vallavia.meb.repository.TipoEntidadeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoEntidadeService {

	@Autowired
	private TipoEntidadeRepository repository;

	public List<TipoEntidade> listarTodas(){
		return repository.findAll();
	}

	public List<TipoEntidade> listarPorTipo(Long tipo) {
		// The query returns a list, so a missing oid gives a list rather than an error from this
		// method.
		return repository.findByOid(tipo);
	}

	public List<TipoEntidade> listarTiposDoParceiro() {
		return repository.listarTiposDoParceiro();
	}

}
