/*
 * Reads and updates receivable titles in meb_titulo_receber with hand-written SQL, joining service
 * orders, client entities, users and accountability records. Each list method builds its SQL
 * string, appends optional filters together with their named parameters, and maps every row by
 * column position into a TituloReceberOS or one of two DTOs. The TituloReceberOS mappers also
 * fetch the full origin service order for each row, so one extra lookup runs per result. Two
 * update methods mark a title as invoiced and link it to an invoice.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.dto.ListaTitulosPrestacaoContasBaixaDTO;
import br.com.vallavia.meb.dto.ListaTitulosPrestacaoContasDTO;
import br.com.vallavia.meb.model.TituloReceberOS;
import br.com.vallavia.meb.repository.OrdemServicoRepositoryImpl;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class TituloReceberOSService {

	/**
	 * Used by every query that binds :name parameters.
	 */
	@Autowired
	private NamedParameterJdbcTemplate namedJdbcTemplate;

	/**
	 * Used for positional ? statements: the single-title lookup and the two invoicing updates.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Only buscarPorId uses this to load the origin service order; the row mappers use osRepoImpl
	 * instead.
	 */
	@Autowired
	private OrdemServicoServiceImpl osService;

	@Autowired
	private OrdemServicoRepositoryImpl osRepoImpl;

	/**
	 * Returns every title linked to the given invoice, whatever its faturado flag; rows come from
	 * select * so they are mapped by toTituloReceberFatura, which reads the date from the title's
	 * own seventh column.
	 */
	public List<TituloReceberOS> listarTitulosDaFatura(Long idFatura) {

		List<TituloReceberOS> titulos = new ArrayList<TituloReceberOS>();

		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = "select * from meb_titulo_receber where fatura = :fatura";

		param.addValue("fatura", idFatura);
		
		titulos = namedJdbcTemplate.query(query, param, (resultSet, i) -> toTituloReceberFatura(resultSet));

		return titulos;

	}

	/**
	 * Lists uninvoiced titles of one client within one managing entity, newest service-order
	 * request first; the two columns appended after mtr.* are what toTituloReceberOS reads at
	 * positions 10 and 11.
	 */
	public List<TituloReceberOS> listarTituloPorCliente(Long idCliente, Long idEntidadeGestora) {

		List<TituloReceberOS> titulos = new ArrayList<TituloReceberOS>();

		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = "select mtr.*, mo.datasolicitacao, mo.prestacaoconta from meb_titulo_receber mtr, meb_ordemservico mo " +
				" where 1=1 and mtr.faturado = false and mo.oid = mtr.ordem_servico_origem " +
				" and mtr.cliente = :cliente and mtr.entidade_gestora = :entidade order by mo.datasolicitacao desc ";

		param.addValue("cliente", idCliente);
		param.addValue("entidade", idEntidadeGestora);

		titulos = namedJdbcTemplate.query(query, param, (resultSet, i) -> toTituloReceberOS(resultSet));

		return titulos;

	}

	/**
	 * Like listarTituloPorCliente but excludes orders with status 17, makes the client optional
	 * and can restrict by request day.
	 */
	public List<TituloReceberOS> listarTituloPorClienteEData(Long idCliente, LocalDate dataIni, LocalDate dataFim,
			Long idEntidadeGestora) {

		List<TituloReceberOS> titulos;

		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = " select mtr.*, mo.datasolicitacao, mo.prestacaoconta  from meb_titulo_receber mtr, meb_ordemservico mo " + 
				" where 1=1 and mtr.faturado = false " + 
				" and mo.oid = mtr.ordem_servico_origem " + 
				" and mtr.entidade_gestora = :entidade " +
				" and mo.status != 17 ";
		
		// A null client drops the client filter, so all clients of the entity are listed.
		if (idCliente != null) {
			query = query + " and mtr.cliente = :cliente ";
			param.addValue("cliente", idCliente);
		}
		
		// Both ends are needed; if only one date is given no date filter is applied. DATE() drops
		// the time part, so between keeps whole days at both ends, and an order requested late on
		// dataFim still matches.
		if (dataIni != null && dataFim != null) {
			query = query + " and DATE(mo.datasolicitacao) between :dataIni and :dataFim ";
			
			param.addValue("dataIni", Date.valueOf(dataIni));
			param.addValue("dataFim", Date.valueOf(dataFim));
		}
		
		// Bound after the optional filters; binding order does not matter for named parameters,
		// and :entidade is always in the base query.
		param.addValue("entidade", idEntidadeGestora);
		
		// Appended last so it follows every optional condition, since ORDER BY must come after the
		// WHERE terms.
		query = query + " order by mo.datasolicitacao desc ";
		
		titulos = namedJdbcTemplate.query(query, param, (resultSet, i) -> toTituloReceberOS(resultSet));

		return titulos;
	}
	
	
	/**
	 * Lists uninvoiced titles whose order's prestacaoconta is false, across all managing entities,
	 * optionally limited by the day the title was generated; without both dates every such title
	 * is returned. The filters sit in the join condition, which has the same effect as a WHERE for
	 * an inner join.
	 */
	public List<TituloReceberOS> listarTituloAFaturarPorData(LocalDate dataIni, LocalDate dataFim) {

		List<TituloReceberOS> titulos;

		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = " select mtr.*, mo.datasolicitacao, mo.prestacaoconta from meb_titulo_receber mtr " + 
				" join meb_ordemservico mo on mtr.ordem_servico_origem = mo.oid " + 
				" and mtr.faturado = false " + 
				" and mo.prestacaoconta  = false ";
		
		if (dataIni != null && dataFim != null) {
			query = query + " and DATE(mtr.datahora_geracao) between :dataIni and :dataFim ";
			
			param.addValue("dataIni", Date.valueOf(dataIni));
			param.addValue("dataFim", Date.valueOf(dataFim));
		}
		
		titulos = namedJdbcTemplate.query(query, param, (resultSet, i) -> toTituloReceberOS(resultSet));
		
		return titulos;
	}

	/**
	 * Lists all uninvoiced titles of one managing entity with no ORDER BY and without the status
	 * 17 exclusion used by other queries.
	 */
	public List<TituloReceberOS> listarTituloReceberPendentes(Long idEntidade) {

		List<TituloReceberOS> titulos = new ArrayList<TituloReceberOS>();

		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = "select mtr.*, mo.datasolicitacao, mo.prestacaoconta from meb_titulo_receber mtr join meb_ordemservico mo on mo.oid = mtr.ordem_servico_origem "
				+ " where mtr.faturado = false and mtr.entidade_gestora = :entidade";

		param.addValue("entidade", idEntidade);

		titulos = namedJdbcTemplate.query(query, param, (resultSet, i) -> toTituloReceberOS(resultSet));

		return titulos;
	}

	/**
	 * Loads one title by oid; queryForObject throws EmptyResultDataAccessException when no row
	 * matches. Column 5 is skipped, and column 7 must not be null because toLocalDateTime is
	 * called on it directly.
	 */
	public TituloReceberOS buscarPorId(Long id) {

		String query = "select * from meb_titulo_receber where oid = ?";

		return jdbcTemplate.queryForObject(query, new Object[] {id},
				(rs, rowNum) ->
		new TituloReceberOS(rs.getLong(1), rs.getLong(2), rs.getLong(3), // oid, cliente, entidade
				osService.buscarPorId(rs.getLong(4)), // ordemservicoorigem
				rs.getBoolean(6), // faturado
				rs.getTimestamp(7).toLocalDateTime(), // datahora
				rs.getLong(8), rs.getLong(9)));
	}

	/**
	 * Maps rows of the queries that select mtr.* plus mo.datasolicitacao and mo.prestacaoconta;
	 * positions 10 and 11 are those two joined columns, which holds only while mtr.* yields nine
	 * columns.
	 */
	private TituloReceberOS toTituloReceberOS(ResultSet rs) throws SQLException {

		TituloReceberOS titulo = new TituloReceberOS();
		titulo.setOid(rs.getLong(1));
		titulo.setCliente(rs.getLong(2));
		titulo.setEntidadeGestora(rs.getLong(3));
		
		// Runs a separate service-order lookup for each row, so a list of N titles makes N extra
		// lookups.
		titulo.setOrdemServico(osRepoImpl.buscarPorId(rs.getLong(4)));
		titulo.setFaturado(rs.getBoolean(6));
		// The date is the order's request time from position 10, not the title's own column 7 used
		// by toTituloReceberFatura.
		titulo.setDataHora(rs.getTimestamp(10).toLocalDateTime());
		titulo.setFretista(rs.getLong(8));
		titulo.setNumeroFatura(rs.getLong(9));
		titulo.setPrestacaoConta(rs.getBoolean(11));
		return titulo;
	}
	
	  /**
	   * Maps plain select * rows from meb_titulo_receber, so the date comes from the title's
	   * column 7 and prestacaoConta is left unset.
	   */
	  private TituloReceberOS toTituloReceberFatura(ResultSet rs) throws SQLException {

			TituloReceberOS titulo = new TituloReceberOS();
			
			titulo.setOid(rs.getLong(1));
			titulo.setCliente(rs.getLong(2));
			titulo.setEntidadeGestora(rs.getLong(3));
			titulo.setOrdemServico(osRepoImpl.buscarPorId(rs.getLong(4)));
			titulo.setFaturado(rs.getBoolean(6));
			titulo.setDataHora(rs.getTimestamp(7).toLocalDateTime());
			titulo.setFretista(rs.getLong(8));
			titulo.setNumeroFatura(rs.getLong(9));
			return titulo;
		}

	/**
	 * Sets faturado and the invoice id in one statement; an oid that matches no row updates
	 * nothing and raises no error. Arguments follow the placeholder order, invoice first.
	 */
	@Transactional
	public void marcaTituloComoFaturado(Long idTitulo, Long idFatura) {
		jdbcTemplate.update("update meb_titulo_receber set faturado = true, fatura = ? where oid = ?",
				new Object[] { idFatura, idTitulo });
	}

	/**
	 * Runs exactly the same statement as marcaTituloComoFaturado.
	 */
	@Transactional
	public void marcaTituloComoFaturadoAposPrestacaoConta(Long idTitulo, Long idFatura) {
		jdbcTemplate.update("update meb_titulo_receber set faturado = true, fatura = ? where oid = ?",
				new Object[] { idFatura, idTitulo });
	}

	
	/**
	 * Lists uninvoiced titles of one entity whose order has prestacaoconta set and status other
	 * than 17, with client name, order value and the fretista's name, highest order number first.
	 * The same user row must be both the order's and the title's fretista, so titles whose two
	 * fretista values differ are left out.
	 */
	public List<ListaTitulosPrestacaoContasDTO> listaTitulosPorEntidade(Long idEntidade) {
		
		List<ListaTitulosPrestacaoContasDTO> lista = new ArrayList<ListaTitulosPrestacaoContasDTO>(); 
		
	    MapSqlParameterSource param = new MapSqlParameterSource();
		
		String query = " select  tr.oid, tr.cliente, tr.entidade_gestora, os.numeroos, tr.faturado, os.datasolicitacao, " +
				" tr.fretista, tr.fatura, ej.nome, os.prestacaoconta, os.valortotal, mu.nome  " +
				" from meb_titulo_receber tr, meb_entidadejuridica ej, meb_ordemservico os, meb_usuario mu " +
				" where tr.entidade_gestora = :entidade and tr.cliente = ej.oid " +
				" and os.fretista = mu.oid " +
				" and tr.faturado = false and os.prestacaoconta = true and tr.ordem_servico_origem = os.oid " +
				" and os.prestacaoconta = true and os.status <> 17 and tr.fretista = mu.oid " +
				" order by os.numeroos desc";
		
		param.addValue("entidade", idEntidade);
		
		lista = namedJdbcTemplate.query(query, param, (resultSet,i)->tolistaTitulosPorEntidadeDTO(resultSet));
		
		return lista;
		
		
	}
	
	
	/**
	 * Reads the twelve select columns in order; numeroos goes into ordemServico, and valortotal is
	 * read as a String. The request timestamp at position 6 must not be null.
	 */
	public ListaTitulosPrestacaoContasDTO tolistaTitulosPorEntidadeDTO(ResultSet rs) throws SQLException {
		
		ListaTitulosPrestacaoContasDTO listaTitulo = new ListaTitulosPrestacaoContasDTO();
		
		listaTitulo.setOid(rs.getLong(1));
		listaTitulo.setCliente(rs.getLong(2));
		listaTitulo.setEntidadeGestora(rs.getLong(3));
		listaTitulo.setOrdemServico(rs.getLong(4));
		listaTitulo.setFaturado(rs.getBoolean(5));
		listaTitulo.setDataHora(rs.getTimestamp(6).toLocalDateTime());
		listaTitulo.setFretista(rs.getLong(7));
		listaTitulo.setNumeroFatura(rs.getLong(8));
		listaTitulo.setNomeCliente(rs.getString(9));
		listaTitulo.setPrestacaoContas(rs.getBoolean(10));
		listaTitulo.setValor(rs.getString(11));
		listaTitulo.setNomeFretista(rs.getString(12));
		
		return listaTitulo;
		
		
	}
	
	/**
	 * Same joins as listaTitulosPorEntidade but for titles already invoiced, adding the
	 * accountability record matched on the order number and its atendente's name; an order with
	 * several such records yields one row each, and there is no status filter or ORDER BY.
	 */
	public List<ListaTitulosPrestacaoContasBaixaDTO> listaPrestacaoContasBaixaPorEntidade(Long idEntidade) {
		
		List<ListaTitulosPrestacaoContasBaixaDTO> lista = new ArrayList<ListaTitulosPrestacaoContasBaixaDTO>(); 
		
	    MapSqlParameterSource param = new MapSqlParameterSource();
		
		String query = " select  tr.oid, tr.cliente, tr.entidade_gestora, os.numeroos, tr.faturado, os.datasolicitacao, " + 
				" tr.fretista, tr.fatura, ej.nome, os.prestacaoconta, os.valortotal, mu.nome,  pc.atendente,  pc.datahora_prestacao,  u.nome  " +
				" from meb_titulo_receber tr, meb_entidadejuridica ej, meb_ordemservico os, meb_usuario mu, " +
				" meb_prestacaoconta pc, meb_usuario u " + 
				" where tr.entidade_gestora = :entidade and tr.cliente = ej.oid " +
				" and os.fretista = mu.oid " +
				" and tr.faturado = true and os.prestacaoconta = true and tr.ordem_servico_origem = os.oid " +
				" and os.prestacaoconta = true and tr.fretista = mu.oid " +
				" and pc.ordemservico = os.numeroos and pc.atendente = u.oid" 
				;
		
		param.addValue("entidade", idEntidade);
		
		lista = namedJdbcTemplate.query(query, param, (resultSet,i)->tolistaPrestacaoContasBaixaPorEntidadeDTO(resultSet));
		
		return lista;
		
		
	}
	
	/**
	 * Reads the fifteen select columns in order; positions 13 to 15 are the atendente id, the
	 * accountability time, which must not be null, and the atendente's name.
	 */
	public ListaTitulosPrestacaoContasBaixaDTO tolistaPrestacaoContasBaixaPorEntidadeDTO(ResultSet rs) throws SQLException {
		
		ListaTitulosPrestacaoContasBaixaDTO listaTitulo = new ListaTitulosPrestacaoContasBaixaDTO();
		
		listaTitulo.setOid(rs.getLong(1));
		listaTitulo.setCliente(rs.getLong(2));
		listaTitulo.setEntidadeGestora(rs.getLong(3));
		listaTitulo.setOrdemServico(rs.getLong(4));
		listaTitulo.setFaturado(rs.getBoolean(5));
		listaTitulo.setDataHora(rs.getTimestamp(6).toLocalDateTime());
		listaTitulo.setFretista(rs.getLong(7));
		listaTitulo.setNumeroFatura(rs.getLong(8));
		listaTitulo.setNomeCliente(rs.getString(9));
		listaTitulo.setPrestacaoContas(rs.getBoolean(10));
		listaTitulo.setValor(rs.getString(11));
		listaTitulo.setNomeFretista(rs.getString(12));
		listaTitulo.setAtendente(rs.getLong(13));
		listaTitulo.setDataHoraPrestacao(rs.getTimestamp(14).toLocalDateTime());
		listaTitulo.setNomeAtendente(rs.getString(15));
		
		return listaTitulo;
		
		
	}
	
	/**
	 * Filtered version of listaPrestacaoContasBaixaPorEntidade that also excludes status 17; each
	 * non-null argument among fretista, clientePagador and ordemServico adds one AND condition,
	 * and the date range applies to the accountability time.
	 */
	public List<ListaTitulosPrestacaoContasBaixaDTO> listarBaixaPrestacaoContas(Long entidade, Long ordemServico,
			LocalDate dataInicial, LocalDate dataFinal, Long fretista, Long clientePagador) {	
		
		List<ListaTitulosPrestacaoContasBaixaDTO> prestacaoContas = new ArrayList<>();
		
		MapSqlParameterSource param = new MapSqlParameterSource();
		
		String query = " select tr.oid, tr.cliente, tr.entidade_gestora, os.numeroos, tr.faturado, os.datasolicitacao, " + 
				" tr.fretista, tr.fatura, ej.nome, os.prestacaoconta, os.valortotal, mu.nome,  pc.atendente, " + 
				" pc.datahora_prestacao, u.nome  " +  
				" from meb_titulo_receber tr, meb_entidadejuridica ej, meb_ordemservico os, " +
				" meb_usuario mu, meb_prestacaoconta pc, meb_usuario u " + 
				" where tr.entidade_gestora = :entidade and tr.cliente = ej.oid  " +  
				" and os.fretista = mu.oid  " +
				" and tr.faturado = true and os.prestacaoconta = true and tr.ordem_servico_origem = os.oid " + 
				" and os.prestacaoconta = true and tr.fretista = mu.oid and pc.ordemservico = os.numeroos and pc.atendente = u.oid and os.status != 17 ";
		if (fretista != null) {
			query = query + " and tr.fretista = :fretista ";
			param.addValue("fretista", fretista);
		}
		if(clientePagador != null) {
			query = query + " and tr.cliente = :clientePagador ";
			param.addValue("clientePagador", clientePagador);
		}
		if(ordemServico != null) {
			query = query + " and os.numeroos = :ordemServico ";
			param.addValue("ordemServico", ordemServico);
		}
		// Both dates are required for the filter; with only one the range is ignored.
		if (dataInicial != null && dataFinal != null) {
			query = query + " and DATE(pc.datahora_prestacao) between :dataIni and :dataFim ";

			param.addValue("dataIni", Date.valueOf(dataInicial));
			param.addValue("dataFim", Date.valueOf(dataFinal));
		}
		
		// the ordering goes after all filters so that several filters can be combined
		query = query + " order by os.numeroos desc";
		
		param.addValue("entidade", entidade);
		
		prestacaoContas = namedJdbcTemplate.query(query, param, (resultSet, i) -> toBaixaPrestacaoContas(resultSet));
		
		return prestacaoContas;
	}
	
	/**
	 * Same column layout as tolistaPrestacaoContasBaixaPorEntidadeDTO, reading all fifteen
	 * positions.
	 */
	private ListaTitulosPrestacaoContasBaixaDTO toBaixaPrestacaoContas(ResultSet rs) throws SQLException {

		ListaTitulosPrestacaoContasBaixaDTO prestacaoContas = new ListaTitulosPrestacaoContasBaixaDTO();
		prestacaoContas.setOid(rs.getLong(1));
		prestacaoContas.setCliente(rs.getLong(2));
		prestacaoContas.setEntidadeGestora(rs.getLong(3));
		prestacaoContas.setOrdemServico(rs.getLong(4));
		prestacaoContas.setFaturado(rs.getBoolean(5));
		prestacaoContas.setDataHora(rs.getTimestamp(6).toLocalDateTime());
		prestacaoContas.setFretista(rs.getLong(7));
		prestacaoContas.setNumeroFatura(rs.getLong(8));
		prestacaoContas.setNomeCliente(rs.getString(9));
		prestacaoContas.setPrestacaoContas(rs.getBoolean(10));
		prestacaoContas.setValor(rs.getString(11));
		prestacaoContas.setNomeFretista(rs.getString(12));
		prestacaoContas.setAtendente(rs.getLong(13));
		prestacaoContas.setDataHoraPrestacao(rs.getTimestamp(14).toLocalDateTime());
		prestacaoContas.setNomeAtendente(rs.getString(15));
		return prestacaoContas;
	}

	/**
	 * Filtered list of uninvoiced titles with prestacaoconta set, mirroring
	 * listarBaixaPrestacaoContas without the accountability join, and with the date range applied
	 * to the order's request day.
	 */
	public List<ListaTitulosPrestacaoContasDTO> listarPrestacaoContas(Long entidade, Long ordemServico,
			LocalDate dataInicial, LocalDate dataFinal, Long fretista, Long clientePagador) {	
		
		List<ListaTitulosPrestacaoContasDTO> prestacaoContas = new ArrayList<>();
		
		MapSqlParameterSource param = new MapSqlParameterSource();
		
		String query = " select tr.oid, tr.cliente, tr.entidade_gestora, os.numeroos, tr.faturado, os.datasolicitacao, " + 
				" tr.fretista, tr.fatura, ej.nome, os.prestacaoconta, os.valortotal, mu.nome  " +  
				" from meb_titulo_receber tr, meb_entidadejuridica ej, meb_ordemservico os, meb_usuario mu " + 
				" where tr.entidade_gestora = :entidade and tr.cliente = ej.oid  " +  
				" and os.fretista = mu.oid  " +
				" and tr.faturado = false and os.prestacaoconta = true and tr.ordem_servico_origem = os.oid " + 
				" and os.prestacaoconta = true  and os.status != 17";
		if (fretista != null) {
			query = query + " and tr.fretista = :fretista ";
			
			param.addValue("fretista", fretista);
		}
		if(clientePagador != null) {
			query = query + " and tr.cliente = :clientePagador ";
			param.addValue("clientePagador", clientePagador);
		}
		if(ordemServico != null) {
			query = query + " and os.numeroos = :ordemServico ";
			param.addValue("ordemServico", ordemServico);
		}
		// The ORDER BY is added in both branches so it always comes after the last filter; a date
		// filter needs both ends.
		if (dataInicial != null && dataFinal != null) {
			query = query + " and DATE(os.datasolicitacao) between :dataIni and :dataFim order by os.numeroos desc";

			param.addValue("dataIni", Date.valueOf(dataInicial));
			param.addValue("dataFim", Date.valueOf(dataFinal));
		} else {
			query = query + " order by os.numeroos desc ";
		}
		
		param.addValue("entidade", entidade);
		
		prestacaoContas = namedJdbcTemplate.query(query, param, (resultSet, i) -> toPrestacaoContas(resultSet));
		
		return prestacaoContas;
	}

	/**
	 * Reads the twelve columns of listarPrestacaoContas in select order, the same layout as
	 * tolistaTitulosPorEntidadeDTO.
	 */
	private ListaTitulosPrestacaoContasDTO toPrestacaoContas(ResultSet rs) throws SQLException {

		ListaTitulosPrestacaoContasDTO prestacaoContas = new ListaTitulosPrestacaoContasDTO();
		prestacaoContas.setOid(rs.getLong(1));
		prestacaoContas.setCliente(rs.getLong(2));
		prestacaoContas.setEntidadeGestora(rs.getLong(3));
		prestacaoContas.setOrdemServico(rs.getLong(4));
		prestacaoContas.setFaturado(rs.getBoolean(5));
		prestacaoContas.setDataHora(rs.getTimestamp(6).toLocalDateTime());
		prestacaoContas.setFretista(rs.getLong(7));
		prestacaoContas.setNumeroFatura(rs.getLong(8));
		prestacaoContas.setNomeCliente(rs.getString(9));
		prestacaoContas.setPrestacaoContas(rs.getBoolean(10));
		prestacaoContas.setValor(rs.getString(11));
		prestacaoContas.setNomeFretista(rs.getString(12));
		return prestacaoContas;
	}

}
