/*
 * Manages cash-box records in meb_caixatesouraria over JDBC. abrir inserts a row, and fechar and
 * aprovar update the status together with the closing or approval columns. Each of the three then
 * calls buscarPorId to return the stored state. listarTodos and buscarPorId map rows the same way:
 * they resolve executora and usuario ids through the injected services, cut timestamps to whole
 * seconds, and default missing balances to 0.0. Nearly every failure is logged at info level and
 * swallowed, so callers receive partial objects, empty lists or an empty item instead of
 * exceptions. initialize must run first because both JdbcTemplates depend on it.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CaixaTesouraria;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CaixaTesourariaRepositoryImpl extends JdbcDaoSupport implements CaixaTesourariaRepository{
	public static final Logger logger = LoggerFactory.getLogger(CaixaTesourariaRepositoryImpl.class);

	@Autowired
	DataSource dataSource;
	
	/**
	 * Built in initialize from the same DataSource. Only listarTodos uses it, because that query
	 * binds named parameters.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	@Autowired
    private EntidadeJuridicaService entidadeService;
	@Autowired
    private UsuarioService usuarioService;
	
	/**
	 * Field injection has finished by now. This sets the inherited JdbcTemplate used by
	 * buscarPorId and creates namedJdbcTemplate.
	 */
	@PostConstruct
	private void initialize(){
	    setDataSource(dataSource);
	    namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	
	/**
	 * Lists the boxes of one executora opened on one calendar day. The day comes from data, or
	 * from the JVM's current time and zone when data is empty; data itself must not be null.
	 * Calendar.MONTH counts from zero, so March reads as 2 and mes becomes 3, which matches what
	 * extract(month) returns. The year, month and day are then compared separately against
	 * dataabertura.
	 */
	@Override
	@Transactional
	public List<CaixaTesouraria> listarTodos(Long entidade, Optional<Date> data) {
		/* declara uma instancia de calendar */
        Calendar cal= Calendar.getInstance();
         
        /* se foi informado um objeto Date coloca ele como a data do Calendar*/
        if (data.isPresent()) { cal.setTime(data.get()); }
         
        /* coloca o dia atual em um Integer */
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        
        /* MAGIC - nao complemta com 0 na esquerda.. e tem q ser +1 */
        int mes = cal.get(Calendar.MONTH) + 1;
        
        /* obtem o ano com 4 digitos */
        int ano = cal.get(Calendar.YEAR);
		
		

		// The three extract conditions together match any time on the chosen day, and the newest
		// opening comes first.
		String sql = "\tSELECT *  "
				+ "   FROM meb_caixatesouraria cax "
				+ "   WHERE cax.executora = :entidade "				
				+ "   AND extract(year from cax.dataabertura) = :ano "
				+ "   AND extract(month from cax.dataabertura) = :mes "
				+ "   AND extract(day from cax.dataabertura) = :dia "
				+ "   ORDER BY cax.dataabertura desc ";
		
		// Returned as-is on failure, so a query error looks the same as a day with no boxes.
		List<CaixaTesouraria> result = new ArrayList<>();
		
		try{
			List<Map<String, Object>> rows = this.namedJdbcTemplate.queryForList(sql, 
					new MapSqlParameterSource("entidade", entidade)
							.addValue("ano", ano)
							.addValue("mes", mes)
							.addValue("dia", dia)

			);
			
			// The fraction section is optional, and the mapping below always rewrites any fraction
			// to exactly .000. A value with .5 or .123456 therefore still parses, losing
			// sub-second precision.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter formatterData = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			
			for (Map<String,Object> row : rows) 
			{
				CaixaTesouraria item = new CaixaTesouraria();
				
				Long oid =  Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				// A null observacao stays null instead of becoming the text null.
				String observacao = row.get("observacao") == null ? null : row.get("observacao").toString();
				item.setObservacao(observacao);
				
				try
				{
					Long statusId =  Long.valueOf(row.get("status").toString());
					item.setStatus(statusId);

					// Any status other than 1, 2 or 3, such as 0 or 4, keeps this red default. If
					// status is null or not numeric, both status and cor stay unset.
					String cor = "#FA5858";// vermelho
					if(statusId == 1) { cor = "#9FF781"; }// aberto
					if(statusId == 2) { cor = "#A9F5F2"; }// fechado - cyano
					if(statusId == 3) { cor = "#0000FF"; }// azul
					item.setCor(cor);
				}
				catch(Exception err) {}
				
				try
				{
					Long executora =  Long.valueOf(row.get("executora").toString());
					// A null id or a lookup failure is swallowed without logging, and executora
					// stays null.
					item.setExecutora(entidadeService.buscarPorId(executora));
				}
				catch(Exception err) {}
				
				try
				{
					// A null column throws on toString. The exception is logged and the field
					// stays unset; the same holds for the closing and approval dates below.
					String strDataAbertura = row.get("dataabertura").toString();
					// tratamento da data: descarta a fracao de segundos
					if(strDataAbertura.contains(".")) { strDataAbertura = strDataAbertura.substring(0,strDataAbertura.indexOf(".")) + ".000"; }			
					LocalDateTime abertura = LocalDateTime.parse(strDataAbertura, formatter);
					item.setAbertura(abertura);
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				try
				{
					String strDataFechamento = row.get("datafechamento").toString();
					if(strDataFechamento.contains(".")) { strDataFechamento = strDataFechamento.substring(0,strDataFechamento.indexOf(".")) + ".000"; }			
					LocalDateTime fechamento = LocalDateTime.parse(strDataFechamento, formatter);
					item.setFechamento(fechamento);
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				try
				{
					String strDataAprovacao = row.get("dataaprovacao").toString();
					if(strDataAprovacao.contains(".")) { strDataAprovacao = strDataAprovacao.substring(0,strDataAprovacao.indexOf(".")) + ".000"; }			
					LocalDateTime dataAprovacao = LocalDateTime.parse(strDataAprovacao, formatter);
					item.setDataAprovacao(dataAprovacao);
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				// Null or non-numeric balances become 0.0, so a zero cannot be told apart from a
				// missing value; the same applies to saldoFechamento and valorAprovado.
				Double saldoAbertura = 0.0;
				
				try
				{
					saldoAbertura = Double.valueOf(row.get("saldoabertura").toString());
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}				
				item.setSaldoAbertura(saldoAbertura);
				
				
				Double saldoFechamento = 0.0;
				
				try
				{
					saldoFechamento = Double.valueOf(row.get("saldofechamento").toString());
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}				
				item.setSaldoFechamento(saldoFechamento);
				
				Double valorAprovado = 0.0;
				
				try
				{
					valorAprovado = Double.valueOf(row.get("valoraprovado").toString());
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}				
				item.setValorAprovado(valorAprovado);

				try
				{
					Long usuarioId =  Long.valueOf(row.get("usuario").toString());
					// Like executora, a missing or unresolvable user is ignored silently.
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
				}
				catch(Exception err) {}
				
				result.add(item);
			}
		} 
		catch(Exception err)
		{
			String errMsg = err.getMessage();
			// Covers query failures such as a null entidade mismatch or a connection error;
			// whatever items were mapped before the error are still returned.
			logger.info("Erro geral : {}", errMsg);
		}
		return result;
	}

	@Override
	public CaixaTesouraria abrir(CaixaTesouraria caixaTesouraria) {
		Long retId = (long) 0;
	    try{
	    	//Abre uma conexao
	    	Connection conn = dataSource.getConnection();
	    	// The sequence assigns the oid and RETURNING hands it back as a result set. The status
	    	// and observacao values come from the caller.
	    	String insertStatement = "INSERT INTO meb_caixatesouraria  (oid, executora, saldoabertura, dataabertura, status, usuario, observacao )  "
	    			+ "VALUES (nextval('meb_caixatesouraria_oid_seq'), ?, ?, ?, ?, ?, ? ) "
	    			+ "    RETURNING oid;";
	    	
	    	PreparedStatement stmt = conn.prepareStatement(insertStatement);
	    	
	        try
	        {
	    	stmt.setObject(1, caixaTesouraria.getExecutora().getOid());
	    	stmt.setObject(2, caixaTesouraria.getSaldoAbertura());
	    	// LocalDateTime is converted to Timestamp in the JVM's default time zone.
	    	Timestamp ts = Timestamp.valueOf(caixaTesouraria.getAbertura());
	    	stmt.setObject(3, ts);
	    	stmt.setObject(4, caixaTesouraria.getStatus());
	    	stmt.setObject(5, caixaTesouraria.getUsuario().getOid());
	    	stmt.setObject(6, caixaTesouraria.getObservacao());

	        	stmt.execute();
	        	ResultSet res = stmt.getResultSet();
		        if(res.next()){
		            retId = (long) res.getInt(1);
		        }
	        	conn.close();
	        	stmt.close();
	        }
	        catch(Exception err) 
	        {			
	        	String errMsg = err.getMessage();
	        	logger.info("Erro SQL : {}", errMsg);
	        	conn.close();
	        	stmt.close();
	        }
	    }
	    catch(Exception err)
	    {
	        String errMsg = err.getMessage();
	        logger.info("Erro geral : {}", errMsg);	        
	    }
	    // Re-reads the row; when the insert failed, the result is an empty CaixaTesouraria rather
	    // than null.
	    return this.buscarPorId(retId);
	}

	@Override
	public CaixaTesouraria fechar(CaixaTesouraria caixaTesouraria) {
		Long retId = (long) 0;
	    try
	    {
	    	//Abre uma conexao
	    	Connection conn = dataSource.getConnection();
	    	String updateStatement = "UPDATE meb_caixatesouraria  "
	    			+ "SET status = ?, saldofechamento = ?, datafechamento = ? ,   "
	    			+ "observacao = ? WHERE oid = ? ";
	    	PreparedStatement stmt = conn.prepareStatement(updateStatement);

	    	stmt.setObject(1, caixaTesouraria.getStatus());
	    	stmt.setObject(2, caixaTesouraria.getSaldoFechamento());
	        try{
	    	Timestamp ts = Timestamp.valueOf(caixaTesouraria.getFechamento());
	    	stmt.setObject(3, ts);
	    	stmt.setObject(4, caixaTesouraria.getObservacao());
	    	stmt.setObject(5, caixaTesouraria.getOid());

	            stmt.execute();
	            // Set once execute returns even if no row had that oid. In that case buscarPorId
	            // returns an empty item.
	            retId = caixaTesouraria.getOid();
	            conn.close();
	            stmt.close();
	        }
	        catch(Exception err) 
	        {
	        	String errMsg = err.getMessage();
	        	logger.info("Erro SQL : {}", errMsg);
	            conn.close();
	            stmt.close();
	        }
	    }
	    catch(Exception err)
	    {  
	        String errMsg = err.getMessage();
	        logger.info("Erro geral : {}", errMsg);	        
	    }
	    return this.buscarPorId(retId);
	}

	@Override
	@Transactional
	public CaixaTesouraria buscarPorId(Long id) {

		CaixaTesouraria item = new CaixaTesouraria();
		
		String sql = "\tSELECT *  "
				   + "   FROM meb_caixatesouraria cax "
				   + "   WHERE cax.oid = " + id.toString();
		try{
			List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(sql);
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
			DateTimeFormatter formatterData = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			for (Map<String,Object> row : rows) 
			{
				Long oid =  Long.valueOf(row.get("oid").toString());
				item.setOid(oid);
				
				String observacao = row.get("observacao") == null ? null : row.get("observacao").toString();
				item.setObservacao(observacao);
				
				try
				{
					Long statusId =  Long.valueOf(row.get("status").toString());
					item.setStatus(statusId);

					// Unlike listarTodos, lookup by id applies no color palette and leaves cor
					// empty.
					String cor = "";                                        				
					item.setCor(cor);
				}
				catch(Exception err) {}
				
				try
				{
					Long executora =  Long.valueOf(row.get("executora").toString());
					item.setExecutora(entidadeService.buscarPorId(executora));
				}
				catch(Exception err) {}
				
				try
				{
					String strDataAbertura = row.get("dataabertura").toString();
					// tratamento da data: descarta a fracao de segundos
					if(strDataAbertura.contains(".")) { strDataAbertura = strDataAbertura.substring(0,strDataAbertura.indexOf(".")) + ".000"; }			
					LocalDateTime abertura = LocalDateTime.parse(strDataAbertura, formatter);
					item.setAbertura(abertura);
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				try
				{
					String strDataFechamento = row.get("datafechamento").toString();
					if(strDataFechamento.contains(".")) { strDataFechamento = strDataFechamento.substring(0,strDataFechamento.indexOf(".")) + ".000"; }			
					LocalDateTime fechamento = LocalDateTime.parse(strDataFechamento, formatter);
					item.setFechamento(fechamento);
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				try
				{
					String strDataAprovacao = row.get("dataaprovacao").toString();
					if(strDataAprovacao.contains(".")) { strDataAprovacao = strDataAprovacao.substring(0,strDataAprovacao.indexOf(".")) + ".000"; }			
					LocalDateTime dataAprovacao = LocalDateTime.parse(strDataAprovacao, formatter);
					item.setDataAprovacao(dataAprovacao);
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				
				Double saldoAbertura = 0.0;
				
				try
				{
					saldoAbertura = Double.valueOf(row.get("saldoabertura").toString());
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}				
				item.setSaldoAbertura(saldoAbertura);
				
				Double saldoFechamento = 0.0;
				
				try
				{
					saldoFechamento = Double.valueOf(row.get("saldofechamento").toString());
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}				
				item.setSaldoFechamento(saldoFechamento);
				
				Double valorAprovado = 0.0;
				
				try
				{
					valorAprovado = Double.valueOf(row.get("valoraprovado").toString());
				}
				catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}				
				item.setValorAprovado(valorAprovado);
				
				try
				{
					Long usuarioId =  Long.valueOf(row.get("usuario").toString());
					item.setUsuario(usuarioService.buscaUsuarioPorId(usuarioId));
				}
				catch(Exception err) {}
			}
		}
		catch(Exception err)
		{
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		return item; 
	}

	@Override
	public CaixaTesouraria aprovar(CaixaTesouraria caixaTesouraria) {
		Long retId = (long) 0;
	    try
	    {
	    	//Abre uma conexao
	    	Connection conn = dataSource.getConnection();
	    	String updateStatement = "UPDATE meb_caixatesouraria  "
	    			+ "SET status = ?, aprovador = ?, dataaprovacao = ?, valoraprovado = ? "
	    			+ "WHERE oid = ? ";
	    	PreparedStatement stmt = conn.prepareStatement(updateStatement);

	    	stmt.setObject(1, caixaTesouraria.getStatus());
	        try{
	    	stmt.setObject(2, caixaTesouraria.getAprovador().getOid());
	    	stmt.setObject(3, Timestamp.valueOf(caixaTesouraria.getDataAprovacao()));
	    	stmt.setObject(4, caixaTesouraria.getValorAprovado());
	    	stmt.setObject(5, caixaTesouraria.getOid());

	            stmt.execute();
	            retId = caixaTesouraria.getOid();
	            conn.close();
	            stmt.close();
	        }
	        catch(Exception err) 
	        {			
	        	String errMsg = err.getMessage();
	        	logger.info("Erro SQL : {}", errMsg);
	            conn.close();
	            stmt.close();
	        }
	    }
	    catch(Exception err)
	    {  
	        String errMsg = err.getMessage();
	        logger.info("Erro geral : {}", errMsg);	        
	    }
	    return this.buscarPorId(retId);		
	}

	@Override
	public void deletarPorId(Long id) {
		Boolean ret = false;
	    try
	    {
	    	//Abre uma conexao
	    	Connection conn = dataSource.getConnection();
	    	
	    	String deleteStatement = "DELETE FROM meb_caixatesouraria  WHERE oid = ? ";
	    	PreparedStatement stmt = conn.prepareStatement(deleteStatement);
	    	
	        try {
	    	stmt.setObject(1, id);
	              
	        
	        stmt.execute();
	        ResultSet res = stmt.getResultSet();
	        // um DELETE nao devolve ResultSet
	        if(res != null && res.rowDeleted()){
	        	ret = true;
	        }
	        } finally {
	        // Runs whether or not execute threw, so the connection is returned to the pool on both
	        // paths.
	        conn.close();
	        stmt.close();
	        }
	    }
	    catch(Exception e){
	        logger.info("Erro geral : {}", e.getMessage());
	    }
	}

}
