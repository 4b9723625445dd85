/*
 * Stores service items in meb_itematendimento, each tied to a product in meb_produtoatendimento.
 * Writes go through plain JDBC connections and reads go through the inherited JdbcTemplate. After
 * a successful write, insert and update call findOne with the affected oid, so the caller gets the
 * row as the joined select sees it, including the product title. findOne and findAll share one
 * join, so an item whose produto has no matching product row is left out. initialize must pass the
 * DataSource to the superclass before any finder runs.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.ProdutoAtendimento;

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
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class ItemAtendimentoRepositoryImpl extends JdbcDaoSupport implements ItemAtendimentoRepository {

	@Autowired
	DataSource dataSource;
	
	/**
	 * JdbcDaoSupport builds its JdbcTemplate from the DataSource set here. Without this call,
	 * getJdbcTemplate() in findAll and findOne would return null.
	 */
	@PostConstruct
	private void initialize(){
	        setDataSource(this.dataSource);
	}
	
	@Override
	public ItemAtendimento insert(ItemAtendimento item) {
		Long retId = 0l;
        try {
    		Connection conn = dataSource.getConnection();
    		
    		// SQL
       		String insertStatement = "INSERT INTO meb_itematendimento (oid, titulo, produto) ";
    		// The sequence supplies the key inside the database, and RETURNING sends it back as a
    		// one-column result set. That is why the code calls execute() and then reads
    		// getResultSet().
    		insertStatement += "VALUES (nextval('itematendimento_seq'), ?, ?) ";
    				insertStatement += "    RETURNING oid;";
    		PreparedStatement stmt = conn.prepareStatement(insertStatement);
    		stmt.setObject(1, item.getTitulo());
    		// getProduto() must be non-null. Only the product's oid is stored here; its title is
    		// read back later through the join.
    		stmt.setObject(2, item.getProduto().getOid());
    		// Executar
    		try{
    			stmt.execute();
    		}catch(SQLException sqlErr){  
				sqlErr.getMessage();
				conn.close();
				stmt.close();
				throw new UncategorizedSQLException("insert", insertStatement, sqlErr);
				
    		}
    		
    		// The single returned row holds the new oid, for example 42, which is read as an int
    		// and becomes retId.
    		ResultSet res = stmt.getResultSet();
    		if (res.next()) {
    			retId = (long) res.getInt(1);
    		}
			conn.close();
			stmt.close();
			res.close();
			
        } catch (UncategorizedSQLException e) {
        	throw e;
        } catch (Exception e) {}
	        
		return findOne(retId);
	}
	
	@Override
	public ItemAtendimento update(ItemAtendimento item) {
		Long retId = 0l;
        try {
    		Connection conn = dataSource.getConnection();
    		
    		// SQL
       		String updateStatement = "UPDATE meb_itematendimento  ";
       		updateStatement += "SET titulo = ? , produto = ? ";
    		// The oid is concatenated into the text while titulo and produto are bound parameters,
    		// so oid 7 gives "WHERE oid = 7".
    		updateStatement += "WHERE oid = " + item.getOid();
    		PreparedStatement stmt = conn.prepareStatement(updateStatement);
    		stmt.setObject(1, item.getTitulo());
    		stmt.setObject(2, item.getProduto().getOid());
    		// Executar
    		try{
    			stmt.execute();
    			// When the item has no oid, retId stays 0 and the closing findOne looks up oid 0.
    			if (item.getOid() != null) {
    				retId = item.getOid();
    			}
    		}catch(SQLException sqlErr){  
				sqlErr.getMessage();
				conn.close();
				stmt.close();
				throw new UncategorizedSQLException("update", updateStatement, sqlErr);
    		}
    		
    		// UPDATE sem RETURNING não produz ResultSet
    		ResultSet res = stmt.getResultSet();
    		if (res != null && res.next()) {
    			retId = (long) res.getInt(1);
    		}
			conn.close();
			stmt.close();
			if (res != null) {
				res.close();
			}
			
        } catch (UncategorizedSQLException e) {
        	throw e;
        } catch (Exception e) {}
	        
		return findOne(retId);
	}
		
	@Override
	public List<ItemAtendimento> findAll() {
		
		String sql = "select item.oid, item.titulo, item.produto, prod.titulo as produtoTitulo ";
		sql += " from meb_itematendimento as item, meb_produtoatendimento as prod  ";
		sql += " where item.produto = prod.oid  ";
		
        // queryForList returns one map per row. Spring's column maps match keys
        // case-insensitively, so "produtoTitulo" finds the alias in whatever case the database
        // reports it.
        List<Map<String,Object>> rows = getJdbcTemplate().queryForList(sql);
        List<ItemAtendimento> result = new ArrayList<>();
 
        for (Map<String,Object> row : rows) {
            ItemAtendimento item = new ItemAtendimento();
            
            item.setOid( Long.valueOf( row.get("oid").toString() ));  
            item.setTitulo( row.get("titulo").toString());
            
            Long produtoId = Long.valueOf( row.get("produto").toString() );
            String produtoTitulo = row.get("produtoTitulo").toString();
            ProdutoAtendimento produto = new ProdutoAtendimento();
            produto.setOid(produtoId);
            produto.setTitulo( produtoTitulo );
            item.setProduto(produto);
  
            result.add(item);
        }
 			
		return result;
	}
	
	@Override
	public ItemAtendimento findOne(Long id) {
		
		String sql = "select item.oid, item.titulo, item.produto, prod.titulo as produtoTitulo ";
		sql += " from meb_itematendimento as item, meb_produtoatendimento as prod  ";
		sql += " where item.produto = prod.oid  ";
		// id must be non-null because toString is called on it. For example, id 12 appends " and
		// item.oid = 12".
		sql += " and item.oid = " + id.toString();
		
        List<Map<String,Object>> rows = getJdbcTemplate().queryForList(sql);
        // When no row matches, the loop never runs and this empty item, with unset fields, is
        // returned instead of null.
        ItemAtendimento item = new ItemAtendimento();
 
        for (Map<String,Object> row : rows) {
            
            item.setOid( Long.valueOf( row.get("oid").toString() ));  
            item.setTitulo( row.get("titulo").toString());
            
            Long produtoId = Long.valueOf( row.get("produto").toString() );
            String produtoTitulo = row.get("produtoTitulo").toString();
            ProdutoAtendimento produto = new ProdutoAtendimento();
            produto.setOid(produtoId);
            produto.setTitulo( produtoTitulo );
            item.setProduto(produto);
        }
 			
		return item;
		
	}

	@Override
	public boolean deletar(Long id) {
		boolean result = false;
       	try {
	   		Connection conn = dataSource.getConnection();
	   	
	   		String deleteStatement = "DELETE FROM meb_itematendimento  ";
	   		deleteStatement += "WHERE oid = " + id;
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
	   		try{
	   			stmt.execute();
	   			// true only means execute() did not throw. Deleting an id that has no row still
	   			// returns true.
	   			result = true;
	   		}catch(SQLException sqlErr){  
				sqlErr.getMessage();
				conn.close();
				stmt.close();
	   		}
			conn.close();
			stmt.close();
	   		
       	} catch( Exception e) {
        }
  
		return result;
	}	

}
