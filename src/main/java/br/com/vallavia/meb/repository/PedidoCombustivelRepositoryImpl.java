/*
 * Reads and writes fuel requests in the meb_pedidocombustivel table over plain JDBC, joining each
 * one with its requesting user and a status table. The list and lookup methods query through
 * Spring's JDBC templates and build PedidoCombustivel objects field by field from column maps,
 * turning timestamps into Date values and picking a display colour from the status id. The write
 * methods salvar, liberar, rejeitar and abastecer each get a connection through a
 * transaction-aware proxy and run one statement. They then reload the row with buscarPorId, so
 * their result is whatever that lookup finds for the id they end up with. Both templates work only
 * after initialize has run following injection.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PedidoCombustivel;
import br.com.vallavia.meb.model.SituacaoPedidoCombustivel;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.service.EntidadeJuridicaService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.stereotype.Repository;

@Repository
public class PedidoCombustivelRepositoryImpl extends JdbcDaoSupport implements PedidoCombustivelRepository {

	public static final Logger logger = LoggerFactory.getLogger(PedidoCombustivelRepositoryImpl.class);
	
	/**
	 * Injected pool behind both templates; each write method also draws its own connection from
	 * it.
	 */
	@Autowired
	DataSource dataSource;
	
	/**
	 * Built in initialize and used by the two listing methods, whose SQL uses :name parameters.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	/**
	 * Runs once after injection. setDataSource gives the inherited JdbcDaoSupport the template
	 * that listarStatus and buscarPorId get through getJdbcTemplate, and the named template is
	 * built on the same data source, so neither query path works before this has run.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
        namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	
	/**
	 * Closes a connection that a failing path left open. The isClosed check skips connections the
	 * write methods already closed, and a close failure is only logged, so it never hides the
	 * exception that led here.
	 */
	private void fecharConexao(Connection conn) {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
			logger.info("Erro SQL : {}", e.getMessage());
		}
	}
	
	/**
	 * Used only by buscarPorId, to load the full supplier entity from the stored fornecedor id.
	 */
	@Autowired 
	EntidadeJuridicaService entidadeService;
	
	/**
	 * Lists the requests of users who belong to the given entity and whose datahora falls on the
	 * calendar day of data, newest first.
	 */
	@Override
	public List<PedidoCombustivel> listarTodos(Long entidade, Date data) {
		
		// The day is split in the JVM default time zone. Calendar.MONTH is zero-based, so a date
		// in March gives 2 and mes becomes 3.
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		int dia = cal.get(Calendar.DATE);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		
		String sql = 	"	select pc.oid, pc.litrosolicitado, pc.litroliberado, pc.kmrodar, pc.kminicial, pc.kmatual, pc.status, pc.datahora, pc.datahoraautorizacao, ";
		sql = sql + "   pc.fretista, usu.nome, usu.login, usu.matricula, usu.telefone, spc.titulo as statustitulo ";
		sql = sql + "   from meb_pedidocombustivel pc, meb_usuario usu, meb_situacaopc spc ";
		sql = sql + "   where pc.fretista = usu.oid ";
		sql = sql + "   and usu.entidade = :entidade  ";
		sql = sql + "   and extract(year from pc.datahora) = :ano ";
		sql = sql + "   and extract(month from pc.datahora) = :mes ";
		sql = sql + "   and extract(day from pc.datahora) = :dia ";
		sql = sql + "   and pc.status = spc.oid ";
		sql = sql + "   order by pc.datahora desc ";

		List<PedidoCombustivel> result = new ArrayList<PedidoCombustivel>();
		
		try {
						
			// Year, month and day are bound as separate values and matched with extract, so every
			// request of that day matches whatever its time.
			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade).addValue("ano", ano).addValue("mes", mes).addValue("dia", dia));
			
			// The dot is a literal outside the optional section, so only the milliseconds may be
			// missing; a value with no fractional part at all fails to parse.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			
			for (Map<String, Object> row : rows) {
				
				PedidoCombustivel item = new PedidoCombustivel();
				
				// Each of these columns must be non-null: a null makes toString throw, and the
				// outer catch turns the whole listing into an IllegalStateException.
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				Long litroSolicitado = Long.valueOf(row.get("litrosolicitado").toString());
				item.setLitroSolicitado(litroSolicitado);
				
				Long litroLiberado = Long.valueOf(row.get("litroliberado").toString());
				item.setLitroLiberado(litroLiberado);
				
				Long kmARodar = Long.valueOf(row.get("kmrodar").toString());
				item.setKmARodar(kmARodar);
				
				Long kmCorrente = Long.valueOf(row.get("kmatual").toString());
				item.setKmCorrente(kmCorrente);
				
				Long kmInicial = Long.valueOf(row.get("kminicial").toString());
				item.setKmInicial(kmInicial);
								
				Usuario fretista = new Usuario();
				
				Long usuarioId = Long.valueOf(row.get("fretista").toString());
				fretista.setOid(usuarioId);
				
				String usuarioNome = row.get("nome").toString();
				fretista.setNome(usuarioNome);
				
				int matricula = Integer.valueOf(row.get("matricula").toString());
				fretista.setMatricula(matricula);
				
				String login = row.get("login").toString();
				fretista.setLogin(login);
				
				String telefone = row.get("telefone").toString();
				fretista.setTelefone(telefone);
				
				item.setFretista(fretista);
				
				// descarta as fracoes de segundo
				String date = row.get("datahora").toString();
				// Cuts the value to whole seconds so the three-digit pattern can parse it; for
				// example 12:30:45.123456 becomes 12:30:45.000.
				if(date.contains(".")) {
					date = date.substring(0, date.indexOf("."));
					date = date + ".000";
				}
				
				LocalDateTime localDateTime = LocalDateTime.parse(date, formatter);
				// The stored wall-clock value is read as UTC, not in the server's zone.
				Instant instant = localDateTime.toInstant(ZoneOffset.UTC);
				Date dataSolicitacao = Date.from(instant);
				
				item.setDataSolicitacao(dataSolicitacao);
				
				// The authorization time is optional. A null column makes toString throw, the
				// empty catch swallows it, and dataAutorizacao stays unset.
				try {
						
					String dateAut = row.get("datahoraautorizacao").toString();
					if(dateAut.contains(".")) {
						dateAut = dateAut.substring(0, dateAut.indexOf("."));
						dateAut = dateAut + ".000";
					}
					
					LocalDateTime localDateTimeAut = LocalDateTime.parse(dateAut, formatter);
					Instant instantAut = localDateTimeAut.toInstant(ZoneOffset.UTC);
					Date dataAutorizacao = Date.from(instantAut);
					
					item.setDataAutorizacao(dataAutorizacao);
					
				} catch (Exception e) {

				}
				
				SituacaoPedidoCombustivel status = new SituacaoPedidoCombustivel();
				status.setOid(Long.valueOf(row.get("status").toString()));
				// The column map from queryForList is case-insensitive, so statusTitulo finds the
				// statustitulo alias.
				status.setTitulo(row.get("statusTitulo").toString());
				
				item.setStatus(status);
				
				// Display colour by status id: 2 gives green, 3 red, 4 orange, and any other id
				// yellow.
				String cor = "yellow";
				if(status.getOid() == 2) {
					cor = "green";
				} else if(status.getOid() == 3) {
					cor = "red";
				} else if(status.getOid() == 4) {
					cor = "orange";
				}
				
				item.setCor(cor);

				result.add(item);
				
			} // for leitura

		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			// Any failure, including a date that cannot be parsed, discards the rows read so far
			// and is rethrown wrapped.
			throw new IllegalStateException("Erro ao listar pedidos", err);
		}

		return result;
	}
	
	/**
	 * Uses the same row mapping as listarTodos, but selects requests whose fornecedor is the given
	 * entity and whose status equals statuspedido, with no date filter.
	 */
	@Override
	public List<PedidoCombustivel> listarTodosPorPosto(Long entidade, Long statuspedido) {
		
		String sql = 	"	select pc.oid, pc.litrosolicitado, pc.litroliberado, pc.kmrodar, pc.kminicial, pc.kmatual, pc.status, pc.datahora, pc.datahoraautorizacao, ";
		sql = sql + "   pc.fretista, usu.nome, usu.login, usu.matricula, usu.telefone, spc.titulo as statustitulo ";
		sql = sql + "   from meb_pedidocombustivel pc, meb_usuario usu, meb_situacaopc spc ";
		sql = sql + "   where pc.fretista = usu.oid ";
		sql = sql + "   and pc.fornecedor = :entidade  ";
		sql = sql + "   and pc.status = :status ";
		sql = sql + "   and pc.status = spc.oid ";
		sql = sql + "   order by pc.datahora desc ";

		List<PedidoCombustivel> result = new ArrayList<PedidoCombustivel>();
		
		try {
		
			List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade).addValue("status", statuspedido));
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			
			for (Map<String, Object> row : rows) {
				
				PedidoCombustivel item = new PedidoCombustivel();
				
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				Long litroSolicitado = Long.valueOf(row.get("litrosolicitado").toString());
				item.setLitroSolicitado(litroSolicitado);
				
				Long litroLiberado = Long.valueOf(row.get("litroliberado").toString());
				item.setLitroLiberado(litroLiberado);
				
				Long kmARodar = Long.valueOf(row.get("kmrodar").toString());
				item.setKmARodar(kmARodar);
				
				Long kmCorrente = Long.valueOf(row.get("kmatual").toString());
				item.setKmCorrente(kmCorrente);
				
				Long kmInicial = Long.valueOf(row.get("kminicial").toString());
				item.setKmInicial(kmInicial);
								
				Usuario fretista = new Usuario();
				
				Long usuarioId = Long.valueOf(row.get("fretista").toString());
				fretista.setOid(usuarioId);
				
				String usuarioNome = row.get("nome").toString();
				fretista.setNome(usuarioNome);
				
				int matricula = Integer.valueOf(row.get("matricula").toString());
				fretista.setMatricula(matricula);
				
				String login = row.get("login").toString();
				fretista.setLogin(login);
				
				String telefone = row.get("telefone").toString();
				fretista.setTelefone(telefone);
				
				item.setFretista(fretista);
				
				// descarta as fracoes de segundo
				String date = row.get("datahora").toString();
				if(date.contains(".")) {
					date = date.substring(0, date.indexOf("."));
					date = date + ".000";
				}
				
				LocalDateTime localDateTime = LocalDateTime.parse(date, formatter);
				Instant instant = localDateTime.toInstant(ZoneOffset.UTC);
				Date dataSolicitacao = Date.from(instant);
				
				item.setDataSolicitacao(dataSolicitacao);
				
				try {
						
					String dateAut = row.get("datahoraautorizacao").toString();
					if(dateAut.contains(".")) {
						dateAut = dateAut.substring(0, dateAut.indexOf("."));
						dateAut = dateAut + ".000";
					}
					
					LocalDateTime localDateTimeAut = LocalDateTime.parse(dateAut, formatter);
					Instant instantAut = localDateTimeAut.toInstant(ZoneOffset.UTC);
					Date dataAutorizacao = Date.from(instantAut);
					
					item.setDataAutorizacao(dataAutorizacao);
					
				} catch (Exception e) {

				}
				
				SituacaoPedidoCombustivel status = new SituacaoPedidoCombustivel();
				status.setOid(Long.valueOf(row.get("status").toString()));
				status.setTitulo(row.get("statusTitulo").toString());
				
				item.setStatus(status);
				
				// Same colour mapping as in listarTodos.
				String cor = "yellow";
				if(status.getOid() == 2) {
					cor = "green";
				} else if(status.getOid() == 3) {
					cor = "red";
				} else if(status.getOid() == 4) {
					cor = "orange";
				}
				
				item.setCor(cor);

				result.add(item);
				
			} // for leitura

		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			throw new IllegalStateException("Erro ao listar pedidos", err);
		}

		return result;
	}
	
	/**
	 * Returns all status rows ordered by title. Unlike the listings, errors here are only logged:
	 * a failed query returns an empty list, and a failing row leaves only the rows read before it.
	 */
	@Override
	public List<SituacaoPedidoCombustivel> listarStatus() {
		
		String sql = 	"	select * ";
		sql = sql + "   from meb_situacaopc spc ";
		sql = sql + "   order by spc.titulo ";

		List<SituacaoPedidoCombustivel> result = new ArrayList<SituacaoPedidoCombustivel>();
		
		try {
						
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
			
			for (Map<String, Object> row : rows) {
				
				SituacaoPedidoCombustivel item = new SituacaoPedidoCombustivel();
				
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				String titulo = row.get("titulo").toString();
				item.setTitulo(titulo);

				result.add(item);
				
			} // for leitura

		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}

		return result;
	}
	
	/**
	 * Inserts a new request and returns it as reloaded by buscarPorId.
	 */
	@Override
	public PedidoCombustivel salvar(PedidoCombustivel pedido) {
			
		// Stays 0 when no id comes back. The closing buscarPorId(0) then returns whatever that
		// lookup finds for oid 0, which is an unfilled PedidoCombustivel if no such row exists.
		Long retId = 0l;
		Connection conn = null;
		try {
			
			// The proxy makes this connection take part in any Spring-managed transaction in
			// progress.
			conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();

			// The sequence supplies the oid and RETURNING hands it back as a result set, so
			// execute is followed by getResultSet rather than by an update count.
			String insertStatement = "INSERT INTO meb_pedidocombustivel  (oid, fretista, litrosolicitado, litroliberado, kmrodar, kminicial, kmatual, status, datahora, veiculo) "
					+ " VALUES (nextval('meb_pedidocombustivel_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ?, ?) "
					+ "    RETURNING oid;";
	
			PreparedStatement stmt = conn.prepareStatement(insertStatement);
			
			// getFretista and getDataSolicitacao must be non-null. A NullPointerException here
			// falls to the generic catch, is only logged, and retId stays 0.
			stmt.setObject(1, pedido.getFretista().getOid());
			stmt.setObject(2, pedido.getLitroSolicitado());
			// Released litres and status both start at 0, and the vehicle column is always stored
			// as 0.
			stmt.setObject(3, 0);
			stmt.setObject(4, pedido.getKmARodar());
			stmt.setObject(5, pedido.getKmInicial());
			stmt.setObject(6, pedido.getKmCorrente());
			stmt.setObject(7, 0);
			stmt.setObject(8, new Timestamp(pedido.getDataSolicitacao().getTime()));
			
			stmt.setObject(9, 0); // veiculo
			
			try {
				
				stmt.execute();
				
				ResultSet res = stmt.getResultSet();
				if(res.next()) {
					retId = new Long(res.getInt(1));
				}
				
				// Closed here on success; fecharConexao in finally then finds the connection
				// closed and skips it.
				conn.close();
				stmt.close();
				res.close();

			} catch (SQLException err) {
				String errMsg = err.getMessage();
				logger.info("Erro SQL : {}", errMsg);
				
				conn.close();
				stmt.close();
				throw new IllegalStateException("Erro ao salvar pedido", err);
			}

		} catch (IllegalStateException err) {
			// Rethrown as it is, so the generic catch below does not swallow the wrapped SQL
			// error.
			throw err;
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		} finally {
			fecharConexao(conn);
		}

		return this.buscarPorId(retId);
	}

	/**
	 * Releases a request: it sets status, released litres, supplier, authorizer, key and
	 * authorization time on the row with the request's oid, then reloads that row.
	 */
	@Override
	public PedidoCombustivel liberar(PedidoCombustivel pedido) {
		
		Long retId = 0l;
		Connection conn = null;
			
		try {
			
			conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();

			String updateStatement = "UPDATE meb_pedidocombustivel  "
					+ " SET status = ?, litroliberado = ?, fornecedor = ? ,  autorizador = ?, chave = ?, datahoraautorizacao = ? "
					+ " WHERE oid = ? ";
				
			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			
			// Status, supplier, authorizer and authorization date must all be set. A null among
			// them throws before execute, the generic catch only logs it, and the method returns
			// buscarPorId(0).
			stmt.setObject(1, pedido.getStatus().getOid());
			stmt.setObject(2, pedido.getLitroLiberado());
			stmt.setObject(3, pedido.getFornecedor().getOid());
			stmt.setObject(4, pedido.getAutorizador().getOid());
			stmt.setObject(5, pedido.getChave());
			stmt.setObject(6, new Timestamp(pedido.getDataAutorizacao().getTime()));
			stmt.setObject(7, pedido.getOid());
		
			try {
				
				stmt.execute();

			} catch (SQLException sqlErr) {
				String errMsg = sqlErr.getMessage();
				logger.info("Erro SQL : {}", errMsg);
				throw new IllegalStateException("Erro ao liberar pedido", sqlErr);
			}

			// UPDATE nao devolve ResultSet; usa a contagem de linhas
			if(stmt.getUpdateCount() > 0) {
				// retId stays 0 when no row matched the oid, so an unknown request comes back as
				// the oid-0 lookup.
				retId = pedido.getOid();
			}
			
			conn.close();
			stmt.close();

		} catch (IllegalStateException err) {
			throw err;
		} catch (Exception err) {
			
			String errMsg = err.getMessage();
			logger.info("Erro SQL : {}", errMsg);
			
		} finally {
			fecharConexao(conn);
		}

		return this.buscarPorId(retId);

	}
	
	/**
	 * Rejects a request: it clears the key to an empty string and records status, authorizer,
	 * released litres and authorization time. Unlike liberar, every failure, SQL or not, is
	 * rethrown as IllegalStateException.
	 */
	@Override
	public PedidoCombustivel rejeitar(PedidoCombustivel pedido) {
		
		Long retId = 0l;
		Connection conn = null;
			
		try {
			
			conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();

			String updateStatement = "UPDATE meb_pedidocombustivel  "
					+ " SET status = ?, autorizador = ?, chave = ?, litroliberado = ?, datahoraautorizacao = ? "
					+ " WHERE oid = ? ";
				
			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			
			stmt.setObject(1, pedido.getStatus().getOid());
			stmt.setObject(2, pedido.getAutorizador().getOid());
			
			String chave = "";
			stmt.setObject(3, chave);
			
			stmt.setObject(4, pedido.getLitroLiberado());
			
			stmt.setObject(5, new Timestamp(pedido.getDataAutorizacao().getTime()));
			stmt.setObject(6, pedido.getOid());
		
			try {
				
				stmt.execute();

			} catch (SQLException sqlErr) {
				// Rethrown unchanged so that the outer catch wraps it.
				throw sqlErr;
			}
		
			// UPDATE nao devolve ResultSet; usa a contagem de linhas
			if(stmt.getUpdateCount() > 0) {
				retId = pedido.getOid();
			}
			
			conn.close();
			stmt.close();

		} catch (Exception e) {
			logger.info("Erro SQL : {}", e.getMessage());
			throw new IllegalStateException("Erro ao rejeitar pedido", e);
		} finally {
			fecharConexao(conn);
		}

		return this.buscarPorId(retId);

	}

	/**
	 * Records the fuelling of a request by setting its status, fuelling time and attendant.
	 */
	@Override
	public PedidoCombustivel abastecer(PedidoCombustivel pedido) {
		
		Long retId = 0l;
		Connection conn = null;

		try {
			
			conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();

			String updateStatement = "UPDATE meb_pedidocombustivel  " 
					+ " SET status = ?, datahoraabastecimento = ?, atendente = ? "
					+ " WHERE oid = ? ";
				
			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			
			stmt.setObject(1, pedido.getStatus().getOid());
			// The fuelling time comes from dataAutorizacao and the attendant from autorizador, so
			// callers must put those values in these fields.
			stmt.setObject(2, new Timestamp(pedido.getDataAutorizacao().getTime()));
			stmt.setObject(3, pedido.getAutorizador().getOid());
			stmt.setObject(4, pedido.getOid());
		
			try {
				
				stmt.execute();
				
				// Set as soon as execute succeeds, without checking the update count. On an SQL
				// error it stays 0, and in this method errors are only logged, never rethrown.
				retId = pedido.getOid();
				
				conn.close();
				stmt.close();

			} catch (SQLException sqlErr) {
				String errMsg = sqlErr.getMessage();
				logger.info("Erro SQL : {}", errMsg);
				conn.close();
				stmt.close();
			}

		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro Geral : {}", errMsg);
		} finally {
			fecharConexao(conn);
		}

		return this.buscarPorId(retId);
	}
	
	/**
	 * Loads one request by oid and adds the supplier and key that the listings leave out. When no
	 * row matches, it returns a new, unfilled PedidoCombustivel rather than null; a null id throws
	 * at toString.
	 */
	@Override
	public PedidoCombustivel buscarPorId(Long id) {
		
		String sql = 	"	select pc.oid, pc.litrosolicitado, pc.litroliberado, pc.kmrodar, pc.kminicial, pc.kmatual, pc.status, pc.datahora, pc.datahoraautorizacao, ";
		sql = sql + "   pc.fretista, usu.nome, usu.login, usu.matricula, usu.telefone, spc.titulo as statustitulo, pc.fornecedor, pc.chave ";
		sql = sql + "   from meb_pedidocombustivel pc, meb_usuario usu, meb_situacaopc spc ";
		sql = sql + "   where pc.fretista = usu.oid ";
		sql = sql + "   and pc.status = spc.oid ";
		sql = sql + "   and pc.oid = " + id.toString();
		
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");

		PedidoCombustivel pedido = new PedidoCombustivel();
		
		for (Map<String, Object> row : rows) {
			
			pedido.setOid(Long.valueOf(row.get("oid").toString()));
			
			Long oid = Long.valueOf(row.get("oid").toString());
			
			Long litroSolicitado = Long.valueOf(row.get("litrosolicitado").toString());
			pedido.setLitroSolicitado(litroSolicitado);
			
			Long litroLiberado = Long.valueOf(row.get("litroliberado").toString());
			pedido.setLitroLiberado(litroLiberado);
			
			Long kmARodar = Long.valueOf(row.get("kmrodar").toString());
			pedido.setKmARodar(kmARodar);
			
			Long kmCorrente = Long.valueOf(row.get("kmatual").toString());
			pedido.setKmCorrente(kmCorrente);
			
			Long kmInicial = Long.valueOf(row.get("kminicial").toString());
			pedido.setKmInicial(kmInicial);
			
			// A null key becomes an empty string.
			String chave = "";
			try {
				chave = row.get("chave").toString();
			} catch (Exception e) {
				
			}
			pedido.setChave(chave);
			
			// A null supplier column makes toString throw, and the catch leaves fornecedor unset;
			// otherwise the full entity comes from EntidadeJuridicaService.
			try {
				Long fornecedorId = Long.valueOf(row.get("fornecedor").toString());
				EntidadeJuridica fornecedor = entidadeService.buscarPorId(fornecedorId);
				pedido.setFornecedor(fornecedor);
			} catch (Exception e) {
				
			}
							
			Usuario fretista = new Usuario();
			
			Long usuarioId = Long.valueOf(row.get("fretista").toString());
			fretista.setOid(usuarioId);
			
			String usuarioNome = row.get("nome").toString();
			fretista.setNome(usuarioNome);
			
			int matricula = Integer.valueOf(row.get("matricula").toString());
			fretista.setMatricula(matricula);
			
			String login = row.get("login").toString();
			fretista.setLogin(login);
			
			String telefone = row.get("telefone").toString();
			fretista.setTelefone(telefone);
			
			pedido.setFretista(fretista);
			
			// Here datahora is parsed with SimpleDateFormat in the JVM default time zone, while
			// the listings read it as UTC, so the same row can give a different instant. The
			// lenient parse stops after the seconds and ignores the fraction, and a parse failure
			// leaves dataSolicitacao unset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			String strDateTimeLogin = row.get("datahora").toString();
			
			try {
				
				Date dataSolicitacao = sdf.parse(strDateTimeLogin);
				pedido.setDataSolicitacao(dataSolicitacao);
				
			} catch (Exception e) {
				
			}
				
			try {
										
				String dateAut = row.get("datahoraautorizacao").toString();
				if(dateAut.contains(".")) {
					dateAut = dateAut.substring(0, dateAut.indexOf("."));
					dateAut = dateAut + ".000";
				}
				
				LocalDateTime localDateTimeAut = LocalDateTime.parse(dateAut, formatter);
				Instant instantAut = localDateTimeAut.toInstant(ZoneOffset.UTC);
				Date dataAutorizacao = Date.from(instantAut);
				
				pedido.setDataAutorizacao(dataAutorizacao);
				
			} catch (Exception e) {
				
			}
			
			SituacaoPedidoCombustivel status = new SituacaoPedidoCombustivel();
			status.setOid(Long.valueOf(row.get("status").toString()));
			status.setTitulo(row.get("statusTitulo").toString());
			
			pedido.setStatus(status);
			
			// Same colour mapping as in the listings.
			String cor = "yellow";
			if(status.getOid() == 2) {
				cor = "green";
			} else if(status.getOid() == 3) {
				cor = "red";
			} else if(status.getOid() == 4) {
				cor = "orange";
			}
			
			pedido.setCor(cor);

		}
		
		return pedido;
	}

	/**
	 * Deletes the request with the given oid. Deleting no row is not an error, while any exception
	 * is logged and rethrown as IllegalStateException.
	 */
	@Override
	public void deletarPorId(Long id) {
		
		Boolean ret = false;
		Connection conn = null;
		try {
			
			conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();
	
			String deleteStatement = "DELETE FROM meb_pedidocombustivel  "
					+ " WHERE oid = ? ";
			
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
			
			stmt.setObject(1, id);
		
			stmt.execute();
			
			// DELETE nao devolve ResultSet; usa a contagem de linhas
			if(stmt.getUpdateCount() > 0) {
				ret = true;
			}
			
			conn.close();
			stmt.close();
			
		} catch (Exception e) {
			logger.info("Erro SQL : {}", e.getMessage());
			throw new IllegalStateException("Erro ao excluir pedido", e);
		} finally {
			fecharConexao(conn);
		}
		
		
	}

}
