/*
 * Reads every row of meb_situacaoordemservico through Spring's JdbcTemplate, sorted by titulo, and
 * copies only oid and titulo into new SituacaoOrdemServico objects; an empty table gives an empty
 * list.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.SituacaoOrdemServico;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class SituacaoOrdemServicoRepositoryImpl extends JdbcDaoSupport implements SituacaoOrdemServicoRepository {

	@Autowired
	DataSource dataSource;
	
	/**
	 * Hands the injected DataSource to JdbcDaoSupport after field injection, so getJdbcTemplate()
	 * has a template for findAll.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
	}
	
	
	@Override
	public List<SituacaoOrdemServico> findAll() {
		
	      String sql= "select * ";
	      sql += " from meb_situacaoordemservico ";
	      sql += " order by titulo  ";
	      
	      List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
	      List<SituacaoOrdemServico> result= new ArrayList<>();
	      
	      for(Map<String, Object> row: rows){
	    	  SituacaoOrdemServico item = new SituacaoOrdemServico();
	    	  // A null oid or titulo makes toString throw and aborts the whole call.
	    	  item.setOid(Long.valueOf(row.get("oid").toString()));
	    	  item.setTitulo(row.get("titulo").toString());
	    	  result.add(item);
	      }
				
		 return result;
	}

	
}
