/*
 * JDBC implementation that reads every row of meb_motivocancelamentoordemservico, sorted by
 * titulo, into MotivoCancelamentoOrdemServico objects.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MotivoCancelamentoOrdemServico;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class MotivoCancelamentoOrdemServicoRepositoryImpl extends JdbcDaoSupport implements MotivoCancelamentoOrdemServicoRepository {

	@Autowired
	DataSource dataSource;

	/**
	 * Must run before any query, because JdbcDaoSupport creates its JdbcTemplate only when a
	 * DataSource is set.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
	}

	@Override
	public List<MotivoCancelamentoOrdemServico> listarTodos() {

		String sql = "select oid, titulo from meb_motivocancelamentoordemservico order by titulo";

		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<MotivoCancelamentoOrdemServico> result = new ArrayList<>();

		for (Map<String, Object> row : rows) {
			MotivoCancelamentoOrdemServico item = new MotivoCancelamentoOrdemServico();
			// A null oid or titulo in the table throws NullPointerException here; an empty table
			// gives an empty list.
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			result.add(item);
		}

		return result;
	}

}
