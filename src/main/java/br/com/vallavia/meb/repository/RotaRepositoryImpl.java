/*
 * Maps Rota objects to rows of meb_rota, using plain JDBC for writes and the inherited
 * JdbcTemplate for reads. Rows hold only the ids of executora and usuario, so each read resolves
 * them through EntidadeJuridicaService and UsuarioService, one call per row. Both insert and
 * update end by re-reading the row through buscarPorId, so callers get the stored state with
 * related entities loaded, not the object they passed. insert and update rethrow write failures
 * wrapped in RuntimeException, while deletar reports them only through a false result.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Rota;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class RotaRepositoryImpl extends JdbcDaoSupport implements RotaRepository{
	
	public static final Logger logger =  LoggerFactory.getLogger(RotaRepositoryImpl.class);
	
	@Autowired
	DataSource dataSource; 

	@Autowired
	EntidadeJuridicaService entidadeService;

	@Autowired
	UsuarioService usuarioService;
	
	/**
	 * Hands the injected DataSource to JdbcDaoSupport so that getJdbcTemplate() works in the read
	 * methods.
	 */
	@PostConstruct
	private void initialize(){
    	setDataSource(dataSource);
	}
	

	@Override
	public Rota insert(Rota rota) {
		Long retId = (long) 0;

		// try-with-resources also closes the connection when an exception is thrown before the
		// explicit close calls run.
		try (Connection conn = dataSource.getConnection()) {

			String insertStatement = "INSERT INTO meb_rota (";
			insertStatement += "oid, titulo, executora, dataregistro, usuario, observacao ";
			insertStatement += ") ";
			// The oid is drawn from meb_rota_oid_seq, and RETURNING oid makes execute() yield a
			// one-row result set that holds it.
			insertStatement += " VALUES (nextval('meb_rota_oid_seq'), ?, ?, ?, ?, ?) ";
			insertStatement += "    RETURNING oid;";

			PreparedStatement stmt = conn.prepareStatement(insertStatement);

			stmt.setObject(1, rota.getTitulo());
			// executora, dataRegistro and usuario are used directly, so a null in any of them
			// throws, and the outer catch wraps that exception.
			stmt.setObject(2, rota.getExecutora().getOid());
			stmt.setObject(3, Timestamp.valueOf(rota.getDataRegistro()));
			stmt.setObject(4, rota.getUsuario().getOid());
			stmt.setObject(5, rota.getObservacao());

			try {
				stmt.execute();
			} catch (SQLException sqlErr) {
				String err = sqlErr.getMessage();
				conn.close();
				stmt.close();
				throw sqlErr;
			}
			
			ResultSet res = stmt.getResultSet();
			if (res.next())
				retId = (long) res.getInt(1);		

			conn.close();
			stmt.close();
			res.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// If no row came back, retId stays 0, and buscarPorId(0) returns a Rota with no fields
		// set.
		return buscarPorId(retId);
	}

	@Override
	public Rota update(Rota rota) {
		Long retId = (long) 0;

		// Only titulo and observacao are written; executora, usuario and dataregistro keep their
		// stored values.
		try {
			Connection conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_rota ";

			updateStatement += " SET titulo = ? ";
			updateStatement += ", observacao = ? ";
			updateStatement += "WHERE oid = " + rota.getOid();

			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, rota.getTitulo());
			stmt.setObject(2, rota.getObservacao());

			try {
				stmt.execute();
				// retId is set only after execute succeeds. If no row had that oid, the re-read
				// returns an empty Rota.
				retId = rota.getOid();
				conn.close();
				stmt.close();

			} catch (SQLException sqlErr) {
				String err = sqlErr.getMessage();
				conn.close();
				stmt.close();
				throw sqlErr;
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return buscarPorId(retId);
	}

	@Override
	public List<Rota> listarTodos(Long executoraFiltro) {

		// select campos
		// -------------
		String sql = "select * ";
		sql += " from meb_rota  ";
		// where
		sql += " where executora =  " + executoraFiltro.toString();
		// order
		sql += " order by titulo  ";		

		// Each row triggers one lookup in each service, so 10 rows make 20 extra calls.
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<Rota> result = new ArrayList<Rota>();

		DateTimeFormatter dtfMaster = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
		DateTimeFormatter dtfDateOnly = DateTimeFormatter.ofPattern("yyyy-MM-dd");

		for (Map<String, Object> row : rows) {

			// Unlike buscarPorId, this fills only oid, titulo, executora and usuario, and leaves
			// observacao unset.
			Rota item = new Rota();

			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());

			Long executora = Long.valueOf(row.get("executora").toString());
			item.setExecutora(entidadeService.buscarPorId(executora));

			Long usuario = Long.valueOf(row.get("usuario").toString());
			item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));

			result.add(item);
		}

		return result;
	}

	@Override
	public Rota buscarPorId(Long id) {
		// select campos
		// -------------
		String sql = "select * ";
		sql += " from meb_rota  ";
		// id must be non-null because toString is called on it.
		sql += " where oid = " + id.toString();

		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);

		// The item is created before any row is read, so an unknown id returns a Rota with no
		// fields set, not null.
		Rota item = new Rota();

		DateTimeFormatter dtfMaster = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
		DateTimeFormatter dtfDateOnly = DateTimeFormatter.ofPattern("yyyy-MM-dd");

		for (Map<String, Object> row : rows) {

			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());

			Long executora = Long.valueOf(row.get("executora").toString());
			item.setExecutora(entidadeService.buscarPorId(executora));

			Long usuario = Long.valueOf(row.get("usuario").toString());
			item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
			
			String observacao = "";
			try
			{
			  // A null observacao column makes toString throw; the catch logs the message and the
			  // field stays an empty string.
			  observacao = row.get("observacao").toString();
			} catch (Exception err) {
				String errMsg = err.getMessage();
				logger.info("Erro geral : {}", errMsg);
			}
			item.setObservacao(observacao);
		}

		return item;
	}	
	
	@Override
	public boolean deletar(Long id) {
		// Stays false only if getting the connection, preparing or executing fails. All of these
		// errors are swallowed.
		boolean result = false;

		try {
			Connection conn = dataSource.getConnection();

			String deleteStatement = "DELETE FROM meb_rota ";
			deleteStatement += " WHERE oid = " + id;

			PreparedStatement stmt = conn.prepareStatement(deleteStatement);

			try {
				stmt.execute();
				// true means the DELETE ran without an SQLException, even if no row had that oid.
				result = true;
				conn.close();
				stmt.close();
			} catch (SQLException sqlError) {
				String err = sqlError.getMessage();
				conn.close();
				stmt.close();
			}

		} catch (Exception e) {
		}

		return result;
	}	

}
