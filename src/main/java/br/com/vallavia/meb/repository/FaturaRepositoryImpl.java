/*
 * Reads and writes rows of the meb_fatura table with plain JDBC. It joins each row with its
 * status, legal entities, users and payment form to build Fatura objects. Three access paths share
 * one DataSource: the named-parameter template built in initialize, the JdbcTemplate inherited
 * from JdbcDaoSupport, and raw connections opened per call. Lookups either map full rows by column
 * position through toFatura, with follow-up service and status queries, or read joined column
 * aliases from row maps. Each update method reloads the row through buscarPorId, so callers get
 * the stored state with its joined titles and names.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Fatura;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.SituacaoFatura;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.sql.Connection;
import java.sql.Date;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class FaturaRepositoryImpl extends JdbcDaoSupport implements FaturaRepository {

	/**
	 * Shared by every method here; caught errors are logged at info level with only the exception
	 * message.
	 */
	public static final Logger logger = LoggerFactory.getLogger(FaturaRepositoryImpl.class);

	// **************************************
	// ** Atributos
	// **************************************

	@Autowired
	DataSource dataSource;
	/**
	 * Not injected: it stays null until initialize runs, so the listing methods depend on the
	 * post-construct step.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	@Autowired
	JdbcTemplate jdbctemplate;
	/**
	 * Turns client and executora ids into full entity objects; toFatura calls it twice per row and
	 * buscarPorId twice per lookup.
	 */
	@Autowired
	private EntidadeJuridicaService entidadeService;

	/**
	 * Used only by toFatura to load the user recorded on the settlement (usuario_baixa).
	 */
	@Autowired
	private UsuarioService usuarioService;

	// ***************************************
	// ** Inicializacao da classe
	// ***************************************

	@PostConstruct
	private void initialize() {
		// Gives the inherited JdbcDaoSupport its template, which buscarPorId reaches through
		// getJdbcTemplate().
		setDataSource(dataSource);
		// Built from the same injected DataSource, so named and positional queries hit the same
		// database.
		this.namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	// **************************************
	// ** Metodos Base
	// **************************************

	// Metodo para Listar Faturas de uma determinada entidade
	@Transactional
	public List<Fatura> listarFaturasPorEntidade(Long id) {
		List<Fatura> faturas = new ArrayList<Fatura>();
		MapSqlParameterSource param = new MapSqlParameterSource();
		// select * matters here because toFatura reads columns by position, so the table's column
		// order must match its indexes.
		String query = " select * from meb_fatura where executora = :entidade ";
		param.addValue("entidade", id);
		// Each row goes through toFatura, which issues its own entity, status and user lookups, so
		// a list of n rows costs several extra queries per row.
		faturas = this.namedJdbcTemplate.query(query, param,
				(rs, rowNum) -> {
					return this.toFatura(rs);
				});
		return faturas;
	}

	// Metodo para Listar Faturas de um determinado cliente
	public List<Fatura> listarFaturasPorCliente(Long idCliente, LocalDate dataIni, LocalDate dataFim,
			Long situacao, Long idExecutora) {
		List<Fatura> faturas = new ArrayList<Fatura>();
		MapSqlParameterSource param = new MapSqlParameterSource();
		// The always-true predicate lets every optional filter below be appended uniformly with a
		// leading "and".
		String query = " select * from meb_fatura where 1 = 1 ";
		if (idCliente != null) {
			query = query + " and cliente = :cliente ";
			param.addValue("cliente", idCliente);
		}
			
		if (situacao != null) {
			query = query + " and status = :status ";
			param.addValue("status", situacao);
		}
		// The date range is applied only when both bounds are given; one bound alone is ignored.
		// DATE() drops the time part, so passing the same day as both bounds matches every row
		// registered on that day.
		if (dataIni != null && dataFim != null) {
			query = query + " and DATE(dataregistro) between :dataIni and :dataFim ";
			param.addValue("dataIni", Date.valueOf(dataIni) );
			param.addValue("dataFim", Date.valueOf(dataFim));
		}
		// Always appended: a null idExecutora is bound as NULL, and an equality with NULL is never
		// true in SQL, so no rows come back.
		query = query + " and executora = :executora ";
		param.addValue("executora", idExecutora);
		
		// Newest registrations first.
		query = query + " order by dataregistro desc";
		faturas = this.namedJdbcTemplate.query(query, param, (rs, rowNum) -> {
			return this.toFatura(rs);
		});
		return faturas;
	}

	// Metodo para converter uma linha do resultset em classe Fatura
	private Fatura toFatura(ResultSet rs) throws SQLException {
		Fatura fatura = new Fatura();
		fatura.setOid(rs.getLong(1));
		fatura.setCliente(this.entidadeService.buscarPorId(rs.getLong(2)));
		// Unlike vencimento and data_baixa there is no fallback: a null dataregistro throws a
		// NullPointerException out of the row mapper and fails the whole query.
		fatura.setDataRegistro(rs.getTimestamp(3).toLocalDateTime());
		fatura.setValorFaturado(rs.getDouble(4));
		try {
			// A NULL date makes getDate return null, so toLocalDate throws and the catch leaves
			// vencimento null.
			fatura.setVencimento(rs.getDate(5).toLocalDate());
		} catch (Exception e) {
			fatura.setVencimento(null);
		}
		fatura.setValorLiberado(rs.getDouble(6));
		// One more query per row; a status id with no match gives a null status.
		fatura.setStatus(buscarSituacaoFatura(rs.getLong(7)));
		fatura.setExecutora(this.entidadeService.buscarPorId(rs.getLong(8)));
		// getLong yields 0 for NULL, so wasNull is what tells an absent user apart from an id of
		// 0.
		Long idUsuarioBaixa = rs.getLong(14);
		if (!rs.wasNull()) {
			fatura.setUsuarioBaixa(this.usuarioService.buscaUsuarioPorId(idUsuarioBaixa));
		}
		try {
		// Same null-to-exception fallback as vencimento: an unsettled row keeps dataBaixa null.
		fatura.setDataBaixa(rs.getTimestamp(15).toLocalDateTime());
		} catch (Exception e) {
			fatura.setDataBaixa(null);
		}
		fatura.setOrigem(rs.getString(16));
		return fatura;
	}

	/**
	 * Returns rows of one executing entity registered on a single calendar day: the given date, or
	 * today when data is empty. Status and invoice number narrow it further. Errors are logged and
	 * whatever was built so far is returned.
	 */
	@Override
	public List<Fatura> listarTodos(Long entidade, Optional<Long> numero, Optional<Long> status,
			Optional<java.util.Date> data) {
		Calendar cal = Calendar.getInstance();
		if (data.isPresent()) {
			cal.setTime(data.get());
		}
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so a March date gives MONTH 2 and mes 3, matching SQL
		// extract(month).
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		// Names and titles come from LEFT JOINs here, so no per-row service calls are made. The
		// aliases (statusId, clienteNome, usuarioId…) are the keys read from each row map below.
		String sql = "\tSELECT fat.oid, fat.dataregistro,  fat.vencimento, fat.status as statusId, sit.titulo as statusTitulo, sit.cor, fat.valorfaturado, fat.valorliberado, ";
		sql = sql + "   fat.dataliberacao,  ";
		sql = sql + "   fat.cliente, cli.nome as clienteNome, usu.oid as usuarioId, usu.nome as usuarioNome  ";
		sql = sql + "   FROM meb_fatura fat LEFT JOIN meb_usuario usu ON fat.usuario = usu.oid  ";
		sql = sql + "   \t\t\t\t            LEFT JOIN meb_entidadejuridica cli ON fat.cliente = cli.oid ";
		sql = sql + "   \t\t\t\t            LEFT JOIN meb_situacaofatura sit ON fat.status = sit.oid ";
		sql = sql + "   WHERE fat.executora = :entidade ";
		sql = sql + "   AND extract(year from fat.dataregistro) = :ano ";
		sql = sql + "   AND extract(month from fat.dataregistro) = :mes ";
		sql = sql + "   AND extract(day from fat.dataregistro) = :dia ";
		if (status.isPresent()) {
			sql = sql + "   AND fat.status = " + status.get();
		}
		if (numero.isPresent()) {
			sql = sql + "   AND fat.oid = " + numero.get();
		}
		sql = sql + "   ORDER BY fat.dataregistro desc ";
		List<Fatura> result = new ArrayList<Fatura>();
		try {
			// The day filter is bound as named parameters; status and numero were already placed
			// in the SQL text.
			List<Map<String, Object>> rows = this.namedJdbcTemplate.queryForList(sql,
					new MapSqlParameterSource("entidade", entidade).addValue("ano", ano).addValue("mes", mes)
							.addValue("dia", dia));
			// The [SSS] fraction is optional. Values are normalized below so that any fraction
			// becomes exactly three digits before parsing.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

			for (Map<String, Object> row : rows) {
				Fatura item = new Fatura();

				// No guard here: a null oid throws into the outer catch, which stops the loop and
				// returns only the rows added before it.
				Long oid = Long.valueOf(row.get("oid").toString());
				item.setOid(oid);

				// Status is set only when both id and title are present; a missing join leaves it
				// unset rather than half-filled.
				try {
					SituacaoFatura statusFatura = new SituacaoFatura();
					Long statusId = Long.valueOf(row.get("statusId").toString());
					statusFatura.setOid(statusId);
					String statusTitulo = row.get("statusTitulo").toString();
					statusFatura.setTitulo(statusTitulo);
					item.setStatus(statusFatura);
				} catch (Exception e) {
				}

				// Outside any inner try: a row whose status join found nothing has a null cor,
				// which throws into the outer catch and ends processing at that row.
				String cor = row.get("cor").toString();
				item.setCor(cor);

				try {
					EntidadeJuridica cliente = new EntidadeJuridica();
					Long clienteId = Long.valueOf(row.get("cliente").toString());
					cliente.setOid(clienteId);
					String clienteNome = row.get("clienteNome").toString();
					cliente.setNome(clienteNome);
					item.setCliente(cliente);
				} catch (Exception e) {
				}

				try {
					String strDataRegistro = row.get("dataregistro").toString();
					// Timestamp text carries a fractional part after the dot; everything after it
					// is replaced, so "10:15:30.123456" becomes "10:15:30.000" and sub-second
					// precision is dropped.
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
					// dataliberacao is null until the invoice is released; the resulting exception
					// is logged and the field stays unset.
					String strDataLiberacao = row.get("dataliberacao").toString();
					if (strDataLiberacao.contains(".")) {
						strDataLiberacao = strDataLiberacao.substring(0, strDataLiberacao.indexOf(".")) + ".000";
					}
					LocalDateTime dataLiberacao = LocalDateTime.parse(strDataLiberacao, formatter);
					item.setDataLiberacao(dataLiberacao);

				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}

				try {
					String strDataVencto = row.get("vencimento").toString();
					// A SQL date renders as yyyy-MM-dd, which is the pattern dateFormatter
					// expects.
					LocalDate vencimento = LocalDate.parse(strDataVencto, dateFormatter);
					item.setVencimento(vencimento);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}

				// Amounts default to 0.0 when the column is null or unparseable, so the caller
				// always gets a number.
				Double valorFaturado = 0.0;
				try {
					valorFaturado = Double.valueOf(row.get("valorfaturado").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setValorFaturado(valorFaturado);

				Double valorLiberado = 0.0;
				try {
					valorLiberado = Double.valueOf(row.get("valorliberado").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setValorLiberado(valorLiberado);

				// The user comes from a LEFT JOIN; a null usuarioId throws inside this try and
				// leaves usuario unset.
				try {
					Usuario usuario = new Usuario();
					Long usuarioId = Long.valueOf(row.get("usuarioId").toString());
					usuario.setOid(usuarioId);
					String usuarioNome = row.get("usuarioNome").toString();
					usuario.setNome(usuarioNome);
					item.setUsuario(usuario);
				} catch (Exception e) {
				}

				result.add(item);
			}
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		return result;
	}

	// Metodo para salvar o registro de uma fatura
	@Override
	public Fatura salvar(Fatura fatura) {
		// Updates only the editable fields (amount, payment form, status, due date, note) of an
		// existing row identified by fatura's oid.
		Long retId = Long.valueOf(0);
		try (Connection conn = this.dataSource.getConnection()) {
			String updateStatement = "UPDATE meb_fatura  SET valorfaturado = ?, formapagamento = ?, status = ?,   vencimento = ?, observacao = ?  WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			stmt.setObject(1, fatura.getValorFaturado());
			// formaPagamento, status and vencimento must be non-null. A NullPointerException lands
			// in the outer catch and comes back as IllegalStateException.
			stmt.setObject(2, fatura.getFormaPagamento().getOid());
			stmt.setObject(3, fatura.getStatus().getOid());

			// The due date is taken at the start of its day in the JVM's default time zone before
			// becoming a java.sql.Date.
			Date dataVencimento = new Date(java.util.Date.from(
					fatura.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime());
			stmt.setObject(4, dataVencimento);
			stmt.setObject(5, fatura.getObservacao());
			stmt.setObject(6, fatura.getOid());

			try {
				stmt.execute();
				retId = fatura.getOid().longValue();
				conn.close();
				stmt.close();
			} catch (SQLException err) {
				conn.close();
				stmt.close();
				// Rethrown so the outer catch wraps it; unlike the insert methods, a failed update
				// is reported to the caller.
				throw err;
			}
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			throw new IllegalStateException(errMsg, err);
		}
		// Reloads the stored row so joined titles and names reflect what was written.
		return buscarPorId(retId);
	}

	@Override
	public Long salvarCliente(Fatura fatura) {
		Long retId = Long.valueOf(0);
		try (Connection conn = this.dataSource.getConnection()) {
			String insertStatement = "INSERT INTO meb_fatura  (oid, executora, cliente, dataregistro, status, usuario, valorfaturado, valorliberado, vencimento, origem )  VALUES (nextval('meb_fatura_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ?, ? )    "
					+ " RETURNING oid;";
			PreparedStatement stmt = conn.prepareStatement(insertStatement);
			stmt.setObject(1, fatura.getExecutora().getOid());
			stmt.setObject(2, fatura.getCliente().getOid());
			Timestamp ts = Timestamp.valueOf(fatura.getDataRegistro());
			Date vencimento = Date.valueOf(fatura.getVencimento());
			stmt.setObject(3, ts);
			stmt.setObject(4, fatura.getStatus().getOid());
			stmt.setObject(5, fatura.getUsuario().getOid());
			stmt.setObject(6, fatura.getValorFaturado());
			stmt.setObject(7, fatura.getValorLiberado());
			stmt.setObject(8, vencimento);
			stmt.setObject(9, fatura.getOrigem());

			try {
				stmt.execute();
				// With RETURNING, the insert produces a one-row result set carrying the new oid,
				// which is read instead of an update count.
				ResultSet res = stmt.getResultSet();
				if (res.next()) {
					// Read as int and widened to long.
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
		return retId;
	}
	
	/**
	 * Same insert as salvarCliente, plus payment form, note, release date, authorizer and
	 * settlement user and date, so a row can be created already released or settled. The same
	 * mandatory fields apply, and 0 still signals failure.
	 */
	public Long salvarFaturaPosPrestacaoConta(Fatura fatura) {
		Long retId = Long.valueOf(0);
		try (Connection conn = this.dataSource.getConnection()) {
			String insertStatement = "INSERT INTO meb_fatura  (oid, executora, cliente, dataregistro, status, usuario, valorfaturado, valorliberado, vencimento,  formapagamento, observacao, dataliberacao, autorizador, usuario_baixa, data_baixa, origem)  VALUES (nextval('meb_fatura_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )    "
					+ " RETURNING oid;";
			PreparedStatement stmt = conn.prepareStatement(insertStatement);
			stmt.setObject(1, fatura.getExecutora().getOid());
			stmt.setObject(2, fatura.getCliente().getOid());
			Timestamp ts = Timestamp.valueOf(fatura.getDataRegistro());
			Date vencimento = Date.valueOf(fatura.getVencimento());
			stmt.setObject(3, ts);
			stmt.setObject(4, fatura.getStatus().getOid());
			stmt.setObject(5, fatura.getUsuario().getOid());
			stmt.setObject(6, fatura.getValorFaturado());
			stmt.setObject(7, fatura.getValorLiberado());
			stmt.setObject(8, vencimento);
			// Optional references and timestamps are sent as SQL NULL when absent instead of
			// dereferencing them.
			stmt.setObject(9, fatura.getFormaPagamento() != null ? fatura.getFormaPagamento().getOid() : null);
			stmt.setObject(10, fatura.getObservacao());
			stmt.setObject(11, fatura.getDataLiberacao() != null
					? Timestamp.valueOf(fatura.getDataLiberacao())
					: null);
			stmt.setObject(12, fatura.getAutorizador() != null
					? fatura.getAutorizador().getOid()
							: null);
			stmt.setObject(13, fatura.getUsuarioBaixa() != null 
					? fatura.getUsuarioBaixa().getOid()
							: null);
			stmt.setObject(14, fatura.getDataBaixa() != null ? Timestamp.valueOf(fatura.getDataBaixa()) : null);
			stmt.setObject(15, fatura.getOrigem());
			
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
				String errMsg = err.getMessage();
				logger.info("Erro SQL : {}", errMsg);
				conn.close();
				stmt.close();
			}
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		return retId;
	}

	@Override
	public Fatura liberar(Fatura fatura) {
		Long retId = Long.valueOf(0);
		try (Connection conn = this.dataSource.getConnection()) {
			String updateStatement = "UPDATE meb_fatura  SET status = ?, valorliberado = ?, dataliberacao = ? , autorizador = ?,  observacao = ? WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			stmt.setObject(1, fatura.getStatus().getOid());
			stmt.setObject(2, fatura.getValorLiberado());
			Timestamp ts = Timestamp.valueOf(fatura.getDataLiberacao());
			stmt.setObject(3, ts);
			stmt.setObject(4, fatura.getAutorizador().getOid());

			stmt.setObject(5, fatura.getObservacao());
			stmt.setObject(6, fatura.getOid());

			try {
				stmt.execute();
				retId = fatura.getOid();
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
		return buscarPorId(retId);
	}

	/**
	 * Records a settlement: status, settling user and timestamp. usuarioBaixa and dataBaixa are
	 * required, and errors surface as IllegalStateException as in liberar.
	 */
	public Fatura baixarFatura(Fatura fatura) {
		Long retId = Long.valueOf(0);
		try (Connection conn = this.dataSource.getConnection()) {
			String updateStatement = "UPDATE meb_fatura  SET status = ?,  usuario_baixa = ?, data_baixa = ? WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			stmt.setObject(1, fatura.getStatus().getOid());
			stmt.setObject(2, fatura.getUsuarioBaixa().getOid());
			Timestamp ts = Timestamp.valueOf(fatura.getDataBaixa());
			stmt.setObject(3, ts);
			stmt.setObject(4, fatura.getOid());

			try {
				stmt.executeUpdate();
				retId = fatura.getOid();
				stmt.close();
				conn.close();
			} catch (SQLException err) {
				stmt.close();
				conn.close();
				String errMsg = err.getMessage();
				logger.info("Erro SQL : {}", errMsg);
				throw err;
			}
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			throw new IllegalStateException(errMsg, err);
		}
		return buscarPorId(retId);
	}

	public Fatura cancelar(Fatura fatura) {
		Long retId = Long.valueOf(0);
		return buscarPorId(retId);
	}

	@Override
	public Fatura buscarPorId(Long id) {
		Fatura item = new Fatura();
		String sql = "\tSELECT fat.executora, fat.oid as faturaId, fat.dataregistro, fat.status as statusId, sit.titulo as statusTitulo, sit.cor, fat.valorfaturado, fat.valorliberado, ";
		sql = sql + "   fat.dataliberacao, fat.autorizador, fat.origem, ";
		sql = sql
				+ "   fat.cliente, cli.nome as clienteNome, usu.oid as usuarioId, usu.nome as usuarioNome, fat.observacao, fat.vencimento, fp.oid as formaId, fp.titulo formaTitulo  ";
		sql = sql + "   FROM meb_fatura fat LEFT JOIN meb_usuario usu ON fat.usuario = usu.oid  ";
		sql = sql + "   \t\t\t\t            LEFT JOIN meb_entidadejuridica cli ON fat.cliente = cli.oid ";
		sql = sql + "   \t\t\t\t            LEFT JOIN meb_formapagamento fp ON fat.formapagamento = fp.oid ";
		sql = sql + "   \t\t\t\t            LEFT JOIN meb_situacaofatura sit ON fat.status = sit.oid ";
		sql = sql + "   WHERE fat.oid = " + id.toString();
		try {
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

			for (Map<String, Object> row : rows) {

				Long oid = Long.valueOf(row.get("faturaId").toString());
				item.setOid(oid);

				try {
					FormaPagamento formaPagamento = new FormaPagamento();
					Long formaId = Long.valueOf(row.get("formaId").toString());
					formaPagamento.setOid(formaId);
					String formaTitulo = row.get("formaTitulo").toString();
					formaPagamento.setTitulo(formaTitulo);
					item.setFormaPagamento(formaPagamento);
				} catch (Exception e) {
				}

				try {
					SituacaoFatura statusFatura = new SituacaoFatura();
					Long statusId = Long.valueOf(row.get("statusId").toString());
					statusFatura.setOid(statusId);
					String statusTitulo = row.get("statusTitulo").toString();
					statusFatura.setTitulo(statusTitulo);
					item.setStatus(statusFatura);
				} catch (Exception e) {
				}

				// Defaults keep the color and note non-null when the joins or columns are empty.
				String cor = "black";
				try {
					cor = row.get("cor").toString();
				} catch (Exception e) {
				}
				item.setCor(cor);

				String observacao = "";
				try {
					observacao = row.get("observacao").toString();
				} catch (Exception e) {
				}
				item.setObservacao(observacao);

				try {
					String strDataVencto = row.get("vencimento").toString();
					LocalDate vencimento = LocalDate.parse(strDataVencto, dateFormatter);
					item.setVencimento(vencimento);
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}

				// Client and executora share one try, so a null client id also skips loading the
				// executora.
				try {
					Long clienteId = Long.valueOf(row.get("cliente").toString());
					item.setCliente(this.entidadeService.buscarPorId(clienteId));
					Long executoraId = Long.valueOf(row.get("executora").toString());
					item.setExecutora(this.entidadeService.buscarPorId(executoraId));
				} catch (Exception e) {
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

				Double valorFaturado = 0.0;
				try {
					valorFaturado = Double.valueOf(row.get("valorfaturado").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setValorFaturado(valorFaturado);

				// origem is copied only when present and stays null otherwise.
				item.setOrigem(row.get("origem") != null ? row.get("origem").toString() : null);

				Double valorLiberado = 0.0;
				try {
					valorLiberado = Double.valueOf(row.get("valorliberado").toString());
				} catch (Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setValorLiberado(valorLiberado);

				try {
					Usuario usuario = new Usuario();
					Long usuarioId = Long.valueOf(row.get("usuarioId").toString());
					usuario.setOid(usuarioId);
					String usuarioNome = row.get("usuarioNome").toString();
					usuario.setNome(usuarioNome);
					item.setUsuario(usuario);
				} catch (Exception e) {
				}

			}
		} catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		return item;
	}

	@Override
	public void deletarPorId(Long id) {
		Boolean ret = false;
		try (Connection conn = this.dataSource.getConnection()) {
			String deleteStatement = "DELETE FROM meb_fatura  WHERE oid = ? ";
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
			stmt.setObject(1, id);
			stmt.execute();
			if (stmt.getUpdateCount() > 0) {
				ret = true;
			}
			conn.close();
			stmt.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the status row with its color and title; null when the id matches nothing or any
	 * error occurs. toFatura calls it once per mapped row.
	 */
	public SituacaoFatura buscarSituacaoFatura(Long id) {
		try {
			Connection conn = this.dataSource.getConnection();
			String query = new String("select * from meb_situacaofatura where oid = ?");
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setObject(1, id);
			stmt.executeQuery();
			ResultSet rs = stmt.getResultSet();
			if (rs.next()) {
				SituacaoFatura situacao = new SituacaoFatura();
				situacao.setOid(rs.getLong("oid"));
				situacao.setCor(rs.getString("cor"));
				situacao.setTitulo(rs.getString("titulo"));
				conn.close();
				stmt.close();
				rs.close();
				return situacao;
			}
			conn.close();
			stmt.close();
			rs.close();
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lists every status row in database order; on error it returns whatever was collected,
	 * possibly an empty list.
	 */
	public List<SituacaoFatura> listarSituacaoFatura() {
		List<SituacaoFatura> situacoes = new ArrayList<SituacaoFatura>();
		try {
			Connection conn = this.dataSource.getConnection();
			String query = new String("select * from meb_situacaofatura ");
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.executeQuery();
			ResultSet rs = stmt.getResultSet();
			while (rs.next()) {
				SituacaoFatura situacao = new SituacaoFatura();
				situacao.setOid(rs.getLong("oid"));
				situacao.setCor(rs.getString("cor"));
				situacao.setTitulo(rs.getString("titulo"));
				situacoes.add(situacao);
			}
			conn.close();
			stmt.close();
			rs.close();
		} catch (Exception e) {
		}
		return situacoes;
	}
	

}
