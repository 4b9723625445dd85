/*
 * JDBC implementation over meb_etapavenda that shares one row mapper across its queries. Inserts
 * and updates read the row back through buscarPorId, so callers receive the values as stored in
 * the database.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EtapaVenda;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class EtapaVendaRepositoryImpl extends JdbcDaoSupport implements EtapaVendaRepository {

	@Autowired
	DataSource dataSource;

	private static final RowMapper<EtapaVenda> MAPEADOR = (rs, i) -> {
		EtapaVenda item = new EtapaVenda();
		item.setOid(rs.getLong("oid"));
		item.setTitulo(rs.getString("titulo"));
		return item;
	};

	/**
	 * Passes the injected DataSource to JdbcDaoSupport. Without it, getJdbcTemplate() is null and
	 * the superclass configuration check fails.
	 */
	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
	}

	@Override
	public List<EtapaVenda> listarTodos() {
		return getJdbcTemplate().query("SELECT oid, titulo FROM meb_etapavenda ORDER BY titulo", MAPEADOR);
	}

	@Override
	public EtapaVenda buscarPorId(Long id) {
		List<EtapaVenda> lista = getJdbcTemplate().query("SELECT oid, titulo FROM meb_etapavenda WHERE oid = ?", MAPEADOR, id);
		// An unknown id yields null, not an exception.
		return lista.isEmpty() ? null : lista.get(0);
	}

	@Override
	public EtapaVenda insert(EtapaVenda etapa) {
		// RETURNING gives back the generated oid in the same statement, and the new row is then
		// read back.
		Long oid = getJdbcTemplate().queryForObject("INSERT INTO meb_etapavenda (titulo) VALUES (?) RETURNING oid", Long.class, etapa.getTitulo());
		return buscarPorId(oid);
	}

	@Override
	public EtapaVenda update(EtapaVenda etapa) {
		getJdbcTemplate().update("UPDATE meb_etapavenda SET titulo = ? WHERE oid = ?", etapa.getTitulo(), etapa.getOid());
		// Returns null when no row has that oid, since the update matched nothing.
		return buscarPorId(etapa.getOid());
	}

	@Override
	public boolean deletar(Long id) {
		// True when at least one row was deleted; false for an unknown id.
		return getJdbcTemplate().update("DELETE FROM meb_etapavenda WHERE oid = ?", id) > 0;
	}
}
