/*
 * Reads and writes rows of meb_relacao_pagador_apanha, each linking an entidade_pagadora id to an
 * entidade_apanha id. Reads use the injected NamedParameterJdbcTemplate with a named parameter.
 * Inserts take a connection straight from the injected DataSource, let a database sequence assign
 * oid and read it back through RETURNING. Neither method throws: failures are printed to standard
 * output and the caller gets an empty or partial list, or 0.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.RelacaoPagadorApanha;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class RelacaoPagadorApanhaRepositoryImpl extends JdbcDaoSupport implements RelacaoPagadorApanhaRepository {
	
    @Autowired
    DataSource dataSource; 
   
    
    @Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;    
    
    /**
     * Runs after field injection and hands the injected DataSource to JdbcDaoSupport, so the
     * inherited template is configured.
     */
    @PostConstruct
    private void initialize(){
    	setDataSource(dataSource);
	}		
    
	@Override
	public List<RelacaoPagadorApanha> relacaoApanhaPorPagador(Long clientePagador) {
	
		List<RelacaoPagadorApanha> relacao = new ArrayList<RelacaoPagadorApanha>();
		
		try {
			
			// select campos
			// -------------
			String sql = "select * from meb_relacao_pagador_apanha ";
			
			// where / parâmetros
			// ------------------
			sql += " where entidade_pagadora = :pagador";
			
			// definindo parametros
			// --------------------
			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("pagador", clientePagador);		
			
			// Each row comes back as a map keyed by column name; no matching rows give an empty
			// list.
			List<Map<String, Object>> result = namedJdbcTemplate.queryForList(sql, params);

			for (Map<String, Object> itemMap : result) {

				RelacaoPagadorApanha pagadorApanha = new RelacaoPagadorApanha();
				
				// Each value goes through toString and then Long.valueOf. A null column throws
				// here, and the catch below then returns only the rows built before it.
				pagadorApanha.setOid(Long.valueOf(itemMap.get("oid").toString()));
				pagadorApanha.setEntidadePagadora(Long.valueOf(itemMap.get("entidade_pagadora").toString()));
				pagadorApanha.setEntidadeApanha(Long.valueOf(itemMap.get("entidade_apanha").toString()));
				
				relacao.add(pagadorApanha);
			}
			
			
		} catch (Exception e) {
            System.out.println("FAIL: " + e.toString()); 
		}

		return relacao;
	}
	

	@Override
	public Long inserir(RelacaoPagadorApanha relacao) {
		// Stays 0 when the insert fails or returns no row, so callers see 0 instead of an
		// exception.
		Long retId = (long)0;
		try {
			Connection conn = dataSource.getConnection();
			String insertStatement = "INSERT INTO meb_relacao_pagador_apanha (oid, entidade_pagadora, entidade_apanha) ";
			// The oid comes from meb_relacao_pagador_apanha_oid_seq, and any oid on the passed
			// object is ignored. RETURNING oid makes execute() produce a one-row result set.
			insertStatement +=  " VALUES (nextval('meb_relacao_pagador_apanha_oid_seq'), ?, ?) ";
			insertStatement +=  "    RETURNING oid;";
			
			PreparedStatement stmt = conn.prepareStatement(insertStatement);		
			stmt.setObject(1, relacao.getEntidadePagadora());
			stmt.setObject(2, relacao.getEntidadeApanha());
			
			try {
				stmt.execute();
			} catch (SQLException sqlErr) {
				String err = sqlErr.getMessage();
				System.out.println("FAIL: " + err);
				conn.close();
				stmt.close();
				// Returns 0 on an SQL error, after printing the message and closing the
				// connection.
				return retId;
			}

			// The generated key is read as an int and widened to long.
			ResultSet res = stmt.getResultSet();
			if (res.next())
				retId = (long) res.getInt(1);		

			conn.close();
			stmt.close();
			res.close();

		} catch (Exception e) {
            System.out.println("FAIL: " + e.toString()); 
		}

		return retId;
	}

}
