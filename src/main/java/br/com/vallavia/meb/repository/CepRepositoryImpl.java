/*
 * Looks up an address in the enderecos table by postal code through JdbcDaoSupport's template;
 * initialize supplies its DataSource after injection.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Endereco;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CepRepositoryImpl extends JdbcDaoSupport implements CepRepository {
	   
    public static final Logger logger = LoggerFactory.getLogger(CepRepositoryImpl.class);
    
    @Autowired
    DataSource dataSource;
    
	@PostConstruct
    private void initialize(){
    	setDataSource(dataSource);
    }
    
    /**
     * The stored CEP is trimmed before it is compared, so values padded with spaces still match,
     * but the argument itself is not trimmed. With several matching rows, each one overwrites the
     * same Endereco and the last wins. With no match, an empty Endereco is returned rather than
     * null. bairro, latitude, longitude and logradouro default to an empty string when null, while
     * id, cidade and uf must be present or the call throws.
     */
    @Override
    @Transactional
    public Endereco obterPorCep(String cep) {
    	String sql = "\tSelect * ";
    	sql +=		" From enderecos ";
    	sql +=		" Where trim(cep) = ? ";
    	List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql, new Object[]{cep});
    	Endereco endereco = new Endereco();
    	for (Map<String, Object> row : rows) {
    		Long oid = Long.valueOf(row.get("id").toString());
    		endereco.setOid(oid);
    		String bairro = "";
    		try { 
    			bairro = row.get("bairro").toString();
    		} catch  (Exception e) {}
    		endereco.setBairro(bairro);
    		String cidade = row.get("cidade").toString();
    		endereco.setCidade(cidade);
    		String uf = row.get("uf").toString();
    		endereco.setUf(uf);
    		String latitude = "";
    		try { 
    			latitude = row.get("latitude").toString();
    		} catch  (Exception e) {}
    		endereco.setLatitude(latitude);
    		String longitude = "";
    		try { 
    			longitude = row.get("longitude").toString();
    		} catch  (Exception e) {}
    		endereco.setLongitude(longitude);
    		String logradouro = "";
    		try { 
    			logradouro = row.get("logradouro").toString();
    		} catch  (Exception e) {}
    		endereco.setLogradouro(logradouro);
    		// The CEP is copied from the argument as passed, not from the row.
    		endereco.setCep(cep);
      	}
        return endereco;
    }
}
