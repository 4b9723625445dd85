/*
 * Stores logistic points in meb_pontologistico and rebuilds them as full objects. Writes use
 * PreparedStatements on a DataSource connection, and reads use the JdbcTemplate that initialize
 * sets up. Each row read is expanded through EntidadeJuridicaService for cliente and
 * pontologistico, UsuarioService for responsavel and usuario, and SubrotaService for subrota, so
 * one row costs five service lookups. insert and update end by calling buscarPorId on the affected
 * oid, and any failure in either is logged and thrown as IllegalStateException. listarPlanoPorRota
 * returns points in travel order, from start points through to end points.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PontoLogistico;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.SubrotaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class PontoLogisticoRepositoryImpl extends JdbcDaoSupport implements PontoLogisticoRepository{

	/**
	 * Shared by every method that logs, which are insert, update and the observacao fallback in
	 * buscarPorId.
	 */
	public static final Logger logger = LoggerFactory.getLogger(PontoLogisticoRepositoryImpl.class);
	
	@Autowired
	DataSource dataSource;

	@Autowired
	EntidadeJuridicaService entidadeService;

	@Autowired
	SubrotaService subrotaService;
	
    @Autowired
    UsuarioService usuarioService;

	/**
	 * Runs after field injection and gives JdbcDaoSupport the DataSource behind getJdbcTemplate(),
	 * which every read method uses.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
	}

	@Override
	public PontoLogistico insert(PontoLogistico ponto) {
		// Filled from the RETURNING clause. It stays 0 if no row comes back, and buscarPorId(0)
		// then returns an empty PontoLogistico unless oid 0 exists.
		Long retId = 0L;
		try {
			Connection conn = dataSource.getConnection();
			// Thirteen placeholders follow the sequence-generated oid, matching setObject indexes
			// 1 to 13 below in the same column order.
			String insertStatement = "INSERT INTO meb_pontologistico (oid, titulo, cliente, pontologistico, subrota, responsavel, ordem, entrada, saida, inicio, termino, dataregistro, usuario, observacao )  "
					+ "VALUES (nextval('meb_pontologistico_oid_seq'), ?, ?, ?, ?, ?, "
					+ " 			?, ?, ?, ?, ?, ?, ?, ?)     RETURNING oid;";
			PreparedStatement stmt = conn.prepareStatement(insertStatement);
			stmt.setObject(1, ponto.getTitulo());
			// cliente, pontoLogistico, subrota, responsavel and usuario must all be non-null,
			// because their oids are read.
			stmt.setObject(2, ponto.getCliente().getOid());
			stmt.setObject(3, ponto.getPontoLogistico().getOid());
			stmt.setObject(4, ponto.getSubrota().getOid());
			stmt.setObject(5, ponto.getResponsavel().getOid());
			stmt.setObject(6, ponto.getOrdem());
			stmt.setObject(7, ponto.getEntrada());
			stmt.setObject(8, ponto.getSaida());
			stmt.setObject(9, ponto.getInicio());
			stmt.setObject(10, ponto.getTermino());
			// dataRegistro must be non-null for Timestamp.valueOf. It is written only here, since
			// update leaves it out.
			stmt.setObject(11, Timestamp.valueOf(ponto.getDataRegistro()));
			stmt.setObject(12, ponto.getUsuario().getOid());
			stmt.setObject(13, ponto.getObservacao());
			try {
				stmt.execute();
			} catch(SQLException sqlErr) {
				String errorMessage = sqlErr.getMessage();
				conn.close();
				stmt.close();
				// Rethrown so the outer catch logs it and wraps it like any other failure.
				throw sqlErr;
			}
			ResultSet res = stmt.getResultSet();
			if (res.next())
				retId = (long) res.getInt(1);
			conn.close();
			stmt.close();
			res.close();
		} catch(Exception e) {
			logger.error("Erro ao inserir ponto logistico : {}", e.getMessage());
			// Any failure, SQL or not, including a null reference above, leaves the method as an
			// IllegalStateException wrapping the cause.
			throw new IllegalStateException(e);
		}
		return buscarPorId(retId);
	}
	
	
	@Override
	public PontoLogistico update(PontoLogistico ponto) {
		Long retId = 0L;
		try (Connection conn = dataSource.getConnection()) {
			// usuario and dataregistro are not in the SET list, so they keep the values written by
			// insert. The same non-null references as in insert are required.
			String updateStatement = "UPDATE meb_pontologistico  SET titulo = ? , cliente = ?, pontologistico = ?, subrota = ?, responsavel = ?, "
					+ " ordem = ?, entrada = ?, saida = ?, inicio = ?, termino = ?, observacao = ? WHERE oid = " + ponto.getOid();
			
			PreparedStatement stmt = conn.prepareStatement(updateStatement);
			stmt.setObject(1, ponto.getTitulo());
			stmt.setObject(2, ponto.getCliente().getOid());
			stmt.setObject(3, ponto.getPontoLogistico().getOid());
			stmt.setObject(4, ponto.getSubrota().getOid());
			stmt.setObject(5, ponto.getResponsavel().getOid());
			stmt.setObject(6, ponto.getOrdem());
			stmt.setObject(7, ponto.getEntrada());
			stmt.setObject(8, ponto.getSaida());
			stmt.setObject(9, ponto.getInicio());
			stmt.setObject(10, ponto.getTermino());
			stmt.setObject(11, ponto.getObservacao());
			try {
				stmt.execute();
				// Set only after execute succeeds. This oid is then passed to buscarPorId, which
				// needs it to be non-null.
				retId = ponto.getOid();
				conn.close();
				stmt.close();
			} catch(SQLException sqlErr) {
				String errorMessage = sqlErr.getMessage();
				conn.close();
				stmt.close();
				throw sqlErr;
			}
		} catch(Exception e) {
			logger.error("Erro ao atualizar ponto logistico : {}", e.getMessage());
			throw new IllegalStateException(e);
		}
		return buscarPorId(retId);
	}
	
	@Override
	public List<PontoLogistico> listarTodos(Long executora, Optional<Long> rota, Optional<Long> subrota, Optional<Long> cliente) {
		String sql = "select * ";
		sql = sql + " from meb_pontologistico  ";
		// Every result is limited to points whose subrota belongs to a rota of the given
		// executora, which must be non-null.
		sql = sql + " where subrota in (select oid from meb_subrota where rota in (select oid from meb_rota where executora = "+ executora.toString() +") )";
		if (rota.isPresent() ) {
			// The rota filter applies whenever a value is present, including 0.
			sql = sql + " and subrota in (select oid from meb_subrota where rota = " + rota.get().toString() +")";
		}
		// subrota and cliente filter only when present and above zero, so 0 means no filter.
		// Example: rota 5, subrota 0 and cliente empty keep only the executora and rota
		// conditions.
		if (subrota.isPresent() && subrota.get()>0 ) {
			sql = sql + " and subrota = " + subrota.get().toString();
		}
		if (cliente.isPresent() && cliente.get()>0 ) {
			sql = sql + " and cliente = " + cliente.get().toString();
		}
		sql = sql + " order by titulo  ";		
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<PontoLogistico> result = new ArrayList<PontoLogistico>();
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
		DateTimeFormatter.ofPattern("yyyy-MM-dd");
		// Unlike buscarPorId, this mapping does not read observacao, so listed items carry none.
		// Every other mapped column must be non-null.
		for (Map<String, Object> row : rows) {
			PontoLogistico item = new PontoLogistico();
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			Long clienteId = Long.valueOf(row.get("cliente").toString());
			item.setCliente(entidadeService.buscarPorId(clienteId));
			
			Long pontoId = Long.valueOf(row.get("pontologistico").toString());
			item.setPontoLogistico(entidadeService.buscarPorId(pontoId));

			Long responsavel = Long.valueOf(row.get("responsavel").toString());
			item.setResponsavel(usuarioService.buscaUsuarioPorId(responsavel));
			
			item.setEntrada(row.get("entrada").toString());
			item.setSaida(row.get("saida").toString());
			item.setOrdem(Long.valueOf(row.get("ordem").toString()));
			item.setInicio(Boolean.valueOf(row.get("inicio").toString()));
			item.setTermino(Boolean.valueOf(row.get("termino").toString()));

			Long subrotaId = Long.valueOf(row.get("subrota").toString());
			item.setSubrota(subrotaService.buscarPorId(subrotaId));
			Long usuario = Long.valueOf(row.get("usuario").toString());
			item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
			
			result.add(item);
		}
		return result;
	}
	
	@Override
	public List<PontoLogistico> listarPlanoPorRota(Long executora, Optional<Long> rota) {
		// Three SELECTs joined by UNION build the travel order. Start points (inicio) of the
		// subrota with ordem 1 get ordempl 0, every point gets its own ordem, and end points
		// (termino) get ordempl 1000. ordemsr and ordempl appear in each select list because an
		// ORDER BY on a UNION can only use output columns.
		String sql = " select pl.oid, pl.titulo, sr.cor, sr.ordem as ordemsr,0 as ordempl, pl.entrada, pl.saida,  ej.latitude, ej.longitude, ej.nome as nomepl, pl.* ";
		sql = sql + "     	   from meb_pontologistico as pl, meb_subrota as sr, meb_entidadejuridica as ej " ;
		sql = sql + "     where pl.inicio = true  ";
		sql = sql + "       and pl.subrota = sr.oid  ";
		sql = sql + "       and sr.ordem = 1 ";
		if (rota.isPresent() ) {
			sql = sql + "       and sr.rota = " + rota.get().toString(); 
		}
		sql = sql + "       and pl.pontologistico = ej.oid ";
		sql = sql + "  union  ";
		// A start point also appears here at its own ordem, and UNION merges it with the first
		// branch only when that ordem is 0. Example: a start point with ordem 3 in subrota 1
		// yields rows sorted at (1, 0) and (1, 3).
		sql = sql + "  select pl.oid, pl.titulo, sr.cor, sr.ordem as ordemsr,  pl.ordem as ordempl, pl.entrada, pl.saida,  ej.latitude, ej.longitude, ej.nome  as nomepl, pl.* ";
		sql = sql + "    from meb_pontologistico as pl, meb_subrota as sr, meb_entidadejuridica as ej ";
		sql = sql + "     where pl.subrota = sr.oid ";
		if (rota.isPresent() ) {
			sql = sql + "       and sr.rota = " + rota.get().toString(); 
		}
		sql = sql + "       and pl.pontologistico = ej.oid ";
		sql = sql + "  union ";
		sql = sql + "  select pl.oid, pl.titulo, sr.cor, sr.ordem as ordemsr, 1000 as ordempl, pl.entrada, pl.saida,  ej.latitude, ej.longitude, ej.nome  as nomepl, pl.* ";
		sql = sql + "    from meb_pontologistico as pl, meb_subrota as sr, meb_entidadejuridica as ej ";
		sql = sql + "     where pl.termino = true  ";
		sql = sql + "       and pl.subrota = sr.oid ";
		if (rota.isPresent() ) {
			// With a rota, only end points in that rota's highest-ordem subrota are counted.
			// Without one, end points of every subrota sort last within their own subrota.
			sql = sql + "       and sr.ordem = (select max(ordem) from meb_subrota where rota = " +  rota.get().toString() + " )"; 
			sql = sql + "       and sr.rota = " + rota.get().toString(); 
		}
		sql = sql + "       and pl.pontologistico = ej.oid ";
		sql = sql + "  order by ordemsr, ordempl ";
		
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<PontoLogistico> result = new ArrayList<PontoLogistico>();
		// Only pl.* columns are mapped. Here ordem is the point's own column, not the computed
		// ordempl, and cor, latitude, longitude and nomepl serve only the query and are not copied
		// onto the item.
		for (Map<String, Object> row : rows) {
			PontoLogistico item = new PontoLogistico();
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			Long clienteId = Long.valueOf(row.get("cliente").toString());
			item.setCliente(entidadeService.buscarPorId(clienteId));
			
			Long pontoId = Long.valueOf(row.get("pontologistico").toString());
			item.setPontoLogistico(entidadeService.buscarPorId(pontoId));

			Long responsavel = Long.valueOf(row.get("responsavel").toString());
			item.setResponsavel(usuarioService.buscaUsuarioPorId(responsavel));
			
			item.setEntrada(row.get("entrada").toString());
			item.setSaida(row.get("saida").toString());
			item.setOrdem(Long.valueOf(row.get("ordem").toString()));
			item.setInicio(Boolean.valueOf(row.get("inicio").toString()));
			item.setTermino(Boolean.valueOf(row.get("termino").toString()));

			Long subrotaId = Long.valueOf(row.get("subrota").toString());
			item.setSubrota(subrotaService.buscarPorId(subrotaId));
			Long usuario = Long.valueOf(row.get("usuario").toString());
			item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
			
			result.add(item);
		}
		return result;
	}
	
	@Override
	public PontoLogistico buscarPorId(Long id) {
		String sql = "select * ";
		sql = sql + " from meb_pontologistico  ";
		// id must be non-null, since toString is called on it.
		sql = sql + " where oid = " + id.toString();
		
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		// An id with no row returns this empty object rather than null.
		PontoLogistico item = new PontoLogistico();
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
		DateTimeFormatter.ofPattern("yyyy-MM-dd");
		for (Map<String, Object> row : rows) {
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			Long clienteId = Long.valueOf(row.get("cliente").toString());
			item.setCliente(entidadeService.buscarPorId(clienteId));
			
			Long pontoId = Long.valueOf(row.get("pontologistico").toString());
			item.setPontoLogistico(entidadeService.buscarPorId(pontoId));

			Long responsavel = Long.valueOf(row.get("responsavel").toString());
			item.setResponsavel(usuarioService.buscaUsuarioPorId(responsavel));
			
			item.setEntrada(row.get("entrada").toString());
			item.setSaida(row.get("saida").toString());
			item.setOrdem(Long.valueOf(row.get("ordem").toString()));
			item.setInicio(Boolean.valueOf(row.get("inicio").toString()));
			item.setTermino(Boolean.valueOf(row.get("termino").toString()));

			Long subrotaId = Long.valueOf(row.get("subrota").toString());
			item.setSubrota(subrotaService.buscarPorId(subrotaId));
			Long usuario = Long.valueOf(row.get("usuario").toString());
			item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
			// A null observacao column makes toString throw. The catch logs that, and the item
			// gets an empty string instead.
			String observacao = "";
			try {
				observacao = row.get("observacao").toString();
			} catch (Exception err) {
				String errMsg = err.getMessage();
				logger.info("Erro geral : {}",errMsg);
			}
			item.setObservacao(observacao);
		}
		return item;
	}
	
	@Override
	public boolean deletar(Long id) {
		// Becomes true once execute completes without an SQLException, even when no row had the
		// oid. Any failure returns false.
		boolean result = false;
		try {
			Connection conn = dataSource.getConnection();
			String deleteStatement = "DELETE FROM meb_pontologistico  WHERE oid = " + id;
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
			try {
				stmt.execute();
				result = true;
				conn.close();
				stmt.close();
			} catch(SQLException sqlErr) {
				String errorMessage = sqlErr.getMessage();
				conn.close();
				stmt.close();
			}
		} catch(Exception e) {
			
		}
		return result;
	}
}
