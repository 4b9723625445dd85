/*
 * JDBC implementation of MotivoTramitacaoOrdemRepository that returns all meb_motivotramitacao
 * rows, sorted by titulo, as MotivoTramitacao objects.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MotivoTramitacao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class MotivoTramitacaoOrdemRepositoryImpl extends JdbcDaoSupport implements MotivoTramitacaoOrdemRepository {

	@Autowired
	DataSource dataSource;

	/**
	 * Passes the injected DataSource to JdbcDaoSupport, so getJdbcTemplate() has a template by the
	 * time listarTodos runs.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
	}

	@Override
	public List<MotivoTramitacao> listarTodos() {

		String sql = "select oid, titulo from meb_motivotramitacao order by titulo";

		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<MotivoTramitacao> result = new ArrayList<>();

		for (Map<String, Object> row : rows) {
			MotivoTramitacao item = new MotivoTramitacao();
			// Columns are read through toString, so a null oid or titulo throws
			// NullPointerException; an empty table yields an empty list.
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			result.add(item);
		}

		return result;
	}

}
