/*
 * Reads and inserts service products in meb_produtoatendimento. insert opens its own connection,
 * while the read methods use the JdbcTemplate inherited from JdbcDaoSupport, which initialize
 * wires to the injected DataSource. insert returns the product as re-read by findOne.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ProdutoAtendimento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository 
public class ProdutoAtendimentoRepositoryImpl extends JdbcDaoSupport implements ProdutoAtendimentoRepository{

	@Autowired
	DataSource dataSource;
	
	/**
	 * Runs after injection so that getJdbcTemplate() in findAll and findOne has a DataSource.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
	}

	
	@Override
	public ProdutoAtendimento insert(ProdutoAtendimento produto) {
		Long retId = 0L;
		// The oid comes from the sequence, and RETURNING hands it back as a one-row result set.
		String insertStatement = "INSERT INTO meb_produtoatendimento (oid, titulo) VALUES (nextval('produtoatendimento_seq'), ?)     RETURNING oid;";
		// try-with-resources closes the connection, statement and result set on every path. Any
		// failure becomes an IllegalStateException with the cause attached.
		try (Connection conn = dataSource.getConnection();
				PreparedStatement stmt = conn.prepareStatement(insertStatement)) {
			stmt.setObject(1, produto.getTitulo());
			stmt.execute();
			try (ResultSet res = stmt.getResultSet()) {
				if (res.next())
					retId = (long) res.getInt(1);
			}
		} catch(Exception e) {
			throw new IllegalStateException("Falha ao inserir produto de atendimento", e);
		}
		return findOne(retId);
	}
	
	@Override
	public List<ProdutoAtendimento> findAll(){
		// There is no ORDER BY, so rows come back in whatever order the database returns them.
		String sql = "select * from meb_produtoatendimento" ;
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<ProdutoAtendimento> result = new ArrayList<ProdutoAtendimento> (); 
		for (Map<String,Object> row:rows) {
			ProdutoAtendimento produto = new ProdutoAtendimento();
			produto.setOid(Long.valueOf(row.get("oid").toString()));
			produto.setTitulo(row.get("titulo").toString());
			result.add(produto);
		}
		return result;
	}
	
	@Override
	public ProdutoAtendimento findOne(Long id) {
		String sql = "select * from meb_produtoatendimento ";
				// id must be non-null. An id with no row returns an empty ProdutoAtendimento
				// rather than null.
				sql = sql + " Where oid = " + id.toString();
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		ProdutoAtendimento produto = new ProdutoAtendimento();
		for (Map<String,Object> row:rows) {
			produto.setOid(Long.valueOf(row.get("oid").toString()));
			produto.setTitulo(row.get("titulo").toString());
		}
		return produto;
	}
}
