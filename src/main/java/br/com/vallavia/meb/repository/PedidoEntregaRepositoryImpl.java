/*
 * Reads and writes delivery-order rows in the meb_pedidoentrega table over plain JDBC, mapping
 * each row into a PedidoEntrega. Each item's executing entity, user and child service order are
 * filled in through the three injected services. The three list methods filter by entity and by
 * the calendar day of a Date, and can also filter by a text fragment and by a fretista's service
 * orders; two of them also narrow to the package of a given order. salvar and despachar write a
 * row and then return it reloaded through buscarPorId, so callers get the related objects
 * resolved. Every method opens its connection through a TransactionAwareDataSourceProxy around the
 * injected DataSource, so the connection joins a Spring-managed transaction when one is active.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.PedidoEntrega;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.OrdemServicoService;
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

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.stereotype.Repository;

@Repository 
public class PedidoEntregaRepositoryImpl extends JdbcDaoSupport  implements PedidoEntregaRepository {
	/**
	 * Failures in this class are logged at info level with only the exception message.
	 */
	public static final Logger logger = LoggerFactory.getLogger(PedidoEntregaRepositoryImpl.class);
	/**
	 * Used directly by every method, wrapped in a new TransactionAwareDataSourceProxy on each
	 * call.
	 */
	@Autowired
	DataSource dataSource;
	NamedParameterJdbcTemplate  namedJdbcTemplate;
	/**
	 * Resolves an entity id into the object stored as the item's executora; called once for every
	 * mapped row.
	 */
	@Autowired
	EntidadeJuridicaService entidadeService;
	@Autowired
	OrdemServicoService ordemService;
	@Autowired
	UsuarioService usuarioService;

	/**
	 * Runs after field injection, so dataSource is already set when it is handed to the
	 * JdbcDaoSupport base and to the named-parameter template.
	 */
	@PostConstruct
	private void initialize(){
	       setDataSource(dataSource);
	       namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	/**
	 * Lists the entity's orders on the calendar day of dataFiltro, sorted by status, then codigo,
	 * then newest first. infoPedido and fretistaId must not be null: an empty infoPedido turns the
	 * text filter off, and a fretistaId of zero or less turns the fretista filter off. Any failure
	 * reaches the caller as a RuntimeException, never as a partial list.
	 */
	@Override
	public List<PedidoEntrega> listarTodos(Long entidade, Long fretistaId, String infoPedido, Date dataFiltro) {
		
		// Day parts come from the JVM default time zone. Calendar.MONTH is zero-based, so a March
		// date gives 2 and mes becomes 3 to match SQL extract(month).
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataFiltro);
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		
		String sql =  "	select pe.* ";
		sql = sql + "   from meb_pedidoentrega pe ";
		// The id is concatenated into the text; a null entidade yields "= null", which matches no
		// row in SQL.
		sql = sql + "   where pe.entidade = " + entidade;
		sql = sql + "   and extract(year from pe.data) = " + ano;
		sql = sql + "   and extract(month from pe.data) = " + mes;
		sql = sql + "   and extract(day from pe.data) = " + dia;
		// Adds four placeholders, which must stay in the same order as the four setString calls
		// below.
		if (!infoPedido.isEmpty()) {
			sql = sql + "  and ( lower(pe.nome) like ?";
			sql = sql + "   		 or lower(pe.codigo) like ?";
			sql = sql + "   		 or lower(pe.objeto) like ?";
			sql = sql + "   		 or lower(pe.cep) like ?";
			sql = sql + "  )";
		}
		// Unboxing a null fretistaId here throws before any query runs.
		if (fretistaId > 0 ) {
			sql = sql + "  and pe.ordemservico in (select oid from meb_ordemservico where fretista = "+ fretistaId.toString() +" ) ";
		}
		sql = sql + "   order by status, codigo, pe.data desc";
		
		List<PedidoEntrega> result = new ArrayList<PedidoEntrega>();
	    // try-with-resources closes the connection, and so does the explicit close at the end;
	    // under JDBC, closing a connection that is already closed does nothing.
	    try (Connection con = new TransactionAwareDataSourceProxy(dataSource).getConnection()) {
	        PreparedStatement ps = con.prepareStatement(sql);
	        if (!infoPedido.isEmpty()) {
	        	// For infoPedido "Ana" every placeholder gets "%ana%", and the columns are
	        	// lower-cased in SQL, so the match is case-insensitive and can fall anywhere in
	        	// the text.
	        	ps.setString(1, "%" + infoPedido.toLowerCase() + "%");
	        	ps.setString(2, "%" + infoPedido.toLowerCase() + "%");
	        	ps.setString(3, "%" + infoPedido.toLowerCase() + "%");
	        	ps.setString(4, "%" + infoPedido.toLowerCase() + "%");
	        }
	        ResultSet rs = ps.executeQuery();
	        // The optional fraction in this pattern takes exactly three digits, which is why
	        // longer fractions are cut down below.
	        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]");
	        while (rs.next()) {
	        	PedidoEntrega item = new PedidoEntrega();
	        	Long oid = rs.getLong("oid");
				item.setOid(oid);
				String nome = rs.getString("nome");
				item.setNome(nome);
				String cep = rs.getString("cep");
				item.setCep(cep);
				String numero = rs.getString("numero");
				item.setNumero(numero);
				String codigo = rs.getString("codigo");
				item.setCodigo(codigo);
				// The "00:00" default survives only if getString throws, for example when the
				// column is absent; a SQL NULL sets null.
				String horaPedido = "00:00";
				try {
					horaPedido = rs.getString("horaPedido");
				}catch(Exception e) {}
				item.setHoraPedido(horaPedido);
				String objeto = rs.getString("objeto");
				item.setObjeto(objeto);
				String email = rs.getString("email");
				item.setEmail(email);
				String telefone = rs.getString("telefone");
				item.setTelefone(telefone);
				// getLong, getDouble and getBoolean return 0, 0.0 and false for SQL NULL, so
				// missing quantidade, valor, status or despachado values show up as those
				// defaults.
				Long quantidade = rs.getLong("quantidade");
				item.setQuantidade(quantidade);
				String formapagamento = rs.getString("formapagamento");
				item.setFormapagamento(formapagamento);
				Double valor = rs.getDouble("valor");
				item.setValor(valor);
				String observacao = rs.getString("observacao");
				item.setObservacao(observacao);
				
				
				String endereco = rs.getString("endereco");
				item.setEndereco(endereco);
				Long status = rs.getLong("status");
				item.setStatus(status);
				Boolean despachado = rs.getBoolean("despachado");
				item.setDespachado(despachado);
				// A null data value would throw on contains, ending the listing with an exception.
				String date = rs.getString("data");
				// trunca a fração de segundos para o formato esperado (.000)
				if (date.contains(".")) {
					date = date.substring(0, date.indexOf("."));
					date = date + ".000";
				}
				LocalDateTime data  = LocalDateTime.parse(date, formatter);
				item.setData(data);
				
				
				// Status 2 is the value despachar writes, so dispatched orders show green and
				// every other status shows yellow.
				String cor = "yellow";
				if (status == 2) {
					cor = "green";
				}
				
				item.setCor(cor);
				item.setExecutora(entidadeService.buscarPorId(entidade));
				
				Long usuario = rs.getLong("usuario");
				item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
				
				// The placeholder is never set on the item. If the lookup throws, the item's
				// ordemFilha stays at its default, and the error is only logged so that the row is
				// still added.
				OrdemServico ordemFilha = new OrdemServico();
				ordemFilha.setOid(0L);
				try {
					Long ordem = rs.getLong("ordemservico");
					ordemFilha = ordemService.buscarPorId(ordem);
					item.setOrdemFilha(ordemFilha);
				} catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				// A NULL ordem reads as 0 through getLong; the catch covers a missing column by
				// setting the same 0.
				try {
					Long ordem = rs.getLong("ordem");
					item.setOrdem(ordem);
				} catch(Exception err) {
					item.setOrdem(0L);
				}
				result.add(item);
	         }
	        con.close();
	    }catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
			throw new RuntimeException(err);
		}
		 
		return result;

	}
	
	/**
	 * Same filters and mapping as listarTodos, further limited to orders that share pacoteentrega
	 * with the order pedidoId, including that order itself. Unlike listarTodos, a failure is only
	 * logged, and the caller gets whatever rows were mapped before it, possibly an empty list.
	 */
	@Override
	public List<PedidoEntrega> listarTodosPorPacote(Long entidade, Long fretistaId, String infoPedido, Date dataFiltro, Long pedidoId) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataFiltro);
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		
		 
		String sql =  "	select pe.* ";
		sql = sql + "   from meb_pedidoentrega pe ";
		sql = sql + "   where pe.entidade = ?  ";
		// If the referenced order has no package or does not exist, the IN list holds only NULL or
		// nothing, and the result is empty.
		sql = sql + "   and pe.pacoteentrega in (select pacoteentrega from meb_pedidoentrega where oid = "+ pedidoId.toString() +")";
		sql = sql + "   and extract(year from pe.data) = ? ";
		sql = sql + "   and extract(month from pe.data) = ? ";
		sql = sql + "   and extract(day from pe.data) = ? ";
		if (!infoPedido.isEmpty()) {
			sql = sql + "  and ( lower(pe.nome) like ?";
			sql = sql + "   		 or lower(pe.codigo) like ?";
			sql = sql + "   		 or lower(pe.objeto) like ?";
			sql = sql + "   		 or lower(pe.cep) like ?";
			sql = sql + "  )";
		}
		if (fretistaId > 0 ) {
			sql = sql + "  and pe.ordemservico in (select oid from meb_ordemservico where fretista = "+ fretistaId.toString() +" ) ";
		}
		sql = sql + "   order by status, codigo, pe.data desc";

		List<PedidoEntrega> result = new ArrayList<PedidoEntrega>();
	    try (Connection con = new TransactionAwareDataSourceProxy(dataSource).getConnection()) {
	        PreparedStatement ps = con.prepareStatement(sql);
	        // The counter keeps the indexes aligned with the SQL: entity and three date parts take
	        // 1 to 4, and the optional text filter takes 5 to 8.
	        int param = 1;
	        ps.setObject(param++, entidade);
	        ps.setInt(param++, ano);
	        ps.setInt(param++, mes);
	        ps.setInt(param++, dia);
	        if (!infoPedido.isEmpty()) {
	        	ps.setString(param++, "%" + infoPedido.toLowerCase() + "%");
	        	ps.setString(param++, "%" + infoPedido.toLowerCase() + "%");
	        	ps.setString(param++, "%" + infoPedido.toLowerCase() + "%");
	        	ps.setString(param++, "%" + infoPedido.toLowerCase() + "%");
	        }
	        ResultSet rs = ps.executeQuery();
	        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]");
	        while (rs.next()) {
	        	PedidoEntrega item = new PedidoEntrega();
	        	Long oid = rs.getLong("oid");
				item.setOid(oid);
				String nome = rs.getString("nome");
				item.setNome(nome);
				String cep = rs.getString("cep");
				item.setCep(cep);
				String numero = rs.getString("numero");
				item.setNumero(numero);
				String codigo = rs.getString("codigo");
				item.setCodigo(codigo);
				String horaPedido = "00:00";
				try {
					horaPedido = rs.getString("horaPedido");
				}catch(Exception e) {}
				item.setHoraPedido(horaPedido);
				String objeto = rs.getString("objeto");
				item.setObjeto(objeto);
				String email = rs.getString("email");
				item.setEmail(email);
				String telefone = rs.getString("telefone");
				item.setTelefone(telefone);
				Long quantidade = rs.getLong("quantidade");
				item.setQuantidade(quantidade);
				String formapagamento = rs.getString("formapagamento");
				item.setFormapagamento(formapagamento);
				Double valor = rs.getDouble("valor");
				item.setValor(valor);
				String observacao = rs.getString("observacao");
				item.setObservacao(observacao);
				
				String endereco = rs.getString("endereco");
				item.setEndereco(endereco);
				Long status = rs.getLong("status");
				item.setStatus(status);
				Boolean despachado = rs.getBoolean("despachado");
				item.setDespachado(despachado);
				String date = rs.getString("data");
				// trunca a fração de segundos para o formato esperado (.000)
				if (date.contains(".")) {
					date = date.substring(0, date.indexOf("."));
					date = date + ".000";
				}
				LocalDateTime data  = LocalDateTime.parse(date, formatter);
				item.setData(data);
				
				
				String cor = "yellow";
				if (status == 2) {
					cor = "green";
				}
				
				item.setCor(cor);
				item.setExecutora(entidadeService.buscarPorId(entidade));
				
				Long usuario = rs.getLong("usuario");
				item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
				
				OrdemServico ordemFilha = new OrdemServico();
				ordemFilha.setOid(0L);
				try {
					Long ordem = rs.getLong("ordemservico");
					ordemFilha = ordemService.buscarPorId(ordem);
					item.setOrdemFilha(ordemFilha);
				} catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				try {
					Long ordem = rs.getLong("ordem");
					item.setOrdem(ordem);
				} catch(Exception err) {
					item.setOrdem(0L);
				}
				result.add(item);
	        	
	         }
	        con.close();
	    }catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		 
		return result;

	}
	
	
	/**
	 * Returns the orders in pedidoId's package and on dataFiltro's day that come before it in the
	 * delivery sequence and whose service order has a status below 4. Results are sorted by
	 * sequence and then by time. Failures are logged, and the rows mapped so far are returned.
	 */
	@Override
	public List<PedidoEntrega> listarTodosAnteriores(Long entidade, Long pedidoId, Long fretistaId,Date dataFiltro) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataFiltro);
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		String sql =  "	select pe.* ";
		// The implicit join keeps only orders whose ordemservico matches an existing service
		// order; pe.* keeps the column names the mapping below expects.
		sql = sql + "   from meb_pedidoentrega as pe, meb_ordemservico as os ";
		sql = sql + "   where pe.entidade = ?  ";
		// Strict less-than excludes pedidoId itself. If its ordem is 3, rows with 0, 1 or 2 pass,
		// and so does the -1 that salvar writes.
		sql = sql + "   and pe.ordem < (select ordem from meb_pedidoentrega where oid = "+ pedidoId.toString() +")";
		sql = sql + "   and pe.pacoteentrega in (select pacoteentrega from meb_pedidoentrega where oid = "+ pedidoId.toString() +")";
		sql = sql + "   and pe.ordemservico = os.oid";
		sql = sql + "   and os.status < 4 ";
		sql = sql + "   and extract(year from pe.data) = ? ";
		sql = sql + "   and extract(month from pe.data) = ? ";
		sql = sql + "   and extract(day from pe.data) = ? ";
		if (fretistaId > 0 ) {
			sql = sql + "  and pe.ordemservico in (select oid from meb_ordemservico where fretista = "+ fretistaId.toString() +" ) ";
		}
		sql = sql + "   order by pe.ordem, pe.data ";

		List<PedidoEntrega> result = new ArrayList<PedidoEntrega>();
	    try (Connection con = new TransactionAwareDataSourceProxy(dataSource).getConnection()) {
	        PreparedStatement ps = con.prepareStatement(sql);
	        // There is no text filter here, so the SQL has exactly these four placeholders.
	        ps.setObject(1, entidade);
	        ps.setInt(2, ano);
	        ps.setInt(3, mes);
	        ps.setInt(4, dia);
	        ResultSet rs = ps.executeQuery();
	        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]");
	        while (rs.next()) {
	        	PedidoEntrega item = new PedidoEntrega();
	        	Long oid = rs.getLong("oid");
				item.setOid(oid);
				String nome = rs.getString("nome");
				item.setNome(nome);
				String cep = rs.getString("cep");
				item.setCep(cep);
				String numero = rs.getString("numero");
				item.setNumero(numero);
				String codigo = rs.getString("codigo");
				item.setCodigo(codigo);
				// There is no fallback here: a missing horaPedido column throws to the outer catch
				// and ends the loop early.
				String horaPedido = rs.getString("horaPedido");
				item.setHoraPedido(horaPedido);
				String objeto = rs.getString("objeto");
				item.setObjeto(objeto);
				String email = rs.getString("email");
				item.setEmail(email);
				String telefone = rs.getString("telefone");
				item.setTelefone(telefone);
				Long quantidade = rs.getLong("quantidade");
				item.setQuantidade(quantidade);
				String formapagamento = rs.getString("formapagamento");
				item.setFormapagamento(formapagamento);
				Double valor = rs.getDouble("valor");
				item.setValor(valor);
				String observacao = rs.getString("observacao");
				item.setObservacao(observacao);
				
				
				String endereco = rs.getString("endereco");
				item.setEndereco(endereco);
				Long status = rs.getLong("status");
				item.setStatus(status);
				Boolean despachado = rs.getBoolean("despachado");
				item.setDespachado(despachado);
				String date = rs.getString("data");
				// trunca a fração de segundos para o formato esperado (.000)
				if (date.contains(".")) {
					date = date.substring(0, date.indexOf("."));
					date = date + ".000";
				}
				LocalDateTime data  = LocalDateTime.parse(date, formatter);
				item.setData(data);
				
				
				String cor = "yellow";
				if (status == 2) {
					cor = "green";
				}
				
				item.setCor(cor);
				item.setExecutora(entidadeService.buscarPorId(entidade));
				
				Long usuario = rs.getLong("usuario");
				item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
				
				OrdemServico ordemFilha = new OrdemServico();
				ordemFilha.setOid(0L);
				try {
					Long ordem = rs.getLong("ordemservico");
					ordemFilha = ordemService.buscarPorId(ordem);
					item.setOrdemFilha(ordemFilha);
				} catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				try {
					Long ordem = rs.getLong("ordem");
					item.setOrdem(ordem);
				 
				} catch(Exception err) {
					item.setOrdem(0L);
				}
				result.add(item);
	         }
	        con.close();
	    }catch (Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		}
		 
		return result;

	}
	
	
	/**
	 * Inserts when oid is null or not positive, and otherwise updates that row. Both statements
	 * return the oid, and the row is then reloaded through buscarPorId. On both paths
	 * ordemservico, despachado and ordem are written as 0, false and -1, which resets any dispatch
	 * data; pacoteentrega is not touched. Failures reach the caller as a RuntimeException.
	 */
	@Override
	public PedidoEntrega salvar(PedidoEntrega pedido) {
		
		  Long retId = 0L;
		  Connection conn = null;
		  PreparedStatement stmt = null;
		  ResultSet res = null;
		  try {
		    conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();
		    String insertStatement = "";
		    if (pedido.getOid() != null && pedido.getOid() > 0L) {
		    	insertStatement = " UPDATE meb_pedidoentrega SET  entidade = ?, objeto = ?, quantidade = ?, codigo = ?,  data = ?, nome = ?, cep = ?, email = ?, endereco = ?,  telefone = ?, status = ?, usuario = ?, ordemservico = ?,  valor = ?, formapagamento = ?, observacao = ?, despachado = ?, numero = ?, ordem = ?, horapedido = ?, cliente_id = ?  where oid = ?  RETURNING oid;";
		    }else {
		    	// The oid comes from the sequence, and the 21 placeholders follow the same column
		    	// order as the UPDATE, so bindings 1 to 21 serve both statements.
		    	insertStatement = "INSERT INTO meb_pedidoentrega  (oid, entidade, objeto, quantidade, codigo, data, nome, cep, email, endereco, telefone, status, usuario, ordemservico, valor,  formapagamento, observacao, despachado, numero, ordem, horapedido, cliente_id)  VALUES (nextval('meb_pedidoentrega_oid_seq'), ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING oid;";
		    }
		    stmt = conn.prepareStatement(insertStatement);
		    
		    // getExecutora, getUsuario and getData must be non-null; otherwise the dereference or
		    // Timestamp.valueOf throws before execution.
		    stmt.setObject(1, pedido.getExecutora().getOid());
		    stmt.setObject(2, pedido.getObjeto());
		    stmt.setObject(3, pedido.getQuantidade());
		    stmt.setObject(4, pedido.getCodigo());
		    stmt.setObject(5, Timestamp.valueOf(pedido.getData()));
		    stmt.setObject(6, pedido.getNome());
		    stmt.setObject(7, pedido.getCep());
		    stmt.setObject(8, pedido.getEmail());
		    stmt.setObject(9, pedido.getEndereco());
		    stmt.setObject(10, pedido.getTelefone());
		    stmt.setObject(11, pedido.getStatus());
		    stmt.setObject(12, pedido.getUsuario().getOid());
		    // Fixed undispatched values: no service order, not dispatched, and sequence -1.
		    stmt.setObject(13, 0);
		    stmt.setObject(14, pedido.getValor());
		    stmt.setObject(15, pedido.getFormapagamento());
		    stmt.setObject(16, pedido.getObservacao());
		    stmt.setObject(17, false);
		    stmt.setObject(18, pedido.getNumero());
		    stmt.setObject(19, -1);
		    stmt.setObject(20, pedido.getHoraPedido());
		    stmt.setObject(21, pedido.getClienteId());
		    if (pedido.getOid() != null && pedido.getOid() > 0L) {
		    	// Only the UPDATE has a 22nd placeholder, the WHERE oid.
		    	stmt.setObject(22, pedido.getOid());
			}
		    
		    try {
		    	stmt.execute();
		    	// RETURNING makes even the UPDATE produce a result set, so getResultSet is
		    	// non-null here.
		    	res = stmt.getResultSet();
		    	// An UPDATE of an oid with no row returns no row; retId then stays 0, and
		    	// buscarPorId(0) is what the caller receives.
		    	if (res.next()) {
		    		retId = (long) res.getInt(1);
		   	  	}
		    } catch(SQLException err) {
		    	  String errMsg = err.getMessage();
				  logger.info("Erro SQL : {}", errMsg);
				  throw err;
		    }
 
		  } catch(Exception err){
			  String errMsg = err.getMessage();
			  logger.info("Erro geral : {}", errMsg);
			  throw new RuntimeException(err);
		  } finally {
			// Each close has its own try, so a null left by an earlier failure, or a close error,
			// cannot hide the original exception.
			try {res.close();} catch (Exception e) { /* ignore */ }
		    try {stmt.close();} catch (Exception e) { /* ignore */ }
		    try {conn.close();} catch (Exception e) { /* ignore */ }
		  }
	
		return buscarPorId(retId);
	}
	
	/**
	 * Marks an order as dispatched: status 2, despachado true, plus the given service order,
	 * sequence and package. Every error, including a null getOrdemFilha, is only logged, and then
	 * retId stays 0 and buscarPorId(0) is returned instead of the order.
	 */
	@Override
	public PedidoEntrega despachar(PedidoEntrega pedido) {	
		  Long retId = 0L;
	      Connection conn = null;
	      PreparedStatement ps = null;
	        try {
	          conn = new TransactionAwareDataSourceProxy(dataSource).getConnection(); 
			  String sql = "UPDATE meb_pedidoentrega  SET status = ?, ordemservico = ?, despachado = ?, ordem = ?, pacoteentrega = ?  WHERE oid = ? ";
	          ps = conn.prepareStatement(sql);
	          ps.setObject(1, 2);
	          ps.setObject(2, pedido.getOrdemFilha().getOid());	  
	          ps.setObject(3, true);
	          ps.setObject(4, pedido.getOrdem());
	          ps.setObject(5, pedido.getPacoteEntrega());
	          ps.setObject(6, pedido.getOid());
	          try {
	        	    ps.executeUpdate();
	        	    // The statement is closed again in finally; under JDBC, closing a closed
	        	    // statement does nothing.
	        	    ps.close();
	        	    retId = pedido.getOid();
			    } catch(SQLException sqlErr) {
			    	  String errMsg = sqlErr.getMessage();
					  logger.info("Erro SQL : {}", errMsg);
			    }
	        } catch (Exception err) { 
	        	 String errMsg = err.getMessage();
				  logger.info("Erro SQL : {}", errMsg);
	        } finally {
				try {ps.close();} catch (Exception e) { /* ignore */ }
			    try {conn.close();} catch (Exception e) { /* ignore */ }
	        }
	        
	        return buscarPorId(retId);
	      
	}

	/**
	 * Loads the order with the given oid and resolves its entity, user and service order through
	 * the services. With no matching row, the fresh PedidoEntrega is returned with no fields set.
	 * A null id throws in toString before any connection opens; database failures are wrapped in a
	 * RuntimeException.
	 */
	@Override
	public PedidoEntrega buscarPorId(Long id) {  
		 
		String sql =  "	select * ";
		sql = sql + "   from meb_pedidoentrega pe ";
		sql = sql + "   where pe.oid = " + id.toString() ;

		PedidoEntrega item = new PedidoEntrega();
	    try (Connection con = new TransactionAwareDataSourceProxy(dataSource).getConnection()) {
	    	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]");
	        PreparedStatement ps = con.prepareStatement(sql);
	        ResultSet rs = ps.executeQuery();
	        // Fields are assigned on each pass, so if several rows matched, the last one would
	        // win.
	        while (rs.next()) {
	              
				Long oid = rs.getLong("oid");
				item.setOid(oid);
				String nome = rs.getString("nome");
				item.setNome(nome);
				String email = rs.getString("email");
				item.setEmail(email);
				String telefone = rs.getString("telefone");
				item.setTelefone(telefone);
				String cep = rs.getString("cep");
				item.setCep(cep);
				String numero = rs.getString("numero");
				item.setNumero(numero);
				String codigo = rs.getString("codigo");
				item.setCodigo(codigo);
				String horaPedido = rs.getString("horaPedido");	
				item.setHoraPedido(horaPedido);	
				String objeto = rs.getString("objeto");
				item.setObjeto(objeto);
				Long quantidade = rs.getLong("quantidade");
				item.setQuantidade(quantidade);
				String endereco = rs.getString("endereco");
				item.setEndereco(endereco);
				Long status = rs.getLong("status");
				item.setStatus(status);
				Boolean despachado = rs.getBoolean("despachado");
				item.setDespachado(despachado);
				String formapagamento = rs.getString("formapagamento");
				item.setFormapagamento(formapagamento);
				Double valor = rs.getDouble("valor");
				item.setValor(valor);
				String observacao = rs.getString("observacao");
				item.setObservacao(observacao);
				String date = rs.getString("data");
				// trunca a fração de segundos para o formato esperado (.000)
				if (date.contains(".")) {
					date = date.substring(0, date.indexOf("."));
					date = date + ".000";
				}
				LocalDateTime data  = LocalDateTime.parse(date, formatter);
				item.setData(data);
				 
				 
				String cor = "yellow";
				if (status == 2) {
					cor = "green";
				}				 
				item.setCor(cor);				
				// Unlike the list methods, the entity id here comes from the row itself rather
				// than from a caller argument.
				Long entidade = rs.getLong("entidade");
				item.setExecutora(entidadeService.buscarPorId(entidade));				
				Long usuario = rs.getLong("usuario");
				item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));				
				OrdemServico ordemFilha = new OrdemServico();
				ordemFilha.setOid(0L);
				try {
					Long ordem = rs.getLong("ordemservico");
					ordemFilha = ordemService.buscarPorId(ordem);
					item.setOrdemFilha(ordemFilha);
				} catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setCor(cor);
				// Unlike the list methods, a failure here is only logged, and ordem is left at the
				// item's default rather than set to 0.
				try {
					Long ordematendimento = rs.getLong("ordem");
					item.setOrdem(ordematendimento);
				} catch(Exception err) {
					String errMsg = err.getMessage();
					logger.info("Erro geral : {}", errMsg);
				}
				item.setCor(cor);			
			 
	         }
	        con.close();
	    }catch (Exception e) {
	    	throw new RuntimeException(e);
	    }
		return item;
	}  

	/**
	 * Deletes the row with the given oid; an oid with no row deletes nothing and raises no error.
	 * Failures are wrapped in a RuntimeException.
	 */
	@Override
	public void deletarPorId(Long id) {	 
		 Boolean ret = false;				
		  try (Connection conn = new TransactionAwareDataSourceProxy(dataSource).getConnection()) {
			  String deleteStatement = "DELETE FROM meb_pedidoentrega WHERE oid = ?";
			  PreparedStatement stmt = conn.prepareStatement(deleteStatement);
			  stmt.setObject(1, id );
			  // For a DELETE, execute reports an update count, and JDBC's getResultSet then
			  // returns null, so the res branches below are skipped.
			  stmt.execute();
			  ResultSet res = stmt.getResultSet();
			  if (res != null && res.rowDeleted()) {
				  ret = true;
			  }
			  conn.close();
			  stmt.close();
			  if (res != null) {
				  res.close();
			  }
		  } catch(Exception e){
			  throw new RuntimeException(e);
		  }

	}

	 

}
