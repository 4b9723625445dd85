/*
 * Subroute service that forwards lookups and deletes to its repository and chooses insert or
 * update on save.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Subrota;
import br.com.vallavia.meb.repository.SubrotaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubrotaServiceImpl implements SubrotaService {

	@Autowired 
	private SubrotaRepository repository;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Override
	public List<Subrota> listarTodos(Long rota) {
		// Subroutes are listed by the parent route's id.
		return repository.listarTodos(rota);
	}
	
	@Override
	public Subrota buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}
	
	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}
	
	@Override
	public Subrota salvar(Subrota subrota) {
		// A null oid is turned into zero, and the catch also forces zero if reading the oid
		// throws.
		Long Id = Long.valueOf(0);
		try {
			if(subrota.getOid() == null) 
				subrota.setOid(Id);
		} catch(Exception err) {
			subrota.setOid(Id);
		}
		// A positive oid updates the existing row; zero or less inserts, so a null oid ends up
		// inserted.
		if(subrota.getOid() > 0) {
			return repository.update(subrota);
		} else {
			return subrota = repository.insert(subrota);
		}
		
	}

}
