/*
 * Saves PacoteEntrega rows with plain JDBC: after injection, initialize wires the data source into
 * the JdbcDaoSupport parent and a named-parameter template, then salvar inserts one row and
 * returns the database-generated oid.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PacoteEntrega;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.stereotype.Repository;

@Repository
public class PacoteEntregaRepositoryImpl extends JdbcDaoSupport implements PacoteEntregaRepository{
	
    public final static org.slf4j.Logger logger = LoggerFactory.getLogger(PacoteEntregaRepositoryImpl.class);

	@Autowired
	DataSource dataSource;
	
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
		namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	@Override
	public Long salvar(PacoteEntrega record) {
		// importantes
		Long retId = 0L;
		// aux
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// The proxy lets this connection join a Spring-managed transaction when one is active.
			conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();
			// The sequence supplies the key and RETURNING hands it back as a result set, which is
			// why execute is followed by getResultSet.
			String insertStatement = "INSERT INTO meb_pacoteentrega  (oid, data)  VALUES (nextval('meb_pacoteentrega_oid_seq'), ?)     RETURNING oid;";
			stmt = conn.prepareStatement(insertStatement);
			stmt.setObject(1, Timestamp.valueOf(record.getData()));
			// query
			try {
				stmt.execute();
				res = stmt.getResultSet();
				// With no returned row retId stays 0; otherwise the int column is widened, so oid
				// 57 becomes 57L.
				if (res.next())
					retId = res.getInt(1) + 0L;
			} catch (SQLException err) {
				String errMsg = err.getMessage();
				logger.error("Erro SQL : {}",errMsg);
				throw err;
			}
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.error("Erro geral : {}",errMsg);
			throw new RuntimeException(errMsg, err);
		} finally {
			// Each close has its own try, so a null resource from an earlier failure, or a failing
			// close, never skips the rest.
			try {
				res.close();
			} catch (Exception err) {
			}
			try {
				stmt.close();
			} catch (Exception err) {
			}
			try {
				conn.close();
			} catch (Exception err) {
			}
		} 				
		return retId;
	}

}
