/*
 * Manages user accounts on top of UsuarioRepository and applies the PasswordEncoder only when a
 * password is being set. Lookups and listings scoped to an EntidadeJuridica go straight to the
 * repository. The two save methods decide what goes into the password field before calling
 * saveAndFlush, which writes the change immediately within the transaction.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.UsuarioRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UsuarioService {

	@Autowired
	private UsuarioRepository usuarioRepository;

	@Autowired
	private PasswordEncoder passwordEncoder;

	public List<Usuario> listarTodos() {
		return usuarioRepository.findAll();
	}

	public Usuario buscaUsuarioPorId(Long id) {
		return usuarioRepository.findOne(id);
	}

	public List<Usuario> listarFretistas(EntidadeJuridica ent){
    	return usuarioRepository.listarFretistas(ent);
	}

	public List<Usuario> listarUsuariosFilhos(EntidadeJuridica ent) { return usuarioRepository.findByEntidade(ent); }

	public List<Usuario> listarFretistasFilhos(EntidadeJuridica ent) {
    	return usuarioRepository.listarFretistasFilhos(ent);
	}

	public List<Usuario> pesquisarPorNome(String nome, EntidadeJuridica ent){
    	return usuarioRepository.pesquisarPorNome(nome,ent);
	}

	public List<Usuario> listarUsuariosDoParceiroECliente(EntidadeJuridica ent) { return usuarioRepository.listarUsuariosDoParceiroECliente(ent); }

	public List<Usuario> listarUsuariosPorEntidade(EntidadeJuridica ent) { return usuarioRepository.listarUsuariosPorEntidade(ent); }

	// Salva o usuário
	@Transactional
	public Usuario salvar(Usuario usuario) {
		// For an existing user, the stored password hash is copied onto the incoming object, so
		// editing other fields never replaces or re-encodes the password.
		if (usuario.getOid() != null){
			Usuario usuarioDB = new Usuario();
			usuarioDB = this.buscaUsuarioPorId(usuario.getOid());

			usuario.setSenha(usuarioDB.getSenha());

			return usuarioRepository.saveAndFlush(usuario);
		}
		// A new user's plain password is encoded before the first save, so only the encoded form
		// is written.
		usuario.setSenha(passwordEncoder.encode(usuario.getSenha()));
		return usuarioRepository.saveAndFlush(usuario);
	}

	@Transactional
	public Usuario salvarSenha(Usuario usuario) {
		// Unlike salvar, this path encodes the incoming password for an existing user, which is
		// how a changed password gets stored.
		if (usuario.getOid() != null){
			usuario.setSenha(passwordEncoder.encode(usuario.getSenha()));
			usuario.setPerfil(usuario.getPerfil());
			usuario.setEntidade(usuario.getEntidade());
			usuario.setMatricula(usuario.getMatricula());
		}

		return usuarioRepository.saveAndFlush(usuario);
	}

}
