/*
 * Stores and reads records of cancelled service orders in a relational database through JDBC.
 * Every read uses one SQL shape, which joins the cancellation to its user, order and reason, and
 * hands each result row to preencher to build a CancelamentoOrdemServico; preencher also loads the
 * linked order through the injected order service. Saving inserts one row, takes the new key from
 * the RETURNING clause and rereads the stored record through buscarPorId. The JDBC templates exist
 * only after initialize runs, so the query methods depend on the container calling it first.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CancelamentoOrdemServico;
import br.com.vallavia.meb.model.MotivoCancelamentoOrdemServico;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.service.OrdemServicoService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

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
public class CancelamentoOrdemServicoRepositoryImpl extends JdbcDaoSupport implements CancelamentoOrdemServicoRepository{
	   
    /**
     * Failures that get logged anywhere in this class go out at info level with only the exception
     * message.
     */
    public static final Logger logger = LoggerFactory.getLogger(CancelamentoOrdemServicoRepositoryImpl.class);
    
    @Autowired
    DataSource dataSource;
    
    /**
     * Built in initialize from the injected DataSource; listarTodos uses it for its named
     * parameters.
     */
    NamedParameterJdbcTemplate namedJdbcTemplate;

    @Autowired
    private OrdemServicoService ordemService;

    /**
     * Runs after injection, because dataSource is only set then; setDataSource also gives
     * JdbcDaoSupport the pool, which is what makes getJdbcTemplate work in buscarPorId.
     */
    @PostConstruct
    private void initialize(){
    	setDataSource(dataSource);
		namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }    
	
    /**
     * Returns the cancellations of one executing entity registered on a single calendar day,
     * newest first. The day comes from data, or from the current moment in the JVM's default time
     * zone when data is empty.
     */
    @Override
    @Transactional
    public List<CancelamentoOrdemServico> listarTodos(Long entidade, Optional<Long> motivo, Optional<Date>  data) {    	

		Calendar cal = Calendar.getInstance();
        if (data.isPresent()) {
            cal.setTime(data.get());
        }
	    int dia = cal.get(Calendar.DAY_OF_MONTH);
	    // Calendar.MONTH counts from zero, so a date in March yields 2 here and 3 after adding
	    // one, matching what SQL extract(month) returns.
	    int mes = cal.get(Calendar.MONTH) + 1;
	    int ano = cal.get(Calendar.YEAR);
	    
    	String sql = "\tSELECT canc.executora, canc.oid as cancelamentoId, canc.dataregistro, canc.motivo as motivoId, mot.titulo as motivoTitulo,  ";
    	sql += "   canc.ordemservico, canc.observacao, usu.oid as usuarioId, usu.nome as usuarioNome  ";
    	sql += "   FROM meb_cancelamentoordemservico canc LEFT JOIN meb_usuario usu ON canc.usuario = usu.oid  ";
    	sql += "   \t\t\t\t            LEFT JOIN meb_ordemservico os ON canc.ordemservico = os.oid ";
    	sql += "   \t\t\t\t            LEFT JOIN meb_motivocancelamentoordemservico mot ON canc.motivo = mot.oid ";
    	sql += "   WHERE canc.executora = :entidade ";
    	// Comparing year, month and day separately matches on the date part of dataregistro only,
    	// whatever its time of day.
    	sql += "   AND extract(year from canc.dataregistro) = :ano ";
    	sql += "   AND extract(month from canc.dataregistro) = :mes ";
    	sql += "   AND extract(day from canc.dataregistro) = :dia ";
    	// When a reason id is given, only rows with that reason are kept; otherwise every reason
    	// is returned.
    	if (motivo.isPresent()) {
        	sql += "   AND canc.motivo = " + motivo.get();
    	}
    	sql += "   ORDER BY canc.dataregistro desc ";

    	List<CancelamentoOrdemServico> result = new ArrayList<CancelamentoOrdemServico>();
    	
        // Any failure is logged and the rows mapped so far are returned, so callers get an empty
        // or partial list instead of an exception.
        try {
        	List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade).addValue("ano", ano).addValue("mes", mes).addValue("dia", dia));
        	// The optional [SSS] section accepts timestamps with or without the three fractional
        	// digits that preencher leaves.
        	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
    		DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        	for (Map<String, Object> row : rows) {
        		CancelamentoOrdemServico item = new CancelamentoOrdemServico();
        		preencher(item, row, formatter);
        		result.add(item);
        	}
        } catch(Exception err) {
		         String errMsg =  err.getMessage();
			     logger.info("Erro geral : {}", errMsg);
	    }
        
        return result;
    }

	/**
	 * Inserts the cancellation under a key from the table's sequence and returns the record reread
	 * from the database, so the result carries the joined reason title, user name and loaded
	 * order. executora, ordem, motivo and usuario must be non-null and dataRegistro set, since
	 * each is dereferenced or converted before the insert runs.
	 */
	@Override
	public CancelamentoOrdemServico salvar(CancelamentoOrdemServico cancelamento) {
		// Stays 0 if the insert returns no row; buscarPorId(0) then gives an object with no fields
		// set unless a row with key 0 exists.
		Long retId = 0l;
        try (Connection conn = dataSource.getConnection()) {
			String insertStatement = "INSERT INTO meb_cancelamentoordemservico "
    				 + " (oid, executora, ordemservico, dataregistro, motivo, usuario, observacao ) "
    				 + " VALUES (nextval('meb_cancelamentoordemservico_oid_seq'), ?, ?, ?, ?, ?, ? ) "
    				 + "    RETURNING oid;";
    	    PreparedStatement stmt  =  conn.prepareStatement(insertStatement);
    	    stmt.setObject(1, cancelamento.getExecutora().getOid());
    	    stmt.setObject(2, cancelamento.getOrdem().getOid());
    	    // Timestamp.valueOf keeps the local date and time fields as given, without any time
    	    // zone conversion.
    	    Timestamp ts = Timestamp.valueOf(cancelamento.getDataRegistro());
            stmt.setObject(3, ts);
    	    stmt.setObject(4, cancelamento.getMotivo().getOid());
    	    stmt.setObject(5, cancelamento.getUsuario().getOid());
    	    stmt.setObject(6, cancelamento.getObservacao());
            
    	    try {
				// Because of RETURNING, the INSERT yields a result set, so execute followed by
				// getResultSet reads the generated oid.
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
    		     logger.info("Erro SQL : {}", errMsg);
    		     conn.close();
			     stmt.close();
			     throw err;
		    }
        } catch(Exception err) {
  	         String errMsg =  err.getMessage();
  		     logger.info("Erro geral : {}", errMsg);
  		     throw new RuntimeException(err);
  	    }
        return buscarPorId(retId);
	}	

    /**
     * Runs the same joined query as listarTodos, filtered by oid alone. It always returns a
     * non-null object: when no row matches or the query fails, that object is a fresh one with no
     * fields set. id must be non-null, because its toString runs outside the try.
     */
    @Override
    @Transactional
    public CancelamentoOrdemServico buscarPorId(Long id) {
    	CancelamentoOrdemServico item = new CancelamentoOrdemServico();
    	
    	String sql = "\tSELECT canc.executora, canc.oid as cancelamentoId, canc.dataregistro, canc.motivo as motivoId, mot.titulo as motivoTitulo,  ";
    	sql += "   canc.ordemservico, canc.observacao, usu.oid as usuarioId, usu.nome as usuarioNome  ";
    	sql += "   FROM meb_cancelamentoordemservico canc LEFT JOIN meb_usuario usu ON canc.usuario = usu.oid  ";
    	sql += "   \t\t\t\t            LEFT JOIN meb_ordemservico os ON canc.ordemservico = os.oid ";
    	sql += "   \t\t\t\t            LEFT JOIN meb_motivocancelamentoordemservico mot ON canc.motivo = mot.oid ";
    	sql += "   WHERE canc.oid = " + id.toString();
    	try {
        	List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
        	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
    		DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        	// Every row is written into the same item, so if several rows came back, the last one
        	// would win.
        	for (Map<String, Object> row : rows) {
        		preencher(item, row, formatter);
        	}
        } catch(Exception err) {
		         String errMsg =  err.getMessage();
			     logger.info("Erro geral : {}", errMsg);
	    }
        
        return item;
    }

    /**
     * Copies one result row into item. The id is required: a null cancelamentoId makes toString
     * throw, and that exception reaches the caller. Each other group sits in its own try, so a
     * missing reason, order, date or user leaves that part unset while the rest is still filled
     * in.
     */
    private void preencher(CancelamentoOrdemServico item, Map<String, Object> row, DateTimeFormatter formatter) {
            	Long oid = Long.valueOf(row.get("cancelamentoId").toString());
            	item.setOid(oid);
            	try {
                	// Reason and order share one try, so a null motivoId or motivoTitulo also
                	// leaves the order unloaded; each row costs a separate ordemService lookup.
                	MotivoCancelamentoOrdemServico motivo = new MotivoCancelamentoOrdemServico();
                	Long motivoId = Long.valueOf(row.get("motivoId").toString());
                	motivo.setOid(motivoId);
                	String motivoTitulo = row.get("motivoTitulo").toString();
                	motivo.setTitulo(motivoTitulo);
                	item.setMotivo(motivo);
                	Long ordemservicoId = Long.valueOf(row.get("ordemservico").toString());
                	item.setOrdem(ordemService.buscarPorId(ordemservicoId));
                } catch  (Exception e) {}          		
            	// A null observacao makes toString throw inside the try, so the field ends up as
            	// an empty string.
            	String observacao = "";
            	try {
            		observacao = row.get("observacao").toString();
            	} catch  (Exception e) {}
            	item.setObservacao(observacao);
        		try {
	        		String strDataRegistro = row.get("dataregistro").toString();
	        		// Any fraction is cut and replaced by .000, so text ending 10:15:30.123456
	        		// becomes 10:15:30.000 and sub-second precision is lost; text without a dot
	        		// parses as is.
	        		if (strDataRegistro.contains(".")) {
	        			strDataRegistro = strDataRegistro.substring(0,strDataRegistro.indexOf(".")) + ".000";
	            	}
	        		LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
	            	item.setDataRegistro(dataRegistro);
        		} catch(Exception err) {
			         String errMsg =  err.getMessage();
				     logger.info("Erro geral : {}", errMsg);
        		}            	
            	try {
            		// The user stays unset when usuarioId or usuarioNome is null, for example when
            		// the LEFT JOIN finds no user.
            		Usuario usuario = new Usuario();
                	Long usuarioId = Long.valueOf(row.get("usuarioId").toString());
                	usuario.setOid(usuarioId);
                	String usuarioNome = row.get("usuarioNome").toString();
                	
                	usuario.setNome(usuarioNome);
                	item.setUsuario(usuario);
            	} catch  (Exception e) {}          		
    }

	/**
	 * Removes the row with the given oid; a key that matches no row simply deletes nothing. Any
	 * failure is logged and wrapped in a RuntimeException, and try-with-resources closes the
	 * connection either way.
	 */
	@Override
	public void deletarPorId(Long id) {
    	Boolean ret = false;
    	try (Connection conn = dataSource.getConnection()) {
			String deleteStatement = "DELETE FROM meb_cancelamentoordemservico "
	    				 + " WHERE oid = ? ";
  	    	PreparedStatement stmt  =  conn.prepareStatement(deleteStatement);
  	    	stmt.setObject(1, id);
  	    	// um DELETE nao devolve ResultSet: conta as linhas apagadas
  	    	ret = stmt.executeUpdate() > 0;
  		    stmt.close();
  	    } catch (Exception err) {
  		     logger.info("Erro geral : {}", err.getMessage());
  		     throw new RuntimeException(err);
  	    }
	}

}
