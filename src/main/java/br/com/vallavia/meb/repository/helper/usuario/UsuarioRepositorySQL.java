/*
 * Declares an active-user lookup by login and entidade access key in SQL.
 */
package br.com.vallavia.meb.repository.helper.usuario;

import br.com.vallavia.meb.model.Usuario;

import java.util.Optional;

public interface UsuarioRepositorySQL {

	public Optional<Usuario> porLoginEAtivoEChaveSQL(String login, Long chaveacesso);
	
}
