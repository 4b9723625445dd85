/*
 * Reads and writes receivable title rows in the meb_tituloreceber table through plain JDBC and
 * Spring's JDBC templates, turning each row into a TituloReceber. listarTodos and buscarPorId both
 * map columns by converting them to strings and parsing them, and they resolve the cliente and
 * tipo ids through the two injected services. insert and update end by calling buscarPorId with
 * the resulting oid, so the caller gets back what the database holds, or an empty object when the
 * write failed and the id stayed 0. initialize must have run before any query, because it builds
 * both templates from the injected DataSource.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TituloReceber;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.TipoTituloReceberService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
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
public class TituloReceberRepositoryImpl extends JdbcDaoSupport implements TituloReceberRepository {


	/**
	 * Most failures in this class are logged here at info level and then swallowed, so callers get
	 * an empty or partly filled result instead of an exception.
	 */
	public static final Logger logger = LoggerFactory.getLogger(TituloReceberRepositoryImpl.class);

	@Autowired	
	DataSource dataSource;

	/**
	 * Built in initialize and used only by listarTodos; buscarPorId uses the JdbcDaoSupport
	 * template instead.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	@Autowired
	private TipoTituloReceberService tipoService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	
	
	@PostConstruct
    private void initialize(){
	  // Gives JdbcDaoSupport its DataSource, which creates the JdbcTemplate that getJdbcTemplate
	  // returns in buscarPorId.
	  setDataSource(dataSource);
	  namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	  
    }

	

	
	@Override
	public List<TituloReceber> listarTodos(Long entidade, Optional<Long> cliente, Optional<Date> inicio,
			Optional<Date> termino) {
		

        // Starts at the current time, so a date string is built even when inicio is absent; it is
        // just not added to the query.
        Calendar cal = Calendar.getInstance();
		if(inicio.isPresent()) {
			cal.setTime(inicio.get());
		}
         
		/* Formatação da data */
        int dia = cal.get(Calendar.DAY_OF_MONTH); 
        // Calendar.MONTH is zero based, and nothing is zero padded, so month index 2 with day 5
        // gives the text -3-5.
        int mes = cal.get(Calendar.MONTH) + 1; 
        int ano  = cal.get(Calendar.YEAR); 
        
        String datainicio = "'" + ano + "-" + mes + "-" + dia + "'";
    		
		if(termino.isPresent()) {
			// The same Calendar is reused, so when only inicio is given, datatermino repeats
			// datainicio; it is not used in that case.
			cal.setTime(termino.get());
		}
         
		/* Formatação da data */
        dia = cal.get(Calendar.DAY_OF_MONTH); 
        mes = cal.get(Calendar.MONTH) + 1; 
        ano  = cal.get(Calendar.YEAR); 
        
        String datatermino = "'" + ano + "-" + mes + "-" + dia + "'";
		
		
	   String sql = "\tSELECT tr.*  ";
	   sql += "   FROM meb_tituloreceber tr   ";
	   // Only entidade is bound as a named parameter; the date bounds and the client id are
	   // written straight into the SQL text.
	   sql += "   WHERE tr.executora = :entidade ";
		if (inicio.isPresent()) {
			sql += "   AND tr.vencimento >= " + datainicio;
		}
		if (termino.isPresent()) {
			sql += "   AND tr.vencimento <= " + datatermino;
		}
		if (cliente.isPresent()) {
			sql += "   AND tr.cliente = " + cliente.get();
		}
		// Titles come out in ascending due date order.
		sql += "   ORDER BY tr.vencimento ";
		
				
		List<TituloReceber> result = new ArrayList<TituloReceber>();
		
		try {

			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade));
			// The dot is a literal and only the milliseconds are optional, so this pattern expects
			// the text form of a timestamp after the fraction is replaced with .000.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");		    
			DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");		    
		    
		    for (Map<String, Object> row : rows) {
		    	TituloReceber item = new TituloReceber();
		    	
		    	// A null numero or oid throws here; the outer catch then stops the loop and
		    	// returns the titles mapped so far.
		    	Long numero = Long.valueOf(row.get("numero").toString());
		    	item.setNumero(numero);
		    	
		    	String objeto = row.get("objeto") != null ? row.get("objeto").toString() : null;
		    	item.setObjeto(objeto);
		    	
		    	String observacao = row.get("observacao") != null ? row.get("observacao").toString() : null;
		    	item.setObservacao(observacao);
		    	
		    	Long oid = Long.valueOf(row.get("oid").toString());
		    	item.setOid(oid);
				try {
			    	String strData = row.get("vencimento").toString();
			    	// Normaliza a fração de segundos para três dígitos
			    	if (strData.contains(".")) {
			    		strData = strData.substring(0, strData.indexOf(".")) + ".000";
			    	}

			    	// The date-only pattern parses only the exact yyyy-MM-dd form that a SQL date
			    	// value prints; any other text throws, is logged, and leaves vencimento unset.
			    	LocalDate vencimento = LocalDate.parse(strData, formatterDate);
			    	item.setVencimento(vencimento);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
		    	try {
			    	String strDataRegistro = row.get("dataregistro").toString();
			    	if (strDataRegistro.contains(".")) {
			    		// A fraction such as 10:15:30.123456 becomes 10:15:30.000, so anything
			    		// below a second is dropped before parsing.
			    		strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf(".")) + ".000";
			    	}

			    	LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
			    	item.setDataRegistro(dataRegistro);
		    	} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}

		    	// Stays 0 when valor is null or not numeric.
		    	Double valor = Double.valueOf(0);
		    	try {
		    		valor = Double.valueOf(row.get("valor").toString());
		    	} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
			    item.setValor(valor);
		    	
				try {
			    	// A null cliente column throws and is ignored without logging, leaving cliente
			    	// unset; each row makes its own service lookup.
			    	Long clienteId = Long.valueOf(row.get("cliente").toString());
			    	item.setCliente(entidadeService.buscarPorId(clienteId));
			    	
				} catch (Exception e) {}

		    	
		    	
				try {
					Long tipoId = Long.valueOf(row.get("tipo").toString());
					item.setTipo(tipoService.buscarPorId(tipoId));
					
				} catch (Exception e) {}

				// parcela and notafiscal are not read here; only buscarPorId fills them.
				result.add(item);
		    }
		    
		} catch(Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			
		}


		return result;
	}



	@Override
	public TituloReceber insert(TituloReceber titulo) {
		
		// Stays 0 unless the database returns a generated oid, so a failed insert ends with
		// buscarPorId(0).
		Long retId = Long.valueOf(0);
		/* Realiza a persistência da entidade */
		try (Connection conn = dataSource.getConnection()) {
			
			// Prepara a execução do statement de inserção
			String insertStatement = "INSERT INTO meb_tituloreceber " + " (oid, executora, numero, objeto, vencimento, dataregistro, valor, cliente, usuario, observacao, tipo, parcela, notafiscal ) "
					+ " VALUES (nextval('meb_despesa_oid_seq'), ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?) "
					+ "    RETURNING oid;";
			
	
			// Cria a query
			PreparedStatement stmt = conn.prepareStatement(insertStatement);
	
			// executora, cliente, usuario and tipo must not be null; a null one throws, the outer
			// catch logs it, and no row is inserted.
			stmt.setObject(1, titulo.getExecutora().getOid());
			stmt.setObject(2, titulo.getNumero());

			stmt.setObject(3, titulo.getObjeto());

			// Converts the due date to midnight in the JVM's default zone before wrapping it as a
			// java.sql.Date.
			java.sql.Date vencimento = new java.sql.Date(
					Date.from(titulo.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime());
			stmt.setObject(4, vencimento);
			
			// Timestamp.valueOf needs a non-null dataRegistro.
			stmt.setObject(5, Timestamp.valueOf(titulo.getDataRegistro()));
			stmt.setObject(6, titulo.getValor());
			stmt.setObject(7, titulo.getCliente().getOid());
			stmt.setObject(8, titulo.getUsuario().getOid());
			stmt.setObject(9, titulo.getObservacao());
			stmt.setObject(10, titulo.getTipo().getOid());
			stmt.setObject(11, titulo.getParcela());
			stmt.setObject(12, titulo.getNotafiscal());
			
	
			
			try {
				stmt.execute();
				ResultSet res = stmt.getResultSet();
				if (res.next()) {
					// The generated key is read with getInt and then widened to Long.
					retId = Long.valueOf(res.getInt(1));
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
	
		
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}

		
		/* Retorna a entidade com o oid definido */
		return buscarPorId(retId);

		
	}



	@Override
	public TituloReceber update(TituloReceber titulo) {

		
		// Stays 0 if preparing or executing the statement fails, and buscarPorId is then called
		// with 0.
		Long retId = Long.valueOf(0);
		
		/* Realiza a persistência da entidade */
		try {
			Connection conn = dataSource.getConnection();
			
			// Prepara a execução do statement de alteração
			String updateStatement = "UPDATE meb_tituloreceber "
					+ " SET objeto = ?, vencimento = ?, valor = ?, cliente = ?, observacao = ?, tipo = ?, parcela = ?, notafiscal = ?, numero = ? "
					+ " WHERE oid = ?";
	
	
			// Cria a query
			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			
			stmt.setObject(1, titulo.getObjeto());

			java.sql.Date vencimento = new java.sql.Date(
					Date.from(titulo.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime());
			stmt.setObject(2, vencimento);
			
			stmt.setObject(3, titulo.getValor());
			// cliente and tipo must not be null, or the update is skipped and only logged.
			stmt.setObject(4, titulo.getCliente().getOid());
			stmt.setObject(5, titulo.getObservacao());
			stmt.setObject(6, titulo.getTipo().getOid());
			stmt.setObject(7, titulo.getParcela());
			stmt.setObject(8, titulo.getNotafiscal());
			stmt.setObject(9, titulo.getNumero());
			stmt.setObject(10, titulo.getOid());
			
			

			
			
			try {
				stmt.execute();
				// Set whenever execute succeeds, even if no row had that oid.
				retId = titulo.getOid();
				
			} catch (SQLException err) {
				String errMsg = err.getMessage();
				logger.info("Erro SQL : {}", errMsg);
				conn.close();
				stmt.close();
			}
			
			conn.close();
			stmt.close();
			
			
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}

		
		/* Retorna a entidade com o oid definido */
		return buscarPorId(retId);
		
	}



	@Override
	public TituloReceber buscarPorId(Long id) {
		
		// Returned as is when no row matches, so a missing title shows up as an object with a null
		// oid, not as null.
		TituloReceber item = new TituloReceber();
		
		   String sql = "\tSELECT *  ";
		   sql += "   FROM meb_tituloreceber tr  ";
		   // The id is added to the SQL text before the try, so a null id throws out of this
		   // method.
		   sql += "   WHERE tr.oid = " + id.toString();


		try {
			
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");		    
			DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");		    
		    
		    // Each row writes into the same item, so the last row's values are the ones returned.
		    for (Map<String, Object> row : rows) {
		    	
		    	String objeto = row.get("objeto") != null ? row.get("objeto").toString() : null;
		    	item.setObjeto(objeto);
		    	
		    	String observacao = row.get("observacao") != null ? row.get("observacao").toString() : null;
		    	item.setObservacao(observacao);
		    	
		    	Long oid = Long.valueOf(row.get("oid").toString());
		    	item.setOid(oid);

		    	Long numero = Long.valueOf(row.get("numero").toString());
		    	item.setNumero(numero);
		    	
				try {
			    	String strData = row.get("vencimento").toString();
			    	if (strData.contains(".")) {
			    		strData = strData.substring(0, strData.indexOf(".")) + ".000";
			    	}

			    	LocalDate vencimento = LocalDate.parse(strData, formatterDate);
			    	item.setVencimento(vencimento);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}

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

		    	Double valor = Double.valueOf(0);
		    	try {
		    		valor = Double.valueOf(row.get("valor").toString());
		    	} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
			    item.setValor(valor);
		    	
				try {
			    	Long clienteId = Long.valueOf(row.get("cliente").toString());
			    	item.setCliente(entidadeService.buscarPorId(clienteId));
			    	
				} catch (Exception e) {}

		    	
		    	
				try {
					Long tipoId = Long.valueOf(row.get("tipo").toString());
					item.setTipo(tipoService.buscarPorId(tipoId));
					
				} catch (Exception e) {}

				try {
					// A null or non-numeric parcela is ignored and leaves the field unset, and a
					// null notafiscal likewise below.
					Long parcela = Long.valueOf(row.get("parcela").toString());
					item.setParcela(parcela);
					
				} catch (Exception e) {}

				try {
					item.setNotafiscal(row.get("notafiscal").toString());
					
				} catch (Exception e) {}
				
		    }
		    
		} catch(Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			
		}
		
		return item;
	}



	@Override
	public void deletarPorId(Long id) {
		
		Boolean ret = false;
		/* Realiza a remoção da entidade */
		try (Connection conn = dataSource.getConnection()) {
			
			// Prepara a execução do statement de remoção
			String deleteStatement = "DELETE FROM meb_tituloreceber "
					+ " WHERE oid = ? ";
			
	
			// Cria a query
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
	
			// The oid is bound as the only parameter.
			stmt.setObject(1, id);
	
			
			stmt.execute();
			ResultSet res = stmt.getResultSet();
			if (res.rowDeleted()) {
				ret = true;
			}
			conn.close();
			stmt.close();
			res.close();
			
		} catch (Exception err) {
			
		}
		
	}

}
