/*
 * Stores AreaGeografica rows in meb_areageografica through plain JDBC. Writes run on a connection
 * taken from the DataSource, and reads go through the JdbcTemplate inherited from JdbcDaoSupport.
 * Both insert and update finish by calling findOne on the resulting oid, so callers get the row as
 * the database holds it, not the object they passed in. initialize must run before any read, since
 * it hands the DataSource to the superclass.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.AreaGeografica;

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
import org.springframework.transaction.annotation.Transactional;

@Repository
public class AreaGeograficaRepositoryImpl extends JdbcDaoSupport implements  AreaGeograficaRepository{
	@Autowired
	DataSource dataSource;
	
	/**
	 * Runs after field injection, so dataSource is already set. Without it getJdbcTemplate would
	 * have no DataSource and findAll/findOne could not query.
	 */
	@PostConstruct
	private void initialize(){
	    setDataSource(dataSource);
	}
	
	@Override
	public AreaGeografica insert(AreaGeografica areageografica){
	    // Stays 0 if the insert returns no row, and findOne(0) then most likely yields null.
	    Long retId = (long) 0;
	    try{
	    	//Abre uma conexao
	    	Connection conn = dataSource.getConnection();
	    	
	    	// The sequence supplies the oid and RETURNING makes execute produce a one-row result
	    	// set holding the new key.
	    	String insertStatement = "INSERT INTO meb_areageografica (oid, titulo, pa, acrescimo) "
	    			+ "VALUES (nextval('meb_areageografica_oid_seq'), ?,?,?)"
	    			+ "     RETURNING oid;";
	    	PreparedStatement stmt = conn.prepareStatement(insertStatement);
	    	
	    	stmt.setObject(1, areageografica.getTitulo() );
	    	stmt.setObject(2, areageografica.getPa());
	    	stmt.setObject(3, areageografica.getAcrescimo());
	       
	        stmt.execute();
	        ResultSet res = stmt.getResultSet();
	        if(res.next()){
	            // The key is read as an int and widened to long.
	            retId = (long) res.getInt(1);
	        }
	        conn.close();
	        stmt.close();
	        res.close();
	    }catch(Exception e){
	    	// Any failure, checked or not, reaches the caller wrapped in a RuntimeException.
	    	throw new RuntimeException(e);
	    }
	    // Re-reads the row so defaults or triggers applied by the database show up in the returned
	    // object.
	    return this.findOne(retId);
	}
	
	@Override
	public AreaGeografica update(AreaGeografica areageografica){
		Long retId = (long) 0;
		Connection conn = null;
		try
		{
			//Abre uma conexao
			conn = dataSource.getConnection();
			// The oid is concatenated into the SQL text and only the three column values are bound
			// as parameters. A null oid produces the literal text null.
			String updateStatement = "UPDATE meb_areageografica "
					+ " SET titulo = ? , pa = ? , acrescimo = ? "
					+ "WHERE oid = " + areageografica.getOid() ;
			
			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, areageografica.getTitulo());
			stmt.setObject(2, areageografica.getPa());
			stmt.setObject(3, areageografica.getAcrescimo());
			try{
				stmt.execute();
				retId = areageografica.getOid();
			}
			catch(SQLException sqlErr){
				// A failed execute is rethrown unchecked and passes through the RuntimeException
				// catch below.
				throw new RuntimeException(sqlErr);
			}
			stmt.close();
		}
		catch(RuntimeException rtErr)
		{
			throw rtErr;
		}
		catch(Exception err)
		{
			// Other checked exceptions, such as those from getConnection or prepareStatement, stop
			// here without being rethrown. retId then stays 0 and the method returns findOne(0).
			err.getMessage();
		}
		finally{
			try 
			{
				conn.close();
			} 
			catch (SQLException e) 
			{ 
				e.printStackTrace();
			}
		}
		// Returns the refreshed row, or the result of findOne(0) when the update did not run.
		return this.findOne(retId);
	}	
	
	@Override
	@Transactional
	public List<AreaGeografica> findAll(){
		// Each column is read through toString, so a null in oid, titulo, pa or acrescimo throws a
		// NullPointerException for the whole call.
		String sql = "select * from meb_areageografica";
		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
		List<AreaGeografica> result = new ArrayList<>();
		for (Map<String,Object> row : rows) {
			AreaGeografica areaGeografica = new AreaGeografica();
			areaGeografica.setOid(Long.valueOf(row.get("oid").toString()));
			areaGeografica.setTitulo(row.get("titulo").toString());
			areaGeografica.setPa(Long.valueOf(row.get("pa").toString()));
			areaGeografica.setAcrescimo(Double.valueOf(row.get("acrescimo").toString()));
			result.add(areaGeografica);
		}
		return result;
	}
	
	@Override
    @Transactional
    public AreaGeografica findOne(Long id){
        String sql = "select * from meb_areageografica ";
        // id must be non-null, because toString is called on it before the query runs.
        sql = sql + " Where oid = " + id.toString();
        List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
        // An unknown id returns null instead of an empty object.
        if (rows.isEmpty()) return null;
        AreaGeografica areageografica = new AreaGeografica(); 
        
        // If several rows match, each pass overwrites the same object and the last row wins.
        for (Map<String,Object> row : rows) 
        {
			areageografica.setOid(Long.valueOf(row.get("oid").toString()));
			areageografica.setTitulo(row.get("titulo").toString());
			areageografica.setPa(Long.valueOf(row.get("pa").toString()));
			areageografica.setAcrescimo(Double.valueOf(row.get("acrescimo").toString()));
		}        	
        return areageografica;
    }

}
