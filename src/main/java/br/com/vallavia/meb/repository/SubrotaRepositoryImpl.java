/*
 * Stores and reads Subrota records in meb_subrota, writing through connections from the injected
 * DataSource and reading through the JdbcTemplate set up in initialize. Reads turn each row's
 * rota, fretista and usuario ids into full objects by calling RotaService and UsuarioService, so
 * every loaded row costs three further lookups. insert and update reload the row with buscarPorId,
 * which returns an empty Subrota when the id is 0 or absent.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Subrota;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.RotaService;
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

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class SubrotaRepositoryImpl extends JdbcDaoSupport implements SubrotaRepository {

	public static final Logger logger = LoggerFactory.getLogger(SubrotaRepositoryImpl.class);
	
	@Autowired
	DataSource dataSource;
	
	@Autowired
	EntidadeJuridicaService entidadeService;
	
	@Autowired
	UsuarioService usuarioService;
	
	@Autowired
	RotaService rotaService;
	
	@PostConstruct
	private void initialize(){
		// Gives JdbcDaoSupport the injected DataSource after injection; without it
		// getJdbcTemplate() has no template for the finders.
		setDataSource(dataSource);
	}
	
	
	/**
	 * Inserts with an oid taken from the sequence meb_rota_oid_seq and returned by RETURNING. An
	 * SQL error at execute is logged, and the method returns buscarPorId(0), an empty Subrota. Any
	 * other failure, such as a null rota, fretista or usuario, is dropped without logging and
	 * gives the same result.
	 */
	@Override
	public Subrota insert(Subrota subrota) {
		
	        Long retId = (long) 0;
			
	        try (Connection conn = dataSource.getConnection()) {
				String insertStatement = "INSERT INTO meb_subrota (oid, titulo, rota, fretista, dataregistro, usuario, observacao ) "
				+ " VALUES (nextval('meb_rota_oid_seq'), ?, ?, ?, ?, ?, ?)     RETURNING oid;";
				PreparedStatement stmt = conn.prepareStatement(insertStatement);
				stmt.setObject(1, subrota.getTitulo());
				stmt.setObject(2, subrota.getRota().getOid());
				stmt.setObject(3, subrota.getFretista().getOid());
				// dataregistro is converted with Timestamp.valueOf; update never writes this
				// column.
				stmt.setObject(4, Timestamp.valueOf(subrota.getDataRegistro()));
				stmt.setObject(5, subrota.getUsuario().getOid());
				stmt.setObject(6, subrota.getObservacao());
				try {
					stmt.execute();
				} catch (SQLException sqlErr) {
					logger.error("Erro ao inserir subrota", sqlErr);
					conn.close();
					stmt.close();
					return buscarPorId(retId);
				}
				ResultSet res = stmt.getResultSet();
				if (res.next())
					retId = (long) res.getInt(1);
				
				conn.close();
				stmt.close();
				res.close();
			} catch (Exception e) {} 
		 	
				return buscarPorId(retId);
	}

	/**
	 * Writes titulo, rota, fretista and observacao of the row with the subrota's oid; dataregistro
	 * and usuario stay as stored. Returns buscarPorId of that oid on success, and of 0, an empty
	 * Subrota, on any failure.
	 */
	@Override
	public Subrota update(Subrota subrota) {
		
		Long retId = (long) 0;
				try (Connection conn = dataSource.getConnection()) {
				String updateStatement = "UPDATE meb_subrota  SET titulo = ? , rota = ?, fretista = ?, observacao = ? WHERE oid = " + subrota.getOid();
				PreparedStatement stmt = conn.prepareStatement(updateStatement);
				stmt.setObject(1, subrota.getTitulo());
				stmt.setObject(2, subrota.getRota().getOid());
				stmt.setObject(3, subrota.getFretista().getOid());
				stmt.setObject(4, subrota.getObservacao());
				try {
					stmt.execute();
					retId = subrota.getOid();
					conn.close();
					stmt.close();
				} catch (SQLException sqlErr) {
					sqlErr.getMessage();
					conn.close();
					stmt.close();
				}
			} catch (Exception err) {} 

			return buscarPorId(retId);
	}
 
	/**
	 * A rota above 0 restricts the list to that rota; 0 or a negative value lists every subrota,
	 * and a null rota throws on unboxing. The fixed where 1 = 1 lets the optional filter always
	 * start with and. For example, rota 7 gives where 1 = 1 and rota = 7 order by titulo.
	 */
	@Override
	public List<Subrota> listarTodos(Long rota) {
		
	      String sql= "select * ";
	      sql += " from meb_subrota  ";
	      sql += " where 1 = 1 ";
	      if (rota > 0) {
	    	  sql += " and rota =  " + rota.toString();
	      }
	      sql += " order by titulo  ";
	      
	      
	      List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
	      List<Subrota> result= new ArrayList<>();
	      
	      DateTimeFormatter formatoTimestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
	      DateTimeFormatter formatoData = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	      
	      // Unlike buscarPorId, observacao is left unset here; a null cor or ordem makes toString
	      // throw and aborts the whole list.
	      for(Map<String, Object> row: rows){
	    	  Subrota item = new Subrota();
	    	  item.setOid(Long.valueOf(row.get("oid").toString()));
	    	  item.setTitulo(row.get("titulo").toString());
	    	  Long rotaId = Long.valueOf(row.get("rota").toString());
	    	  item.setRota(rotaService.buscarPorId(rotaId));
	    	  Long fretista = Long.valueOf(row.get("fretista").toString());
	    	  item.setFretista(usuarioService.buscaUsuarioPorId(fretista));
	    	  
	    	  Long usuario = Long.valueOf(row.get("usuario").toString());
	    	  item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
	    	  
	    	  String cor = row.get("cor").toString();
	    	  item.setCor(cor);
	    	  
	    	  Long ordem = Long.valueOf(row.get("ordem").toString());
	    	  item.setOrdem(ordem);
	    	  
	    	  result.add(item);
	      }
				
		 return result;
	}


	
	/**
	 * Returns a new, empty Subrota when no row has the id, which is what insert and update hand
	 * back after a failure.
	 */
	@Override
	public Subrota buscarPorId(Long id) {

	      String sql= "select * ";
	      sql += " from meb_subrota  ";
	      sql += " where oid = " + id.toString(); 
	      
	      
	      List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
	      Subrota item = new Subrota();
	      
	      DateTimeFormatter formatoTimestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
	      DateTimeFormatter formatoData = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	      
	      for(Map<String, Object> row: rows){
	    	  item.setOid(Long.valueOf(row.get("oid").toString()));
	    	  item.setTitulo(row.get("titulo").toString());
	    	  Long rotaId = Long.valueOf(row.get("rota").toString());
	    	  item.setRota(rotaService.buscarPorId(rotaId));
	    	  Long fretista = Long.valueOf(row.get("fretista").toString());
	    	  item.setFretista(usuarioService.buscaUsuarioPorId(fretista));
	    	  String cor = row.get("cor").toString();
	    	  item.setCor(cor);
	    	  
	    	  Long ordem = Long.valueOf(row.get("ordem").toString());
	    	  item.setOrdem(ordem);
	    	  
	    	  Long usuario = Long.valueOf(row.get("usuario").toString());
	    	  item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
	    	  
	    	  // A null observacao makes toString throw; the exception is logged at info and
	    	  // observacao stays an empty string.
	    	  String observacao = "";
	    	  try {
	    		  observacao = row.get("observacao").toString();
	    	  } catch (Exception err) {
	    		  String errMsg = err.getMessage();
	    		  logger.info("Erro geral : {}", errMsg);
	    	  }
	    	  item.setObservacao(observacao);
	    	  
	    	  
	      }
		 return item;
	}

	
	
	/**
	 * true once the DELETE executes, even when no row had the id; false when preparing or
	 * executing fails.
	 */
	@Override
	public boolean deletar(Long id) {
		boolean result = false;
			try {
				Connection conn = dataSource.getConnection();
				String deleteStatement = "DELETE FROM meb_subrota  WHERE oid = " + id;
				PreparedStatement stmt = conn.prepareStatement(deleteStatement);
				try {
					stmt.execute();
					result = true;
					conn.close();
					stmt.close();
				} catch (SQLException sqlErr) {
					sqlErr.getMessage();
					conn.close();
					stmt.close();
				}
		   } catch (Exception e) { }
		
		return result;
	}
	
	
}
