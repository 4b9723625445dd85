/*
 * Answers user lookups with JPQL and one native SQL query through the injected EntityManager. The
 * login lookups compare logins case-insensitively, keep only active users and return the first
 * match, or an empty Optional when nothing matches. obterUltimasPosicoesFretista returns, for one
 * calendar day, the most recent stored position of each fretista.
 */
package br.com.vallavia.meb.repository.helper.usuario;

import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.Usuario;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

public class UsuarioRepositoryImpl implements UsuariosQueries {

	@PersistenceContext
	private EntityManager manager;

	@Override
	public Optional<Usuario> porLoginEAtivo(String login) {

		return manager
				.createQuery("from Usuario where lower(login) = lower(:login) and ativo = true", Usuario.class)
				.setParameter("login", login).getResultList().stream().findFirst();

	}
	
	@Override
	public Optional<Usuario> porLoginEAtivoEChave(String login, Long chave) {

		// Adds a match on the access key of the user's entidade, so the same login under another
		// entidade is not returned.
		return manager.createQuery("from Usuario where lower(login) = lower(:login) and ativo = true and entidade.chaveAcesso = :chaveAcesso", Usuario.class)
				.setParameter("login", login)
				.setParameter("chaveAcesso", chave)
				.getResultList().stream()
				.findFirst();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<LocalizacaoFretista> obterUltimasPosicoesFretista(int ano, int mes, int dia) {

		// Última posição registrada de cada fretista no dia informado
		String query = " SELECT ope.login AS Fretista, Latitude ,Longitude,DataHora ";
		query += " FROM meb_localizacaofretista as loc ";
		query += " INNER JOIN  ";
		query += " meb_usuario AS ope";
		query += " ON loc.fretista = ope.oid ";
		query += " INNER JOIN ";
		// The subquery finds the latest datahora per fretista on that day; joining back on that
		// timestamp keeps only the matching rows, so two rows sharing the latest timestamp both
		// appear.
		query += " (SELECT fretista, MAX(datahora) as UltimaPosicao ";
		query += " FROM meb_localizacaofretista ";
		query += " WHERE extract(year from datahora) = :ano ";
		query += " and extract(month from datahora) = :mes ";
		query += " and extract(day from datahora) = :dia ";
		query += " GROUP BY fretista) AS PosicaoFretista";
		query += " ON  PosicaoFretista.UltimaPosicao = loc.DataHora ";
		query += " AND PosicaoFretista.fretista = loc.fretista ";
		query += " ORDER BY ope.login, DataHora desc ";
		
		return manager
				.createNativeQuery(query, LocalizacaoFretista.class)
				.setParameter("ano", ano)
				.setParameter("mes", mes)
				.setParameter("dia", dia)
				.getResultList();
	}

}
