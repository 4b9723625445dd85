/*
 * Builds aggregate reports over service orders, delivery orders and users, and turns each result
 * row into a Desempenho. Every method builds a SQL string with the entity id and date parts
 * concatenated into it. It runs the string through the JdbcTemplate inherited from JdbcDaoSupport
 * and copies columns into Desempenho fields, whose ano, mes, dia, nome and valor carry different
 * meanings per report. That template only exists once initialize has handed over the injected
 * DataSource.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Desempenho;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class DesempenhoRepositoryImpl extends JdbcDaoSupport implements DesempenhoRepository {
	
	/**
	 * Field-injected, then passed to JdbcDaoSupport in initialize; until that happens
	 * getJdbcTemplate() returns null.
	 */
	@Autowired
	DataSource dataSource;
	
	@SuppressWarnings("unused")
	@PostConstruct
	private void initialize(){
	    setDataSource(dataSource);
	}

	/**
	 * Counts service orders per calendar month of datasolicitacao for one client, in chronological
	 * order; each row carries ano, mes and the count in valor.
	 */
	@Override
	public List<Desempenho> obterOSPorMes(Long entidade) {
		
		String sql = " select  extract(year from datasolicitacao) as ano, extract(month from datasolicitacao) as mes, ";
		sql = sql + " count(*) as valor ";
		// Comparing the Long with an int unboxes it, so a null entidade throws
		// NullPointerException here; the value 2 reads meb_ordemservico_brl, any other value reads
		// meb_ordemservico.
		if (entidade == 2) {
			sql = sql + " from meb_ordemservico_brl ";
			
		} else {
			sql = sql + " from meb_ordemservico ";

		}
		sql = sql + " where cliente = " + entidade.toString();
		// Only months with at least one order produce a row, so months without orders are absent
		// rather than zero.
		sql = sql + " group by extract(year from datasolicitacao), extract(month from datasolicitacao) ";
		sql = sql + " order by ano, mes ";
		
		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
		List<Desempenho> result = new ArrayList<Desempenho>();
		for (Map<String, Object> row : rows) {
			Desempenho item = new Desempenho();
			
			// Parsing the column text as Double accepts both "3" and "3.0", and longValue then
			// drops any fraction; a null column makes toString throw.
			Double ano = Double.valueOf(row.get("ano").toString());
			item.setAno(ano.longValue());
			
			Double mes = Double.valueOf(row.get("mes").toString());
			item.setMes(mes.longValue());
			
			item.setValor(Double.valueOf(row.get("valor").toString()));
			
			result.add(item);
			
		}

		return result;
	}

	
	/**
	 * Same count as obterOSPorMes but per day, and each day also gets a sortable month-day number
	 * and a "day/month" label.
	 */
	public List<Desempenho> obterOSPorDia(Long entidade) {
		String sql = " select  extract(year from datasolicitacao) as ano, extract(month from datasolicitacao) as mes, ";
		sql = sql + " extract(day from datasolicitacao) as dia, ";
		sql = sql + " count(*) as valor ";
		if (entidade == 2) {
			sql = sql + " from meb_ordemservico_brl ";
			
		} else {
			sql = sql + " from meb_ordemservico ";

		}
		sql = sql + " where cliente = " + entidade.toString();
		sql = sql + " group by extract(year from datasolicitacao), extract(month from datasolicitacao), "
				+ "extract(day from datasolicitacao) ";
		sql = sql + " order by ano, mes, dia ";
		
		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
		List<Desempenho> result = new ArrayList<Desempenho>();
		for (Map<String, Object> row : rows) {
			Desempenho item = new Desempenho();
			
			Double ano = Double.valueOf(row.get("ano").toString());
			item.setAno(ano.longValue());
			
			Double mes = Double.valueOf(row.get("mes").toString());
			item.setMes(mes.longValue());
			
			Double dia = Double.valueOf(row.get("dia").toString());
			// Days below 10 get a leading zero so the day always takes two digits: day 5 of month
			// 3 gives "05" and diaCompleto 305, day 15 of month 12 gives 1215.
			String diaValor = "0";
			if (dia < 10)
				diaValor = diaValor + String.valueOf(dia.longValue());
			else
				diaValor = String.valueOf(dia.longValue());
			
			// The year is not part of diaCompleto, so the same day and month in two years give the
			// same number.
			Long diaCompleto = Long.valueOf(String.valueOf(mes.longValue()) + diaValor);
			item.setDia(diaCompleto);
			
			// The label uses the unpadded day then the month, so day 5 of month 3 reads "5/3".
			String mesNome = String.valueOf(dia.longValue()) + "/" + String.valueOf(mes.longValue());
			item.setMesNome(mesNome);
			
			item.setValor(Double.valueOf(row.get("valor").toString()));
			
			result.add(item);
			
		}

		return result;
	}
	
	/**
	 * Returns three counts for the entity's users with perfil 4 on one date: all of them, those
	 * with a meb_login row that day, and those that are fretista on a meb_ordemservico in status 2
	 * or 3 requested that day.
	 */
	public List<Desempenho> obterStatusEquipe(Long entidade, int ano, int mes, int dia) {

		// Each branch is an ungrouped count, so it yields exactly one row even when nothing
		// matches, and the distinct seq literals keep UNION from merging branches; the result
		// always has three rows in seq order.
		String sql = "  Select 'Fretistas' as nome, count(usu.*) as valor, 1 as seq ";
			   sql = sql + " from meb_usuario as usu ";
			   sql = sql + " where usu.entidade = " + entidade.toString();
			   sql = sql + " and usu.perfil = 4 ";
			   sql = sql + " Union ";
			   sql = sql + " Select 'Ativos' as nome, count(usu.*) as valor, 2 as seq ";
			   sql = sql + " from meb_login as log, meb_usuario usu ";
			   sql = sql + " where usu.entidade = " + entidade.toString();
			   sql = sql + " and usu.perfil = 4 ";
			   sql = sql + " and log.fretista = usu.oid ";
			   // The date is matched by comparing day, month and year parts separately, so mes is
			   // used as given, 1 to 12.
			   sql = sql + " and extract(day from log.datahora) = " + String.valueOf(dia);
			   sql = sql + " and extract(month from log.datahora) = " + String.valueOf(mes);
			   sql = sql + " and extract(year from log.datahora) = " + String.valueOf(ano);
			   sql = sql + " Union    ";
			   sql = sql + " Select 'Em Execução' as nome, count(usu.*) as valor, 3 as seq ";
			   sql = sql + " from meb_usuario usu ";
			   sql = sql + " where usu.entidade = " + entidade.toString();
			   sql = sql + " and usu.perfil = 4 ";
			   sql = sql + " and usu.oid in (select distinct fretista from meb_ordemservico as os ";
			   sql = sql + " where extract(day from os.datasolicitacao) = " + String.valueOf(dia);
			   sql = sql + " and extract(month from os.datasolicitacao) = " + String.valueOf(mes);
			   sql = sql + " and extract(year from os.datasolicitacao) = " + String.valueOf(ano);
			   sql = sql + " and os.status in (2,3)\t) ";
			   sql = sql + " order by seq ";
	
		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
		List<Desempenho> result = new ArrayList<Desempenho>();
		for (Map<String, Object> row : rows) {
			Desempenho item = new Desempenho();
			
			String nome = row.get("nome").toString();
			item.setNome(nome);
	
			item.setValor(Double.valueOf(row.get("valor").toString()));

			// seq is stored in the ano field, so for this report ano holds 1, 2 or 3 rather than a
			// year.
			Double seq = Double.valueOf(row.get("seq").toString());
			item.setAno(seq.longValue());

			result.add(item);
			
		}
	
		return result;
	}

	/**
	 * Counts the day's service orders linked to the entity's delivery orders, per status title,
	 * then adds the count of the day's delivery orders in status 1 as 'A DESPACHAR' and of all the
	 * day's delivery orders as 'PEDIDOS'.
	 */
	public List<Desempenho> obterStatusPedidos(Long entidade, int ano, int mes, int dia) {
		
		String sql = "  select sta.titulo as nome, count(*) as valor ";
			   sql = sql + " from meb_ordemservico os, meb_situacaoordemservico as sta ";
			   sql = sql + " where os.oid in (select ordemservico from meb_pedidoentrega where entidade =  " +
						entidade.toString() + " )";
			   sql = sql + " and os.status = sta.oid ";
			   sql = sql + " and extract(day from os.datasolicitacao) = " + String.valueOf(dia);
			   sql = sql + " and extract(month from os.datasolicitacao) = " + String.valueOf(mes);
			   sql = sql + " and extract(year from os.datasolicitacao) = " + String.valueOf(ano);

			   // Only status titles that have orders appear, while the two fixed branches always
			   // add one row each, even with a zero count; there is no ORDER BY, so row order is
			   // up to the database.
			   sql = sql + " group by sta.titulo ";
			   sql = sql + " Union ";
			   sql = sql + " select 'A DESPACHAR' as nome, count(*) as valor ";
			   sql = sql + " from meb_pedidoentrega as ped ";
			   sql = sql + " where ped.entidade = " + entidade.toString();
			   sql = sql + " and ped.status = 1 ";
			   sql = sql + " and extract(day from ped.data) = " + String.valueOf(dia);
			   sql = sql + " and extract(month from ped.data) =" + String.valueOf(mes);
			   sql = sql + " and extract(year from ped.data) = " + String.valueOf(ano);
			   sql = sql + " Union ";
			   sql = sql + " select 'PEDIDOS' as nome, count(*) as valor ";
			   sql = sql + " from meb_pedidoentrega as ped ";
			   sql = sql + " where ped.entidade = " + entidade.toString();
			   sql = sql + " and extract(day from ped.data) = " + String.valueOf(dia);
			   sql = sql + " and extract(month from ped.data) = " + String.valueOf(mes);
			   sql = sql + " and extract(year from ped.data) = " + String.valueOf(ano);

		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
		List<Desempenho> result = new ArrayList<Desempenho>();
		for (Map<String, Object> row : rows) {
			Desempenho item = new Desempenho();
			
			String nome = row.get("nome").toString();
			item.setNome(nome);
	
			item.setValor(Double.valueOf(row.get("valor").toString()));

			result.add(item);
			
		}
	
		return result;
		
	}

	/**
	 * Ranks users by the number of delivery orders whose service order has status above 3, per
	 * month of data; within each month the highest count comes first.
	 */
	public List<Desempenho> obterRankingMensal(Long entidade) {
		
		String sql = " select extract(month from data) as mes, usu.nome as nome, count(*) as valor ";
			   sql = sql + " from meb_pedidoentrega as ped, meb_ordemservico as os, meb_usuario as usu ";
			   sql = sql + " where ped.entidade = " + entidade.toString();
			   sql = sql + " and ped.ordemservico = os.oid ";
			   sql = sql + " and os.fretista = usu.oid ";
			   sql = sql + " and os.status > 3 ";
			   // Grouping is by user name, not oid, so users sharing a name share one count, and
			   // no year filter applies, so each month gathers all years.
			   sql = sql + " group by extract(month from data), usu.nome ";
			   sql = sql + " order by mes, count(*) desc ";
		

		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
		List<Desempenho> result = new ArrayList<Desempenho>();
		for (Map<String, Object> row : rows) {
			Desempenho item = new Desempenho();
			
			Double mes = Double.valueOf(row.get("mes").toString());
			item.setMes(mes.longValue());

			String nome = row.get("nome").toString();
			item.setNome(nome);
	
			item.setValor(Double.valueOf(row.get("valor").toString()));
			result.add(item);
			
		}
		
		return result;

	}

	/**
	 * Same ranking as obterRankingMensal, limited to service orders whose datasolicitacao falls on
	 * the given date, and keyed by day instead of month.
	 */
	public List<Desempenho> obterRankingDiario(Long entidade, int anoFiltro, int mesFiltro, int diaFiltro) {
		
		String sql = " select extract(day from data) as dia, usu.nome as nome, count(*) as valor ";
				   sql = sql + " from meb_pedidoentrega as ped, meb_ordemservico as os, meb_usuario as usu ";
				   sql = sql + " where ped.entidade = " + entidade.toString();
				   sql = sql + " and ped.ordemservico = os.oid ";
				   sql = sql + " and os.fretista = usu.oid ";
				   sql = sql + " and os.status > 3 ";
				   sql = sql + " and extract(day from os.datasolicitacao) = " + String.valueOf(diaFiltro);
				   sql = sql + " and extract(month from os.datasolicitacao) = " + String.valueOf(mesFiltro);
				   sql = sql + " and extract(year from os.datasolicitacao) = " + String.valueOf(anoFiltro);
				   sql = sql + " group by extract(day from data), usu.nome ";
				   sql = sql + " order by dia, count(*) desc ";

		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
		List<Desempenho> result = new ArrayList<Desempenho>();
		for (Map<String, Object> row : rows) {
			Desempenho item = new Desempenho();
			
			// Only dia, nome and valor are set for this report; ano and mes are not touched.
			Double dia = Double.valueOf(row.get("dia").toString());
			item.setDia(dia.longValue());

			String nome = row.get("nome").toString();
			item.setNome(nome);
	
			item.setValor(Double.valueOf(row.get("valor").toString()));
			result.add(item);
			
		}
		
		return result;
		
	}

}
