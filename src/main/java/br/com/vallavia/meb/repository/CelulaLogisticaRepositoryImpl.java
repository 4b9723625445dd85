/*
 * Stores logistics cells in meb_celulalogistica through JDBC, each joined to its manager's name in
 * meb_usuario. Both reads use an inner join on gestor, so a cell whose manager has no user row is
 * never returned. insert and update write through raw connections and then return the stored state
 * through buscarPorId. Each method logs its errors at error level and rethrows them wrapped in a
 * RuntimeException.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CelulaLogistica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CelulaLogisticaRepositoryImpl extends JdbcDaoSupport implements CelulaLogisticaRepository {

    public static final Logger logger = LoggerFactory.getLogger(CelulaLogisticaRepositoryImpl.class);

    @Autowired
    DataSource dataSource;

	NamedParameterJdbcTemplate namedJdbcTemplate;
    
    @Autowired
    private EntidadeJuridicaService entidadeService;

    @Autowired
    private UsuarioService usuarioService;

    /**
     * Must run after injection: it gives JdbcDaoSupport the DataSource that buscarPorId's
     * getJdbcTemplate depends on, and it builds the named template that listarTodos uses.
     */
    @PostConstruct
    private void initialize(){
    	setDataSource(dataSource);
		namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }

	/**
	 * Returns one entity's cells sorted by title, each with its manager's id and name. observacao
	 * may be null, but titulo and nome must be present, or the mapping throws and the whole call
	 * fails.
	 */
	@Override
	@Transactional
	public List<CelulaLogistica> listarTodos(Long entidade) {
    	// cl.* supplies the oid, titulo, observacao and gestor columns read below; usu.nome is the
    	// only column taken from the user table.
    	String sql = "\tSELECT cl.*, usu.nome ";
    	sql += "   FROM meb_celulalogistica cl, meb_usuario usu ";
    	sql += "   WHERE cl.gestora = :entidade ";
    	sql += "   AND cl.gestor = usu.oid ";
    	sql += "   ORDER BY cl.titulo ";
    	
    	List<CelulaLogistica> result = new ArrayList<CelulaLogistica>();
		try {
			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade));
			for (Map<String, Object> row : rows) {
				CelulaLogistica item = new CelulaLogistica();
            	Long oid = Long.valueOf(row.get("oid").toString());
            	item.setOid(oid);
    			String observacao = Objects.toString(row.get("observacao"), null);
				item.setObservacao(observacao);
				String titulo = row.get("titulo").toString();
				item.setTitulo(titulo);
                Usuario gestor = new Usuario();
                gestor.setOid(Long.valueOf(row.get("gestor").toString()));
                gestor.setNome(row.get("nome").toString());
                item.setGestor(gestor);
                result.add(item);
			}
		} catch(Exception err) {
			String errMsg =  err.getMessage();
		    logger.error("Erro geral : {}", errMsg);
		    throw new RuntimeException(err);
		}
		return result;
	}

	/**
	 * Overwrites the title, observation and manager of the cell whose oid matches celula's oid;
	 * gestora is not changed. celula's oid and gestor must be non-null. If no row matches, no
	 * error is raised, and the record returned is read back by that oid.
	 */
	@Override
	public CelulaLogistica update(CelulaLogistica celula) {
		Long retId = 0l;
        try {
    	    Connection conn = dataSource.getConnection();
			String updateStatement = "UPDATE meb_celulalogistica "
    				 + " SET titulo= ?, observacao = ? , gestor = ? "
    				 + " WHERE oid = ? ";
    	    PreparedStatement stmt  =  conn.prepareStatement(updateStatement);
    	    stmt.setObject(1, celula.getTitulo());
    	    stmt.setObject(2, celula.getObservacao());
    	    stmt.setObject(3, celula.getGestor().getOid());
    	    stmt.setObject(4, celula.getOid());

    	    try {
				stmt.execute();
				// Set only after execute succeeds, so the read-back uses the caller's oid.
				retId = celula.getOid().longValue();
				conn.close();
			    stmt.close();
    	    } catch (SQLException err) {
    		     conn.close();
			     stmt.close();
			     throw err;
		    }
        } catch(Exception err) {
  	         String errMsg =  err.getMessage();
  		     logger.error("Erro geral : {}", errMsg);
  		     throw new RuntimeException(err);
  	    }
        return buscarPorId(retId);
	}

	/**
	 * Adds a cell under celula's gestora, with the key taken from the sequence and returned
	 * through RETURNING. gestora and gestor must be non-null and carry ids.
	 */
	@Override
	public CelulaLogistica insert(CelulaLogistica celula) {
		Long retId = 0l;
        try {
    	    Connection conn = dataSource.getConnection();
			String insertStatement = "INSERT INTO meb_celulalogistica "
    				 + " (oid, gestora, titulo,  observacao, gestor ) "
    				 + " VALUES (nextval('meb_celulalogistica_oid_seq'), ?, ?, ?, ?) "
    				 + "    RETURNING oid;";
    	    PreparedStatement stmt  =  conn.prepareStatement(insertStatement);
    	    stmt.setObject(1, celula.getGestora().getOid());
    	    stmt.setObject(2, celula.getTitulo());
    	    stmt.setObject(3, celula.getObservacao());
    	    stmt.setObject(4, celula.getGestor().getOid());
    	    try {
				stmt.execute();
				ResultSet res = stmt.getResultSet();
				if (res.next()) {
					retId = (long) res.getInt(1);
				}
				conn.close();
			    stmt.close();
			    res.close();
    	    } catch (SQLException err) {
    	         String errMsg =  err.getMessage();
    		     logger.error("Erro SQL : {}", errMsg);
    		     conn.close();
			     stmt.close();
			     throw err;
		    }
        } catch(Exception err) {
  	         String errMsg =  err.getMessage();
  		     logger.error("Erro geral : {}", errMsg);
  		     throw new RuntimeException(err);
  	    }
        // Reading the row back also fills in the manager's name, which comes from the join.
        return buscarPorId(retId);
	}

	/**
	 * Fills one object from the cell with the given id. If no row matches, or the manager has no
	 * user row, the object comes back with none of its fields filled rather than as null.
	 */
	@Override
    @Transactional
	public CelulaLogistica buscarPorId(Long id) {
    	CelulaLogistica item = new CelulaLogistica();
    	String sql = "\tSELECT cl.*, usu.nome  ";
    	sql += "   FROM meb_celulalogistica cl, meb_usuario usu ";
    	sql += "   WHERE cl.oid = " + id.toString();
    	sql += "   AND cl.gestor = usu.oid ";
    	try {
        	List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
        	for (Map<String, Object> row : rows) {
            	Long oid = Long.valueOf(row.get("oid").toString());
            	item.setOid(oid);
    			String observacao = Objects.toString(row.get("observacao"), null);
    			item.setObservacao(observacao);
    			String titulo = row.get("titulo").toString();
    			item.setTitulo(titulo);
            	Usuario gestor = new Usuario();
            	gestor.setOid(Long.valueOf(row.get("gestor").toString()));
            	gestor.setNome(row.get("nome").toString());
            	item.setGestor(gestor);
        	}
        } catch(Exception err) {
		         String errMsg =  err.getMessage();
			     logger.error("Erro geral : {}", errMsg);
			     throw new RuntimeException(err);
	    }
        return item;
	}

	/**
	 * The nested finally blocks close the statement and then the connection on every path,
	 * including failures.
	 */
	@Override
	public void deletarPorId(Long id) {
    	Boolean ret = false;
    	try {
    	   	Connection conn = dataSource.getConnection();
    	   	try {
			String deleteStatement = "DELETE FROM meb_celulalogistica "
	    				 + " WHERE oid = ? ";
  	    	PreparedStatement stmt  =  conn.prepareStatement(deleteStatement);
  	    	try {
  	    	stmt.setObject(1, id);
  	    	stmt.execute();
  	    	// A DELETE produces an update count, not a result set, so getResultSet normally
  	    	// returns null here; the null check guards the close.
  	    	ResultSet res = stmt.getResultSet();
  		    if (res != null) {
  		    	res.close();
  		    }
  		    // getUpdateCount reports how many rows were removed; it is 0 when no cell had that id.
  		    if (stmt.getUpdateCount() > 0) {
  		    	ret = true;
  		    }
  	    	} finally {
  		    stmt.close();
  	    	}
  	    	} finally {
  			conn.close();
  	    	}
  	    } catch (Exception e) {
  	    	logger.error("Erro geral : {}", e.getMessage());
  	    	throw new RuntimeException(e);
  	    }
	}

}
