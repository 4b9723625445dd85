/*
 * Reads and writes deals in table meb_negocio with plain JDBC through Spring's JdbcTemplate. Every
 * read runs the shared SELECT with a filter appended. MAPEADOR turns each row into a Negocio whose
 * client, executor, contact and stage are stub objects holding only ids and joined names. insert
 * and update write the row and then reload it with buscarPorId, so callers get the joined names
 * back rather than the object they passed in. JdbcDaoSupport has no template until setDataSource
 * runs, which initialize does once injection is done.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.EtapaVenda;
import br.com.vallavia.meb.model.Negocio;
import br.com.vallavia.meb.model.Usuario;

import java.sql.Timestamp;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class NegocioRepositoryImpl extends JdbcDaoSupport implements NegocioRepository {

	@Autowired
	DataSource dataSource;

	// negócio com os nomes do cliente, do contato e da etapa
	private static final String SELECT = "SELECT neg.*, cli.nome AS clientenome, con.nome AS contatonome, eta.titulo AS etapatitulo "
			+ " FROM meb_negocio neg "
			+ " LEFT JOIN meb_entidadejuridica cli ON cli.oid = neg.cliente "
			+ " LEFT JOIN meb_usuario con ON con.oid = neg.contato "
			+ " LEFT JOIN meb_etapavenda eta ON eta.oid = neg.etapa ";

	/**
	 * rs.getLong returns 0 for SQL NULL, so a deal with no client, contact or stage still gets a
	 * stub object whose oid is 0 and whose name is null.
	 */
	private static final RowMapper<Negocio> MAPEADOR = (rs, i) -> {
		Negocio item = new Negocio();
		item.setOid(rs.getLong("oid"));
		EntidadeJuridica cliente = new EntidadeJuridica();
		cliente.setOid(rs.getLong("cliente"));
		cliente.setNome(rs.getString("clientenome"));
		item.setCliente(cliente);
		EntidadeJuridica executora = new EntidadeJuridica();
		// Only the executor's id is read; its name is not joined by SELECT, so the stub's name
		// stays unset.
		executora.setOid(rs.getLong("executora"));
		item.setExecutora(executora);
		Usuario contato = new Usuario();
		contato.setOid(rs.getLong("contato"));
		contato.setNome(rs.getString("contatonome"));
		item.setContato(contato);
		EtapaVenda etapa = new EtapaVenda();
		etapa.setOid(rs.getLong("etapa"));
		etapa.setTitulo(rs.getString("etapatitulo"));
		item.setEtapa(etapa);
		item.setTelefone(rs.getString("telefone"));
		item.setEmail(rs.getString("email"));
		// dataregistro may be NULL; the check avoids calling toLocalDateTime on null and leaves
		// the date unset.
		Timestamp registro = rs.getTimestamp("dataregistro");
		if (registro != null) {
			item.setDataRegistro(registro.toLocalDateTime());
		}
		return item;
	};

	/**
	 * Runs after field injection and hands the autowired DataSource to JdbcDaoSupport, so
	 * getJdbcTemplate returns a usable template.
	 */
	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
	}

	@Override
	public List<Negocio> listarTodos(Long executora) {
		// Only deals of the given executor, newest registration first.
		return getJdbcTemplate().query(SELECT + " WHERE neg.executora = ? ORDER BY neg.dataregistro DESC", MAPEADOR, executora);
	}

	@Override
	public Negocio buscarPorId(Long id) {
		List<Negocio> lista = getJdbcTemplate().query(SELECT + " WHERE neg.oid = ?", MAPEADOR, id);
		// query returns an empty list when no row matches, which becomes null here instead of the
		// exception queryForObject would throw.
		return lista.isEmpty() ? null : lista.get(0);
	}

	@Override
	public Negocio insert(Negocio negocio) {
		// RETURNING oid is PostgreSQL syntax that yields the generated key, read as one Long. Each
		// nested getter must be non-null: a deal without client, executor, contact, user or stage
		// throws NullPointerException before any SQL runs, and a null registration date fails
		// inside Timestamp.valueOf.
		Long oid = getJdbcTemplate().queryForObject("INSERT INTO meb_negocio "
				+ " (cliente, executora, contato, usuario, etapa, telefone, email, dataregistro) "
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?) RETURNING oid", Long.class,
				negocio.getCliente().getOid(), negocio.getExecutora().getOid(), negocio.getContato().getOid(),
				negocio.getUsuario().getOid(), negocio.getEtapa().getOid(), negocio.getTelefone(), negocio.getEmail(),
				Timestamp.valueOf(negocio.getDataRegistro()));
		// Reloads the row so the result carries the joined names. usuario is written but never
		// read back by MAPEADOR.
		return buscarPorId(oid);
	}

	@Override
	public Negocio update(Negocio negocio) {
		// Only stage, phone and email change; client, executor, contact, user and registration
		// date keep their inserted values. The stage must be non-null.
		getJdbcTemplate().update("UPDATE meb_negocio SET etapa = ?, telefone = ?, email = ? WHERE oid = ?",
				negocio.getEtapa().getOid(), negocio.getTelefone(), negocio.getEmail(), negocio.getOid());
		// If no row matched the oid, this reload returns null.
		return buscarPorId(negocio.getOid());
	}

	@Override
	public boolean deletar(Long id) {
		// True only when at least one row was removed; an unknown id gives false.
		return getJdbcTemplate().update("DELETE FROM meb_negocio WHERE oid = ?", id) > 0;
	}
}
