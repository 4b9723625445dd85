/*
 * Declares the queries UsuarioRepositoryImpl implements: active-user lookups by login, optionally
 * with entidade access key, and each fretista's last position per day.
 */
package br.com.vallavia.meb.repository.helper.usuario;

import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.Usuario;

import java.util.List;
import java.util.Optional;

public interface UsuariosQueries {

	public Optional<Usuario> porLoginEAtivo(String login);

	public Optional<Usuario> porLoginEAtivoEChave(String login, Long chave);

	public List<LocalizacaoFretista> obterUltimasPosicoesFretista(int ano, int mes, int dia);

}
