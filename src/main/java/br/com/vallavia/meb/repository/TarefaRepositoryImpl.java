/*
 * Reads and writes team tasks in the meb_tarefa table over JDBC, joining each task with its status
 * row and its type row. The list and lookup methods run a SELECT, then turn each result map into a
 * TarefaEquipe: they resolve client, executor and users through EntidadeJuridicaService and
 * UsuarioService, and they parse the timestamp columns from their text form. Insert, update,
 * iniciar, reiniciar, parar and finalizar each run one prepared statement on a connection taken
 * from the DataSource, then reload the row with buscarPorId, so callers get back what was stored.
 * initialize must run before any query, because it wires both JDBC templates to the injected
 * DataSource. Failures during the database work are caught and logged at info level, leaving an
 * empty list, a partly filled object or a reload of id 0 instead of an exception.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.StatusTarefa;
import br.com.vallavia.meb.model.TarefaEquipe;
import br.com.vallavia.meb.model.TipoTarefa;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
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

/**
 * Spring repository bean. It extends JdbcDaoSupport so that getJdbcTemplate() is available to
 * buscarPorId once initialize has called setDataSource.
 */
@Repository
public class TarefaRepositoryImpl extends JdbcDaoSupport implements TarefaRepository {
	
	/**
	 * Shared logger; every failure this class logs is written at info level, with only the
	 * exception message and no stack trace.
	 */
	public static final Logger logger = LoggerFactory.getLogger(TarefaRepositoryImpl.class);
	
	/**
	 * Injected pool behind both templates; the write methods also open raw connections from it
	 * directly.
	 */
	@Autowired
	DataSource dataSource;
	
	/**
	 * Built in initialize rather than injected, so it is null until that step has run; the two
	 * list methods depend on it.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	/**
	 * Turns the cliente and executora ids read from meb_tarefa into full entity objects.
	 */
	@Autowired
    private EntidadeJuridicaService entidadeService;
	
	/**
	 * Turns the responsavel and usuario ids into user objects; each mapped row calls it twice.
	 */
	@Autowired
    private UsuarioService usuarioService;
	
	/**
	 * Runs once after injection. setDataSource gives the pool to JdbcDaoSupport, which builds the
	 * JdbcTemplate used by buscarPorId. The named template serves the two list methods. Both must
	 * exist before the first query.
	 */
	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
		namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	


	/**
	 * Lists tasks executed by the given entity, optionally narrowed by client, responsible user,
	 * status and registration day, ordered by planned start. Only the entity id is a bound
	 * parameter; the optional ids and the date are written into the SQL text. A row whose optional
	 * parts fail to convert still appears, with those fields left unset.
	 */
	@Override
	public List<TarefaEquipe> listarTodos(Long entidade, Optional<Long> cliente, Optional<Long> responsavel, Optional<Long> status, Optional<Date> data ) {
		// The calendar starts at the current moment and moves to the given date only when one is
		// passed. The day, month and year taken from it are read only by the date filter below.
		Calendar cal = Calendar.getInstance();
		if ( data.isPresent() ) {
			cal.setTime(data.get());
		}
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so one is added: March is stored as 2 and becomes 2 + 1 =
		// 3.
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
	
		String sql = "";
		// Selects every task column plus aliased status and type columns. The aliases let the
		// mapper read statusId, statusTitulo, statusCor, tipoId and tipoTitulo without clashing
		// with the task's own oid and titulo.
		sql += "	SELECT ta.*, sta.oid as statusId, sta.titulo as statusTitulo, sta.cor as statusCor, ";
		sql += "    tp.oid as tipoId, tp.titulo as tipoTitulo ";		   

		// These are implicit inner joins: a task whose status or type has no matching row is left
		// out of the result.
		sql += "    FROM meb_tarefa ta, meb_statustarefa sta, meb_tipotarefa tp ";

		sql += "    WHERE ta.executora = :entidade ";
		sql += "    AND ta.status = sta.oid ";
		sql += "    AND ta.tipo = tp.oid ";
	
		
		// Each present filter appends one AND clause with its value as literal text; status 3
		// gives AND ta.status = 3.
		if ( status.isPresent() ) {
			sql += "    AND ta.status = " + status.get();
		}
		if ( cliente.isPresent() ) {
			sql += "    AND ta.cliente = " + cliente.get();
		}
		if ( responsavel.isPresent() ) {
			sql += "    AND ta.responsavel = " + responsavel.get();
		}
		if ( data.isPresent() ) {
			// Casts the registration timestamp to a date and compares it with a zero-padded ISO
			// literal, so any time on that day matches. For example, ano 7, mes 3, dia 5 becomes
			// '0007-03-05'.
			sql += "    AND ta.dataregistro::date = '" + String.format("%04d-%02d-%02d", ano, mes, dia) + "'";
		}
		
		
		// Tasks come back in planned-start order; rows with an equal start have no fixed order
		// among themselves.
		sql += "    ORDER BY ta.datainicioprevisto ";
	
			
		List<TarefaEquipe> result = new ArrayList<TarefaEquipe>();
	
		try {
						
	
			// Only :entidade is bound here; the filter values are already part of the text.
			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade));
			
			// The pattern requires the seconds to be followed by a literal dot, with an optional
			// three-digit fraction in brackets. The loop below rewrites any fraction to .000 to
			// fit this, so parsed values keep no sub-second part.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			for (Map<String, Object> row : rows) {
				TarefaEquipe item = new TarefaEquipe();
				
				// oid and titulo are read without a null check. A null in either throws, the outer
				// catch ends the whole listing, and only the rows mapped before it are returned.
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				// descricao and observacao may be null; they stay null on the item rather than
				// becoming the text "null".
				String descricao = row.get("descricao") == null ? null : row.get("descricao").toString();
				item.setDescricao(descricao);
				
				String observacao = row.get("observacao") == null ? null : row.get("observacao").toString();
				item.setObservacao(observacao);
				
				String titulo = row.get("titulo").toString();
				item.setTitulo(titulo);
				
				// A null or non-numeric esforcoprevisto leaves the field unset, and the empty
				// catch keeps the row.
				try {
					Double esforcoPrevisto = Double.valueOf(row.get("esforcoprevisto").toString());
					item.setEsforcoPrevisto(esforcoPrevisto);
				}
				catch ( Exception e) { }
								
				// The status is attached only when its id, title and colour are all present; if
				// any of them is null, the item gets no status at all.
				try  {
					StatusTarefa statusTarefaEquipe = new StatusTarefa();
					
					Long statusId = Long.valueOf(row.get("statusId").toString());
					statusTarefaEquipe.setOid(statusId);
					
					String statusTitulo =  row.get("statusTitulo").toString();
					statusTarefaEquipe.setTitulo(statusTitulo);

					String statusCor =  row.get("statusCor").toString();
					statusTarefaEquipe.setCor(statusCor);

					item.setStatus(statusTarefaEquipe);
				} catch ( Exception e) { }
				
				
				// Same all-or-nothing rule for the type: a null id or title leaves the item
				// without a type.
				try  {
					TipoTarefa tipo = new TipoTarefa();
					
					Long tipoId = Long.valueOf(row.get("tipoId").toString());
					tipo.setOid(tipoId);
					
					String tipoTitulo =  row.get("tipoTitulo").toString();
					tipo.setTitulo(tipoTitulo);

					item.setTipo(tipo);
				} catch ( Exception e) { }
				
				
				// Each foreign key is resolved in its own try, so a null id or a failing lookup
				// empties just that field. This makes three service calls per row.
				try {
					Long clienteId = Long.valueOf(row.get("cliente").toString());					
					item.setCliente(entidadeService.buscarPorId(clienteId));
					
				}catch (Exception e) {}
	
				try {
					Long responsavelId = Long.valueOf(row.get("responsavel").toString());					
					item.setResponsavel(usuarioService.buscaUsuarioPorId(responsavelId));
					
				}catch (Exception e) {}
	
				try {
					Long usuarioId = Long.valueOf(row.get("usuario").toString());	
					
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
					
				}catch (Exception e) { }
				
				// Each timestamp column goes through the same steps: take its text, replace any
				// fraction with .000, then parse with the formatter. A null column throws at
				// toString and is logged, and the field stays unset.
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					
					if ( strDataRegistro.contains(".")) {
						// Cuts the text at the first dot and appends 000. For example, 10:15:30.5
						// and 10:15:30.123456 both become 10:15:30.000, which the optional [SSS]
						// section accepts.
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setRegistro(dataRegistro);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("datainicioprevisto").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime inicioPrevisto = LocalDateTime.parse(strDataRegistro, formatter);
					item.setInicioPrevisto(inicioPrevisto);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("datainicioreal").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime inicioReal = LocalDateTime.parse(strDataRegistro, formatter);
					item.setInicioReal(inicioReal);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("dataterminoprevisto").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime terminoPrevisto = LocalDateTime.parse(strDataRegistro, formatter);
					item.setTerminoPrevisto(terminoPrevisto);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}
				
				
				// The item is added even when optional fields failed, so callers must allow a null
				// status, type, people and dates.
				result.add(item);				
			}			
		} 
		catch (Exception err ) {
			// Any failure in the query or in the required fields ends up here; the list returned
			// holds whatever was mapped before the failure.
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg );
		}
		return result;
	}

	
	/**
	 * Lists every task whose client is the client of the given business, across all executing
	 * entities, ordered by planned start. The mapping below repeats listarTodos, field by field.
	 */
	@Override
	public List<TarefaEquipe> listarTodosPorNegocio(Long negocioId) {
		String sql = "";
		sql += "	SELECT ta.*, sta.oid as statusId, sta.titulo as statusTitulo, sta.cor as statusCor, ";
		sql += "    tp.oid as tipoId, tp.titulo as tipoTitulo ";		   

		sql += "    FROM meb_tarefa ta, meb_statustarefa sta, meb_tipotarefa tp, meb_negocio neg ";

		// Tasks match through neg.cliente, that is, through the shared client and not through any
		// direct link to the business. A business whose client is null matches nothing, because a
		// comparison with NULL is never true.
		sql += "    WHERE ta.cliente = neg.cliente ";
		sql += "    AND ta.status = sta.oid ";
		sql += "    AND ta.tipo = tp.oid ";
		sql += "    AND neg.oid = :negocio ";
		
		
		sql += "    ORDER BY ta.datainicioprevisto ";
	
			
		List<TarefaEquipe> result = new ArrayList<TarefaEquipe>();
	
		try {
						
	
			// The business id is the only parameter, and it is bound by name.
			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("negocio", negocioId));
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			for (Map<String, Object> row : rows) {
				TarefaEquipe item = new TarefaEquipe();
				
				// From here on, the mapping is the same as in listarTodos, including the unchecked
				// oid and titulo that end the loop when either is null.
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				String descricao = row.get("descricao") == null ? null : row.get("descricao").toString();
				item.setDescricao(descricao);
				
				String observacao = row.get("observacao") == null ? null : row.get("observacao").toString();
				item.setObservacao(observacao);
				
				String titulo = row.get("titulo").toString();
				item.setTitulo(titulo);
								
				try {
					Double esforcoPrevisto = Double.valueOf(row.get("esforcoprevisto").toString());
					item.setEsforcoPrevisto(esforcoPrevisto);
				}
				catch ( Exception e) { }
												
				try  {
					StatusTarefa statusTarefaEquipe = new StatusTarefa();
					
					Long statusId = Long.valueOf(row.get("statusId").toString());
					statusTarefaEquipe.setOid(statusId);
					
					String statusTitulo =  row.get("statusTitulo").toString();
					statusTarefaEquipe.setTitulo(statusTitulo);

					String statusCor =  row.get("statusCor").toString();
					statusTarefaEquipe.setCor(statusCor);

					item.setStatus(statusTarefaEquipe);
				} catch ( Exception e) { }
				
				
				try  {
					TipoTarefa tipo = new TipoTarefa();
					
					Long tipoId = Long.valueOf(row.get("tipoId").toString());
					tipo.setOid(tipoId);
					
					String tipoTitulo =  row.get("tipoTitulo").toString();
					tipo.setTitulo(tipoTitulo);

					item.setTipo(tipo);
				} catch ( Exception e) { }
				

				// Client, responsible and user are looked up independently; a failure in one
				// leaves the other two intact.
				try {
					Long clienteId = Long.valueOf(row.get("cliente").toString());					
					item.setCliente(entidadeService.buscarPorId(clienteId));
					
				}catch (Exception e) {}
	
				try {
					Long responsavelId = Long.valueOf(row.get("responsavel").toString());					
					item.setResponsavel(usuarioService.buscaUsuarioPorId(responsavelId));
					
				}catch (Exception e) {}
	
				try {
					Long usuarioId = Long.valueOf(row.get("usuario").toString());	
					
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
					
				}catch (Exception e) { }
				
				// Same fraction rewrite as in listarTodos: everything after the first dot becomes
				// 000 before parsing.
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setRegistro(dataRegistro);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("datainicioprevisto").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime inicioPrevisto = LocalDateTime.parse(strDataRegistro, formatter);
					item.setInicioPrevisto(inicioPrevisto);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("datainicioreal").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime inicioReal = LocalDateTime.parse(strDataRegistro, formatter);
					item.setInicioReal(inicioReal);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("dataterminoprevisto").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime terminoPrevisto = LocalDateTime.parse(strDataRegistro, formatter);
					item.setTerminoPrevisto(terminoPrevisto);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}
				
				
				// The item is kept even when its optional fields stayed empty.
				result.add(item);				
			}			
		} 
		catch (Exception err ) {
			// A query failure or a null oid or titulo lands here and returns the rows mapped so
			// far.
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg );
		}
		return result;
	}

	
	
	/**
	 * Marks a task as started by writing its real start time and new status for the given oid,
	 * then reloads it. The caller must set inicioReal, status and oid. A null inicioReal makes
	 * Timestamp.valueOf throw, the outer catch logs it, and the reload then looks up id 0.
	 */
	@Override
	public TarefaEquipe iniciar(TarefaEquipe tarefa) {
		Long retId = 0L;

		// try-with-resources also closes this connection when the block exits, on top of the
		// explicit close calls below.
		try (Connection conn = dataSource.getConnection()) {
			String updateStatement = "UPDATE meb_tarefa "
					+ " SET datainicioreal = ?, status = ? "
					+ "  WHERE oid = ? ";
			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, Timestamp.valueOf(tarefa.getInicioReal()));
			stmt.setObject(2, tarefa.getStatus().getOid());
			stmt.setObject(3, tarefa.getOid() );

			try {
				stmt.execute();
				// retId is set only after execute succeeds, so a failed update reloads id 0. An
				// oid that matches no row still reloads that oid and yields an empty TarefaEquipe.
				retId = tarefa.getOid().longValue();
				conn.close();
				stmt.close();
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
		return this.buscarPorId(retId);
	}


	/**
	 * Changes only the status column; the stored real start time is kept. The flow is the same as
	 * iniciar, without a timestamp.
	 */
	@Override
	public TarefaEquipe reiniciar(TarefaEquipe tarefa) {
		Long retId = 0L;

		try {
			Connection conn = dataSource.getConnection();
			String updateStatement = "UPDATE meb_tarefa "
					+ " SET status = ? "
					+ "  WHERE oid = ? ";
			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, tarefa.getStatus().getOid());
			stmt.setObject(2, tarefa.getOid() );

			try {
				stmt.execute();
				retId = tarefa.getOid().longValue();
				conn.close();
				stmt.close();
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
		return this.buscarPorId(retId);
	}

	
	/**
	 * Runs the same status-only update as reiniciar; the status value the caller supplies is what
	 * tells the two apart.
	 */
	@Override
	public TarefaEquipe parar(TarefaEquipe tarefa) {
		Long retId = 0L;

		try {
			Connection conn = dataSource.getConnection();
			String updateStatement = "UPDATE meb_tarefa "
					+ " SET status = ? "
					+ "  WHERE oid = ? ";
			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, tarefa.getStatus().getOid());
			stmt.setObject(2, tarefa.getOid() );

			try {
				stmt.execute();
				retId = tarefa.getOid().longValue();
				conn.close();
				stmt.close();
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
		return this.buscarPorId(retId);
	}



	/**
	 * Writes the real end time and the status. terminoReal must be set, or Timestamp.valueOf
	 * throws before the update runs and the reload gets id 0. The reloaded object carries no
	 * terminoReal, because buscarPorId maps no dataterminoreal column.
	 */
	@Override
	public TarefaEquipe finalizar(TarefaEquipe tarefa) {
		Long retId = 0L;

		try {
			Connection conn = dataSource.getConnection();
			String updateStatement = "UPDATE meb_tarefa "
					+ " SET dataterminoreal = ?, status = ?  "
					+ "  WHERE oid = ? ";
			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, Timestamp.valueOf(tarefa.getTerminoReal()));
			stmt.setObject(2, tarefa.getStatus().getOid());
			stmt.setObject(3, tarefa.getOid() );

			try {
				stmt.execute();
				retId = tarefa.getOid().longValue();
				conn.close();
				stmt.close();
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
		return this.buscarPorId(retId);
	}

	

	/**
	 * Overwrites the editable fields of a task by oid: client, title, description, type,
	 * responsible user, planned dates, planned effort and observation. Status, executor, project,
	 * registration time and real dates stay as stored.
	 */
	@Override
	public TarefaEquipe update(TarefaEquipe tarefa) {

		Long retId = 0L;

		try (Connection conn = dataSource.getConnection()) {
			String updateStatement = "UPDATE meb_tarefa "
					+ " SET cliente = ?, titulo= ?, descricao = ?, tipo = ?, responsavel = ?,  datainicioprevisto = ?, dataterminoprevisto = ? "
					+ " , esforcoprevisto = ?, observacao = ? "
					+ "  WHERE oid = ? ";
			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			// Parameters 1 to 9 follow the SET list in order, and 10 is the oid in WHERE. Client,
			// type, responsible and both planned dates are dereferenced here, so a null in any of
			// them skips the update and reloads id 0.
			stmt.setObject(1, tarefa.getCliente().getOid());
			stmt.setObject(2, tarefa.getTitulo() );
			stmt.setObject(3, tarefa.getDescricao() );
			stmt.setObject(4, tarefa.getTipo().getOid() );
			stmt.setObject(5, tarefa.getResponsavel().getOid());
			stmt.setObject(6, Timestamp.valueOf(tarefa.getInicioPrevisto()) );
			stmt.setObject(7, Timestamp.valueOf(tarefa.getTerminoPrevisto()));
			stmt.setObject(8, tarefa.getEsforcoPrevisto());
			stmt.setObject(9, tarefa.getObservacao());
			stmt.setObject(10, tarefa.getOid() );
			

			try {
				stmt.execute();
				retId = tarefa.getOid().longValue();
				conn.close();
				stmt.close();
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
		return this.buscarPorId(retId);
	}



	/**
	 * Creates a task and returns it as reloaded from the database. Executor, client, project,
	 * type, status, user and responsible must be non-null objects, and registro and both planned
	 * dates must be set, because each is read before execution; any failure leaves the id at 0.
	 */
	@Override
	public TarefaEquipe insert(TarefaEquipe tarefa) {
		Long retId = 0L;

		try (Connection conn = dataSource.getConnection()) {
			// oid comes from nextval on meb_tarefa_oid_seq inside the SQL, so the fourteen
			// placeholders cover the columns after it. RETURNING oid makes the insert produce a
			// result set.
			String insertStatement = "INSERT INTO meb_tarefa "
					+ " (oid, executora, cliente, projeto, titulo, descricao, tipo, dataregistro, status, usuario, "
					+ "  responsavel, datainicioprevisto, dataterminoprevisto, esforcoprevisto, observacao ) "
					+ " VALUES (nextval('meb_tarefa_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) "
					+ "    RETURNING oid;";
			PreparedStatement stmt = conn.prepareStatement(insertStatement);

			// Placeholder numbers run from executora (1) to observacao (14), in the order of the
			// column list above.
			stmt.setObject(1, tarefa.getExecutora().getOid());
			stmt.setObject(2, tarefa.getCliente().getOid() );
			stmt.setObject(3, tarefa.getProjeto().getOid() );
			stmt.setObject(4, tarefa.getTitulo() );
			stmt.setObject(5, tarefa.getDescricao() );
			stmt.setObject(6, tarefa.getTipo().getOid() );
			stmt.setObject(7, Timestamp.valueOf(tarefa.getRegistro()) );
			stmt.setObject(8, tarefa.getStatus().getOid() );
			stmt.setObject(9, tarefa.getUsuario().getOid());
			stmt.setObject(10, tarefa.getResponsavel().getOid());
			stmt.setObject(11, Timestamp.valueOf(tarefa.getInicioPrevisto()) );
			stmt.setObject(12, Timestamp.valueOf(tarefa.getTerminoPrevisto()));
			stmt.setObject(13, tarefa.getEsforcoPrevisto());
			stmt.setObject(14, tarefa.getObservacao());
			

			try {
				stmt.execute();
				// Because of RETURNING, the result set holds the new row's oid.
				ResultSet res = stmt.getResultSet();

				if (res.next()) {
					// The generated oid read here is the id the reload uses; if no row comes back,
					// the reload looks up id 0.
					retId = (long) res.getInt(1);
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
		return this.buscarPorId(retId);	
	}


	/**
	 * Loads one task by oid, with its status, type, executor, client and users. When nothing
	 * matches or the query fails, it returns a fresh empty TarefaEquipe rather than null, so
	 * callers see an object whose oid is unset. id must be non-null, because it is turned into
	 * text outside the try block.
	 */
	@Override
	public TarefaEquipe buscarPorId(Long id) {
		
		TarefaEquipe item = new TarefaEquipe();
		
		String sql = "";
		sql += "	SELECT ta.*, sta.oid as statusId, sta.titulo as statusTitulo, sta.cor as statusCor,  ";
		sql += "    tp.oid as tipoId, tp.titulo as tipoTitulo ";		   

		sql += "    FROM meb_tarefa ta, meb_statustarefa sta, meb_tipotarefa tp ";

		// The id is written into the SQL text, and the query runs on the plain JdbcTemplate from
		// JdbcDaoSupport, not on the named one.
		sql += "    WHERE ta.oid = " + id.toString();
		sql += "    AND ta.status = sta.oid ";
		sql += "    AND ta.tipo = tp.oid ";
        	
		try {
						
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter dbDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			// Every row writes into the same item, so if several rows came back the last one would
			// win.
			for (Map<String, Object> row : rows) {
				
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				String descricao = row.get("descricao") == null ? null : row.get("descricao").toString();
				item.setDescricao(descricao);
				
				String observacao = row.get("observacao") == null ? null : row.get("observacao").toString();
				item.setObservacao(observacao);
				
				String titulo = row.get("titulo").toString();
				item.setTitulo(titulo);
				
				try {
					item.setEsforcoPrevisto(Double.valueOf(row.get("esforcoprevisto").toString()));
				}
				catch ( Exception e) { }
								
				try  {
					StatusTarefa statusTarefaEquipe = new StatusTarefa();
					
					Long statusId = Long.valueOf(row.get("statusId").toString());
					statusTarefaEquipe.setOid(statusId);
					
					String statusTitulo =  row.get("statusTitulo").toString();
					statusTarefaEquipe.setTitulo(statusTitulo);

					String statusCor =  row.get("statusCor").toString();
					statusTarefaEquipe.setCor(statusCor);

					item.setStatus(statusTarefaEquipe);
				} catch ( Exception e) { }
				
				
				try  {
					TipoTarefa tipo = new TipoTarefa();
					
					Long tipoId = Long.valueOf(row.get("tipoId").toString());
					tipo.setOid(tipoId);
					
					String tipoTitulo =  row.get("tipoTitulo").toString();
					tipo.setTitulo(tipoTitulo);

					item.setTipo(tipo);
				} catch ( Exception e) { }
				
				
				// Unlike the other lookups, executora has no try of its own. A null executora
				// column jumps to the outer catch and skips client, users and all dates for this
				// row.
				item.setExecutora(entidadeService.buscarPorId(Long.valueOf(row.get("executora").toString())));

				try {
					Long clienteId = Long.valueOf(row.get("cliente").toString());					
					item.setCliente(entidadeService.buscarPorId(clienteId));
					
				}catch (Exception e) {}
	
				try {
					Long responsavelId = Long.valueOf(row.get("responsavel").toString());					
					item.setResponsavel(usuarioService.buscaUsuarioPorId(responsavelId));
					
				}catch (Exception e) {}
	
				try {
					Long usuarioId = Long.valueOf(row.get("usuario").toString());	
					
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
					
				}catch (Exception e) { }
				
				// Same timestamp steps as the list methods: any fraction is replaced with .000
				// before parsing, and a null column leaves its field unset.
				try {
					String strDataRegistro = row.get("dataregistro").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime dataRegistro = LocalDateTime.parse(strDataRegistro, formatter);
					item.setRegistro(dataRegistro);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("datainicioprevisto").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime inicioPrevisto = LocalDateTime.parse(strDataRegistro, formatter);
					item.setInicioPrevisto(inicioPrevisto);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("datainicioreal").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime inicioReal = LocalDateTime.parse(strDataRegistro, formatter);
					item.setInicioReal(inicioReal);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}

				try {
					String strDataRegistro = row.get("dataterminoprevisto").toString();
					
					if ( strDataRegistro.contains(".")) {
						strDataRegistro = strDataRegistro.substring(0, strDataRegistro.indexOf("."))+"."+"000";
					}
					LocalDateTime terminoPrevisto = LocalDateTime.parse(strDataRegistro, formatter);
					item.setTerminoPrevisto(terminoPrevisto);
				} 
				catch (Exception err ) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg );
				}
				
				
			}			
		} 
		catch (Exception err ) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg );
		}
		// Returns the single item instance, whether it was filled or not.
		return item;
	}



	/**
	 * Deletes the task with the given oid. Nothing is returned and failures are only logged, so
	 * callers cannot tell whether a row was removed.
	 */
	@Override
	public void deletarPorId(Long id) {
		Boolean ret = false;

		try (Connection conn = dataSource.getConnection()) {
			String deleteStatement = "DELETE FROM meb_tarefa "
					+ " WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(deleteStatement);

			stmt.setObject(1, id);

			stmt.execute();

			// a DELETE yields an update count, so there may be no result set
			ResultSet res = stmt.getResultSet();

			// rowDeleted is asked only when a result set exists; with an update count, the check
			// is skipped.
			if (res != null && res.rowDeleted()) {
				ret = true;
			}
			conn.close();
			stmt.close();
			if (res != null) {
				res.close();
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		
	}
}
