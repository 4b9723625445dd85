/*
 * Stores checklist items in meb_itemchecklist, with keys drawn from a database sequence. Writes
 * use plain JDBC and reads use the inherited JdbcTemplate. insert and update return the row
 * reloaded through buscarPorId, and both wrap any failure in RuntimeException. deletar reports
 * failure only by returning false when execute() throws.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ItemCheckList;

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
public class ItemCheckListRepositoryImpl extends JdbcDaoSupport implements ItemCheckListRepository {

	@Autowired
	DataSource dataSource;
	
	@PostConstruct
	private void initialize(){
	        // This gives JdbcDaoSupport the DataSource it needs to build the JdbcTemplate used by
	        // listarTodos and buscarPorId.
	        setDataSource( dataSource );
	}

	@Override
	public ItemCheckList insert(ItemCheckList item) {
		Long retId = 0l;
        try {
    		Connection conn = dataSource.getConnection();
    		
    		// SQL
       		String insertStatement = "INSERT INTO meb_itemchecklist (oid, titulo, executora) ";
    		// nextval draws the key and RETURNING hands it back as a result set, which is read
    		// below.
    		insertStatement += "\tVALUES (nextval('meb_itemchecklist_oid_seq'), ?,?) ";
    				insertStatement += "    RETURNING oid;";
    		PreparedStatement stmt = conn.prepareStatement(insertStatement);
    		stmt.setObject(1, item.getTitulo());
    		stmt.setObject(2, item.getExecutora());
    		// Executar
    		try{
    			stmt.execute();
    		}catch(SQLException sqlErr){  
				sqlErr.getMessage();
				conn.close();
				stmt.close();
				// Rethrowing the checked SQLException lets the outer catch wrap it in
				// RuntimeException for the caller.
				throw sqlErr;
    		}
    		
    		ResultSet res = stmt.getResultSet();
    		if (res.next()) {
    			retId = (long) res.getInt(1);
    		}
			conn.close();
			stmt.close();
			res.close();
			
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
	        
		return buscarPorId(retId);
	}

	@Override
	public ItemCheckList update(ItemCheckList item) {
		Long retId = 0l;
		Connection conn = null;
        try {
    		conn = dataSource.getConnection();
    		
    		// SQL
       		String updateStatement = " UPDATE meb_itemchecklist  ";
       		// Only titulo changes. executora keeps its stored value whatever the argument holds.
       		updateStatement += "SET titulo = ? ";
       		updateStatement += "WHERE oid = " + item.getOid();
    		PreparedStatement stmt = conn.prepareStatement(updateStatement);
    		stmt.setObject(1, item.getTitulo());
    		// Executar
    		try{
    			stmt.execute();
    			// retId is the caller's oid, so buscarPorId reloads that same row. A null oid
    			// makes buscarPorId throw when it calls id.toString().
    			retId = item.getOid();
    		}catch(SQLException sqlErr){  
				sqlErr.getMessage();
				conn.close();
				stmt.close();
				throw sqlErr;
    		}
			stmt.close();
    		
        } catch (Exception err) {
        	throw new RuntimeException(err);
        } finally {
        	try {
    			conn.close();
        	}catch(Exception e){}
        }
		return buscarPorId(retId);
	}

	
	@Override
	public List<ItemCheckList> listarTodos(Long executora) {
	
		String sql = "select td.* ";
		sql += " from meb_itemchecklist as td ";
		// executora must be non-null. The rows are sorted by titulo, and only oid and titulo are
		// copied into each listed item.
		sql += " where td.executora = " + executora.toString();
		sql += " order by td.titulo  ";
		
        List<Map<String,Object>> rows = getJdbcTemplate().queryForList(sql);
        List<ItemCheckList> result = new ArrayList<>();
 
        for (Map<String,Object> row : rows) {
            ItemCheckList item = new ItemCheckList();
            item.setOid( Long.valueOf( row.get("oid").toString() ) );  
            item.setTitulo( row.get("titulo").toString());
            result.add(item);
        }
 			
		return result;
	}

	@Override
	public ItemCheckList buscarPorId(Long id) {
	
		String sql = " select td.* ";
		sql += " from meb_itemchecklist as td ";
		sql += " where td.oid = " + id.toString() ;
		sql += " order by td.titulo  ";
		
        List<Map<String,Object>> rows = getJdbcTemplate().queryForList(sql);
        // When no row matches, the caller gets this empty item rather than null.
        ItemCheckList item = new ItemCheckList();
 
        for (Map<String,Object> row : rows) {
            item.setOid( Long.valueOf( row.get("oid").toString() ) );  
            item.setTitulo( row.get("titulo").toString());
            item.setExecutora( Long.valueOf( row.get("executora").toString() ) );
        }
 			
		return item;
		
	}

	@Override
	public Boolean deletar(Long id) {
		Boolean result = false;
       	try {
	   		Connection conn = dataSource.getConnection();
	   	
	   		String deleteStatement = "DELETE FROM meb_itemchecklist  ";
	   		deleteStatement += "WHERE oid = " + id;
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
	   		try{
	   			stmt.execute();
	   			// true only means execute() succeeded. An id that has no row still returns true.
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
