/*
 * Reads and writes service orders in the meb_ordemservico table. The three listing methods use the
 * named-parameter template and turn each result row into a partly filled OrdemServico, skipping
 * any field that fails to convert. The single-order lookups use the inherited JdbcTemplate and
 * load related entities, plan and payment form through the injected services. Insert and update
 * methods open raw connections from the same DataSource, and most of them finish by reloading the
 * row through buscarPorId. Several status changes also write credit ledger entries through
 * CreditoLancamentoFinanceiroService when the paying entity's plan checks balance. initialize must
 * have run before any query, since it wires both templates.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CreditoLancamentoFinanceiro;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.OrigemCredito;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.PosicaoMapa;
import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.model.TipoLancamento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.service.CreditoLancamentoFinanceiroService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FormaPagamentoService;
import br.com.vallavia.meb.service.PlanoPagamentoService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

/**
 * Extends JdbcDaoSupport so that getJdbcTemplate() works once setDataSource has been called. Data
 * reaches the database four ways: namedJdbcTemplate for the listings, the inherited template for
 * lookups by id or number, the separately injected jdbctemplate for getIdPlanoPagamento, and
 * hand-managed Connection/PreparedStatement pairs for writes. Almost every failure is caught and
 * logged at info level with only its message, so callers usually see an empty or default result
 * rather than an exception.
 */
@Repository
public class OrdemServicoRepositoryImpl extends JdbcDaoSupport implements OrdemServicoRepository {
  
/**
 * Shared by all methods; errors are logged at info level with just the exception message, so stack
 * traces are not recorded.
 */
public static final Logger logger = LoggerFactory.getLogger(OrdemServicoRepositoryImpl.class);
  
  /**
   * Single source for both templates and for every raw connection opened in the write methods;
   * each of those methods closes its own connection.
   */
  @Autowired
   DataSource dataSource;
  
  NamedParameterJdbcTemplate namedJdbcTemplate;
	
  
  /**
   * Looks up PlanoPagamento by id, both to fill the plan on loaded orders and to decide through
   * isCriticaSaldo whether ledger entries are written.
   */
  @Autowired
  PlanoPagamentoService planoService;
  
  /**
   * Consulted only when an order's formapagamento column is non-zero; zero is mapped to a local
   * placeholder instead.
   */
  @Autowired
  FormaPagamentoService formaService;
  
  /**
   * Injected separately from the template inherited from JdbcDaoSupport; used only by
   * getIdPlanoPagamento.
   */
  @Autowired
  JdbcTemplate jdbctemplate;
  
  /**
   * Loads full EntidadeJuridica objects for the client, pickup, delivery and paying entities when
   * a single order is read. The paying entity's plan id and saldoCredito come from these objects.
   */
  @Autowired
  EntidadeJuridicaService entidadeService;
  
  /**
   * Ledger access: finds, deletes and saves CreditoLancamentoFinanceiro entries keyed by the order
   * number as a document string, and checks whether a reversal already exists.
   */
  @Autowired
  private CreditoLancamentoFinanceiroService lancamentoService;
  
  
	
	/**
	 * Runs once after field injection. setDataSource makes JdbcDaoSupport build the template
	 * returned by getJdbcTemplate(), and the named template is created from the same DataSource,
	 * so both share one connection source.
	 */
	@PostConstruct
	private void initialize() {
	    setDataSource(dataSource);
	    this.namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	

	/**
	 * Lists the orders executed by entidade whose datasolicitacao falls on a single calendar day,
	 * newest first. Optional filters narrow the list by status, order oid and driver. Each row
	 * becomes an OrdemServico through a chain of independent try blocks, so a field that cannot be
	 * converted is left unset while the rest of the item is still built.
	 */
	@Override
	public  List<OrdemServico> listarTodos(Long entidade, Optional<Long> numero, Optional<Long> status, Optional<Date> data,
	    Optional<Long> fretista) {
		
		// Calendar.getInstance() holds the current instant in the JVM default time zone. When data
		// is empty, the query therefore covers today's date in that zone.
		Calendar cal = Calendar.getInstance();
		
		if(data.isPresent()) {
			cal.setTime(data.get());
		}
		
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, while extract(month ...) counts from one. A date in
		// March yields 2 here, and 2 + 1 = 3 matches the database value.
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);

		// Aliases such as statusTitulo and executoraNome become map keys below. Spring's
		// queryForList returns case-insensitive maps, so row.get("statusTitulo") finds the column
		// whatever case the database reports for the alias.
		String sql = "\tSELECT os.*, status.titulo as statusTitulo, os.executora, exe.nome as executoraNome, ";
        sql = sql + "   os.cliente, cli.nome as clienteNome, os.clienteapanha, cliapanha.nome, os.clienteentrega, clientrega.nome as clienteentreganome, os.clientepagador, clipaga.nome, ";
        sql = sql + "   usu.nome as fretistaNome, usu.oid as fretistaId, usu.login, usu.matricula, usu.telefone, status.cor as statusCor, ";
        sql = sql + "   clientrega.logradouro as clienteentregalogradouro, clientrega.latitude as clienteentregalatitude, clientrega.longitude as clienteentregalongitude ";
        // The user join also requires usu.entidade = :entidade. A driver belonging to another
        // entity therefore leaves the user columns null, and the row falls into the placeholder
        // driver further down.
        sql = sql + "   FROM meb_ordemservico os LEFT OUTER JOIN meb_usuario usu ON os.fretista = usu.oid and usu.entidade = :entidade ";
        sql = sql + "   \t\t\t\t            LEFT JOIN meb_entidadejuridica exe ON os.executora = exe.oid ";
        sql = sql + "   \t\t\t\t            LEFT JOIN meb_entidadejuridica cli ON os.cliente = cli.oid ";
        sql = sql + "                            LEFT OUTER JOIN meb_entidadejuridica cliapanha ON os.cliente = cliapanha.oid ";
        sql = sql + "                            LEFT OUTER JOIN meb_entidadejuridica clientrega ON os.clienteentrega = clientrega.oid ";
        sql = sql + "                            LEFT OUTER JOIN meb_entidadejuridica clipaga ON os.clientepagador = clipaga.oid ";
        sql = sql + "                            LEFT JOIN meb_situacaoordemservico status ON os.status = status.oid ";
        // Matches the day by comparing year, month and day separately against the values taken
        // from the Calendar, not by a timestamp range, so the time of day is ignored.
        sql = sql + "   WHERE extract(year from os.datasolicitacao) = :ano ";
        sql = sql + "   AND extract(month from os.datasolicitacao) = :mes ";
        sql = sql + "   AND extract(day from os.datasolicitacao) = :dia ";
        sql = sql + "   AND extract(day from os.datasolicitacao) = :dia ";
        sql = sql + "   AND os.executora = :entidade ";
        // A filter applies only when it is present and positive. For example, status
        // Optional.of(0L) adds no condition and returns every status. The same holds for numero
        // and fretista.
        if(status.isPresent()) {
            if(status.get() > 0) {
            	sql = sql + "   AND os.status = " + status.get();
            }
        }
        if(numero.isPresent()) {
            if(numero.get() > 0) {
            	sql = sql + "   AND os.oid = " + numero.get();
            }
        }
        if(fretista.isPresent()) {
            if(fretista.get() > 0) {
            	sql = sql + "   AND os.fretista = " + fretista.get();
            }
        }
        sql = sql + "   ORDER BY os.datasolicitacao desc ";

        List<OrdemServico> result = new ArrayList<OrdemServico>();
        
        try {
	        
            // Only entidade, ano, mes and dia are bound as named parameters; the optional filters
            // were already written into the SQL text above.
            List<Map<String,Object>> rows = this.namedJdbcTemplate.queryForList(sql,
                new MapSqlParameterSource("entidade", entidade).addValue("ano", ano).addValue("mes", mes).addValue("dia", dia));
            
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
            
            for(Map<String,Object> row : rows) {
                OrdemServico item = new  OrdemServico();
                // This conversion sits outside the inner try blocks. If it throws, the outer catch
                // ends the loop and the method returns the items built so far.
                Long oid = Long.valueOf(row.get("oid").toString());
                item.setOid(oid);
                
                // The status object is attached only when both the id and the title convert. A
                // null title leaves the item's status unset.
                try {
                	SituacaoOrdemServico statusOS = new SituacaoOrdemServico();
	    			Long statusId = Long.valueOf(row.get("status").toString());
	    			statusOS.setOid(statusId);
	    			String statusTitulo = row.get("statusTitulo").toString();
	    			statusOS.setTitulo(statusTitulo);
	    			item.setStatus(statusOS);
	    		} catch(Exception e) {
	    		}
                
                // Read without its own try: a row whose status did not join has a null statusCor.
                // The resulting exception reaches the outer catch, and the listing stops with a
                // partial result.
                String cor = row.get("statusCor").toString();
                item.setCor(cor);
                
	    		try {
	    			EntidadeJuridica executora = new EntidadeJuridica();
	    			Long executoraId = Long.valueOf(row.get("executora").toString());
	    			executora.setOid(executoraId);
	    			String executoraNome = row.get("executoraNome").toString();
	    			executora.setNome(executoraNome);
	    			item.setExecutora(executora);
	    		} catch(Exception e) {
	    		}
	    		
	    		try {
	    			EntidadeJuridica clienteOS = new EntidadeJuridica();
	    			Long clienteId = Long.valueOf(row.get("cliente").toString());
	    			clienteOS.setOid(clienteId);
	    			String clienteNome = row.get("clienteNome").toString();
	    			clienteOS.setNome(clienteNome);
	    			item.setClienteOS(clienteOS);
	    		} catch(Exception e) {
	    		}
	    		
	    		// Coordinates are cast straight to String, so they must come back as text columns.
	    		// If logradouro is null, the exception comes after the coordinates are set but
	    		// before setClienteEntrega, so no delivery entity is attached at all.
	    		try {
	    			EntidadeJuridica clienteEntrega = new EntidadeJuridica();
	    			Long clienteEntregaId = Long.valueOf(row.get("clienteentrega").toString());
	    			clienteEntrega.setOid(clienteEntregaId);
	    			String clienteEntregaNome = row.get("clienteentreganome").toString();
	    			clienteEntrega.setNome(clienteEntregaNome);
	    			clienteEntrega.setLatitude((String) row.get("clienteentregalatitude"));
	    			clienteEntrega.setLongitude((String) row.get("clienteentregalongitude"));
	    			String clienteEntregaLogradouro = row.get("clienteentregalogradouro").toString();
	    			clienteEntrega.setLogradouro(clienteEntregaLogradouro);
	    			item.setClienteEntrega(clienteEntrega);
	    		} catch(Exception e) {
	    		}
	    		
	    		try{
	    			
	                // A null or non-Timestamp value is logged and leaves dataSolicitacao unset;
	                // the item is still added.
	                LocalDateTime dataSolicitacao = ((Timestamp) row.get("datasolicitacao")).toLocalDateTime();
	        		item.setDataSolicitacao(dataSolicitacao);
	        		
	    		} catch (Exception err) {
	    			String errMsg = err.getMessage();
	    			logger.info("Erro geral : {}", errMsg);
	    		}
	    		
	    		// Defaults to 0 when valortotal is null or cannot be parsed. For example, a null
	    		// column gives a value total of 0.0.
	    		Double valorTotal = 0d;
	    		try{
	    			valorTotal = Double.valueOf(row.get("valortotal").toString());
	    		}catch (Exception err) {
	    			String errMsg = err.getMessage();
	    			logger.info("Erro geral : {}", errMsg);
	    		}
	    		item.setValorTotal(Double.valueOf(valorTotal));
	    		
	    		// Both values share one try block. A null oidpai therefore also leaves numeroOS at
	    		// 0, even when numeroos holds a value.
	    		Long oidPai = 0l;
	    		Long numeroOS = 0l;
	    		try {
	    			oidPai = Long.valueOf(row.get("oidpai").toString());
	    			numeroOS = Long.valueOf(row.get("numeroos").toString());
	    		} catch(Exception e) {
	    		}
	    		item.setOidPai(oidPai); 
	    		item.setNumeroOS(numeroOS);
	    		
	    		// Built from the joined user columns (fretistaId is usu.oid), so the mapping
	    		// succeeds only when the user join matched and every field, including matricula
	    		// and telefone, is non-null.
	    		try {
	    				    			
	    			Usuario fretistaOS = new Usuario();
	    			Long usuarioId = Long.valueOf(row.get("fretistaId").toString());
	    			fretistaOS.setOid(usuarioId);
	    			String usuarioNome = row.get("fretistaNome").toString();
	    			fretistaOS.setNome(usuarioNome);
	    			int matricula = Integer.valueOf(row.get("matricula").toString());
	    			fretistaOS.setMatricula(matricula);
	    			String telefone = row.get("telefone").toString();
	    			fretistaOS.setTelefone(telefone);
	    			item.setFretista(fretistaOS);
	    			
	    		} catch(Exception err) {	
	    			// Fallback driver with name "-" and oid -1. Every item from this listing
	    			// therefore carries a non-null fretista, even when none is assigned or one of
	    			// the user fields is null.
	    			Usuario fretistaOS = new Usuario();
	    			fretistaOS.setNome("-");
	    			fretistaOS.setOid(Long.valueOf("-1"));
	    			item.setFretista(fretistaOS);
	    			
	    		}
	    		
	    		result.add(item);
            }
          } catch(Exception err) {
      			// Query or mapping errors outside the inner try blocks end up here; the list built
      			// up to that point is returned rather than an exception.
      			String errMsg = err.getMessage();
      			logger.info("Erro geral : {}", errMsg);
          }
    	return result;
	}
	
	
	
	/**
	 * Lists every order of the executing entity that is in the given status, newest first, with no
	 * date restriction. Mapping follows the same tolerant pattern as listarTodos but fills fewer
	 * fields. Here a failed driver mapping leaves fretista unset instead of attaching a
	 * placeholder.
	 */
	@Override
	public  List<OrdemServico> listarTodasADespachar(Long entidade, Long status) {

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");			

		// The user columns are not aliased, and several joined columns are all named nome. Because
		// later keys overwrite earlier ones in the row map, row.get("nome") below returns
		// usu.nome, the last nome in the select list.
		String sql = "\tSELECT os.oid, os.oidpai, os.numeroos, os.datasolicitacao, os.valortotal, os.fretista, os.status as statusId, status.titulo as statusTitulo, ";
        sql = sql + "   os.cliente, cli.nome as clienteNome, os.clienteapanha, cliapanha.nome, os.clienteentrega, clientrega.nome, os.clientepagador, clipaga.nome, ";
        sql = sql + "   usu.nome, usu.login, usu.matricula, usu.telefone, status.cor ";
        sql = sql + "   FROM meb_ordemservico os LEFT OUTER JOIN meb_usuario usu ON os.fretista = usu.oid and usu.entidade = :entidade ";
        sql = sql + "   \t\t\t\t            LEFT JOIN meb_entidadejuridica cli ON os.cliente = cli.oid ";
        sql = sql + "                            LEFT OUTER JOIN meb_entidadejuridica cliapanha ON os.cliente = cliapanha.oid ";
        sql = sql + "                            LEFT OUTER JOIN meb_entidadejuridica clientrega ON os.cliente = clientrega.oid ";
        sql = sql + "                            LEFT OUTER JOIN meb_entidadejuridica clipaga ON os.cliente = clipaga.oid ";
        sql = sql + "                            LEFT JOIN meb_situacaoordemservico status ON os.status = status.oid ";
        // status is turned into text before the try block. A null status therefore throws
        // NullPointerException straight to the caller.
        sql = sql + "   WHERE os.status = " + status.toString();
        sql = sql + "   AND os.executora = :entidade ";
        sql = sql + "   ORDER BY os.datasolicitacao desc ";

        
        List<OrdemServico> result = new ArrayList<OrdemServico>();
        
        try {
	        
            // Only :entidade is bound; it is used both in the user join and in the executora
            // condition.
            List<Map<String,Object>> rows = this.namedJdbcTemplate.queryForList(sql,
                new MapSqlParameterSource("entidade", entidade));
            
            for(Map<String,Object> row : rows) {
                OrdemServico item = new  OrdemServico();
                Long oid = Long.valueOf(row.get("oid").toString());
                item.setOid(oid);
                
                try {
                	SituacaoOrdemServico statusOS = new SituacaoOrdemServico();
	    			Long statusId = Long.valueOf(row.get("statusId").toString());
	    			statusOS.setOid(statusId);
	    			String statusTitulo = row.get("statusTitulo").toString();
	    			statusOS.setTitulo(statusTitulo);
	    			item.setStatus(statusOS);
	    		} catch(Exception e) {
	    		}
                
                // Read outside any inner try, so a null status colour ends the loop through the
                // outer catch.
                String cor = row.get("cor").toString();
                item.setCor(cor);
                
	    		
	    		try {
	    			EntidadeJuridica clienteOS = new EntidadeJuridica();
	    			Long clienteId = Long.valueOf(row.get("cliente").toString());
	    			clienteOS.setOid(clienteId);
	    			String clienteNome = row.get("clienteNome").toString();
	    			clienteOS.setNome(clienteNome);
	    			item.setClienteOS(clienteOS);
	    		} catch(Exception e) {
	    		}
	    		
	    		try{
	    			
	                LocalDateTime dataSolicitacao = ((Timestamp) row.get("datasolicitacao")).toLocalDateTime();
	        		item.setDataSolicitacao(dataSolicitacao);
	        		
	    		} catch (Exception err) {
	    			String errMsg = err.getMessage();
	    			logger.info("Erro geral : {}", errMsg);
	    		}
	    		
	    		Double valorTotal = 0d;
	    		try{
	    			valorTotal = Double.valueOf(row.get("valortotal").toString());
	    		}catch (Exception err) {
	    			String errMsg = err.getMessage();
	    			logger.info("Erro geral : {}", errMsg);
	    		}
	    		item.setValorTotal(Double.valueOf(valorTotal));
	    		
	    		Long oidPai = 0l;
	    		Long numeroOS = 0l;
	    		try {
	    			oidPai = Long.valueOf(row.get("oidpai").toString());
	    			numeroOS = Long.valueOf(row.get("numeroos").toString());
	    		} catch(Exception e) {
	    		}
	    		item.setOidPai(oidPai); 
	    		item.setNumeroOS(numeroOS);
	    		
	    		try {
	    			
	    			Usuario fretista = new Usuario();
	    			// Uses os.fretista, not the joined user id. When no user matches, the null
	    			// nome makes the mapping throw after the id is read, and no driver is
	    			// attached.
	    			Long usuarioId = Long.valueOf(row.get("fretista").toString());
	    			fretista.setOid(usuarioId);
	    			String usuarioNome = row.get("nome").toString();
	    			fretista.setNome(usuarioNome);
	    			int matricula = Integer.valueOf(row.get("matricula").toString());
	    			fretista.setMatricula(matricula);
	    			String telefone = row.get("telefone").toString();
	    			fretista.setTelefone(telefone);
	    			item.setFretista(fretista);
	    			
	    		} catch(Exception e) {
	    			
	    		}
	    		
	    		result.add(item);
            }
          } catch(Exception err) {
      			String errMsg = err.getMessage();
      			logger.info("Erro geral : {}", errMsg);
          }
    	return result;
	}
	
	/**
	 * Lists the orders of the executing entity whose paying client matches clientePagador, newest
	 * first. The pickup and paying entities are attached with only their oid set. Both ids are
	 * written into the SQL text, and a null either one throws NullPointerException before the try
	 * block.
	 */
	@Override
	public  List<OrdemServico> listarTodasPorEntidadeClientePagador(Long entidade, Long clientePagador) {

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");			

		String sql = "\tSELECT os.oid, os.oidpai, os.numeroos, os.datasolicitacao, os.valortotal, ";
		        sql = sql + "   os.status as statusId, status.titulo as statusTitulo, ";
		        sql = sql + "   os.cliente, cli.nome as clienteNome, os.clienteapanha, cliapanha.nome, ";
		        sql = sql + "   os.clienteentrega, clientrega.nome, os.clientepagador, clipaga.nome, ";
		        // As in listarTodasADespachar, usu.nome is the last unaliased nome column, so it
		        // is the value later read under the key nome.
		        sql = sql + "   usu.nome, usu.login, usu.matricula, usu.telefone, status.cor ";
		        sql = sql + "   FROM meb_ordemservico os LEFT OUTER JOIN meb_usuario usu ";
		        sql = sql + "   ON os.fretista = usu.oid and usu.entidade = :entidade ";
		        sql = sql + "   LEFT JOIN meb_entidadejuridica cli ON os.cliente = cli.oid ";
		sql = sql + "   LEFT OUTER JOIN meb_entidadejuridica cliapanha ON os.cliente = cliapanha.oid ";
		        sql = sql + "   LEFT OUTER JOIN meb_entidadejuridica clientrega ON os.cliente = clientrega.oid ";
		        sql = sql + "   LEFT OUTER JOIN meb_entidadejuridica clipaga ON os.cliente = clipaga.oid ";
		        sql = sql + "   LEFT JOIN meb_situacaoordemservico status ON os.status = status.oid ";
		        sql = sql + "   WHERE os.clientepagador = " + clientePagador.toString();
		        sql = sql + "   AND os.executora = " + entidade.toString();
		        sql = sql + "   ORDER BY os.datasolicitacao desc ";

        
        List<OrdemServico> result = new ArrayList<OrdemServico>();
        
        try {
	        
            // The entidade value is still bound by name because the user join condition uses
            // :entidade.
            List<Map<String,Object>> rows = this.namedJdbcTemplate.queryForList(sql,
                new MapSqlParameterSource("entidade", entidade));
            
            for(Map<String,Object> row : rows) {
                OrdemServico item = new  OrdemServico();
                Long oid = Long.valueOf(row.get("oid").toString());
                item.setOid(oid);
                
                try {
                	SituacaoOrdemServico statusOS = new SituacaoOrdemServico();
	    			Long statusId = Long.valueOf(row.get("statusId").toString());
	    			statusOS.setOid(statusId);
	    			String statusTitulo = row.get("statusTitulo").toString();
	    			statusOS.setTitulo(statusTitulo);
	    			item.setStatus(statusOS);
	    		} catch(Exception e) {
	    		}
                
                String cor = row.get("cor").toString();
                item.setCor(cor);
                
	    		
	    		try {
	    			EntidadeJuridica clienteOS = new EntidadeJuridica();
	    			Long clienteId = Long.valueOf(row.get("cliente").toString());
	    			clienteOS.setOid(clienteId);
	    			String clienteNome = row.get("clienteNome").toString();
	    			clienteOS.setNome(clienteNome);
	    			item.setClienteOS(clienteOS);
	    		} catch(Exception e) {
	    		}
	    		
	    		// The pickup and paying entities get only their oid here; no name or other details
	    		// are loaded.
	    		try {
	    			EntidadeJuridica entidadePagador = new EntidadeJuridica();
	    			Long clientePagadorId = Long.valueOf(row.get("clientepagador").toString());
	    			entidadePagador.setOid(clientePagadorId);
	    			item.setClientePagador(entidadePagador);
	    		} catch(Exception e) {
	    		}
	    		
	    		try {
	    			EntidadeJuridica entidadeApanha = new EntidadeJuridica();
	    			Long clienteApanhaId = Long.valueOf(row.get("clienteapanha").toString());
	    			entidadeApanha.setOid(clienteApanhaId);
	    			item.setClienteApanha(entidadeApanha);
	    		} catch(Exception e) {
	    		}
	    		
	    		try{
	    			
	                LocalDateTime dataSolicitacao = ((Timestamp) row.get("datasolicitacao")).toLocalDateTime();
	        		item.setDataSolicitacao(dataSolicitacao);
	        		
	    		} catch (Exception err) {
	    			String errMsg = err.getMessage();
	    			logger.info("Erro geral : {}", errMsg);
	    		}
	    		
	    		Double valorTotal = 0d;
	    		try{
	    			valorTotal = Double.valueOf(row.get("valortotal").toString());
	    		}catch (Exception err) {
	    			String errMsg = err.getMessage();
	    			logger.info("Erro geral : {}", errMsg);
	    		}
	    		item.setValorTotal(Double.valueOf(valorTotal));
	    		
	    		Long oidPai = 0l;
	    		Long numeroOS = 0l;
	    		try {
	    			oidPai = Long.valueOf(row.get("oidpai").toString());
	    			numeroOS = Long.valueOf(row.get("numeroos").toString());
	    		} catch(Exception e) {
	    		}
	    		item.setOidPai(oidPai); 
	    		item.setNumeroOS(numeroOS);
	    		
	    		try {
	    			
	    			Usuario fretista = new Usuario();
	    			Long usuarioId = Long.valueOf(row.get("fretista").toString());
	    			fretista.setOid(usuarioId);
	    			String usuarioNome = row.get("nome").toString();
	    			fretista.setNome(usuarioNome);
	    			int matricula = Integer.valueOf(row.get("matricula").toString());
	    			fretista.setMatricula(matricula);
	    			String telefone = row.get("telefone").toString();
	    			fretista.setTelefone(telefone);
	    			item.setFretista(fretista);
	    			
	    		} catch(Exception e) {
	    			
	    		}
	    		
	    		result.add(item);
            }
          } catch(Exception err) {
      			String errMsg = err.getMessage();
      			logger.info("Erro geral : {}", errMsg);
          }
    	return result;
	}
	
	/**
	 * Inserts a full order. The oid and numeroos come from database sequences, and the new oid is
	 * read back through RETURNING. The stored row is then reloaded with buscarPorId. If any step
	 * fails, retId stays 0 and the reload looks up oid 0, so the caller gets whatever buscarPorId
	 * builds when no row has that oid.
	 */
	@Override
	public OrdemServico insert(OrdemServico ordemservico) {
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
		try {
			 
		      conn = dataSource.getConnection();

		      // The setObject indexes below follow this column list, skipping the two columns
		      // filled by nextval. Index 1 is oidpai, index 2 is fretista, and so on up to index
		      // 30, which is onde_receber_pagamento. Adding a column means renumbering every later
		      // index.
		      String insertStatement = "INSERT INTO meb_ordemservico  (oid, oidpai, numeroos, fretista, cliente, clienteapanha, clienteentrega, clientepagador, "
		      		+ "planopagamento, datasolicitacao, solicitante,  usuario, produto, itematendimento, valortotal, status, observacao, previsaoatendimento, "
		      		+ "horapa, pedidoexterno, objeto, retorno, dataexecucao, executora, formapagamento, servicos, nome_solicitante, prestacaoconta, datasolic, datahora_agendamento,"
		      		+ " agendada, onde_receber_pagamento) VALUES (nextval('meb_ordemservico_oid_seq'), ?, nextval('meb_ordemservico_numros_seq'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
		      		+ "?, ?, ?, ?, ?, ?, ?, ?, ?,? ,? ,?, ?, ?, ?, ?)  RETURNING oid;";
		      
		      stmt = conn.prepareStatement(insertStatement);
		      
		      stmt.setObject(1, ordemservico.getOidPai());
		      // With no driver assigned, 0 is stored. The revert methods below also write fretista
		      // = 0 to clear the driver.
		      if(ordemservico.getFretista() != null) {
		    	  stmt.setObject(2, ordemservico.getFretista().getOid());
		      } else {
		    	  stmt.setObject(2, 0);
		      }
		      
		      // These nested getters assume every linked object is present. A null one throws
		      // NullPointerException, the outer catch logs it, nothing is inserted, and retId
		      // stays 0.
		      stmt.setObject(3, ordemservico.getClienteOS().getOid());
		      stmt.setObject(4, ordemservico.getClienteApanha().getOid());
		      stmt.setObject(5, ordemservico.getClienteEntrega().getOid());
		      stmt.setObject(6, ordemservico.getClientePagador().getOid());
		      stmt.setObject(7, ordemservico.getPlano().getOid());
		      // Timestamp.valueOf reads the LocalDateTime in the JVM default time zone; a null
		      // date throws and aborts the insert.
		      stmt.setObject(8, Timestamp.valueOf(ordemservico.getDataSolicitacao()) );
		      stmt.setObject(9, ordemservico.getSolicitante().getOid());
		      stmt.setObject(10, ordemservico.getUsuario().getOid());
		      stmt.setObject(11, ordemservico.getProduto().getOid());
		      stmt.setObject(12, ordemservico.getItem().getOid());
		      stmt.setObject(13, ordemservico.getValorTotal());
		      stmt.setObject(14, ordemservico.getStatus().getOid());
		      stmt.setObject(15, ordemservico.getObservacao());
		      stmt.setObject(16, ordemservico.getPrevisaoAtendimento());
		      // Unlike dataExecucao and the scheduled time, this value has no fallback, so a null
		      // here aborts the whole insert.
		      stmt.setObject(17, Timestamp.valueOf(ordemservico.getHoraPrevisaoAtendimento()));
		      stmt.setObject(18, ordemservico.getPedidoExterno());
		      stmt.setObject(19, ordemservico.getObjeto());
		      stmt.setObject(20, ordemservico.getRetorno());
		      // The execution time is optional. A null value fails inside this try and stores SQL
		      // NULL. A present value is shifted forward by ten seconds, so 14:30:00 is stored as
		      // 14:30:10.
		      try {
		    	  LocalDateTime execucao = ordemservico.getDataExecucao();
		    	  execucao = execucao.plusSeconds(10);
				  stmt.setObject(21,  Timestamp.valueOf(execucao));
		      }catch(Exception err) {
		    	  stmt.setObject(21, null);
		    	  logger.info("Erro geral : {}", err.getMessage());
		      }
		      stmt.setObject(22,  ordemservico.getExecutora().getOid());
		      stmt.setObject(23,  ordemservico.getForma().getOid());
		      stmt.setObject(24,  ordemservico.getServicos());
		      stmt.setObject(25, ordemservico.getNomeSolicitante());
		      // prestacaoconta is not taken from the order itself; it copies the flag of the
		      // chosen payment form.
		      stmt.setObject(26,  ordemservico.getForma().isRequerPrestacaoConta());
		      
		      // datasolic is always today's date in the America/Recife zone, whatever the JVM
		      // default zone is.
		      ZoneId zone = ZoneId.of("America/Recife");
		      stmt.setObject(27,  java.sql.Date.valueOf(LocalDate.now(zone)));
		      

				// The scheduled date-time is optional; a null value makes Timestamp.valueOf throw,
				// and NULL is stored instead.
				try {
					stmt.setObject(28, Timestamp.valueOf(ordemservico.getDataHoraAgendamento()));
			    } catch(Exception err) {
			    	stmt.setObject(28, null );
			    	logger.info("Erro geral : {}", err.getMessage());
			    }
		      
		      stmt.setObject(29, ordemservico.isAgendada());
		      stmt.setObject(30, ordemservico.getOndeReceberPagamento());

		      try{
		    	  // With RETURNING, the statement yields a result set, which is how the generated
		    	  // oid is read. It is read with getInt and widened, so it must fit in 32 bits to
		    	  // come back unchanged.
		    	  stmt.execute();
		    	  ResultSet res = stmt.getResultSet(); 
		          if (res.next()) 
		          {
		        	  retId  = Long.valueOf(res.getInt(1));
		        	  
		          }
		          res.close();
		      }catch (SQLException err) {
		    	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg);  
		        // Closing here and again in finally is harmless: the second attempts sit in empty
		        // catch blocks, which also absorb the NullPointerException when stmt or conn was
		        // never assigned.
		        conn.close();
		        stmt.close();
		      }

		} catch(Exception err) {
			String errMsg = err.getMessage();
			logger.info("Erro geral : {}", errMsg);
		} finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		// Reloads from the database so the caller sees joined data, such as full entities and
		// status title, rather than the object it passed in.
		return this.buscarPorId(retId);
	}

	/**
	 * Updates the client links, payment plan, payment form, note and prestacaoconta of an existing
	 * order, then reloads it. The oid is written into the SQL text, so a null oid throws before
	 * any statement is prepared and is only logged. In that case retId stays 0.
	 */
	@Override
	public OrdemServico update(OrdemServico ordemservico) {
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
		try {
		    
			conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_ordemservico  set cliente = ? , clienteapanha = ?, clienteentrega = ?, clientepagador = ?, " + 
			 " planopagamento = ?,  formapagamento = ?, observacao = ?, prestacaoconta = ?  WHERE oid = " + ordemservico.getOid().toString();
			 
			stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, ordemservico.getClienteOS().getOid());
			stmt.setObject(2, ordemservico.getClienteApanha().getOid());
			stmt.setObject(3, ordemservico.getClienteEntrega().getOid());
			stmt.setObject(4, ordemservico.getClientePagador().getOid());
			stmt.setObject(5, ordemservico.getPlano().getOid());
			stmt.setObject(6,  ordemservico.getForma().getOid());
			stmt.setObject(7, ordemservico.getObservacao());
			// prestacaoconta is recomputed from the payment form, so changing the form also resets
			// this flag.
			stmt.setObject(8,  ordemservico.getForma().isRequerPrestacaoConta());

			try{
			  stmt.execute();
			  retId = ordemservico.getOid();
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		return this.buscarPorId(retId);
	}
	
	
	/**
	 * Stores a new value total, then, when the paying entity's plan checks balance, replaces the
	 * order's ledger entry. The old entry is found by the order number and deleted, and a new one
	 * is written with the full new value and an adjusted balance. The ledger step runs whether or
	 * not the UPDATE succeeded, since it depends only on os and novoValor.
	 */
	public OrdemServico alterarValor(Long idOs, Double novoValor, OrdemServico os) {
		Long retId = 0L;
	    Connection conn = null;
	    PreparedStatement stmt = null;
		try {
		    
			conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_ordemservico  set valortotal = ? WHERE oid = " + idOs.toString();

			stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, novoValor);

			try{
			  stmt.execute();
			  retId = idOs;
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		
		EntidadeJuridica entidadePagadora = os.getClientePagador();
		// getPlano() on the entity returns a plan id. The plan loaded from it must be non-null,
		// because isCriticaSaldo is called on it below without a check.
		Long idPlano = entidadePagadora.getPlano();
		PlanoPagamento plano = this.planoService.buscarPorId(idPlano);
		
		if(plano.isCriticaSaldo()) {
			
			// The ledger document key is the order number as text; for example, numeroOS 1234 is
			// looked up as "1234".
			CreditoLancamentoFinanceiro lancamentoOriginal = this.lancamentoService.obterPorDocumento(String.valueOf(os.getNumeroOS()));
			
			if(lancamentoOriginal != null) {
				
				double valorAnterior = lancamentoOriginal.getValorAnterior().doubleValue();
				double valorLancamentoAnterior = lancamentoOriginal.getValor().doubleValue();
				double valorPosterior = lancamentoOriginal.getValorPosterior().doubleValue();
				
				BigDecimal valorDiferenca = new BigDecimal(0);
				CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();
				
				  // Worked case: the old entry has valor 100 and valorPosterior 400. A new value
				  // of 130 gives a difference of 30 and a posterior of 370. A new value of 80
				  // gives a difference of 20 and a posterior of 420. Both branches set the DEBITO
				  // type and differ only in the history text. When the values are equal, neither
				  // branch runs, and the history and type stay unset.
				  if(novoValor > valorLancamentoAnterior) {
					  // new BigDecimal(double) keeps the exact binary value of the double, so a
					  // difference such as 0.1 is stored with its long binary expansion rather
					  // than as 0.1.
					  valorDiferenca = new BigDecimal(novoValor-valorLancamentoAnterior);
					  valorPosterior = valorPosterior - valorDiferenca.doubleValue();
					  lancamento.setHistorico("DÉBITO ATRAVÉS DE ORDEM DE SERVIÇO");
					  lancamento.setTipoLancamento(TipoLancamento.DEBITO);
				  }
				  
				  if(novoValor < valorLancamentoAnterior) {
					  valorDiferenca = new BigDecimal(valorLancamentoAnterior-novoValor);
					  valorPosterior = valorPosterior + valorDiferenca.doubleValue();
					  lancamento.setHistorico("CRÉDITO ATRAVÉS DE ORDEM DE SERVIÇO");
					  lancamento.setTipoLancamento(TipoLancamento.DEBITO);
				  }
				  
				  // The original entry is deleted before the existence check below. When that
				  // check returns true, the order ends up with no entry for this document.
				  this.lancamentoService.excluirLancamento(lancamentoOriginal);
				  
				  ZoneId zone = ZoneId.of("America/Recife");
				  lancamento.setData(LocalDate.now(zone));
				  lancamento.setDataHora(LocalDateTime.now(zone));
				  
				  lancamento.setEntidade(entidadePagadora);
				  lancamento.setNumeroDocumento(String.valueOf(String.valueOf(os.getNumeroOS())));
				  lancamento.setOrigem(OrigemCredito.OS);
				  // valorAnterior is copied from the original entry, so the new entry keeps the
				  // balance the original started from and only valor and valorPosterior change.
				  lancamento.setValorAnterior(new BigDecimal(valorAnterior));
				  BigDecimal valorLancamento = new BigDecimal(novoValor);
				  lancamento.setValor(valorLancamento);
				  lancamento.setValorPosterior(new BigDecimal(valorPosterior));
				  
					if(!this.lancamentoService.existeExtornoParaOs(lancamento.getEntidade(), lancamento.getNumeroDocumento(), 
							lancamento.getTipoLancamento())) {
						this.lancamentoService.salvar(lancamento);	
					}
			}
		}
		
		
		
		return this.buscarPorId(retId);
	}

	
	/**
	 * Sets the billed flag, prestacaoconta and status of one order in a single UPDATE. Errors are
	 * only logged, and nothing is returned, so callers cannot tell whether the row changed.
	 */
	public void atualizarOSAposFatura(boolean faturada, boolean prestacaoconta, Long situacao, Long oid) {
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
		try {
		    
			conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_ordemservico  set faturada = ?, prestacaoconta = ?, status = ? WHERE oid = " + oid;



			stmt = conn.prepareStatement(updateStatement);
			
			stmt.setObject(1, faturada);
			stmt.setObject(2, prestacaoconta);
			stmt.setObject(3, situacao);

			try{
			  stmt.execute();
			  retId = oid;
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
	}
	
	/**
	 * Moves an order to status 17 and, when the payer's plan checks balance, credits the order's
	 * value back to the payer. The guard on the current status makes a repeat call do nothing. The
	 * order must load with a non-null status, because getStatus() is dereferenced before the guard
	 * is evaluated.
	 */
	public void cancelarOS(Long oid) {
		OrdemServico osBD = buscarPorId(oid);
		
		// The same literal 17 is written by the UPDATE below, so after one successful call this
		// comparison is false and the method exits.
		Long statusCancelado = 17l;
		if(!statusCancelado.equals(osBD.getStatus().getOid())) { 
			
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    
		try {

		    
			conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_ordemservico  set status = 17 WHERE oid = " + oid;


			stmt = conn.prepareStatement(updateStatement);
			

			try{
			  stmt.execute();
			  retId = oid;
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		// Reloaded after the UPDATE so that the value total and payer, including its saldoCredito
		// from entidadeService, reflect the stored row.
		OrdemServico os = this.buscarPorId(oid);
		EntidadeJuridica entidadePagadora = os.getClientePagador();
		
		//estornar débito
		PlanoPagamento plano = planoService.buscarPorId(entidadePagadora.getPlano());
		if(plano != null && plano.isCriticaSaldo()) {
			
			ZoneId zone = ZoneId.of("America/Recife"); 
			CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();
			lancamento.setData(LocalDate.now(zone));
			lancamento.setDataHora(LocalDateTime.now(zone));
			lancamento.setEntidade(entidadePagadora);
			lancamento.setHistorico("ESTORNO DE DÉBITO REF. OS");
			// Keyed by the order number; this is the same document key that alterarValor uses to
			// find the original entry.
			lancamento.setNumeroDocumento(String.valueOf(os.getNumeroOS()));
			lancamento.setOrigem(OrigemCredito.OS);
			lancamento.setTipoLancamento(TipoLancamento.CREDITO);
			// getValorTotal() is unboxed for the BigDecimal constructor, so it must be non-null at
			// this point.
			lancamento.setValor(new BigDecimal(os.getValorTotal()));
			lancamento.setValorAnterior(entidadePagadora.getSaldoCredito());
			// Worked case: saldoCredito 200 and valor 50 give valorAnterior 200 and valorPosterior
			// 250.
			lancamento.setValorPosterior(lancamento.getValorAnterior().add(lancamento.getValor()));
			// At most one CREDITO reversal is saved per payer and order number. Because the
			// reversal methods below use the same key and type, only the first of them writes an
			// entry.
			if(!lancamentoService.existeExtornoParaOs(lancamento.getEntidade(), lancamento.getNumeroDocumento(), TipoLancamento.CREDITO)) {
				lancamentoService.salvar(lancamento);
			}
		}
		
		}
	}
	
	
	/**
	 * Returns an order to status 1 and clears its driver by writing fretista = 0. It then writes
	 * the same reversal credit as cancelarOS, subject to the same once-per-document check. Nothing
	 * happens when the order is already in status 1.
	 */
	public void voltarOsParaStatusRegistrada(Long oid) {
		OrdemServico osBD = buscarPorId(oid);
		
		Long statusRegistrada = 1l;
		if(!statusRegistrada.equals(osBD.getStatus().getOid())) { 
			
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    
		try {

		    
			conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_ordemservico  set status = 1, fretista = 0  WHERE oid = " + oid;


			stmt = conn.prepareStatement(updateStatement);
			

			try{
			  stmt.execute();
			  retId = oid;
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		OrdemServico os = this.buscarPorId(oid);
		EntidadeJuridica entidadePagadora = os.getClientePagador();
		
		//estornar débito
		PlanoPagamento plano = planoService.buscarPorId(entidadePagadora.getPlano());
		if(plano != null && plano.isCriticaSaldo()) {
			
			ZoneId zone = ZoneId.of("America/Recife"); 
			CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();
			lancamento.setData(LocalDate.now(zone));
			lancamento.setDataHora(LocalDateTime.now(zone));
			lancamento.setEntidade(entidadePagadora);
			lancamento.setHistorico("ESTORNO DE DÉBITO REF. OS");
			lancamento.setNumeroDocumento(String.valueOf(os.getNumeroOS()));
			lancamento.setOrigem(OrigemCredito.OS);
			lancamento.setTipoLancamento(TipoLancamento.CREDITO);
			lancamento.setValor(new BigDecimal(os.getValorTotal()));
			lancamento.setValorAnterior(entidadePagadora.getSaldoCredito());
			// Worked case: a payer balance of 200 and an order value of 50 give valorAnterior 200
			// and valorPosterior 250.
			lancamento.setValorPosterior(lancamento.getValorAnterior().add(lancamento.getValor()));
			if(!lancamentoService.existeExtornoParaOs(lancamento.getEntidade(), lancamento.getNumeroDocumento(), TipoLancamento.CREDITO)) {
				lancamentoService.salvar(lancamento);
			}
		}
		
		}
	}
	
	/**
	 * Sets status 18 and clears the driver, then writes the same reversal credit as cancelarOS.
	 * The guard skips only orders whose current status is 1, so an order already at 18 is updated
	 * again. It still reaches the reversal step, where existeExtornoParaOs allows only one credit
	 * per document.
	 */
	public void voltarOsParaStatusAgendada(Long oid) {
		OrdemServico osBD = buscarPorId(oid);
		
		Long statusRegistrada = 1l;
		if(!statusRegistrada.equals(osBD.getStatus().getOid())) { 
			
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    
		try {

		    
			conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_ordemservico  set status = 18, fretista = 0  WHERE oid = " + oid;


			stmt = conn.prepareStatement(updateStatement);
			

			try{
			  stmt.execute();
			  retId = oid;
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		OrdemServico os = this.buscarPorId(oid);
		EntidadeJuridica entidadePagadora = os.getClientePagador();
		
		//estornar débito
		PlanoPagamento plano = planoService.buscarPorId(entidadePagadora.getPlano());
		if(plano != null && plano.isCriticaSaldo()) {
			
			ZoneId zone = ZoneId.of("America/Recife"); 
			CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();
			lancamento.setData(LocalDate.now(zone));
			lancamento.setDataHora(LocalDateTime.now(zone));
			lancamento.setEntidade(entidadePagadora);
			lancamento.setHistorico("ESTORNO DE DÉBITO REF. OS");
			lancamento.setNumeroDocumento(String.valueOf(os.getNumeroOS()));
			lancamento.setOrigem(OrigemCredito.OS);
			lancamento.setTipoLancamento(TipoLancamento.CREDITO);
			lancamento.setValor(new BigDecimal(os.getValorTotal()));
			lancamento.setValorAnterior(entidadePagadora.getSaldoCredito());
			// The new balance is the payer's current saldoCredito plus the order value, the same
			// computation as in cancelarOS.
			lancamento.setValorPosterior(lancamento.getValorAnterior().add(lancamento.getValor()));
			if(!lancamentoService.existeExtornoParaOs(lancamento.getEntidade(), lancamento.getNumeroDocumento(), TipoLancamento.CREDITO)) {
				lancamentoService.salvar(lancamento);
			}
		}
		
		}
	}
	
	/**
	 * Sets status 6 for one order. No ledger entry is written and no result is returned, and
	 * errors are only logged.
	 */
	public void finalizarOSAposPrestacaoConta(Long oid) {
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
		try {
		    
			conn = dataSource.getConnection();

			String updateStatement = "UPDATE meb_ordemservico  set status = 6 WHERE oid = " + oid;



			stmt = conn.prepareStatement(updateStatement);
			

			try{
			  stmt.execute();
			  retId = oid;
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
	}
	
	
	/**
	 * Assigns the driver and status in one statement matched by numeroos, not oid. The method
	 * returns the object it was given rather than reloading it, so the caller sees its own values
	 * even when the UPDATE failed or matched no row.
	 */
	public  OrdemServico atribuirFretistaEDespachar(OrdemServico ordemservico) {
		Long retId = 0l;
	    Connection conn = null;
	    PreparedStatement stmt = null;
		try {
		    
			conn = dataSource.getConnection();

			// A null numeroOS throws on toString; the exception is logged, and the input is still
			// returned unchanged.
			String updateStatement = "UPDATE meb_ordemservico  set fretista = ?, status = ? WHERE numeroos = " + ordemservico.getNumeroOS().toString();



			stmt = conn.prepareStatement(updateStatement);
			
			stmt.setObject(1, ordemservico.getFretista().getOid());
			stmt.setObject(2, ordemservico.getStatus().getOid());

			try{
			  stmt.execute();
			  retId = ordemservico.getOid();
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
			}
		} catch(Exception err) {
			String errMsg = err.getMessage();
    		logger.info("Erro geral : {}", errMsg);
		}finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		return ordemservico;
	
	}

	
	/**
	 * Inserts a minimal order row with client, pickup, payer, request date, user, status and
	 * executora, then reloads it by the returned oid. Unlike insert, numeroos is taken from the
	 * caller instead of the sequence.
	 */
	@Override
	public OrdemServico salvarCliente(OrdemServico ordemservico) {

		Long retId = 0l;
		Connection conn = null;
		PreparedStatement stmt = null;

		try {

		    conn = dataSource.getConnection();

			String insertStatement = "INSERT INTO meb_ordemservico  (oid, oidpai, numeroos, cliente, clienteapanha, clientepagador, datasolicitacao,  usuario, status, executora)   " + 
									 "VALUES (nextval('meb_ordemservico_oid_seq'), ?, ?, ?, ?, ?, ?,   ?, ?, ? )     RETURNING oid;";

			stmt = conn.prepareStatement(insertStatement);
			  
			stmt.setObject(1, ordemservico.getOidPai());
			stmt.setObject(2, ordemservico.getNumeroOS());
			stmt.setObject(3, ordemservico.getClienteOS().getOid());
			stmt.setObject(4, ordemservico.getClienteApanha().getOid());
			stmt.setObject(5, ordemservico.getClientePagador().getOid());
			// A null request date throws here; the insert is abandoned, and the reload looks up
			// oid 0.
			Timestamp ts = Timestamp.valueOf(ordemservico.getDataSolicitacao());
			stmt.setObject(6, ts);
			stmt.setObject(7, ordemservico.getUsuario().getOid());
			stmt.setObject(8, ordemservico.getStatus().getOid());
			
		stmt.setObject(9, ordemservico.getExecutora().getOid());

	
			try{
			  stmt.execute();

			  ResultSet res = stmt.getResultSet(); 
	          if (res.next()) 
	          {
	        	  // The returned oid is read as int and widened, so it must fit in 32 bits.
	        	  retId = Long.valueOf(res.getInt(1));
	          }
			
			  conn.close();
			  stmt.close();
			  res.close();
			}catch (SQLException err) {
	    	 	String errMsg = err.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 

		        conn.close();
		        stmt.close();
			}

		} catch(Exception err) {
			String errMsg = err.getMessage();
	 		logger.info("Erro geral : {}", errMsg);
		} finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		return this.buscarPorId(retId);
	}
	
	/**
	 * Updates only clienteapanha, with both values bound as parameters. It returns the reloaded
	 * order, or the lookup result for oid 0 when anything fails.
	 */
	@Override
	public OrdemServico salvarClienteApanha(OrdemServico ordemservico) {
		
		Long retId = 0l;
		
		try {
		    Connection conn = dataSource.getConnection();

			String updateStatement =  "UPDATE meb_ordemservico  SET clienteapanha = ?   WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, ordemservico.getClienteApanha().getOid());
			stmt.setObject(2, ordemservico.getOid());
			
			try{
				  // retId is set only after execute returns normally, so a failed statement leads
				  // to the oid-0 lookup.
				  stmt.execute();
				  retId = ordemservico.getOid();
		
				  conn.close();
				  stmt.close();
			}catch (SQLException sqlErr) {
			 	String errMsg = sqlErr.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
		  		
				  conn.close();
				  stmt.close();
			}
		
		} catch(Exception err) {
			String errMsg = err.getMessage();
	 		logger.info("Erro Geral : {}", errMsg);
		}
		
		return this.buscarPorId(retId);
	}
	

	/**
	 * Updates only clienteentrega, following the same pattern as salvarClienteApanha: bound
	 * parameters, logged errors, and a reload by oid.
	 */
	@Override
	public OrdemServico salvarClienteEntrega(OrdemServico ordemservico) {
		
		Long retId = 0l;
		
		try {
		    Connection conn = dataSource.getConnection();

			String updateStatement =  "UPDATE meb_ordemservico  SET clienteentrega = ?   WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, ordemservico.getClienteEntrega().getOid());
			stmt.setObject(2, ordemservico.getOid());
			
			try{
				  stmt.execute();
				  retId = ordemservico.getOid();
		
				  conn.close();
				  stmt.close();
			}catch (SQLException sqlErr) {
			 	String errMsg = sqlErr.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
		  		
				  conn.close();
				  stmt.close();
			}
		
		} catch(Exception err) {
			String errMsg = err.getMessage();
	 		logger.info("Erro Geral : {}", errMsg);
		}
		
		return this.buscarPorId(retId);
	}

	
	/**
	 * Updates only clientepagador, with bound parameters, and reloads the order. A failure leaves
	 * retId at 0.
	 */
	@Override
	public OrdemServico salvarClientePagador(OrdemServico ordemservico) {
		
		Long retId = 0l;
		
		try {
		    Connection conn = dataSource.getConnection();

			String updateStatement =  "UPDATE meb_ordemservico  SET clientepagador = ?   WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			stmt.setObject(1, ordemservico.getClientePagador().getOid());
			stmt.setObject(2, ordemservico.getOid());
			
			try{
				  stmt.execute();
				  retId = ordemservico.getOid();
		
				  conn.close();
				  stmt.close();
			}catch (SQLException sqlErr) {
			 	String errMsg = sqlErr.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
		  		
				  conn.close();
				  stmt.close();
			}
		
		} catch(Exception err) {
			String errMsg = err.getMessage();
	 		logger.info("Erro Geral : {}", errMsg);
		}
		
		return this.buscarPorId(retId);
	}
	
	/**
	 * Stores the payment plan, payment form, note, value total and status in one UPDATE. Unlike
	 * update, it does not touch prestacaoconta.
	 */
	@Override
	public OrdemServico salvarPagamento(OrdemServico ordemservico) {
		
		Long retId = 0l;
		
		try {
		    Connection conn = dataSource.getConnection();

			String updateStatement =  "UPDATE meb_ordemservico  SET planopagamento = ?, formapagamento = ?, observacao = ?, valortotal = ?, status = ?   WHERE oid = ? ";

			PreparedStatement stmt = conn.prepareStatement(updateStatement);

			// getPlano(), getForma() and getStatus() must all be non-null; a NullPointerException
			// is logged, and the method falls through to the oid-0 lookup.
			stmt.setObject(1, ordemservico.getPlano().getOid());
			stmt.setObject(2, ordemservico.getForma().getOid());
			stmt.setObject(3, ordemservico.getObservacao());
			stmt.setObject(4, ordemservico.getValorTotal());
			stmt.setObject(5, ordemservico.getStatus().getOid());
			stmt.setObject(6, ordemservico.getOid());
			
			try{
				  stmt.execute();
				  retId = ordemservico.getOid();
		
				  conn.close();
				  stmt.close();
			}catch (SQLException sqlErr) {
			 	String errMsg = sqlErr.getMessage();
		  		logger.info("Erro SQL : {}", errMsg); 
		  		
				  conn.close();
				  stmt.close();
			}
		
		} catch(Exception err) {
			String errMsg = err.getMessage();
	 		logger.info("Erro Geral : {}", errMsg);
		}
		
		return this.buscarPorId(retId);
	}
	
	/**
	 * Sets the status, driver and rumoapanha of an order. The reload uses the order's oid only
	 * when executeUpdate reports at least one changed row. Any exception is discarded without
	 * logging, so a failure shows up only as the oid-0 lookup result.
	 */
	@Override
	public OrdemServico despachar(OrdemServico ordermservico) {
		Long retId = 0l;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		try {

		    conn = dataSource.getConnection();

			String updateStatement =  "UPDATE meb_ordemservico  SET status = ?, fretista = ?, rumoapanha = ? WHERE oid = ? ";
			
			stmt = conn.prepareStatement(updateStatement);
			  
			stmt.setObject(1, ordermservico.getStatus().getOid());
			stmt.setObject(2, ordermservico.getFretista().getOid());
			stmt.setObject(3, ordermservico.getRumoApanha());
			stmt.setObject(4, ordermservico.getOid());

			if(stmt.executeUpdate() > 0) {
				retId = ordermservico.getOid();
			}

		} catch(Exception e) {
		} finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		return this.buscarPorId(retId);
	}
	
	/**
	 * Writes the status carried by the object, whatever it is, without the guard or the ledger
	 * reversal that cancelarOS performs. An unmatched oid or any exception leads to the oid-0
	 * lookup.
	 */
	@Override
	public OrdemServico cancelar(OrdemServico ordermservico) {
		Long retId = 0l;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		try {

		    conn = dataSource.getConnection();

			String updateStatement =  "UPDATE meb_ordemservico  SET status = ? WHERE oid = ? ";
			
			stmt = conn.prepareStatement(updateStatement);
			  

			stmt.setObject(1, ordermservico.getStatus().getOid());
			stmt.setObject(2, ordermservico.getOid());

			if(stmt.executeUpdate() > 0) {
				retId = ordermservico.getOid();
			}

		} catch(Exception e) {
		} finally {
			try { stmt.close(); } catch(Exception err) { }
			try { conn.close(); } catch(Exception err) { }
		}
		
		return this.buscarPorId(retId);
	}

	public OrdemServico transferir(OrdemServico ordermservico) {
		Long retId = 0L;
		
		
		
		return this.buscarPorId(retId);
	}
	
	
	/**
	 * Loads one order by oid through the inherited JdbcTemplate. Entities, plan and form are
	 * fetched through the services. Query errors are not caught here and reach the caller. When no
	 * row matches, the loop never runs, and the OrdemServico created below is returned as it was
	 * constructed.
	 */
	@Override
	public OrdemServico buscarPorId(Long id) {

		// os.* already contains columns named cliente, clienteentrega and clientepagador. The
		// aliases repeat those names, and the later value wins in the row map. The key cliente
		// therefore holds cli.oid, which is null when the referenced entity row is absent.
		String sql = "SELECT os.*, cli.oid as cliente, cli.nome as clienteNome , apa.oid as clienteapa, apa.nome as clienteNomeApa, ";
		sql = sql + "  \tent.oid as clienteentrega, ent.nome as clienteNomeEnt, pag.oid as clientepagador, pag.nome as clienteNomePag, ";
		sql = sql + "  \tos.fretista, fret.nome as nomefretista, os.status, sta.titulo as statusnome, sta.cor, ";
		sql = sql + "  \tos.agendada, os.datahora_agendamento ";
		sql = sql + " \tFROM meb_ordemservico as os LEFT JOIN meb_entidadejuridica as cli ON os.cliente = cli.oid  ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as apa ON os.clienteapanha = apa.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as ent ON os.clienteentrega = ent.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as pag ON os.clientepagador = pag.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_usuario as fret ON os.fretista = fret.oid ";
		sql = sql + " \tLEFT JOIN meb_situacaoordemservico as sta ON os.status = sta.oid ";
		sql = sql + " \tWHERE os.oid = " + id.toString();


		List<Map<String,Object>> rows = this.getJdbcTemplate().queryForList(sql);
		OrdemServico item = new OrdemServico();
		
		for(Map<String, Object> row : rows) {

			item.setOid(Long.valueOf(row.get("oid").toString()));
			
			
			item.setNumeroOS(Long.valueOf(row.get("numeroos").toString()));
			
			
			

			EntidadeJuridica clienteOs = new EntidadeJuridica();
			// Sits outside the try below, so a null cliente throws NullPointerException to the
			// caller.
			Long clienteId = Long.valueOf(row.get("cliente").toString());
			item.setClienteOS(this.entidadeService.buscarPorId(clienteId));
			// The remaining fields share a single try. The first failure stops everything after
			// it. For example, a null statusnome leaves the value total, plan, form, note and
			// scheduling fields unset.
			try {
				
				EntidadeJuridica clienteApa = new EntidadeJuridica();
				Long apanhaId = Long.valueOf(row.get("clienteapa").toString());
				item.setClienteApanha(this.entidadeService.buscarPorId(apanhaId));
				
				EntidadeJuridica clienteEnt = new EntidadeJuridica();
				Long entregaId = Long.valueOf(row.get("clienteentrega").toString());
				item.setClienteEntrega(this.entidadeService.buscarPorId(entregaId));
				
				EntidadeJuridica clientePag = new EntidadeJuridica();
				Long pagadorId = Long.valueOf(row.get("clientepagador").toString());
				item.setClientePagador(this.entidadeService.buscarPorId(pagadorId));
				
				EntidadeJuridica executora = new EntidadeJuridica();
				executora.setOid(Long.valueOf(row.get("executora").toString()));
				item.setExecutora(executora);

		    	Usuario fretista = new Usuario();

		    	// The driver is attached even if this inner try fails. When no user row joins, the
		    	// oid is set but the name is not.
		    	try {
			      fretista.setOid(Long.valueOf(row.get("fretista").toString()));
			      fretista.setNome(row.get("nomefretista").toString());
		    	} catch(Exception e) {}
		      
	    	    item.setFretista(fretista);
				

				SituacaoOrdemServico status = new SituacaoOrdemServico();
				status.setOid(Long.valueOf(row.get("status").toString()));
				status.setTitulo(row.get("statusnome").toString());
				status.setCor(row.get("cor").toString());
				item.setStatus(status);

				item.setValorTotal(Double.valueOf(row.get("valortotal").toString()));
				
				item.setPlano(planoService.buscarPorId(Long.valueOf(row.get("planopagamento").toString())));
				
				// A form id of 0 is treated as no form: a local FormaPagamento with oid 0 and the
				// executora is attached instead of a service lookup.
				if(Long.valueOf(row.get("formapagamento").toString()) == 0L){
					FormaPagamento formaPagamento = new FormaPagamento();
					formaPagamento.setExecutora(executora);
					formaPagamento.setOid(0L);
					item.setForma(formaPagamento);
				} else { 
					item.setForma(formaService.buscarPorId(Long.valueOf(row.get("formapagamento").toString())));
				}
				
				// Objects.toString with a null default keeps a null note as null rather than
				// turning it into the text "null".
				item.setObservacao(Objects.toString(row.get("observacao"), null));

				item.setAgendada((Boolean)row.get("agendada"));
				
				// When the column is null, calling equals on it throws NullPointerException, and
				// the enclosing catch skips this last step. The net effect is that the scheduled
				// time is set only when present.
				if(!row.get("datahora_agendamento").equals(null)) {
					item.setDataHoraAgendamento(((Timestamp) row.get("datahora_agendamento")).toLocalDateTime());
				}
				
				
			} catch(Exception e) {}
			
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			
			
			// Evaluated outside any try, so a null datasolicitacao throws to the caller.
			String strDateTime = row.get("datasolicitacao").toString();
			
			try {				
                item.setDataSolicitacao(((Timestamp) row.get("datasolicitacao")).toLocalDateTime());
			} catch(Exception err) {
				String errMsg = err.getMessage();
		 		logger.info("Erro SQL : {}", errMsg);
			}
			
		}
		
		return item;
		
		
	}

	
	/**
	 * Same loading as buscarPorId, but selects by numeroos. If several rows share a number, each
	 * iteration overwrites the same item, and the last row returned wins.
	 */
	@Override
	public OrdemServico buscarPorNumero(Long numero) {

		String sql = "SELECT os.*, cli.oid as cliente, cli.nome as clienteNome , apa.oid as clienteapa, apa.nome as clienteNomeApa, ";
		sql = sql + "  \tent.oid as clienteentrega, ent.nome as clienteNomeEnt, pag.oid as clientepagador, pag.nome as clienteNomePag, ";
		sql = sql + "  \tos.fretista, fret.nome as nomefretista, os.status, sta.titulo as statusnome, sta.cor, ";
		sql = sql + "  \tos.agendada, os.datahora_agendamento ";
		sql = sql + " \tFROM meb_ordemservico as os LEFT JOIN meb_entidadejuridica as cli ON os.cliente = cli.oid  ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as apa ON os.clienteapanha = apa.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as ent ON os.clienteentrega = ent.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as pag ON os.clientepagador = pag.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_usuario as fret ON os.fretista = fret.oid ";
		sql = sql + " \tLEFT JOIN meb_situacaoordemservico as sta ON os.status = sta.oid ";
		// The number is written into the SQL text, so a null numero throws NullPointerException
		// before the query runs.
		sql = sql + " \tWHERE os.numeroos = " + numero.toString();

		List<Map<String,Object>> rows = this.getJdbcTemplate().queryForList(sql);
		OrdemServico item = new OrdemServico();
		
		for(Map<String, Object> row : rows) {

			item.setOid(Long.valueOf(row.get("oid").toString()));
			
			
			item.setNumeroOS(Long.valueOf(row.get("numeroos").toString()));
			
			
			

			EntidadeJuridica clienteOs = new EntidadeJuridica();
			Long clienteId = Long.valueOf(row.get("cliente").toString());
			item.setClienteOS(this.entidadeService.buscarPorId(clienteId));
			// As in buscarPorId, the first failing field here leaves every later field unset,
			// while the fields set earlier are kept.
			try {
				
				EntidadeJuridica clienteApa = new EntidadeJuridica();
				Long apanhaId = Long.valueOf(row.get("clienteapa").toString());
				item.setClienteApanha(this.entidadeService.buscarPorId(apanhaId));
				
				EntidadeJuridica clienteEnt = new EntidadeJuridica();
				Long entregaId = Long.valueOf(row.get("clienteentrega").toString());
				item.setClienteEntrega(this.entidadeService.buscarPorId(entregaId));
				
				EntidadeJuridica clientePag = new EntidadeJuridica();
				Long pagadorId = Long.valueOf(row.get("clientepagador").toString());
				item.setClientePagador(this.entidadeService.buscarPorId(pagadorId));
				
				EntidadeJuridica executora = new EntidadeJuridica();
				executora.setOid(Long.valueOf(row.get("executora").toString()));
				item.setExecutora(executora);

		    	Usuario fretista = new Usuario();

		    	try {
			      fretista.setOid(Long.valueOf(row.get("fretista").toString()));
			      fretista.setNome(row.get("nomefretista").toString());
		    	} catch(Exception e) {}
		      
	    	    item.setFretista(fretista);
				

				SituacaoOrdemServico status = new SituacaoOrdemServico();
				status.setOid(Long.valueOf(row.get("status").toString()));
				status.setTitulo(row.get("statusnome").toString());
				status.setCor(row.get("cor").toString());
				item.setStatus(status);

				item.setValorTotal(Double.valueOf(row.get("valortotal").toString()));
				
				item.setPlano(planoService.buscarPorId(Long.valueOf(row.get("planopagamento").toString())));
				
				// A form id of 0 means no form; the placeholder carries oid 0 and the executora.
				if(Long.valueOf(row.get("formapagamento").toString()) == 0L){
					FormaPagamento formaPagamento = new FormaPagamento();
					formaPagamento.setExecutora(executora);
					formaPagamento.setOid(0L);
					item.setForma(formaPagamento);
				} else { 
					item.setForma(formaService.buscarPorId(Long.valueOf(row.get("formapagamento").toString())));
				}
				
				item.setObservacao(Objects.toString(row.get("observacao"), null));
				
				item.setAgendada((Boolean)row.get("agendada"));
				
				// The same null handling as in buscarPorId: a null value throws inside equals and
				// skips only this final assignment.
				if(!row.get("datahora_agendamento").equals(null)) {
					item.setDataHoraAgendamento(((Timestamp) row.get("datahora_agendamento")).toLocalDateTime());
				}
				
			} catch(Exception e) {}
			
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			
			
			String strDateTime = row.get("datasolicitacao").toString();
			
			try {				
                item.setDataSolicitacao(((Timestamp) row.get("datasolicitacao")).toLocalDateTime());
			} catch(Exception err) {
				String errMsg = err.getMessage();
		 		logger.info("Erro SQL : {}", errMsg);
			}
			
		}
		
		return item;
		
		
	}


	/**
	 * Loads an order by oid only while its status is 1 or 18. For any other status, no row
	 * matches, and the freshly created OrdemServico is returned unfilled.
	 */
	@Override
	public OrdemServico buscarOsRegistradaPorId(Long id) {

		String sql = "SELECT os.*, cli.oid as cliente, cli.nome as clienteNome , apa.oid as clienteapa, apa.nome as clienteNomeApa, ";
		sql = sql + "  \tent.oid as clienteentrega, ent.nome as clienteNomeEnt, pag.oid as clientepagador, pag.nome as clienteNomePag, ";
		sql = sql + "  \tos.fretista, fret.nome as nomefretista, os.status, sta.titulo as statusnome, sta.cor, ";
		sql = sql + "  \tos.agendada, os.datahora_agendamento ";
		sql = sql + " \tFROM meb_ordemservico as os LEFT JOIN meb_entidadejuridica as cli ON os.cliente = cli.oid  ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as apa ON os.clienteapanha = apa.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as ent ON os.clienteentrega = ent.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_entidadejuridica as pag ON os.clientepagador = pag.oid ";
		sql = sql + " \tLEFT OUTER JOIN meb_usuario as fret ON os.fretista = fret.oid ";
		sql = sql + " \tLEFT JOIN meb_situacaoordemservico as sta ON os.status = sta.oid ";
		sql = sql + " \tWHERE os.oid = " + id.toString();
		// Statuses 1 and 18 are the two values that voltarOsParaStatusRegistrada and
		// voltarOsParaStatusAgendada write.
		sql = sql + " \tand (os.status = 1 or os.status = 18) ";


		List<Map<String,Object>> rows = this.getJdbcTemplate().queryForList(sql);
		OrdemServico item = new OrdemServico();
		
		for(Map<String, Object> row : rows) {

			item.setOid(Long.valueOf(row.get("oid").toString()));
			
			
			item.setNumeroOS(Long.valueOf(row.get("numeroos").toString()));
			
			
			

			EntidadeJuridica clienteOs = new EntidadeJuridica();
			Long clienteId = Long.valueOf(row.get("cliente").toString());
			// Outside the try, as in buscarPorId: a null cliente throws to the caller.
			item.setClienteOS(this.entidadeService.buscarPorId(clienteId));
			try {
				
				EntidadeJuridica clienteApa = new EntidadeJuridica();
				Long apanhaId = Long.valueOf(row.get("clienteapa").toString());
				item.setClienteApanha(this.entidadeService.buscarPorId(apanhaId));
				
				EntidadeJuridica clienteEnt = new EntidadeJuridica();
				Long entregaId = Long.valueOf(row.get("clienteentrega").toString());
				item.setClienteEntrega(this.entidadeService.buscarPorId(entregaId));
				
				EntidadeJuridica clientePag = new EntidadeJuridica();
				Long pagadorId = Long.valueOf(row.get("clientepagador").toString());
				item.setClientePagador(this.entidadeService.buscarPorId(pagadorId));
				
				EntidadeJuridica executora = new EntidadeJuridica();
				executora.setOid(Long.valueOf(row.get("executora").toString()));
				item.setExecutora(executora);

		    	Usuario fretista = new Usuario();

		    	try {
			      fretista.setOid(Long.valueOf(row.get("fretista").toString()));
			      fretista.setNome(row.get("nomefretista").toString());
		    	} catch(Exception e) {}
		      
	    	    item.setFretista(fretista);
				

				SituacaoOrdemServico status = new SituacaoOrdemServico();
				status.setOid(Long.valueOf(row.get("status").toString()));
				status.setTitulo(row.get("statusnome").toString());
				status.setCor(row.get("cor").toString());
				item.setStatus(status);

				item.setValorTotal(Double.valueOf(row.get("valortotal").toString()));
				
				item.setPlano(planoService.buscarPorId(Long.valueOf(row.get("planopagamento").toString())));
				
				if(Long.valueOf(row.get("formapagamento").toString()) == 0L){
					FormaPagamento formaPagamento = new FormaPagamento();
					formaPagamento.setExecutora(executora);
					formaPagamento.setOid(0L);
					item.setForma(formaPagamento);
				} else { 
					item.setForma(formaService.buscarPorId(Long.valueOf(row.get("formapagamento").toString())));
				}
				
				item.setObservacao(Objects.toString(row.get("observacao"), null));

				item.setAgendada((Boolean)row.get("agendada"));
				
				// Here the scheduled time goes through text: Timestamp.toString() followed by
				// SimpleDateFormat. parse reads only the leading pattern, so trailing fractional
				// seconds are dropped; a value printed with ss.5 loses the .5.
				if(!row.get("datahora_agendamento").equals(null)) {
					String dataHora = row.get("datahora_agendamento").toString();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        Date parsedDate = dateFormat.parse(dataHora);
			        java.sql.Timestamp dataHoraTimestamp = new java.sql.Timestamp(parsedDate.getTime());
	                item.setDataHoraAgendamento(dataHoraTimestamp.toLocalDateTime()); 
				}
				
			
				
			} catch(Exception e) {}
			
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			
			
			String strDateTime = row.get("datasolicitacao").toString();
			
			try {				
                // The request date is converted directly from Timestamp, unlike the scheduled time
                // above.
                item.setDataSolicitacao(((Timestamp) row.get("datasolicitacao")).toLocalDateTime());
			} catch(Exception err) {
				String errMsg = err.getMessage();
		 		logger.info("Erro SQL : {}", errMsg);
			}
			
		}
		
		return item;
		
		
	}
	

	/**
	 * Deletes the order row by oid, with the id bound as a parameter. Every exception is
	 * discarded, so callers cannot tell whether a row was removed or the statement failed.
	 */
	@Override
	public void deletarPorId(Long id) {
		
		Boolean ret = false;

		try {


		    Connection conn = dataSource.getConnection();

			String deleteStatement =  "DELETE FROM meb_ordemservico  WHERE oid = ? ";
			
			PreparedStatement stmt = conn.prepareStatement(deleteStatement);
			

			stmt.setObject(1, id);

			// For a DELETE, execute reports an update count and not a result set.
			stmt.execute();

			ResultSet res = stmt.getResultSet();
			
			if(res != null && res.rowDeleted()) {
				ret = true;
			}

			  conn.close();
			  stmt.close();
			  res.close();

		} catch(Exception e) {}

	}




	/**
	 * Returns the latitude and longitude of the order's delivery entity, or an empty PosicaoMapa
	 * when the order or entity is not found. Latitude is set before longitude, so a null longitude
	 * leaves only the latitude filled.
	 */
	@Override
	public PosicaoMapa obterLocalizacaoOrdemServico(Long ordemservicoId) {
		
		String sql = "\tselect ej.latitude, ej.longitude ";
		sql = sql + "   from meb_ordemservico as os, meb_entidadejuridica as ej  ";
		sql = sql + "   where os.clienteentrega = ej.oid ";
		// The id is written into the SQL text, so a null id throws NullPointerException to the
		// caller.
		sql = sql + "   and os.oid = " + ordemservicoId.toString();
		
		List<Map<String,Object>> rows = this.getJdbcTemplate().queryForList(sql);
		
		PosicaoMapa posicao = new PosicaoMapa();
		
		for(Map<String,Object> row : rows) {
			try {
				posicao.setLatitude(row.get("latitude").toString());
				posicao.setLongitude(row.get("longitude").toString());
			} catch(Exception err) {}		
		}	
		
		return posicao;
		
	}


	/**
	 * Reads only the planopagamento column with a bound parameter, through the separately injected
	 * template. queryForObject throws EmptyResultDataAccessException when no order has that oid,
	 * and returns null when the column is null.
	 */
	public Long getIdPlanoPagamento(Long idOs) {
	    String sql = "SELECT planopagamento FROM meb_ordemservico WHERE oid = ?";
	    return jdbctemplate.queryForObject(sql, new Object[]{idOs}, Long.class);
	}


	
}
