package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.RegraPreco;
import br.com.vallavia.meb.repository.RegraPrecoRepository;
import br.com.vallavia.meb.security.UsuarioSistema;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Reads and saves pricing rules, listing only those that belong to the logged-in user's entity.
 */
@Service
public class RegraPrecoService {
	
	@Autowired
	private RegraPrecoRepository repository;
	
	public RegraPreco buscarPorId(Long id) {
		// getOne hands back a lazy reference, so an unknown id fails only when a field is first
		// read.
		return repository.getOne(id);
	}
	
	public RegraPreco salvar(RegraPreco regra) {
		return repository.saveAndFlush(regra);
	}

	public List<RegraPreco> listarTodas() {
		// Needs an authenticated request whose principal is a UsuarioSistema; otherwise the cast
		// or the null authentication throws.
		UsuarioSistema usuario = (UsuarioSistema) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		return repository.listarTodasPorEntidade(usuario.getUsuario().getEntidade());
	}
	
	
}
