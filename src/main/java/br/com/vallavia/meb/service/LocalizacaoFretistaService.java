/*
 * Supplies rider positions for a live map: some methods pass straight through to Spring Data
 * repositories, while the others read positions with hand-written PostgreSQL queries over the
 * injected DataSource, copy each row into a PosicaoMapa and give it a one-letter status code. The
 * codes come from comparing times of day against the server clock, and an open wait action found
 * through checaFretistaEmEspera takes priority over how old the position is.
 * obterPosicaoAoVivoFretista returns the list of objects itself. The String-returning methods turn
 * the list into the text of a JavaScript array assignment, escaping names with textoJs and
 * coordinates with numeroJs. Each query method gets its own connection, and no state is kept
 * between calls.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.PosicaoMapa;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.os.AcaoEspera;
import br.com.vallavia.meb.repository.AcaoEsperaRepository;
import br.com.vallavia.meb.repository.EntidadeJuridicaRepository;
import br.com.vallavia.meb.repository.LocalizacaoFretistaRepository;
import br.com.vallavia.meb.repository.LocalizacaoPedidoEntregaRepository;
import br.com.vallavia.meb.repository.OrdemServicoRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose fields are only injected collaborators; every method builds its own
 * lists, formatters and JDBC objects locally.
 */
@Service
public class LocalizacaoFretistaService {
	
	
	/**
	 * Backs listarTodas, salvar and the first, last and period position lookups for a rider.
	 */
	@Autowired
	private LocalizacaoFretistaRepository repository;

	/**
	 * Used only to forward the delivery-order position lookup.
	 */
	@Autowired
	private LocalizacaoPedidoEntregaRepository pedidoRepository;
	
	/**
	 * Used only to forward the service-order position lookup.
	 */
	@Autowired
	private OrdemServicoRepository ordemRepository;

	/**
	 * Queried once per map row to find an open wait action for that rider.
	 */
	@Autowired
	private AcaoEsperaRepository esperaRepository;
	/**
	 * Loads the entity whose type title picks the query variant in the map methods.
	 */
	@Autowired
	private EntidadeJuridicaRepository entidadeRepository;
	
	// conexões pelo datasource do programa, dentro da transação em curso quando houver
	@Autowired
	private DataSource dataSource;

	
	/**
	 * Returns every stored rider position, with no filter applied here.
	 */
	public List<LocalizacaoFretista> listarTodas() {
		return repository.findAll();
	}
	
	/**
	 * saveAndFlush writes at once, so database errors surface inside this call, and the returned
	 * instance is the one to keep using.
	 */
	public LocalizacaoFretista salvar(LocalizacaoFretista localizacao) {
		return repository.saveAndFlush(localizacao);
	}
	
	/**
	 * Forwards the order id unchanged and returns the repository's map position.
	 */
	public PosicaoMapa obterLocalizacaoPedidoEntrega(Long pedidoId) {
		return pedidoRepository.obterLocalizacaoPedidoEntrega(pedidoId);
	}
	
	/**
	 * Forwards the service-order id unchanged and returns the repository's map position.
	 */
	public PosicaoMapa obterLocalizacaoOrdemServico(Long ordemservicoId) {
		return ordemRepository.obterLocalizacaoOrdemServico(ordemservicoId);
	}
	
	
	/**
	 * Builds the map array for one rider's first login record and first day-closing record on the
	 * given date. The date is split into year, month and day in the JVM's default time zone. Those
	 * three values plus the rider id are bound twice, once for each half of the UNION. Each
	 * resulting row becomes one element of the returned JavaScript text, labelled Entrada or Saída
	 * from the tag the query puts on it.
	 */
	public String obterEntradaSaidaFretista(Long fretista, Date data) throws SQLException, ParseException {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(data );
		int dia = cal.get(Calendar.DAY_OF_MONTH ); 
		// Calendar.MONTH counts from zero, so one is added to match extract(month ...), which
		// counts 1 to 12; a date in March gives 2 from Calendar and 3 here.
		int mes = cal.get(Calendar.MONTH) + 1; 
		int ano = cal.get(Calendar.YEAR ); 
		
		String url      = "jdbc:postgresql://127.0.0.1:5433/bemlogistica";
		String usuario  = "postgres";
		String senha    = "CHANGE_ME";
 

		 // Each half joins a subquery that picks, per rider, the earliest datahora of that day,
		 // then keeps only the rows at exactly that time, so two rows sharing that timestamp both
		 // come back. The battery is a fixed 100, and the literal in the tipo column is what later
		 // picks the label. UNION also merges rows that are identical in both halves.
		 String query = " SELECT ope.login AS fretista, latitude ,longitude,datahora, 100 as nivelbateria, ope.Nome AS Nome, 'G' as tipo "
				 +" FROM meb_login as loc "
		         +" INNER JOIN   meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MIN(datahora) as UltimaPosicao "
		         +" FROM meb_login "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         +" AND ope.oid = ? "
		         +" UNION "
		         +" SELECT ope.login AS fretista, latitude ,longitude,datahora, 100 as nivelbateria, ope.Nome AS Nome, 'R' as tipo "
				 +" FROM meb_encerrardia_fretista as loc "
		         +" INNER JOIN   meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MIN(datahora) as UltimaPosicao "
		         +" FROM meb_encerrardia_fretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         +" AND ope.oid = ? "
		         +" ORDER BY fretista, DataHora ";


		// Filled from the query and then walked to build the text; if the driver class cannot be
		// loaded it stays empty and an empty array is returned.
		List<PosicaoMapa> localizacoes = new ArrayList<PosicaoMapa>();
		Connection con   = null;
		PreparedStatement ps = null;


		// Only ClassNotFoundException from Class.forName is caught; an SQLException from
		// connecting or querying propagates to the caller after the finally block has run.
		try {
		    //Carrega o JDBC Driver padrão
		    Class.forName("org.postgresql.Driver");

		    //Configura a nossa conexao com um banco de dados#
		    //atraves da nossa URL, usuario e senha

		    con = new TransactionAwareDataSourceProxy(dataSource).getConnection();
		    System.out.println("Conex\u00e3o realizada com sucesso.");
			   
			    // Parameter order is year, month, day and rider id for the login half, then the
			    // same four for the day-closing half; it must follow the placeholder order in the
			    // query text.
			    ps = con.prepareStatement(query);
			    ps.setInt(1, ano);
			    ps.setInt(2, mes);
			    ps.setInt(3, dia);
			    ps.setLong(4, fretista);
			    ps.setInt(5, ano);
			    ps.setInt(6, mes);
			    ps.setInt(7, dia);
			    ps.setLong(8, fretista);

			    ResultSet rs = ps.executeQuery();

			    localizacoes.clear();

			    // Columns are read by name; reading nome matches the alias Nome because PostgreSQL
			    // folds unquoted identifiers to lower case.
			    while(rs.next()){
			    	
			    	PosicaoMapa pm = new PosicaoMapa();
			    	
			    	pm.setLatitude(rs.getString("latitude"));
			    	pm.setLongitude(rs.getString("longitude"));
			    	pm.setNivelBateria(rs.getDouble("nivelbateria"));
			    	pm.setFretista(rs.getString("nome"));
			    	pm.setDataHora(rs.getTimestamp("datahora"));
			    	// The query's tipo literal is kept in statusCor and read back in the loop
			    	// below to pick Entrada or Saída.
			    	pm.setStatusCor(rs.getString("tipo"));
			    
			    	localizacoes.add(pm );
			    	
			    }
			    
			    rs.close();
			    ps.close();
		        
		        con.close();



		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
		} finally {
			// The finally block also runs after the explicit closes above, so on success it closes
			// statement and connection a second time; when an SQLException is thrown it is the
			// only place they are released.
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}
		
		// HH:mm:ss keeps only the time of day; formatting a Date with it and parsing the result
		// back puts that time on the epoch day, so two such Dates can be subtracted whatever their
		// calendar dates were.
		SimpleDateFormat formatador = new SimpleDateFormat("HH:mm:ss");
		
		String pontos = "";
		// The output is JavaScript source that assigns an array to posicoesmotos; each element is
		// an array literal followed by a comma.
		pontos = "var posicoesmotos = [";
		
		int i = 1;
		
		for (PosicaoMapa posicao : localizacoes) {

			String statusCor = "";
			
			Date now = new Date();
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(now);
			String dataAtual = formatador.format(now);

			
			String dataPosicao = formatador.format(posicao.getDataHora());

			
			Date horaPosicao = formatador.parse(dataPosicao);
	        Date horaAtual = formatador.parse(dataAtual);
			
	        // Example: a position at 14:02:10 seen at 14:09:40 gives 450000 ms, 450000 / 60000 = 7
	        // and 7 % 60 = 7 minutes; for a non-negative difference the modulo keeps the value
	        // within 0 to 59.
	        long diferenca =  horaAtual.getTime() - horaPosicao.getTime() ;
	        long diferencaEmMinutos = (diferenca / (60 * 1000) % 60);
			
			// "G" marca a entrada (login) e "R" a saída (encerramento do dia)
			statusCor = posicao.getStatusCor().trim();
			// Any tag other than R, including G, is labelled Entrada.
			String tipo = "Entrada";
			if (statusCor.equals("R")) {
				tipo = "Saída";
			}

			
			// An open wait action replaces the query's tag with B, while the Entrada or Saída
			// label chosen above is kept.
			AcaoEspera espera = this.checaFretistaEmEspera(posicao.getFretistaId());
			if (espera!=null) {
				statusCor = "B";
			}
		
			// Element layout: the name as a quoted string, latitude and longitude as bare numbers
			// or null, the timestamp's toString in quotes, the status code, the label, the fixed
			// text (sem OS), then i twice. Only the name goes through textoJs; the timestamp,
			// status and label are inserted as they are.
			pontos += "['"+textoJs(posicao.getFretista())+"',"+numeroJs(posicao.getLatitude())+","+
					numeroJs(posicao.getLongitude())+",'"+posicao.getDataHora()+"','"+statusCor+"','"+tipo+"','(sem OS)',"+i+","+i+"],";
		}
		
		// Cuts the comma left after the last element; with no rows the text is still "var
		// posicoesmotos = [", which has no comma, so nothing is cut and the result is "var
		// posicoesmotos = [];".
		if (pontos.contains(",")) {
			pontos = pontos.substring(0, pontos.length() -1);
		}
		
		pontos +="];";
		
		return pontos;
		
	}

	
	
	/**
	 * Returns the map array for the latest position each rider has reported today for the given
	 * entity. The entity's type title picks the query: for CLIENTE (case-insensitive) it takes
	 * riders linked through meb_entidade_fretista plus riders whose own entidade matches, and for
	 * any other type only the latter. findOne's result is dereferenced at once, so the entity and
	 * its type must exist.
	 */
	public String obterUltimaPosicaoFretista(Long idEntidade) throws SQLException, ParseException {

		EntidadeJuridica entidade =  entidadeRepository.findOne(idEntidade);
		String tipoEntidade = entidade.getTipoEntidade().getTitulo();
		
		// Today's date comes from the server clock and default time zone, and the queries compare
		// year, month and day separately against extract() of the stored datahora.
		Date data = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(data );
		int dia = cal.get(Calendar.DAY_OF_MONTH ); 
		int mes = cal.get(Calendar.MONTH) + 1; 
		int ano = cal.get(Calendar.YEAR ); 
		
		
		String url      = "jdbc:postgresql://127.0.0.1:5433/bemlogistica";
		String usuario  = "postgres";
		String senha    = "CHANGE_ME";
 
		 // Both UNION halves take each rider's MAX datahora of the day and join back to that exact
		 // row. ult_acao_mon is the newest meb_acao_monitoramento record for that rider on the
		 // same calendar day as the position, or null when there is none. There are eight
		 // placeholders: entity, year, month and day for each half.
		 String queryCliente = " SELECT ope.oid, ope.login AS fretista, latitude ,longitude,datahora, nivelbateria, ope.nome AS nome,"
			
				 + "  (Select MAX(mon.dataregistro) AS datamonitoramento from meb_acao_monitoramento mon "
				 + "      WHERE mon.fretista = loc.fretista "
				 + "        and extract(year from mon.dataregistro) = extract(year from loc.datahora) "
				 + "        and extract(month from mon.dataregistro) = extract(month from loc.datahora) "
				 + "        and extract(day from mon.dataregistro) = extract(day from loc.datahora) ) "
				 + "  AS ult_acao_mon "
				 
				 +" FROM meb_localizacaofretista AS loc "
		         
				 +" INNER JOIN meb_entidade_fretista AS aloc ON loc.fretista = aloc.fretista AND aloc.entidade = ? "
		         +" INNER JOIN meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MAX(datahora) as UltimaPosicao "
		         +" FROM meb_localizacaofretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         
		         + " UNION "

				 + " SELECT ope.oid, ope.login AS fretista, latitude ,longitude,datahora, nivelbateria, ope.Nome AS Nome,"

				 + "  (Select MAX(mon.dataregistro) AS datamonitoramento from meb_acao_monitoramento mon "
				 + "      WHERE mon.fretista = loc.fretista "
				 + "        and extract(year from mon.dataregistro) = extract(year from loc.datahora) "
				 + "        and extract(month from mon.dataregistro) = extract(month from loc.datahora) "
				 + "        and extract(day from mon.dataregistro) = extract(day from loc.datahora) ) "
				 + "  AS ult_acao_mon "

		         +" FROM meb_localizacaofretista as loc "
		         +" INNER JOIN   meb_usuario AS ope ON loc.fretista = ope.oid AND ope.entidade = ? "
		   
		         +" INNER JOIN "
		         +" (SELECT fretista, MAX(datahora) as UltimaPosicao "
		         +" FROM meb_localizacaofretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         +" ORDER BY fretista, DataHora desc ";



		 
		 
		 // Non-client query with four placeholders in the order year, month, day, entity, sorted
		 // by login and then newest first.
		 String query = " SELECT ope.oid, ope.login AS fretista, latitude ,longitude,datahora, nivelbateria, ope.Nome AS Nome,"
				 
				 
				 + "  (Select MAX(mon.dataregistro) AS datamonitoramento from meb_acao_monitoramento mon "
				 + "      WHERE mon.fretista = loc.fretista "
				 + "        and extract(year from mon.dataregistro) = extract(year from loc.datahora) "
				 + "        and extract(month from mon.dataregistro) = extract(month from loc.datahora) "
				 + "        and extract(day from mon.dataregistro) = extract(day from loc.datahora) ) "
				 + "  AS ult_acao_mon "
				 
				 +" FROM meb_localizacaofretista as loc "
		         +" INNER JOIN   meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MAX(datahora) as UltimaPosicao "
		         +" FROM meb_localizacaofretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         +" AND ope.entidade = ? "
		         +" ORDER BY ope.login, DataHora desc ";

		 

		List<PosicaoMapa> localizacoes = new ArrayList<PosicaoMapa>();
		Connection con   = null;
		PreparedStatement ps = null;


		try {
		    //Carrega o JDBC Driver padrão
		    Class.forName("org.postgresql.Driver");

		    //Configura a nossa conexao com um banco de dados#
		    //atraves da nossa URL, usuario e senha

		    con = new TransactionAwareDataSourceProxy(dataSource).getConnection();
		    System.out.println("Conex\u00e3o realizada com sucesso.");
		    
		    // The indices below must follow each query's own placeholder order, and the two
		    // differ: the client query binds the entity first in each half, while the other binds
		    // it last.
		    if (tipoEntidade.equalsIgnoreCase("CLIENTE")) {
			    ps = con.prepareStatement(queryCliente);
			    ps.setLong(1, idEntidade);
			    ps.setInt(2, ano);
			    ps.setInt(3, mes);
			    ps.setInt(4, dia);

			    ps.setLong(5, idEntidade);
			    ps.setInt(6, ano);
			    ps.setInt(7, mes);
			    ps.setInt(8, dia);

		    } else {
			    ps = con.prepareStatement(query);

			    ps.setInt(1, ano);
			    ps.setInt(2, mes);
			    ps.setInt(3, dia);
			    ps.setLong(4, idEntidade);
			    
		    }
			   
			    ResultSet rs = ps.executeQuery();

			    localizacoes.clear();

			    while(rs.next()){
			    	
			    	PosicaoMapa pm = new PosicaoMapa();

			    	// The rider id is read as text and converted; it is needed later for the
			    	// wait-action lookup and as the eighth field of the element.
			    	pm.setFretistaId(Long.valueOf(rs.getString("oid")));
			    	pm.setLatitude(rs.getString("latitude"));
			    	pm.setLongitude(rs.getString("longitude"));
			    	pm.setNivelBateria(rs.getDouble("nivelbateria"));
			    	pm.setFretista(rs.getString("nome"));
			    	pm.setDataHora(rs.getTimestamp("datahora"));
			    	// A failure reading ult_acao_mon is swallowed and leaves dataMonitoramento
			    	// unset for this row.
			    	try {
			    	pm.setDataMonitoramento(rs.getTimestamp("ult_acao_mon"));
			    	} catch (Exception e) {}
			    	
			    	localizacoes.add(pm );
			    	
			    }
			    
			    rs.close();
			    ps.close();
		        
		        con.close();



		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
    		ps.close();
	        con.close();

		}
		
		SimpleDateFormat formatador = new SimpleDateFormat("HH:mm:ss");
		
		String pontos = "";
		pontos = "var posicoesmotos = [";
		
		int i = 1;
		
		for (PosicaoMapa posicao : localizacoes) {

			String statusCor = "";
			
			Date now = new Date();
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(now);
			String dataAtual = formatador.format(now);

			
			String dataPosicao = formatador.format(posicao.getDataHora());

			
			Date horaPosicao = formatador.parse(dataPosicao);
	        Date horaAtual = formatador.parse(dataAtual);
			
	        long diferenca =  horaAtual.getTime() - horaPosicao.getTime() ;
	        long diferencaEmMinutos = (diferenca / (60 * 1000) % 60);
			
			
			// Status precedence: an open wait action picks between B and E; without one, a
			// position under 5 minutes old is G; otherwise R, which the monitoring check below may
			// turn into Y.
			AcaoEspera espera = this.checaFretistaEmEspera(posicao.getFretistaId());
			if (espera!=null) {

				DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm:ss");
				
				// Only the time of day of the wait start is used: it is formatted to HH:mm:ss and
				// parsed with the same formatter, so it sits on the same epoch day as horaAtual.
				String horaInicialEspera = espera.getHora().format(dtf );

				Date horaEspera = formatador.parse(horaInicialEspera);
			     
		        long diferencaEspera =  horaAtual.getTime() - horaEspera.getTime() ;
		        long diferencaEmMinutosEspera = (diferencaEspera / (60 * 1000) % 60);
			
		        // Example: a wait started at 09:50:00 and a current time of 10:03:30 give 13
		        // minutes, so B; at 10:06:00 it is 16 minutes, so E. Exactly 15 still gives B.
		        if (diferencaEmMinutosEspera <= 15) {
		        
		        	statusCor = "B";
		        	
		        } else {

	        	statusCor = "E";

		        }
		        
		        
			} else if (diferencaEmMinutos < 5) {
				
				statusCor = "G";
				
			} else {
				
				statusCor = "R";
				
				// Any exception while measuring how old the last monitoring action is leaves the
				// status at R.
				try {
				
					String dataMonitoramento = formatador.format(posicao.getDataMonitoramento());

					Date horaMonitoramento = formatador.parse(dataMonitoramento);
				     
			        long diferencaMonitoramento =  horaAtual.getTime() - horaMonitoramento.getTime() ;
			        long diferencaEmMinutosMonitoramento = (diferencaMonitoramento / (60 * 1000) % 60);
				
			        // A monitoring action at most 10 minutes old turns R into Y; for example, a
			        // last action at 16:20:00 seen at 16:28:59 gives 538999 ms, which is 8
			        // minutes.
			        if (diferencaEmMinutosMonitoramento <= 10) {

			        	statusCor = "Y";
			        	
			        }

				} catch(Exception e) {}

			}
			
			
			
			
			// Unlike the first builder, the last two fields are the rider id and the battery level
			// as quoted text with a percent sign, for example '87.0%' for a stored 87. The
			// monitoring and OS fields are fixed placeholder texts.
			pontos += "['"+textoJs(posicao.getFretista())+"',"+numeroJs(posicao.getLatitude())+","+
					numeroJs(posicao.getLongitude())+",'"+posicao.getDataHora()+"','"+statusCor+"','(sem monitoramento)','(sem OS)',"+posicao.getFretistaId().toString()+",'"+String.valueOf(posicao.getNivelBateria())+"%'],";
		}
		
		// Same comma trim as in the first builder; with no rows the result is still "var
		// posicoesmotos = [];".
		if (pontos.contains(",")) {
			pontos = pontos.substring(0, pontos.length() -1);
		}
		
		pontos +="];";
		
		return pontos;
		
	}
	


	/**
	 * Splits the date into year, month and day in the default time zone and lets the repository
	 * query pick the rider's first position of that day.
	 */
	public LocalizacaoFretista obterPrimeiraLocalizacaoDoDia(Usuario fretista, Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data );
		int dia = cal.get(Calendar.DAY_OF_MONTH ); 
		int mes = cal.get(Calendar.MONTH) + 1; 
		int ano = cal.get(Calendar.YEAR ); 
		
		return repository.obterPrimeiraLocalizacaoDoDia(ano, mes, dia, fretista);
	}

	/**
	 * Same date split as obterPrimeiraLocalizacaoDoDia, but the repository query picks the last
	 * position of that day.
	 */
	public LocalizacaoFretista obterUltimaLocalizacaoDoDia(Usuario fretista, Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data );
		int dia = cal.get(Calendar.DAY_OF_MONTH ); 
		int mes = cal.get(Calendar.MONTH) + 1; 
		int ano = cal.get(Calendar.YEAR ); 
		
		return repository.obterUltimaLocalizacaoDoDia(ano, mes, dia, fretista);
	}

	/**
	 * Forwards ini and fim unchanged, so the caller sets the time window.
	 */
	public List<LocalizacaoFretista> obterTodasAsLocalizacoesDoDia(LocalDateTime ini, LocalDateTime fim, Usuario fretista) {
		return repository.obterLocalizacoesPorPeriodo(ini,fim, fretista);
	}

	
	
	/**
	 * Uses the same entity-type branching and latest-position-of-today queries as
	 * obterUltimaPosicaoFretista, without the monitoring subquery. The status code is worked out
	 * inside the row loop and stored on each PosicaoMapa, and the objects are returned instead of
	 * JavaScript text. There is no Y state here: an open wait gives B or E, otherwise G under 5
	 * minutes and R beyond that.
	 */
	public List<PosicaoMapa> obterPosicaoAoVivoFretista(Long idEntidade) throws SQLException, ParseException {
		
		EntidadeJuridica entidade =  entidadeRepository.findOne(idEntidade);
		String tipoEntidade = entidade.getTipoEntidade().getTitulo();
		
		Date data = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(data );
		int dia = cal.get(Calendar.DAY_OF_MONTH ); 
		int mes = cal.get(Calendar.MONTH) + 1; 
		int ano = cal.get(Calendar.YEAR ); 
		
		
		String url      = "jdbc:postgresql://127.0.0.1:5433/bemlogistica";
		String usuario  = "postgres";
		String senha    = "CHANGE_ME";
 
		 // Client variant with no UNION: only riders linked through meb_entidade_fretista, with
		 // the placeholders in the order entity, year, month, day.
		 String queryCliente = " SELECT ope.oid, ope.login AS fretista, latitude ,longitude,datahora, nivelbateria, ope.nome AS nome "
				 +" FROM meb_localizacaofretista AS loc "
		         
				 +" INNER JOIN meb_entidade_fretista AS aloc ON loc.fretista = aloc.fretista AND aloc.entidade = ? "
		         
				 +" INNER JOIN meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MAX(datahora) as UltimaPosicao "
		         +" FROM meb_localizacaofretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         
		         + " ORDER BY ope.login, DataHora desc ";

		 
		 String query = " SELECT ope.oid, ope.login AS fretista, latitude ,longitude,datahora, nivelbateria, ope.Nome AS Nome "
				 +" FROM meb_localizacaofretista as loc "
		         +" INNER JOIN   meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MAX(datahora) as UltimaPosicao "
		         +" FROM meb_localizacaofretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         +" AND ope.entidade = ? "
		         +" ORDER BY ope.login, DataHora desc ";

		 

		List<PosicaoMapa> localizacoes = new ArrayList<PosicaoMapa>();
		Connection con   = null;
		PreparedStatement ps = null;


		try {
		    //Carrega o JDBC Driver padrão
		    Class.forName("org.postgresql.Driver");

		    //Configura a nossa conexao com um banco de dados#
		    //atraves da nossa URL, usuario e senha

		    con = new TransactionAwareDataSourceProxy(dataSource).getConnection();
		    System.out.println("Conex\u00e3o realizada com sucesso.");
		    
		    if (tipoEntidade.equalsIgnoreCase("CLIENTE")) {
			    ps = con.prepareStatement(queryCliente);
			    ps.setLong(1, idEntidade);
			    ps.setInt(2, ano);
			    ps.setInt(3, mes);
			    ps.setInt(4, dia);
		    } else {
			    ps = con.prepareStatement(query);
			    ps.setInt(1, ano);
			    ps.setInt(2, mes);
			    ps.setInt(3, dia);
			    ps.setLong(4, idEntidade);
		    }
			   
			    ResultSet rs = ps.executeQuery();

			    localizacoes.clear();

			    // Each row is mapped and given its status in the same pass, so the wait lookup
			    // runs once per row while the connection is still open.
			    while(rs.next()){
			    	
			    	PosicaoMapa pm = new PosicaoMapa();

			    	pm.setLatitude(rs.getString("latitude"));
			    	pm.setLongitude(rs.getString("longitude"));
			    	pm.setNivelBateria(rs.getDouble("nivelbateria"));
			    	pm.setFretista(rs.getString("nome"));
			    	pm.setDataHora(rs.getTimestamp("datahora"));
			    	
			    	pm.setFretistaId(Long.valueOf(rs.getString("oid")));
			    	   SimpleDateFormat formatador = new SimpleDateFormat("HH:mm:ss");
			    	   
			    		String statusCor = "";
			    		
			    		Date now = new Date();
			    		Calendar cal2 = Calendar.getInstance();
			    		cal2.setTime(now);
			    		String dataAtual = formatador.format(now);

			    		
			    		// Position and current time are both reduced to time of day on the epoch
			    		// day before subtracting, as in the String builders.
			    		String dataPosicao = formatador.format(pm.getDataHora());

			    		
			    		Date horaPosicao = formatador.parse(dataPosicao);
			    		
			    		Date horaAtual = formatador.parse(dataAtual);
			    		
			             //a subtracao bizarra abaixo separa so os minutos
			    		long diferenca =  horaAtual.getTime() - horaPosicao.getTime() ;
			             long diferencaEmMinutos = (diferenca/(60 * 1000) % 60);

			    		
			    		// One repository query per row; a non-null result means an open wait whose
			    		// getHora() is taken as its start.
			    		AcaoEspera espera = this.checaFretistaEmEspera(pm.getFretistaId());
						if (espera!=null) {

							DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm:ss");
							
							String horaInicialEspera = espera.getHora().format(dtf );

							Date horaEspera = formatador.parse(horaInicialEspera);
						     
					        long diferencaEspera =  horaAtual.getTime() - horaEspera.getTime() ;
					        long diferencaEmMinutosEspera = (diferencaEspera / (60 * 1000) % 60);
						
					        if (diferencaEmMinutosEspera <= 15) {
					        
					        	pm.setStatusCor("B");
					        	
					        } else {

			        	pm.setStatusCor("E");

					        }
					        
					        
						} else {
							
				    		// R is set first and replaced by G when the position is under 5
				    		// minutes old; a position at 08:00:00 seen at 08:04:59 is 4 minutes,
				    		// so G, while at 08:05:00 it is 5, so R.
				    		pm.setStatusCor("R");

				    		if (diferencaEmMinutos < 5) {
				    			
				    			pm.setStatusCor("G");
				    			
				    		}
				    		
			    		}

			    		// Fixed texts matching the ones the String builders put in the same
			    		// fields.
			    		pm.setMonitoramento("(sem monitoramento)");
			    		pm.setExecucao("(sem OS)");
			    			    	
			    	
			    	localizacoes.add(pm );
			    	
			    }
			    
			    rs.close();
			    ps.close();
		        
		        con.close();



		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
    		ps.close();
	        con.close();

		}
		
		return localizacoes;
		
	}

	
	/**
	 * Variant for one rider on a given date instead of today: the same two queries as
	 * obterPosicaoAoVivoFretista with an extra rider filter, the same status rules without the
	 * monitoring step, and JavaScript text as output. The entity and its type must exist, since
	 * they are dereferenced at once.
	 */
	public String obterUltimaPosicaoFretista(Long idEntidade, Long idFretista, Date data) throws SQLException, ParseException {
		
		EntidadeJuridica entidade =  entidadeRepository.findOne(idEntidade);
		String tipoEntidade = entidade.getTipoEntidade().getTitulo();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(data );
		int dia = cal.get(Calendar.DAY_OF_MONTH ); 
		int mes = cal.get(Calendar.MONTH) + 1; 
		int ano = cal.get(Calendar.YEAR ); 
		
		
		String url      = "jdbc:postgresql://203.0.113.10:5432/bemlogistica";
		String usuario  = "postgres";
		String senha    = "CHANGE_ME";
 
		 // The rider id is added to the SQL text by concatenation, not as a placeholder, so each
		 // branch still binds four parameters in the same order as obterPosicaoAoVivoFretista.
		 String queryCliente = " SELECT ope.oid, ope.login AS fretista, latitude ,longitude,datahora, nivelbateria, ope.nome AS nome "
				 +" FROM meb_localizacaofretista AS loc "
		         
				 +" INNER JOIN meb_entidade_fretista AS aloc ON loc.fretista = aloc.fretista AND aloc.entidade = ? "
		         
				 +" INNER JOIN meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MAX(datahora) as UltimaPosicao "
		         +" FROM meb_localizacaofretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         
		         + " AND loc.fretista = " + idFretista.toString() + " ORDER BY ope.login, DataHora desc ";

		 
		 String query = " SELECT ope.oid, ope.login AS fretista, latitude ,longitude,datahora, nivelbateria, ope.Nome AS Nome "
				 +" FROM meb_localizacaofretista as loc "
		         +" INNER JOIN   meb_usuario AS ope ON loc.fretista = ope.oid "
		         +" INNER JOIN "
		         +" (SELECT fretista, MAX(datahora) as UltimaPosicao "
		         +" FROM meb_localizacaofretista "
		         +" WHERE extract(year from datahora) = ? "
		         +" and extract(month from datahora) = ? "
		         +" and extract(day from datahora) = ? "
		         +" GROUP BY fretista) AS PosicaoFretista ON "
		         +" PosicaoFretista.UltimaPosicao = loc.DataHora "
		         +" AND PosicaoFretista.fretista = loc.fretista "
		         
		         + " AND loc.fretista = " + idFretista.toString() + " AND ope.entidade = ? "
		         
		         +" ORDER BY ope.login, DataHora desc ";

		 

		List<PosicaoMapa> localizacoes = new ArrayList<PosicaoMapa>();
		Connection con   = null;
		PreparedStatement ps = null;


		try {
		    //Carrega o JDBC Driver padrão
		    Class.forName("org.postgresql.Driver");

		    //Configura a nossa conexao com um banco de dados#
		    //atraves da nossa URL, usuario e senha

		    con = new TransactionAwareDataSourceProxy(dataSource).getConnection();
		    System.out.println("Conex\u00e3o realizada com sucesso.");
		    
		    // The client branch binds entity, year, month, day; the other binds year, month, day,
		    // entity, following where the entity placeholder sits in each query.
		    if (tipoEntidade.equalsIgnoreCase("CLIENTE")) {
			    ps = con.prepareStatement(queryCliente);
			    ps.setLong(1, idEntidade);
			    ps.setInt(2, ano);
			    ps.setInt(3, mes);
			    ps.setInt(4, dia);
		    } else {
			    ps = con.prepareStatement(query);
			    ps.setInt(1, ano);
			    ps.setInt(2, mes);
			    ps.setInt(3, dia);
			    ps.setLong(4, idEntidade);
		    }
			   
			    ResultSet rs = ps.executeQuery();

			    localizacoes.clear();

			    while(rs.next()){
			    	
			    	PosicaoMapa pm = new PosicaoMapa();

			    	pm.setFretistaId(Long.valueOf(rs.getString("oid")));
			    	pm.setLatitude(rs.getString("latitude"));
			    	pm.setLongitude(rs.getString("longitude"));
			    	pm.setNivelBateria(rs.getDouble("nivelbateria"));
			    	pm.setFretista(rs.getString("nome"));
			    	pm.setDataHora(rs.getTimestamp("datahora"));
			    	
			    	localizacoes.add(pm );
			    	
			    }
			    
			    rs.close();
			    ps.close();
		        
		        con.close();



		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
    		ps.close();
	        con.close();

		}
		
		SimpleDateFormat formatador = new SimpleDateFormat("HH:mm:ss");
		
		String pontos = "";
		pontos = "var posicoesmotos = [";
		
		int i = 1;
		
		for (PosicaoMapa posicao : localizacoes) {

			String statusCor = "";
			
			Date now = new Date();
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(now);
			String dataAtual = formatador.format(now);
			
			String dataPosicao = formatador.format(posicao.getDataHora());
			
			Date horaPosicao = formatador.parse(dataPosicao);
	        Date horaAtual = formatador.parse(dataAtual);
			
	        long diferenca =  horaAtual.getTime() - horaPosicao.getTime() ;
	        long diferencaEmMinutos = (diferenca / (60 * 1000) % 60);
			
			// Same precedence as the other builders: an open wait gives B up to 15 minutes and E
			// after that; without one, G under 5 minutes and R otherwise.
			AcaoEspera espera = this.checaFretistaEmEspera(posicao.getFretistaId());
			if (espera!=null) {

				DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm:ss");
				
				String horaInicialEspera = espera.getHora().format(dtf );

				Date horaEspera = formatador.parse(horaInicialEspera);
			     
		        long diferencaEspera =  horaAtual.getTime() - horaEspera.getTime() ;
		        long diferencaEmMinutosEspera = (diferencaEspera / (60 * 1000) % 60);
			
		        if (diferencaEmMinutosEspera <= 15) {
		        
		        	statusCor = "B";
		        	
		        } else {

	        	statusCor = "E";

		        }
		        
		        
			} else if (diferencaEmMinutos < 5) {
				
				statusCor = "G";
				
			} else {
				
				statusCor = "R";
				
			}
			
			
			
			
			// Same element layout as obterUltimaPosicaoFretista(Long), ending with the rider id
			// and the battery text with a percent sign.
			pontos += "['"+textoJs(posicao.getFretista())+"',"+numeroJs(posicao.getLatitude())+","+
					numeroJs(posicao.getLongitude())+",'"+posicao.getDataHora()+"','"+statusCor+"','(sem monitoramento)','(sem OS)',"+posicao.getFretistaId().toString()+",'"+String.valueOf(posicao.getNivelBateria())+"%'],";
		}
		
		if (pontos.contains(",")) {
			pontos = pontos.substring(0, pontos.length() -1);
		}
		
		// The array is closed with ] alone, without the semicolon the other two builders add, so
		// callers get "var posicoesmotos = [...]".
		pontos +="]";
		
		return pontos;
		
	}
	

	/**
	 * Delegates to the repository; callers treat null as no open wait and read getHora() from a
	 * non-null result as the wait start.
	 */
	public AcaoEspera checaFretistaEmEspera(Long id) {
		
		return esperaRepository.checaSeFretistaEstaEmEspera(id);
		
	}

	private static String textoJs(String valor) {
		if (valor == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(valor.length());
		for (char c : valor.toCharArray()) {
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a coordinate as a bare JavaScript number or the literal null: the text is trimmed,
	 * parsed as a double and printed again with Double.toString, so " -23.55 " becomes -23.55 and
	 * unparseable text becomes null.
	 */
	private static String numeroJs(String valor) {
		if (valor == null) {
			return "null";
		}
		try {
			double numero = Double.parseDouble(valor.trim());
			// Double.parseDouble also accepts NaN and Infinity, so this check lets only finite
			// values through; the rest fall through to null.
			if (!Double.isNaN(numero) && !Double.isInfinite(numero)) {
				return Double.toString(numero);
			}
		} catch (NumberFormatException e) {
		}
		return "null";
	}

}
