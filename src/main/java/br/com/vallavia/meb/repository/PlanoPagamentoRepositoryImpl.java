/*
 * Stores payment plans in the meb_planopagamento table through plain JDBC. Writes use
 * PreparedStatements on connections taken from the DataSource, and reads use the JdbcTemplate
 * inherited from JdbcDaoSupport, which initialize wires to that same DataSource. insert and update
 * both end by calling findOne with the affected oid, so each returns the row as read back from the
 * table rather than the object passed in. Each column value is mapped by converting its string
 * form.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PlanoPagamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class PlanoPagamentoRepositoryImpl extends JdbcDaoSupport implements PlanoPagamentoRepository{

	@Autowired
	DataSource dataSource;
	
	/**
	 * Spring runs this after field injection, so the injected DataSource becomes the one behind
	 * getJdbcTemplate() in findAll and findOne.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
	}

	@Override
	public PlanoPagamento insert(PlanoPagamento item) {
		// Stays 0 if the INSERT returns no row, and findOne(0) then gives back an empty
		// PlanoPagamento unless a row with oid 0 exists.
		Long retId = 0L;
		try {
			Connection conn = dataSource.getConnection();
			// The PostgreSQL sequence supplies the oid, and RETURNING sends it back as a
			// one-column result set that is read below.
			String insertStatement = "INSERT INTO meb_planopagamento (oid, titulo, acrescimo, criticasaldo, criticadebito, executora, tipo_plano) VALUES (nextval('meb_planopagamento_oid_seq'), ?, ?, ?, ?, ?, ?)     RETURNING oid;";
			PreparedStatement stmt = conn.prepareStatement(insertStatement);
			stmt.setObject(1, item.getTitulo());
			stmt.setObject(2, item.getAcrescimo());
			stmt.setObject(3, item.isCriticaSaldo());
			stmt.setObject(4, item.isCriticaDebito());
			// executora must be non-null, since its oid is read here.
			stmt.setObject(5, item.getExecutora().getOid());
			stmt.setObject(6, item.getTipoPlano());
			try {
				stmt.execute();
			} catch(SQLException sqlErr) {
				String errorMessage = sqlErr.getMessage();
				conn.close();
				stmt.close();
				// An SQL failure becomes an unchecked IllegalStateException carrying the driver
				// message, and the outer catch rethrows it unchanged.
				throw new IllegalStateException(errorMessage, sqlErr);
			}
			ResultSet res = stmt.getResultSet();
			// The returned oid is read as an int and widened to Long.
			if (res.next())
				retId = (long) res.getInt(1);
			conn.close();
			stmt.close();
			res.close();
		} catch(IllegalStateException e) {
			throw e;
		} catch(Exception e) {
			
		}
		return findOne(retId);
	}
	
	@Override
	public PlanoPagamento update(PlanoPagamento item) {
		Long retId = 0L;
		try {
			Connection conn = dataSource.getConnection();
			// Only these five columns change, so executora keeps its stored value. With a null oid
			// the text reads oid = null, which matches no row, and retId stays 0.
			String updateStatement = "UPDATE meb_planopagamento  SET titulo = ? , acrescimo = ?, criticasaldo = ?, criticadebito = ?, tipo_plano = ? WHERE oid = " + item.getOid();
			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			stmt.setObject(1, item.getTitulo());
			stmt.setObject(2, item.getAcrescimo());
			stmt.setObject(3, item.isCriticaSaldo());
			stmt.setObject(4, item.isCriticaDebito());
			stmt.setObject(5, item.getTipoPlano());
			try {
				stmt.execute();
				// an UPDATE returns no result set, so the updated id is the item's own
				if (item.getOid() != null)
					retId = item.getOid();
			} catch(SQLException sqlErr) {
				String errorMessage = sqlErr.getMessage();
				conn.close();
				stmt.close();
				throw new IllegalStateException(errorMessage, sqlErr);
			}
			conn.close();
			stmt.close();
		} catch(IllegalStateException e) {
			throw e;
		} catch(Exception e) {
			
		}
		return findOne(retId);
	}

	@Override
	public List<PlanoPagamento> findAll(EntidadeJuridica executora) {
		String sql = "select * ";
		sql = sql + " from meb_planopagamento  ";
		// executora and its oid must be non-null, because the oid is written straight into the SQL
		// text. Results come back sorted by titulo.
		sql = sql + " where executora = "+ executora.getOid().toString() ;
		sql = sql + " order by titulo  ";		
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<PlanoPagamento> result = new ArrayList<PlanoPagamento>();
		// Every mapped column must be non-null, since toString is called on it. The executora
		// column is not copied onto the item.
		for (Map<String, Object> row : rows) {
			PlanoPagamento item = new PlanoPagamento();
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			item.setAcrescimo(Double.valueOf(row.get("acrescimo").toString()));
			// Boolean.valueOf yields true only for the text true, in any case, which is how a
			// boolean column value prints.
			item.setCriticaSaldo(Boolean.valueOf(row.get("criticasaldo").toString()));
			item.setCriticaDebito(Boolean.valueOf(row.get("criticadebito").toString()));
			item.setTipoPlano(Integer.parseInt(row.get("tipo_plano").toString()));
			result.add(item);
		}
		return result;
	}

	@Override
	public PlanoPagamento findOne(Long id) {
		String sql = "select * ";
		sql = sql + " from meb_planopagamento as pg  ";
		sql = sql + " where oid = "+ id;
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		// Created before the loop, so an id with no row returns this empty object rather than
		// null. If several rows matched, the last row's values remain.
		PlanoPagamento item = new PlanoPagamento();
		for (Map<String, Object> row : rows) {
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			item.setAcrescimo(Double.valueOf(row.get("acrescimo").toString()));
			item.setCriticaSaldo(Boolean.valueOf(row.get("criticasaldo").toString()));
			item.setCriticaDebito(Boolean.valueOf(row.get("criticadebito").toString()));
			item.setTipoPlano(Integer.parseInt(row.get("tipo_plano").toString()));
		}
		return item;
	}

	@Override
	public boolean deletar(Long id) {
		// Becomes true once execute completes without an SQLException, even if no row had that
		// oid. Any failure leaves it false.
		boolean result =false;
		try {
			Connection conn = dataSource.getConnection();
			String deleteStatement = "DELETE FROM meb_planopagamento  WHERE oid = " + id;
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
			try {
				stmt.execute();
				result = true;
			} catch(SQLException sqlErr) {
				String errorMessage = sqlErr.getMessage();
				conn.close();
				stmt.close();
			}
			conn.close();
			stmt.close();
		} catch(Exception e) {
			
		}
		return result;
	}
}
