/*
 * Reads, inserts and deletes service-order tramitation records in meb_tramiteordemservico with
 * plain SQL through the injected DataSource instead of JPA. listarTodos and buscarPorId run the
 * same SELECT, joined to user, order and motive, and copy each row map field by field into a
 * TramiteOrdemServico, loading the full service order through OrdemServicoService. salvar inserts
 * a record and then reloads it through buscarPorId, so callers get back what was stored. Both JDBC
 * templates exist only after initialize has run at bean startup.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MotivoTramitacao;
import br.com.vallavia.meb.model.TramiteOrdemServico;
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

@Repository
public class TramiteOrdemRepositoryImpl extends JdbcDaoSupport implements TramiteOrdemRepository {
	
	public final static Logger logger = LoggerFactory.getLogger(TramiteOrdemRepositoryImpl.class);
	
	@Autowired
	DataSource dataSource;
	
	/**
	 * Null until initialize runs; listarTodos depends on it being built from the same DataSource.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
  	
    /**
     * Runs once after injection: setDataSource wires the JdbcTemplate that getJdbcTemplate returns
     * in buscarPorId, and the named template is created for the :name parameters in listarTodos.
     */
    @PostConstruct
    private void initialize(){
         setDataSource(dataSource);
         namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }
    
    @Autowired
	private OrdemServicoService ordemService;
	
	
	/**
	 * Returns the records of one executing entity registered on a single calendar day, newest
	 * first; with no date it uses today in the JVM default time zone. A query failure is logged
	 * and gives an empty or partly filled list rather than an exception.
	 */
	@Override
	public List<TramiteOrdemServico> listarTodos(Long entidade, Optional<Long> motivoFiltro, Optional<Date> data) {
		Calendar cal = Calendar.getInstance();
		if (data.isPresent()) {
			cal.setTime(data.get());
		}
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, so a March date gives MONTH 2 and mes 3, which matches
		// SQL extract(month).
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		
		String sql = "	SELECT tra.executora, tra.oid as tramiteId, tra.dataregistro, tra.motivo as motivoId, mot.titulo as motivoTitulo, ";
		sql += "   tra.ordemservico, tra.observacao, tra.publica, usu.oid as usuarioId, usu.nome as usuarioNome ";
		sql += "   FROM meb_tramiteordemservico tra LEFT JOIN meb_usuario usu ON tra.usuario = usu.oid ";
		sql += "   				            LEFT JOIN meb_ordemservico os ON tra.ordemservico = os.oid";
		sql += "   				            LEFT JOIN meb_motivotramitacao mot ON tra.motivo = mot.oid";
		sql += "   WHERE tra.executora = :entidade";
		// Comparing year, month and day separately selects the whole day whatever the time, e.g.
		// dia=5, mes=3 matches every record registered on the 5th of March of that year.
		sql += "   AND extract(year from tra.dataregistro) = :ano";
		sql += "   AND extract(month from tra.dataregistro) = :mes";
		sql += "   AND extract(day from tra.dataregistro) = :dia";
		if (motivoFiltro.isPresent()) {
			sql += "   AND tra.motivo = " + motivoFiltro.get();
		}
		sql += "   ORDER BY tra.dataregistro desc";
		List<TramiteOrdemServico> result = new ArrayList<TramiteOrdemServico>();
			
		try {
			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, 
													new MapSqlParameterSource("entidade", entidade).
													addValue("ano", ano).
													addValue("mes", mes).
													addValue("dia", dia)); 
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			for (Map<String, Object> row : rows) {
				TramiteOrdemServico item = new TramiteOrdemServico();
				
				// This read is outside any inner try, so an exception here ends the whole row loop
				// through the outer catch and the list keeps only the rows mapped so far.
				Long oid = Long.valueOf((row.get("tramiteId").toString()));
				item.setOid(oid);
				
				// Motive and order share one try: if any of these columns is null, toString throws
				// and neither is set. The order is fetched in full through OrdemServicoService,
				// one call per row.
				try {
					MotivoTramitacao motivo = new MotivoTramitacao();
					Long motivoId = Long.valueOf((row.get("motivoId").toString()));
					motivo.setOid(motivoId);
					
					String motivoTitulo = row.get("motivoTitulo").toString();
					motivo.setTitulo(motivoTitulo);
					item.setMotivo(motivo);
					
					Long ordemservicoId = Long.valueOf((row.get("ordemservico").toString()));
					item.setOrdem(ordemService.buscarPorId(ordemservicoId));
				} catch (Exception e) {
				}
				
				// A null observacao leaves the empty string.
				String observacao = "";
				try {
					observacao = row.get("observacao").toString();					
				} catch (Exception e) {
				}
				item.setObservacao(observacao);
				
				// A null publica leaves false; Boolean.valueOf gives true only for the text
				// "true", ignoring case.
				Boolean publica = false;
				try {	
					publica = Boolean.valueOf((row.get("publica").toString()));
				} catch (Exception e) {
				}
				item.setPublica(publica);
				
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					// Fractional seconds are cut to .000 so the text fits the formatter, e.g.
					// ":05.123456" becomes ":05.000" and sub-second precision is lost. The [SSS]
					// part is optional, so text with no dot parses too.
					if (strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf(".")) + ".000"; 
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);					
					item.setDataRegistro(dataRegistro);
				} catch (Exception err) {
					String errMsg = err.getMessage(); 
					logger.info("Erro geral : {}", errMsg);
				}
				
				// A null user id or name, as from an unmatched LEFT JOIN, leaves usuario unset.
				try {
					Usuario usuario = new Usuario();
					Long usuarioId = Long.valueOf((row.get("usuarioId").toString()));
					usuario.setOid(usuarioId);
					
					String usuarioNome = row.get("usuarioNome").toString();
					usuario.setNome(usuarioNome);
					item.setUsuario(usuario);
				} catch (Exception e) {
				}
				
				result.add(item);
			}
			
		} catch (Exception  err) {
			// Failures are only logged at info level, so callers cannot tell an error from an
			// empty day.
			String errMsg = err.getMessage(); 
			logger.info("Erro geral : {}", errMsg);
		}
			
		return result;
	}
	
	/**
	 * Inserts the record and returns it as re-read from the database. Ordem, executora, motivo,
	 * usuario and dataRegistro must be non-null because their getters are dereferenced. On any
	 * failure retId stays 0, so the result is whatever buscarPorId(0) builds: an object with no
	 * fields filled by the query when no row has oid 0.
	 */
	@Override
	public TramiteOrdemServico salvar(TramiteOrdemServico tramite) {
		Long retId = 0L; 
		try (Connection conn = dataSource.getConnection()) {
			// RETURNING oid makes the INSERT produce a one-row result set holding the generated
			// key, which is read back through getResultSet.
			String insertStatement ="INSERT INTO meb_tramiteordemservico  (oid, ordemservico, dataregistro, executora, motivo, usuario, observacao, publica ) " + 
					" VALUES (nextval('meb_cancelamentoordemservico_oid_seq'), ?, ?, ?, ?, ?, ?, ? )    " + 
					" RETURNING oid;";

			try (PreparedStatement stmt = conn.prepareStatement(insertStatement)) {
			stmt.setObject(1, tramite.getOrdem().getOid());
			// Timestamp.valueOf keeps the LocalDateTime's fields as local time in the JVM default
			// zone.
			Timestamp ts = Timestamp.valueOf(tramite.getDataRegistro());
			stmt.setObject(2, ts);
			stmt.setObject(3, tramite.getExecutora().getOid());
			stmt.setObject(4, tramite.getMotivo().getOid());
			stmt.setObject(5, tramite.getUsuario().getOid());
			stmt.setObject(6, tramite.getObservacao());
			stmt.setObject(7, tramite.getPublica());
			
			try {
				stmt.execute();
				ResultSet res = stmt.getResultSet();
				if (res.next()) {
					// The key is read as an int and widened to long.
					retId = res.getInt(1) + 0L;
				}
				
				conn.close();
				stmt.close();
				res.close();
				
			} catch (SQLException err) {
				String errMsg = err.getMessage(); 
				logger.info("Erro SQL : {}", errMsg);
				
				conn.close();
				stmt.close();
			}
			}
		} catch (Exception err) {
			String errMsg = err.getMessage(); 
			logger.info("Erro geral : {}", errMsg);
		}
		return buscarPorId(retId);
	}

	/**
	 * Looks up one record by oid with the same joined query and field mapping as listarTodos. If
	 * no row matches or the query fails, it returns the fresh empty object, never null. The id
	 * must be non-null because toString is called on it.
	 */
	@Override
	public TramiteOrdemServico buscarPorId(Long id) {
		TramiteOrdemServico item = new TramiteOrdemServico();
		
		String sql = "	SELECT tra.executora, tra.oid as tramiteId, tra.dataregistro, tra.motivo as motivoId, mot.titulo as motivoTitulo, ";
		sql += "   tra.ordemservico, tra.observacao, tra.publica, usu.oid as usuarioId, usu.nome as usuarioNome ";
		sql += "   FROM meb_tramiteordemservico tra LEFT JOIN meb_usuario usu ON tra.usuario = usu.oid ";
		sql += "   				            LEFT JOIN meb_ordemservico os ON tra.ordemservico = os.oid";
		sql += "   				            LEFT JOIN meb_motivotramitacao mot ON tra.motivo = mot.oid";
		sql += "   WHERE tra.oid = " + id.toString();
		try {
			// Runs through the JdbcTemplate that JdbcDaoSupport holds, which initialize sets up.
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql); 
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			for (Map<String, Object> row : rows) {
				Long oid = Long.valueOf((row.get("tramiteId").toString()));
				item.setOid(oid);
				
				try {
					MotivoTramitacao motivo = new MotivoTramitacao();
					Long motivoId = Long.valueOf((row.get("motivoId").toString()));
					motivo.setOid(motivoId);
					
					String motivoTitulo = row.get("motivoTitulo").toString();
					motivo.setTitulo(motivoTitulo);
					item.setMotivo(motivo);
					
					Long ordemservicoId = Long.valueOf((row.get("ordemservico").toString()));
					item.setOrdem(ordemService.buscarPorId(ordemservicoId));
				} catch (Exception e) {
				}
				
				String observacao = "";
				try {
					observacao = row.get("observacao").toString();					
				} catch (Exception e) {
				}
				item.setObservacao(observacao);
				
				Boolean publica = false;
				try {	
					publica = Boolean.valueOf((row.get("publica").toString()));
				} catch (Exception e) {
				}
				item.setPublica(publica);
				
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					if (strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf(".")) + ".000"; 
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);					
					item.setDataRegistro(dataRegistro);
				} catch (Exception err) {
					String errMsg = err.getMessage(); 
					logger.info("Erro geral : {}", errMsg);
				}
				
				try {
					Usuario usuario = new Usuario();
					Long usuarioId = Long.valueOf((row.get("usuarioId").toString()));
					usuario.setOid(usuarioId);
					
					String usuarioNome = row.get("usuarioNome").toString();
					usuario.setNome(usuarioNome);
					item.setUsuario(usuario);
				} catch (Exception e) {
				}
				
			}
			
		} catch (Exception  err) {
			String errMsg = err.getMessage(); 
			logger.info("Erro geral : {}", errMsg);
		}
			
		return item;
	}

	/**
	 * Deletes by oid. Any SQL or connection failure is rethrown wrapped in RuntimeException, while
	 * the other methods only log. A missing id is not an error.
	 */
	@Override
	public void deletarPorId(Long id) {
		Boolean ret = false;
		try (Connection conn = dataSource.getConnection()) {
			String deleteStatement ="DELETE FROM meb_tramiteordemservico "
					       + " WHERE oid = ? ";

			try (PreparedStatement stmt = conn.prepareStatement(deleteStatement)) {
			stmt.setObject(1, id);
			
			stmt.execute();
			// a DELETE yields no result set
			ResultSet res = stmt.getResultSet();
				if (res != null && res.rowDeleted()) {
					 ret = true;
					}
				conn.close();
				stmt.close();
				if (res != null) {
					res.close();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}	
	
}
