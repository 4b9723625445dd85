/*
 * Builds the delivery monitoring list by joining service orders in meb_ordemservico_brl to the
 * user acting as their fretista. Orders with status '6' are skipped, and the rest are sorted by
 * expected time. Each row is converted field by field into a MonitoramentoEntrega, with the date
 * and time parsed from their text forms. Any failure, whether in the query or in converting a
 * single row, is logged and rethrown as IllegalStateException. The caller therefore gets either
 * the whole list or an exception.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MonitoramentoEntrega;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class MonitoramentoEntregaRepositoryImpl extends JdbcDaoSupport implements MonitoramentoEntregaRepository {

	public static final Logger logger = LoggerFactory.getLogger(MonitoramentoEntregaRepositoryImpl.class);

	@Autowired
	DataSource dataSource;
	
	/**
	 * Built in initialize from the same DataSource as the inherited JdbcTemplate.
	 */
	NamedParameterJdbcTemplate namedJdbcTemplate;
	
	/**
	 * Must run before findAll, because setDataSource is what gives JdbcDaoSupport its
	 * JdbcTemplate.
	 */
	@PostConstruct
	private void initialize(){
	        setDataSource(this.dataSource);
	        namedJdbcTemplate = new NamedParameterJdbcTemplate( dataSource);
	}
	
	@Override
	public List<MonitoramentoEntrega> findAll(Long entidade, int ano, int mes, int dia) {

		// entidade, ano, mes e dia ainda não filtram a consulta
		String sql = "\tselect os.oid, os.ordemservico, os.datasolicitacao, os.horasolicitacao, os.razaoclientepagador as cliente, ";
		sql += "   usu.nome as fretista, os.tempoprevisaoatendimento as pa, os.horaprevisaoatendimento as horaprevista, ";
		sql += "   os.valortotal as valor, os.descricaoplano as plano, os.nomeatendente as atendente  ";
		sql += "    from meb_ordemservico_brl os, meb_usuario usu ";
		sql += "    where os.fretista = usu.oid ";
		sql += "    and statusordemservico <> '6' ";
		sql += " order by horaprevista ";
		
		List<MonitoramentoEntrega> result = new ArrayList<>();
		
		try {
			
            List<Map<String,Object>> rows = getJdbcTemplate().queryForList(sql);
            
			// Date and time text read through toString must match these patterns exactly, such as
			// 09:05:00 for a time. Any other form makes parse throw, and that aborts the whole
			// call.
			DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			DateTimeFormatter formatterTime = DateTimeFormatter.ofPattern("HH:mm:ss");
  
            for (Map<String,Object> row : rows) {
            	MonitoramentoEntrega item = new MonitoramentoEntrega();
            	
            	// Every column is read through toString, so a null in any selected column throws
            	// and aborts the whole list.
            	Long oid = Long.valueOf( row.get("oid").toString() );
            	item.setOid( oid );  
            	Long ordemServico = Long.valueOf( row.get("ordemservico").toString() );
            	item.setOrdemServico( ordemServico );  
            	
                String strDataSolicitacao = row.get("datasolicitacao").toString();
                LocalDate dataSolicitacao = LocalDate.parse( strDataSolicitacao, formatterDate);
            	item.setDataSolicitacao( dataSolicitacao );
            	
                String strHoraSolicitacao = row.get("horasolicitacao").toString();
                LocalTime horaSolicitacao = LocalTime.parse( strHoraSolicitacao, formatterTime);
            	item.setHoraSolicitacao( horaSolicitacao );
            	
            	String cliente = row.get("cliente").toString();
            	item.setCliente( cliente );
            	
            	String fretista = row.get("fretista").toString();
            	item.setFretista(fretista);
            	
            	String pa = row.get("pa").toString();
            	item.setPa(pa);
            	
            	// Spring's column map matches keys case-insensitively, so "horaPrevista" finds the
            	// horaprevista alias.
            	String horaPrevista = row.get("horaPrevista").toString();
            	item.setHoraPrevista(horaPrevista);
            	
            	// valor is parsed from its text form, so a numeric 150.00 becomes 150.0.
            	Double valor = Double.valueOf( row.get("valor").toString() );
            	item.setValor(valor);
            	
            	String plano = row.get("plano").toString();
            	item.setPlano(plano);
            	
            	String atendente = row.get("atendente").toString();
            	item.setAtendente(atendente);
                result.add(item);
            }
            
		} catch(Exception err) {
			String errMsg = err.getMessage();
			logger.error("Erro geral : {}", errMsg, err);
			// Wrapping keeps the original exception as the cause, and the log line above records
			// it as well.
			throw new IllegalStateException("Erro ao consultar monitoramento de entregas", err);
		}
 		
		return result;
		
	}
}
