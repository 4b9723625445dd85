/*
 * Reads and writes contract rows in the meb_contrato table, mixing named-parameter queries, plain
 * JdbcTemplate queries and raw JDBC statements over one injected DataSource. The read methods
 * build each Contrato field by field from a result row, and they turn the executora, cliente,
 * planopagamento and usuario ids into objects through the three injected services. The write
 * methods go through PreparedStatement, and salvar and ativar end by calling buscarPorId, so
 * callers get the stored row back with its relations resolved. Most failures are caught and logged
 * at info level rather than rethrown, so callers usually see empty or partly filled results.
 * salvar and deletarPorId instead throw IllegalStateException.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Contrato;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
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
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ContratoRepositoryImpl 
	extends JdbcDaoSupport 
	implements ContratoRepository {

	/**
	 * Used by the catch blocks to report caught exceptions at info level.
	 */
	public static final Logger logger = LoggerFactory.getLogger(ContratoRepositoryImpl.class);

	/**
	 * Used directly by salvar, ativar and deletarPorId to open raw JDBC connections, and handed to
	 * both templates in initialize.
	 */
	@Autowired
	DataSource dataSource;
	
	/**
	 * Built in initialize and used only by listarTodos, which needs its :name parameters.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	/**
	 * Resolves executora and cliente ids into entity objects during row mapping.
	 */
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private PlanoPagamentoService planoService;

	/**
	 * Runs after field injection, so dataSource is already set. setDataSource gives JdbcDaoSupport
	 * the template that getJdbcTemplate returns in buscarPorId and buscarPorEntidadeId.
	 */
	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
		namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	/**
	 * Returns the contracts of one executora registered on a single calendar day, newest first.
	 * The day comes from data, or is today when data is absent, and numero further restricts the
	 * result to one oid.
	 */
	@Override
	@Transactional
	public List<Contrato> listarTodos(Long entidade, Optional<Long> numero, Optional<Date> data) {
		
		// Calendar.getInstance starts at the current instant in the default time zone, so an empty
		// data means today.
		Calendar cal = Calendar.getInstance();
		if (data.isPresent()) {
			cal.setTime(data.get());
		}
		
		int dia = cal.get(Calendar.DATE);
		// Calendar.MONTH is zero-based: January gives 0, and the +1 makes it match SQL
		// extract(month), which gives 1 for January.
		int mes = cal.get(Calendar.MONTH)+1;
		int ano = cal.get(Calendar.YEAR);

		String sql = "	SELECT con.*  ";
		sql = sql + "   FROM meb_contrato con   ";
		sql = sql + "   WHERE con.executora = :entidade ";
		// Comparing year, month and day separately matches any time of day within that date.
		sql = sql + "   AND extract(year from con.dataregistro) = :ano ";
		sql = sql + "   AND extract(month from con.dataregistro) = :mes ";
		sql = sql + "   AND extract(day from con.dataregistro) = :dia ";
		
		if (numero.isPresent()) {
			// The Long is appended as its digits; for example, 42 gives AND con.oid = 42.
			sql = sql + "   AND con.oid = " + numero.get();
		}
		
		sql = sql + "   ORDER BY con.dataregistro desc ";

		List<Contrato> result = new ArrayList<>();
		
		try {
			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(
					sql, 
					new MapSqlParameterSource("entidade", entidade)
					.addValue("ano", ano)
					.addValue("mes", mes)
					.addValue("dia", dia));
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			// Parses the plain date columns datainicio and datatermino, while formatter handles
			// dataregistro.
			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			for (Map<String, Object> row : rows) {
				
				Contrato item = new Contrato();
				
				String objeto = row.get("objeto") != null ? row.get("objeto").toString() : null;
				item.setObjeto(objeto);
				
				String observacao = row.get("observacao") != null ? row.get("observacao").toString() : null;
				item.setObservacao(observacao);
				
				// oid is read outside any inner try, so a null oid throws into the outer catch.
				// That catch ends the loop and returns the contracts built so far.
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				// Each optional column has its own try, so a null or bad value leaves only that
				// property unset and the row is still added.
				try {
					Boolean ativo = Boolean.valueOf(row.get("ativo").toString());
					item.setAtivo(ativo);
				} catch (Exception e) {
				}
				
				try {
					Boolean frotaPropria = Boolean.valueOf(row.get("frotapropria").toString());
					item.setFrotaPropria(frotaPropria);
				} catch (Exception e) {
				}
				
				// Each id is resolved by a service call per row, so a list of n rows makes up to
				// 4n extra lookups (executora, cliente, plano, usuario).
				try {
					Long executoraId = Long.valueOf(row.get("executora").toString());
					item.setExecutora(entidadeService.buscarPorId(executoraId));
				} catch (Exception e) {
				}
				
				try {
					Long clienteId = Long.valueOf(row.get("cliente").toString());
					item.setCliente(entidadeService.buscarPorId(clienteId));
				} catch (Exception e) {
				}
				
				try {
					Long planoId = Long.valueOf(row.get("planopagamento").toString());
					item.setPlano(planoService.buscarPorId(planoId));
				} catch (Exception e) {
				}
				
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					// Fractional seconds are replaced by ".000" so the formatter can parse them
					if (strDataRegistro.contains(".")) {
						// For example, 12:30:45.678901 becomes 12:30:45.000, so the stored time
						// keeps whole seconds and drops the fraction.
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf(".")) + ".000";
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setData(dataRegistro);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				try {
					String strDataInicio = row.get("datainicio").toString();
					// The column's string form must be yyyy-MM-dd; any other form is logged and
					// inicio stays unset.
					LocalDate inicio = LocalDate.parse(strDataInicio, dateFormatter);
					item.setInicio(inicio);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				try {
					String strDataTermino = row.get("datatermino").toString();
					LocalDate termino = LocalDate.parse(strDataTermino, dateFormatter);
					item.setTermino(termino);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				// Numeric fields start at zero, so a null or unparsable column stores 0 rather
				// than null.
				Double valor = 0D;
				try {
					valor = Double.valueOf(row.get("valor").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setValor(valor);
				
				Double valorPedido = 0D;
				try {
					// Spring's queryForList rows are case-insensitive maps, so the key valorPedido
					// finds the valorpedido column.
					valorPedido = Double.valueOf(row.get("valorPedido").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setValorPedido(valorPedido);
				
				Long minimoPedido = 0L;
				try {
					minimoPedido = Long.valueOf(row.get("minimoPedido").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setMinimoPedido(minimoPedido);
				
				try {
					Long usuarioId = Long.valueOf(row.get("usuario").toString());
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
				} catch (Exception e) {
				}
				
				result.add(item);
			}
			
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}",  errMsg);
		}

		return result;
	}
	

	/**
	 * Inserts a new contract and returns it as read back from the database. Throws
	 * IllegalStateException when no id comes back.
	 */
	@Override
	public Contrato salvar(Contrato contrato) {
		
		Long retId = 0L;

		try (Connection conn = dataSource.getConnection()) {
			
			// nextval supplies oid, so the 14 placeholders start at executora. RETURNING oid makes
			// the insert produce a result set holding the new key.
			String insertStatement = "INSERT INTO meb_contrato  ("
					+ "oid, executora, cliente, dataregistro, datainicio, datatermino, ativo, "
					+ "objeto, valor, valorpedido, minimopedido, planopagamento, usuario, observacao, frotapropria "
					+ " ) VALUES ("
					+ "nextval('meb_contrato_oid_seq'), "
					+ "?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
					+ " RETURNING oid;";

			PreparedStatement stmt = conn.prepareStatement(insertStatement);

			// executora, cliente, plano, usuario, data, inicio and termino are dereferenced
			// without checks. A null one throws into the outer catch and leaves retId at 0.
			stmt.setObject(1, contrato.getExecutora().getOid());
			stmt.setObject(2, contrato.getCliente().getOid());
			
			LocalDateTime currentDateTime = contrato.getData();
			stmt.setObject( 3, Timestamp.valueOf( currentDateTime ) );
			
			// The LocalDate becomes midnight in the JVM default zone, then a java.sql.Date
			// carrying that instant.
			java.sql.Date dataInicio =new java.sql.Date(Date.from(contrato.getInicio().atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime());
			stmt.setObject(4, dataInicio);
			
			java.sql.Date dataTermino =new java.sql.Date(Date.from(contrato.getTermino().atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime());
			stmt.setObject(5, dataTermino);
			
			// Parameter indexes follow the column list order after oid; reordering either side
			// shifts values into the wrong columns.
			stmt.setObject(6, contrato.getAtivo());
			stmt.setObject(7, contrato.getObjeto());
			stmt.setObject(8, contrato.getValor());
			stmt.setObject(9, contrato.getValorPedido());
			stmt.setObject(10, contrato.getMinimoPedido());
			stmt.setObject(11, contrato.getPlano().getOid());
			stmt.setObject(12, contrato.getUsuario().getOid());
			stmt.setObject(13, contrato.getObservacao());
			stmt.setObject(14, contrato.getFrotaPropria());
			
			try {
				stmt.execute();
				
				ResultSet res = stmt.getResultSet();
				
				if (res.next())  {
					// getInt reads the key as an int, which is then widened to long.
					retId = (long) res.getInt(1);
				}
				
				conn.close();
				stmt.close();
				res.close();
				
			} catch (SQLException err) {
				String errMsg = err.getMessage();
				logger.info("Erro SQL : {}",  errMsg);
				
				conn.close();
				stmt.close();
			}
			
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}",  errMsg);
		}
		
		// retId stays 0 whenever any step above failed, which turns the logged failure into an
		// exception for the caller.
		if (retId == 0L) {
			throw new IllegalStateException("Contrato não foi salvo");
		}
		
		// Reading the row back fills executora, cliente, plano and usuario through the services,
		// as the other reads do.
		return buscarPorId(retId);
	}
	
	
	/**
	 * Updates only ativo and observacao of the row matching the contract's oid, then returns the
	 * row as read back.
	 */
	@Override
	public Contrato ativar(Contrato contrato) {
		
		Long retId = 0L;
		
		try {
			Connection conn = dataSource.getConnection();
			
			String updateStatement = "UPDATE meb_contrato "
					+ " SET ativo = ?, "
					+ " observacao = ? "
					+ "WHERE oid = ? ";
			
			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			
			stmt.setObject(1, contrato.getAtivo());
			stmt.setObject(2, contrato.getObservacao());
			stmt.setObject(3, contrato.getOid());
			
			try {
				stmt.execute();
				
				// retId is set only after execute succeeds; an update that matches no row still
				// counts as success here.
				retId = contrato.getOid();
				
				conn.close();
				stmt.close();
				
			} catch (SQLException err) {
				String errMsg = err.getMessage();
				logger.info("Erro SQL : {}",  errMsg);
				
				conn.close();
				stmt.close();
			}
			
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}",  errMsg);
		}
		
		// On failure retId is 0, so the lookup runs with 0 instead of the contract's oid.
		return buscarPorId(retId);
		
	}


	/**
	 * Returns a Contrato built from the row whose oid equals id. With no row, it returns a
	 * Contrato with no fields set.
	 */
	@Override
	@Transactional
	public Contrato buscarPorId(Long id) {
		
		Contrato item = new Contrato();

		String sql = "	SELECT *  ";
		sql = sql + "   FROM meb_contrato con  ";
		// A null id throws NullPointerException here, before the try, so it reaches the caller
		// instead of being logged.
		sql = sql + "   WHERE con.oid = " + id.toString();

		try {
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			// Every row writes into the same item, so with several rows the last row's values
			// remain.
			for (Map<String, Object> row : rows) {
				
				// Column handling matches listarTodos, including the zero defaults for valor,
				// valorPedido and minimoPedido.
				String objeto = row.get("objeto") != null ? row.get("objeto").toString() : null;
				item.setObjeto(objeto);
				
				String observacao = row.get("observacao") != null ? row.get("observacao").toString() : null;
				item.setObservacao(observacao);
				
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				try {
					Boolean ativo = Boolean.valueOf(row.get("ativo").toString());
					item.setAtivo(ativo);
				} catch (Exception e) {
				}
				
				try {
					Boolean frotaPropria = Boolean.valueOf(row.get("frotapropria").toString());
					item.setFrotaPropria(frotaPropria);
				} catch (Exception e) {
				}
				
				try {
					Long executoraId = Long.valueOf(row.get("executora").toString());
					item.setExecutora(entidadeService.buscarPorId(executoraId));
				} catch (Exception e) {
				}
				
				try {
					Long clienteId = Long.valueOf(row.get("cliente").toString());
					item.setCliente(entidadeService.buscarPorId(clienteId));
				} catch (Exception e) {
				}
				
				try {
					Long planoId = Long.valueOf(row.get("planopagamento").toString());
					item.setPlano(planoService.buscarPorId(planoId));
				} catch (Exception e) {
				}
				
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					// Fractional seconds are replaced by ".000" so the formatter can parse them
					if (strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf(".")) + ".000";
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setData(dataRegistro);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				try {
					String strDataInicio = row.get("datainicio").toString();
					LocalDate inicio = LocalDate.parse(strDataInicio, dateFormatter);
					item.setInicio(inicio);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				try {
					String strDataTermino = row.get("datatermino").toString();
					LocalDate termino = LocalDate.parse(strDataTermino, dateFormatter);
					item.setTermino(termino);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				Double valor = 0D;
				try {
					valor = Double.valueOf(row.get("valor").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setValor(valor);
				
				Double valorPedido = 0D;
				try {
					valorPedido = Double.valueOf(row.get("valorPedido").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setValorPedido(valorPedido);
				
				Long minimoPedido = 0L;
				try {
					minimoPedido = Long.valueOf(row.get("minimoPedido").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setMinimoPedido(minimoPedido);
				
				try {
					Long usuarioId = Long.valueOf(row.get("usuario").toString());
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
				} catch (Exception e) {
				}
			}
			
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}",  errMsg);
		}
		
		return item;
	}

	

	/**
	 * Finds the active contract whose cliente equals id. With no match, the result is a Contrato
	 * with no fields set.
	 */
	@Override
	@Transactional
	public Contrato buscarPorEntidadeId(Long id) {
		Contrato item = new Contrato();

		String sql = "	SELECT *  ";
		sql = sql + "   FROM meb_contrato con  ";
		sql = sql + "   WHERE con.cliente = " + id.toString();
		sql = sql + "   AND con.ativo = true ";
		
		try {
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			// The query has no ORDER BY, so when a client has several active contracts, the
			// database's row order decides whose values end up in item.
			for (Map<String, Object> row : rows) {
				
				String objeto = row.get("objeto") != null ? row.get("objeto").toString() : null;
				item.setObjeto(objeto);
				
				String observacao = row.get("observacao") != null ? row.get("observacao").toString() : null;
				item.setObservacao(observacao);
				
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				try {
					Boolean ativo = Boolean.valueOf(row.get("ativo").toString());
					item.setAtivo(ativo);
				} catch (Exception e) {
				}
				
				try {
					Boolean frotaPropria = Boolean.valueOf(row.get("frotapropria").toString());
					item.setFrotaPropria(frotaPropria);
				} catch (Exception e) {
				}
				
				try {
					Long executoraId = Long.valueOf(row.get("executora").toString());
					item.setExecutora(entidadeService.buscarPorId(executoraId));
				} catch (Exception e) {
				}
				
				try {
					Long clienteId = Long.valueOf(row.get("cliente").toString());
					item.setCliente(entidadeService.buscarPorId(clienteId));
				} catch (Exception e) {
				}
				
				try {
					Long planoId = Long.valueOf(row.get("planopagamento").toString());
					item.setPlano(planoService.buscarPorId(planoId));
				} catch (Exception e) {
				}
				
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					// Fractional seconds are replaced by ".000" so the formatter can parse them
					if (strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf(".")) + ".000";
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setData(dataRegistro);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				try {
					String strDataInicio = row.get("datainicio").toString();
					LocalDate inicio = LocalDate.parse(strDataInicio, dateFormatter);
					item.setInicio(inicio);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				try {
					String strDataTermino = row.get("datatermino").toString();
					LocalDate termino = LocalDate.parse(strDataTermino, dateFormatter);
					item.setTermino(termino);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				
				Double valor = 0D;
				try {
					valor = Double.valueOf(row.get("valor").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setValor(valor);
				
				Double valorPedido = 0D;
				try {
					valorPedido = Double.valueOf(row.get("valorPedido").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setValorPedido(valorPedido);
				
				Long minimoPedido = 0L;
				try {
					minimoPedido = Long.valueOf(row.get("minimoPedido").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}",  errMsg);
				}
				item.setMinimoPedido(minimoPedido);
				
				try {
					Long usuarioId = Long.valueOf(row.get("usuario").toString());
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
				} catch (Exception e) {
				}
			}
			
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}",  errMsg);
		}
		
		return item;
	}
	
	/**
	 * Deletes the row with oid equal to id. A missing row is not an error, while any JDBC failure
	 * is logged and rethrown as IllegalStateException.
	 */
	@Override
	public void deletarPorId(Long id) {
		
		Boolean ret = false;

		try (Connection conn = dataSource.getConnection()) {

			String deleteStatement = "DELETE FROM meb_contrato  WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(deleteStatement);

			stmt.setObject(1, id);

			stmt.execute();

			// A DELETE yields an update count rather than rows, so getResultSet returns null here
			// and the rowDeleted check does not run.
			ResultSet res = stmt.getResultSet();
			
			if (res != null && res.rowDeleted()) {
				ret = true;
			}
			
			conn.close();
			stmt.close();
			if (res != null) {
				res.close();
			}
			
		} catch (Exception e) {
			logger.info("Erro geral : {}",  e.getMessage());
			// The original exception is kept as the cause for callers.
			throw new IllegalStateException("Erro ao excluir contrato", e);
		}
	}
}
