/*
 * Spring Security principal that keeps the application's Usuario next to the login, stored
 * password and authorities handed to User, so code holding the authentication can reach the full
 * user record through getUsuario.
 */
package br.com.vallavia.meb.security;

import br.com.vallavia.meb.model.Usuario;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class UsuarioSistema extends User {

	private static final long serialVersionUID = 1L;

	private Usuario usuario;

	public UsuarioSistema(Usuario usuario, Collection<? extends GrantedAuthority> authorities) {
		super(usuario.getLogin(), usuario.getSenha(), authorities);
		this.usuario = usuario;
	}

	public Usuario getUsuario() {
		return usuario;
	}
}
