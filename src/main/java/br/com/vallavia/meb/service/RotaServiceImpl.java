/*
 * Route service that forwards lookups and deletes to its repository and picks insert or update on
 * save.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Rota;
import br.com.vallavia.meb.repository.RotaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RotaServiceImpl implements RotaService {

	@Autowired 
	private RotaRepository repository;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Override
	public List<Rota> listarTodos(Long Executora) {
		return repository.listarTodos(Executora);
	}
	
	@Override
	public Rota buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}
	
	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}
	
	@Override
	public Rota salvar(Rota rota) {
		// A null oid is replaced by zero so the sign test below can run; the catch forces zero as
		// well if reading the oid throws.
		Long Id = Long.valueOf(0);
		try {
			if(rota.getOid() == null) 
				rota.setOid(Id);
		} catch(Exception err) {
			rota.setOid(Id);
		}
		// A positive oid means update and anything else means insert: null becomes 0 and is
		// inserted, while 7 is updated.
		if(rota.getOid() > 0) {
			return repository.update(rota);
		} else {
			return rota = repository.insert(rota);
		}
		
	}

}
