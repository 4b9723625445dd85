/*
 * Stores and reads expense records in meb_despesa. Writes go through plain JDBC PreparedStatements
 * on a connection from the injected DataSource, and insert and update both end by reloading the
 * row with buscarPorId, so callers get back what the database holds. Reads copy each column map
 * into a Despesa field by field, parsing dates from their text and resolving responsavel and tipo
 * through UsuarioService and TipoDespesaService. A field that fails to parse or resolve is left
 * unset instead of aborting the read, while write failures surface as IllegalStateException.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Despesa;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.service.TipoDespesaService;
import br.com.vallavia.meb.service.UsuarioService;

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
public class DespesaRepositoryImpl extends JdbcDaoSupport  implements DespesaRepository {
	
	public static final Logger logger = LoggerFactory.getLogger(DespesaRepositoryImpl.class);

	@Autowired
    DataSource dataSource;
	
	/**
	 * Built in initialize from the same DataSource; only listarTodos uses it, to bind :entidade.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private TipoDespesaService tipoService;
	
	/**
	 * Gives JdbcDaoSupport its DataSource so getJdbcTemplate works in buscarPorId, and creates the
	 * named-parameter template; both need dataSource already injected.
	 */
	@SuppressWarnings("unused")
	@PostConstruct
	private void initialize(){
		
	    setDataSource(dataSource);
	    namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	

	/**
	 * Lists an entity's expenses, newest dataregistro first, optionally narrowed by responsible
	 * user and by an inclusive range on the date part of dataregistro.
	 */
	@Override
	public List<Despesa> listarTodos(  Long entidade,
									   Optional<Long> responsavel,
									   Optional<Date> inicio,
									   Optional<Date> termino ) {
		
		// The calendar starts at the current time and is moved to inicio, then to termino; a
		// literal built for an absent bound is never appended, so its leftover value does not
		// matter.
		Calendar cal = Calendar.getInstance();
		
		if (inicio.isPresent())
			cal.setTime(inicio.get());
		
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; the format gives a quoted yyyy-MM-dd literal
		// with zero-padded month and day, ready to follow the comparison.
		String datainicio = String.format("'%04d-%02d-%02d'", ano, mes, dia);
		
		if (termino.isPresent())
			cal.setTime(termino.get());
		
		dia = cal.get(Calendar.DAY_OF_MONTH);
		mes = cal.get(Calendar.MONTH) + 1;
		ano = cal.get(Calendar.YEAR);
		String datatermino = String.format("'%04d-%02d-%02d'", ano, mes, dia);
		

		String sql = "	SELECT d.*  ";
			   sql += "   FROM meb_despesa d   ";
			   // Only entidade is bound as a named parameter; the date literals and the
			   // responsavel id are written into the SQL text.
			   sql += "   WHERE d.executora = :entidade ";
			   
			   if (inicio.isPresent())
				   sql += "   AND d.dataregistro::date >= " + datainicio;
			   
			   if (termino.isPresent())
				   sql += "   AND d.dataregistro::date <= " + datatermino;
			   
			   if (responsavel.isPresent())
				   sql += "   AND d.responsavel = " +  responsavel.get() ;
			   
			   sql += "   ORDER BY d.dataregistro desc ";
		
		List<Despesa> result = new ArrayList<Despesa>();	
		
		try {
			List<Map<String, Object>> rows = namedJdbcTemplate.
					 									queryForList(sql,
					 												 new MapSqlParameterSource("entidade", entidade));
			// The optional sections let one formatter read a bare date or a date-time; the dot
			// before SSS is literal, so a time part must carry a fraction.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd[ HH:mm:ss.[SSS]]");
			
			DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			for (Map<String, Object> row : rows) {
				Despesa item = new Despesa();
				
				String objeto = row.get("objeto").toString();
				item.setObjeto(objeto);
				
				String observacao = row.get("observacao").toString();
				item.setObservacao(observacao);
				
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);

				try {
					
					String strData = row.get("data").toString();
					// Everything after the first dot becomes exactly ".000" to fit SSS, so
					// "10:20:30.5" and "10:20:30.123456" both become "10:20:30.000"; sub-second
					// precision is dropped.
					if (strData.contains(".")) 
						strData = strData.substring(0, strData.indexOf("."))+".000";
					
					// LocalDate.parse accepts a time part if present and keeps only the date; on
					// failure the error is logged and data stays unset.
					LocalDate data = LocalDate.parse(strData, formatter);
					item.setData(data);
					
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}

				try {
					
					String strDataRegistro = row.get("dataregistro").toString();
					if (strDataRegistro.contains(".")) 
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+".000";
					
					// Text without a time part fails here, because LocalDateTime needs the hour
					// fields, and dataRegistro stays unset.
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setDataRegistro(dataRegistro);

				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				// A missing or non-numeric valor becomes 0.0 rather than null.
				Double valor = 0.0;
				try {
					valor = Double.valueOf(row.get("valor").toString());	

				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setValor(valor);
				
				// A null responsavel, or a lookup that throws, is swallowed and leaves responsavel
				// unset; tipo below is handled the same way.
				try {
					Long usuarioId = Long.valueOf(row.get("responsavel").toString());
					item.setResponsavel(usuarioService.buscaUsuarioPorId(usuarioId));
					
				} catch (Exception e) {
					
				}

				try {
					Long tipoId = Long.valueOf(row.get("tipo").toString());
					item.setTipo(tipoService.buscarPorId(tipoId));
					
				} catch (Exception e) {
					
				}


				result.add(item);	
			}

		} catch (Exception err) {
			// A failure outside the per-field blocks, such as the query itself or a null objeto,
			// observacao or oid, ends the loop, and the items mapped so far are still returned.
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		
		return result;
	}

	/**
	 * Inserts a new expense whose oid comes from meb_despesa_oid_seq, and returns the stored row
	 * as reloaded by buscarPorId.
	 */
	@Override
	public Despesa insert(Despesa despesa) {
		
		Long retId = 0L; 
		
		// executora, responsavel, usuario and tipo must be non-null because their oids are read
		// directly; a NullPointerException ends up wrapped in IllegalStateException by the outer
		// catch.
		try (Connection conn = dataSource.getConnection()) {
			String insertStatement = "INSERT INTO meb_despesa "
					+ " (oid, executora, objeto, data, dataregistro, valor, responsavel, "
					+ "usuario, observacao, tipo, ordemservico, notafiscal ) "
					+ " VALUES "
					+ "(nextval('meb_despesa_oid_seq'), ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?) "
					+ "    RETURNING oid;";
			
			PreparedStatement stmt = conn.prepareStatement( insertStatement );
			stmt.setObject(1, despesa.getExecutora().getOid());
			stmt.setObject(2, despesa.getObjeto());
		
			// The LocalDate becomes midnight in the JVM's default zone, and that instant becomes a
			// java.sql.Date.
			java.sql.Date dataDespesa = new java.sql.Date(Date.from(despesa.getData().
								 atStartOfDay(ZoneId.systemDefault()).
								 toInstant())
								 .getTime());
			stmt.setObject(3, dataDespesa);
		
			stmt.setObject(4, Timestamp.valueOf(despesa.getDataRegistro()));
			stmt.setObject(5, despesa.getValor());
			stmt.setObject(6, despesa.getResponsavel().getOid());
			stmt.setObject(7, despesa.getUsuario().getOid());
			stmt.setObject(8, despesa.getObservacao());
			stmt.setObject(9, despesa.getTipo().getOid());
			stmt.setObject(10, despesa.getOrdemservico());
			stmt.setObject(11, despesa.getNotafiscal());

			
			try {
				
				stmt.execute();
				// RETURNING oid makes the INSERT yield a one-row result set holding the new key,
				// read as an int and widened to Long; with no row, retId stays 0 and
				// buscarPorId(0) is what gets returned.
				ResultSet res = stmt.getResultSet();
			    if (res.next()) {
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
				// The rethrown SQLException is caught again by the outer catch, so callers only
				// see IllegalStateException.
				throw err;
			}

		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			throw new IllegalStateException(errMsg, err);
		}
		
		return this.buscarPorId(retId);
	}

	/**
	 * Overwrites the editable columns of the row with despesa's oid; executora, dataregistro and
	 * usuario are not in the SET list and keep their stored values.
	 */
	@Override
	public Despesa update(Despesa despesa) {
		
		Long retId = 0L; 
		
		try (Connection conn = dataSource.getConnection()) {
			String updateStatement = "UPDATE meb_despesa "
					+ " SET objeto = ?, data = ?, valor = ?, responsavel = ?, "
					+ "observacao = ?, tipo = ?, ordemservico = ?, notafiscal = ? "
					+ " WHERE oid = ?";
			
			PreparedStatement stmt = conn.prepareStatement( updateStatement );
	
			stmt.setObject(1, despesa.getObjeto());
		
			java.sql.Date dataDespesa = new java.sql.Date(Date.from(despesa.getData().
								 atStartOfDay(ZoneId.systemDefault()).
								 toInstant())
								 .getTime());
			stmt.setObject(2, dataDespesa);
		
			stmt.setObject(3, despesa.getValor());
			stmt.setObject(4, despesa.getResponsavel().getOid());
			stmt.setObject(5, despesa.getObservacao());
			stmt.setObject(6, despesa.getTipo().getOid());
			stmt.setObject(7, despesa.getOrdemservico());
			stmt.setObject(8, despesa.getNotafiscal());

			stmt.setObject(9, despesa.getOid());

			
			try {
				
				stmt.execute();
				// The affected row count is not checked, so an unknown oid updates nothing and the
				// reload returns an empty Despesa.
				retId = despesa.getOid();
			    
			    conn.close();
				stmt.close();
			
			} catch (SQLException err) {
			
				String errMsg = err.getMessage();
				logger.info("Erro SQL : {}", errMsg);
				
				conn.close();
				stmt.close();
				throw err;
			}

		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			throw new IllegalStateException(errMsg, err);
		}
		
		return this.buscarPorId(retId);
	}
	

	/**
	 * Loads one expense by oid into a fresh Despesa, returned with no fields set when no row
	 * matches; unlike listarTodos it also maps executora as an EntidadeJuridica holding only the
	 * oid, plus ordemservico and notafiscal.
	 */
	@Override
	public Despesa buscarPorId(Long id) {
		
		Despesa item = new Despesa();
		
		String sql = "	SELECT *  ";
			   sql += "   FROM meb_despesa d  ";
			   // The id is concatenated outside the try block, so a null id throws
			   // NullPointerException to the caller instead of being logged.
			   sql += "   WHERE d.oid = " + id.toString();

		try {
			List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd[ HH:mm:ss.[SSS]]");
			
			DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			for (Map<String, Object> row : rows) {
				
				String objeto = row.get("objeto").toString();
				item.setObjeto(objeto);
				
				String observacao = row.get("observacao").toString();
				item.setObservacao(observacao);
				
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);

				EntidadeJuridica executora = new EntidadeJuridica();
				executora.setOid(Long.valueOf(row.get("executora").toString()));
				item.setExecutora(executora);

				try {
					
					String strData = row.get("data").toString();
					if (strData.contains(".")) 
						strData = strData.substring(0, strData.indexOf("."))+".000";
					
					LocalDate data = LocalDate.parse(strData, formatter);
					item.setData(data);
					
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}

				try {
					
					String strDataRegistro = row.get("dataregistro").toString();
					if (strDataRegistro.contains(".")) 
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+".000";
					
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setDataRegistro(dataRegistro);

				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				Double valor = 0.0;
				try {
					valor = Double.valueOf(row.get("valor").toString());	

				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setValor(valor);
				
				try {
					Long usuarioId = Long.valueOf(row.get("responsavel").toString());
					item.setResponsavel(usuarioService.buscaUsuarioPorId(usuarioId));
					
				} catch (Exception e) {
					
				}

				try {
					Long tipoId = Long.valueOf(row.get("tipo").toString());
					item.setTipo(tipoService.buscarPorId(tipoId));
					
				} catch (Exception e) {
					
				}
				
				// A null ordemservico or notafiscal makes toString throw, which is caught here and
				// leaves that field unset.
				try {
					Long ordemservico = Long.valueOf(row.get("ordemservico").toString());
					item.setOrdemservico(ordemservico);
					
				} catch (Exception e) {
					
				}

				try {
					item.setNotafiscal(row.get("notafiscal").toString());
					
				} catch (Exception e) {
					
				}
			}

		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		
		return item;
	}


	/**
	 * Deletes the row with the given oid; an oid with no row is not an error, and nothing is
	 * reported back.
	 */
	@Override
	public void deletarPorId(Long id) {
		
		Boolean ret = false; 
		
		try (Connection conn = dataSource.getConnection()) {
			String deleteStatement = "DELETE FROM meb_despesa "
					+ " WHERE oid = ? ";
			
			PreparedStatement stmt = conn.prepareStatement( deleteStatement );
	
			stmt.setObject(1, id);
		
			stmt.execute();
			// a DELETE yields no result set
			ResultSet res = stmt.getResultSet();
		    if (res != null && res.rowDeleted()) {
		    	ret = true;
		    }
		    
		    conn.close();
			stmt.close();
			if (res != null)
				res.close();

		} catch (Exception e) {
			// Every failure, including a SQLException, reaches callers as IllegalStateException
			// with the original exception as its cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
