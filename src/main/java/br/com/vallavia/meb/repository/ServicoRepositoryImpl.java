/*
 * Stores and reads service records in the meb_servico table over JDBC. Writes open connections
 * straight from the injected DataSource, while reads go through the JdbcTemplate that
 * JdbcDaoSupport builds once initialize has passed it that same DataSource. The read methods join
 * meb_servico to the item, product and, in some queries, type tables. They map each row's column
 * map into a new Servico whose nested objects carry just an oid and a title. insert and update end
 * by calling findOne, so callers get back the row as the joins now see it.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.model.Servico;
import br.com.vallavia.meb.model.TipoServico;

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
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class ServicoRepositoryImpl extends JdbcDaoSupport implements ServicoRepository {

	/**
	 * Injected by field; insert, update and deletar take connections from it directly.
	 */
	@Autowired
	DataSource dataSource;
	
	/**
	 * Runs after field injection, so dataSource is already set; the find methods call
	 * getJdbcTemplate(), which depends on this hand-over having happened.
	 */
	@PostConstruct
	private void initialize(){
		setDataSource(dataSource);
	}
	
	/**
	 * Produto, item, executora and tipo must be non-null, since their oids are read to fill the
	 * columns. Any non-DataAccessException failure, such as a NullPointerException here, leaves
	 * retId at 0, and the result is then findOne(0).
	 */
	@Override
	public Servico insert(Servico item) {
		
	        Long retId = (long) 0;
			try (Connection conn = dataSource.getConnection()) {
				// RETURNING oid makes the INSERT yield a result set, which is how the key drawn
				// from meb_servico_oid_seq comes back without a second query.
				String insertStatement = "INSERT INTO meb_servico (oid, titulo, valorbase, ativo, produto, itematendimento, executora, automatico, tiposervico) "
				+ "	VALUES (nextval('meb_servico_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ?)     RETURNING oid;";
				PreparedStatement stmt = conn.prepareStatement(insertStatement);
				stmt.setObject(1, item.getTitulo());
				stmt.setObject(2, item.getValorbase());
				stmt.setObject(3, item.getAtivo());
				stmt.setObject(4, item.getProduto().getOid());
				stmt.setObject(5, item.getItem().getOid());
				stmt.setObject(6, item.getExecutora().getOid());
				stmt.setObject(7, item.getAutomatico());
				stmt.setObject(8, item.getTipo().getOid());
				
				try {
					stmt.execute();
					
				} catch (SQLException sqlErr) {
					// UncategorizedSQLException is a DataAccessException, so the outer catch
					// rethrows it to the caller instead of falling through with retId still 0.
					throw new UncategorizedSQLException("insert", insertStatement, sqlErr);
				} 
				
				// The result set holds one row with the new oid; if it were empty, retId would
				// stay 0.
				ResultSet res = stmt.getResultSet();
				if (res.next())
					retId = (long) res.getInt(1);
				
				conn.close();
				stmt.close();
				res.close();
			} catch (DataAccessException e) {
				throw e;
			} catch (Exception e) {
			} 
				
				// Re-reading gives the caller the joined titles of produto, item and tipo rather
				// than the object that was passed in.
				return findOne(retId);
	}

	/**
	 * Writes seven columns; executora is not in the SET list, so a changed executora on the
	 * argument is not stored. On any failure retId stays 0 and findOne(0) is returned.
	 */
	@Override
	public Servico update(Servico item) {
		
		Long retId = (long) 0;
		Connection conn = null;
			try {
				conn = dataSource.getConnection();
				// The oid is appended to the statement text rather than bound, which is why the
				// placeholders run only from 1 to 7.
				String updateStatement = "UPDATE meb_servico  SET titulo = ? , valorbase = ?, ativo =? , produto = ?, itematendimento = ?, automatico = ?, tiposervico = ? WHERE oid = " + item.getOid();
				PreparedStatement stmt = conn.prepareStatement(updateStatement);
				stmt.setObject(1, item.getTitulo());
				stmt.setObject(2, item.getValorbase());
				stmt.setObject(3, item.getAtivo());
				stmt.setObject(4, item.getProduto().getOid());			
				stmt.setObject(5, item.getItem().getOid());	
				stmt.setObject(6, item.getAutomatico());
				stmt.setObject(7, item.getTipo().getOid());
				
				try {
					stmt.execute();
					// Set only after execute returns. An oid with no matching row still reaches
					// this line, and findOne then returns an empty Servico.
					retId = item.getOid();
					stmt.close();
				} catch (SQLException sqlErr) {
					sqlErr.getMessage();
					stmt.close();
				}
			} catch (Exception err) {
				err.getMessage();
			} finally {
				try {
					// conn is null if getConnection failed; the resulting exception is caught by
					// the empty handler below.
					conn.close();
				} catch (Exception err) {
				}
			}

			return findOne(retId);		
	}
 
	/**
	 * The implicit inner joins drop any service whose produto, item or tipo row is missing.
	 * Results are sorted by title.
	 */
	@Override
	public List<Servico> findAll(EntidadeJuridica executora) {
		
	      String sql= "select sv.*, item.oid as itemAtendimentoId, item.titulo as itemAtendimentoTitulo, item.produto, prod.titulo as produtoTitulo, ";
	      sql += " ts.titulo as tipoTitulo  ";
	      sql += " from meb_servico as sv, meb_itematendimento as item, meb_produtoatendimento as prod, meb_tiposervico as ts  ";
	      sql += " where sv.produto = prod.oid  ";
	      sql += " and sv.itematendimento = item.oid  ";
	      sql += " and sv.tiposervico = ts.oid  ";
	      sql += " and sv.executora = " + executora.getOid().toString();
	      sql += " order by sv.titulo  ";
	      
	      List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
	      List<Servico> result= new ArrayList<>();
	      
	      for(Map<String, Object> row: rows){
	    	  Servico item = new Servico();
	    	  // Each mapped column must be non-null. A null makes toString throw
	    	  // NullPointerException, which fails the whole call rather than skipping the row.
	    	  item.setOid(Long.valueOf(row.get("oid").toString()));
	    	  item.setTitulo(row.get("titulo").toString());
	    	  item.setValorbase(Double.valueOf(row.get("valorbase").toString()));
	    	  // Boolean.valueOf gives true only for the text "true", ignoring case, which is how a
	    	  // JDBC boolean prints.
	    	  item.setAtivo(Boolean.valueOf(row.get("ativo").toString()));
	    	  item.setAutomatico(Boolean.valueOf(row.get("automatico").toString()));
	    	  ProdutoAtendimento produto = new ProdutoAtendimento();
	    	  Long produtoId = Long.valueOf(row.get("produto").toString());
	    	  String produtoTitulo = row.get("produtoTitulo").toString();
	    	  produto.setOid(produtoId);
	    	  produto.setTitulo(produtoTitulo);
	    	  item.setProduto(produto);  
	    	  ItemAtendimento itemAtendimento = new ItemAtendimento();
	    	  Long itemAtendimentoId = Long.valueOf(row.get("itemAtendimentoId").toString());
	    	  String itemAtendimentoTitulo = row.get("itemAtendimentoTitulo").toString();  
	    	  itemAtendimento.setOid(itemAtendimentoId);
	    	  itemAtendimento.setTitulo(itemAtendimentoTitulo);
	    	  item.setItem(itemAtendimento);
	    	  TipoServico tipo = new TipoServico();
	    	  tipo.setOid(Long.valueOf(row.get("tiposervico").toString()));
	    	  tipo.setTitulo(row.get("tipoTitulo").toString());
	    	  item.setTipo(tipo);
	    	  
	    	  result.add(item);
	      }
				
		 return result;
	}
	
	/**
	 * Returns one Servico per order-item row of the given order whose service belongs to
	 * executora. Automatico and tipo are left unset here.
	 */
	@Override
	public List<Servico> findAllByOS(EntidadeJuridica executora, Long ordemservico) {
		
	      String sql= "select distinct sv.*, item.oid as itemAtendimentoId, item.titulo as itemAtendimentoTitulo, item.produto, prod.titulo as produtoTitulo, ";
	      // In PostgreSQL, || with any null operand gives null. For example, oque "A", quem "B",
	      // observacao "C" gives "A | B | C", but a null observacao makes the whole detalhes null.
	      sql += " svi.oque || ' | ' || svi.quem || ' | ' || svi.observacao as detalhes, svi.oid as servicoId, svi.entidade, ej.nome as entidadeNome  ";
	      sql += " from meb_servico as sv, meb_itematendimento as item, meb_produtoatendimento as prod, meb_ordemservicoitem svi,  ";
	      sql += " meb_entidadejuridica ej  ";
	      sql += " where sv.produto = prod.oid  ";
	      sql += " and sv.itematendimento = item.oid  ";
	      sql += " and sv.executora = " + executora.getOid().toString();
	      sql += " and sv.oid  = svi.servico ";
	      sql += " and svi.ordemservico = " + ordemservico.toString();
	      sql += " and svi.entidade  = ej.oid ";
	      sql += " order by sv.titulo  ";
	      
	      List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
	      List<Servico> result= new ArrayList<>();
	      
	      for(Map<String, Object> row: rows){
	    	  Servico item = new Servico();
	    	  // The oid set here is the order item's oid (svi.oid), not the meb_servico oid.
	    	  item.setOid(Long.valueOf(row.get("servicoId").toString()));
	    	  item.setTitulo(row.get("titulo").toString());
	    	  try {
	    	  item.setDetalhes(row.get("detalhes").toString());
	    	  } catch (Exception err) {
	    		  String detalhes = "";
	    		  item.setDetalhes(detalhes);
	    	  }
	    	  item.setValorbase(Double.valueOf(row.get("valorbase").toString()));
	    	  item.setAtivo(Boolean.valueOf(row.get("ativo").toString()));
	    	  ProdutoAtendimento produto = new ProdutoAtendimento();
	    	  Long produtoId = Long.valueOf(row.get("produto").toString());
	    	  String produtoTitulo = row.get("produtoTitulo").toString();
	    	  produto.setOid(produtoId);
	    	  produto.setTitulo(produtoTitulo);
	    	  item.setProduto(produto);  
	    	  ItemAtendimento itemAtendimento = new ItemAtendimento();
	    	  Long itemAtendimentoId = Long.valueOf(row.get("itemAtendimentoId").toString());
	    	  String itemAtendimentoTitulo = row.get("itemAtendimentoTitulo").toString();  
	    	  itemAtendimento.setOid(itemAtendimentoId);
	    	  itemAtendimento.setTitulo(itemAtendimentoTitulo);
	    	  item.setItem(itemAtendimento);
	    	  // Executora is filled from the order item's entidade and its name, not from the
	    	  // service's own executora column.
	    	  EntidadeJuridica entidade = new EntidadeJuridica();
			  entidade.setOid(Long.valueOf(row.get("entidade").toString()));
			  entidade.setNome(row.get("entidadeNome").toString());
			  item.setExecutora(entidade);
	    	  result.add(item);
	      }
				
		 return result;
	}
	
	/**
	 * Unlike the other findAll, this query does not join meb_tiposervico, so services are not
	 * filtered by type and tipo stays unset. nome must be non-null.
	 */
	@Override
	public List<Servico> findAll(String nome, EntidadeJuridica executora) {
		
	      String sql= "select sv.*, item.oid as itemAtendimentoId, item.titulo as itemAtendimentoTitulo, item.produto, prod.titulo as produtoTitulo ";
	      sql += " from meb_servico as sv, meb_itematendimento as item, meb_produtoatendimento as prod  ";
	      sql += " where sv.produto = prod.oid  ";
	      sql += " and sv.itematendimento = item.oid  ";
	      sql += " and sv.executora = " + executora.getOid().toString();
	      sql += " and lower(sv.titulo) like ?";
	      sql += " order by sv.titulo  ";
	      
	      // The name is lowercased and wrapped in wildcards, so nome "Lav" binds "%lav%" and
	      // matches the title "Lavagem". A % or _ typed inside nome also acts as a wildcard.
	      List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql, "%" + nome.toLowerCase() + "%");
	      List<Servico> result= new ArrayList<>();
	      
	      for(Map<String, Object> row: rows){
	    	  Servico item = new Servico();
	    	  item.setOid(Long.valueOf(row.get("oid").toString()));
	    	  item.setTitulo(row.get("titulo").toString());
	    	  item.setValorbase(Double.valueOf(row.get("valorbase").toString()));
	    	  item.setAtivo(Boolean.valueOf(row.get("ativo").toString()));
	    	  item.setAutomatico(Boolean.valueOf(row.get("automatico").toString()));
	    	  ProdutoAtendimento produto = new ProdutoAtendimento();
	    	  Long produtoId = Long.valueOf(row.get("produto").toString());
	    	  String produtoTitulo = row.get("produtoTitulo").toString();
	    	  produto.setOid(produtoId);
	    	  produto.setTitulo(produtoTitulo);
	    	  item.setProduto(produto);  
	    	  ItemAtendimento itemAtendimento = new ItemAtendimento();
	    	  Long itemAtendimentoId = Long.valueOf(row.get("itemAtendimentoId").toString());
	    	  String itemAtendimentoTitulo = row.get("itemAtendimentoTitulo").toString();  
	    	  itemAtendimento.setOid(itemAtendimentoId);
	    	  itemAtendimento.setTitulo(itemAtendimentoTitulo);
	    	  item.setItem(itemAtendimento);
	    	  
	    	  result.add(item);
	      }
				
		 return result;
	}


	
	/**
	 * id must be non-null, since toString is called on it. Here item.produto is aliased produtoId,
	 * so the "produto" key below comes from sv.*.
	 */
	@Override
	public Servico findOne(Long id) {

	      String sql= "select sv.*, item.oid as itemAtendimentoId, item.titulo as itemAtendimentoTitulo, item.produto as produtoId, ";
	      sql += " prod.titulo as produtoTitulo , ts.titulo as tipoTitulo ";
	      sql += " from meb_servico sv, meb_itematendimento as item, meb_produtoatendimento as prod, meb_tiposervico as ts  ";
	      sql += " where sv.produto = prod.oid  ";
	      sql += " and sv.itematendimento = item.oid  ";
	      sql += " and sv.tiposervico = ts.oid  ";
	      sql += " and sv.oid = " + id.toString(); 
	      
	      List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
	      // Built before the loop, so no matching row returns an empty Servico, never null; insert
	      // and update rely on this for retId 0. If several rows match, the last one's values
	      // remain.
	      Servico item = new Servico();
	      
	      for(Map<String, Object> row: rows){
	    	  item.setOid(Long.valueOf(row.get("oid").toString()));
	    	  item.setTitulo(row.get("titulo").toString());
	    	  item.setValorbase(Double.valueOf(row.get("valorbase").toString()));
	    	  item.setAtivo(Boolean.valueOf(row.get("ativo").toString()));
	    	  item.setAutomatico(Boolean.valueOf(row.get("automatico").toString()));
	    	  ProdutoAtendimento produto = new ProdutoAtendimento();
	    	  Long produtoId = Long.valueOf(row.get("produto").toString());
	    	  String produtoTitulo = row.get("produtoTitulo").toString();
	    	  produto.setOid(produtoId);
	    	  produto.setTitulo(produtoTitulo);
	    	  item.setProduto(produto);  
	    	  ItemAtendimento itemAtendimento = new ItemAtendimento();
	    	  Long itemAtendimentoId = Long.valueOf(row.get("itemAtendimentoId").toString());
	    	  String itemAtendimentoTitulo = row.get("itemAtendimentoTitulo").toString();  
	    	  itemAtendimento.setOid(itemAtendimentoId);
	    	  itemAtendimento.setTitulo(itemAtendimentoTitulo);
	    	  item.setItem(itemAtendimento);
	    	  TipoServico tipo = new TipoServico();
	    	  tipo.setOid(Long.valueOf(row.get("tiposervico").toString()));
	    	  tipo.setTitulo(row.get("tipoTitulo").toString());
	    	  item.setTipo(tipo);
	    	  // Executora is optional here; when present, only its oid is filled, not its name.
	    	  if (row.get("executora") != null) {
	    		  EntidadeJuridica executora = new EntidadeJuridica();
	    		  executora.setOid(Long.valueOf(row.get("executora").toString()));
	    		  item.setExecutora(executora);
	    	  }
	    	  
	      }
		 return item;
	}

	
	
	/**
	 * Returns false when the connection or statement cannot be created or execute throws.
	 */
	@Override
	public boolean deletar(Long id) {
		boolean result = false;
			try {
				Connection conn = dataSource.getConnection();
				String deleteStatement = "DELETE FROM meb_servico  WHERE oid = " + id;
				PreparedStatement stmt = conn.prepareStatement(deleteStatement);
				try {
					stmt.execute();
					// True as soon as execute returns, even if no row matched. A null id renders
					// as "oid = null", which matches nothing and still yields true.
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
