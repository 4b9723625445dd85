/*
 * Reads drivers' work-day events (login, pause, return from pause, end of day) with plain SQL
 * through JdbcTemplate and turns each result row into a ControleJornada holding a Usuario. findAll
 * lists an entity's users who logged in on one calendar day, optionally filtered by name;
 * findDetails lists one user's logins across a month. Both join the three other event tables on
 * the same calendar day as the login row, then map rows alike: missing times become 00:00, missing
 * text becomes empty, and derived kilometres and worked hours fall back to "-". The DataSource
 * must reach JdbcDaoSupport at startup before any query runs.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ControleJornada;
import br.com.vallavia.meb.model.Usuario;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class ControleJornadaRepositoryImpl extends JdbcDaoSupport implements ControleJornadaRepository {

	/**
	 * Injected connection pool; in the code shown it is read only by initialize, which passes it
	 * on to JdbcDaoSupport.
	 */
	@Autowired
	DataSource dataSource; 
	
	/**
	 * Runs after injection and before DaoSupport's afterPropertiesSet check, which fails when no
	 * JdbcTemplate exists; setDataSource builds the JdbcTemplate that getJdbcTemplate() returns in
	 * both finders.
	 */
	@PostConstruct
    private void initialize() {
        setDataSource(dataSource);
    }

	/**
	 * Produces one item per joined combination of a user's login with same-day end, pause and
	 * return events on the date given as separate year, month and day ints, and colours each by
	 * app version.
	 */
	@Override
	public List<ControleJornada> findAll(Long entidade, Optional<String> nome, int ano, int mes, int dia) {
		
		// distinct collapses identical joined rows. ultimaversao is a scalar subquery giving the
		// codigoversao configured in meb_configuracao for the user's entity (matched through sae),
		// later compared with the login's codigoversao.
		String sql = "	Select distinct usu.oid as usuarioId, usu.nome as usuarionome, usu.matricula, ";
		sql += " log.datahora as entradadia, log.km as kmentradadia, log.versaoapp, log.codigoversao, (select codigoversao from meb_configuracao where usu.entidade = sae ) as ultimaversao, ";
		sql += " enc.datahora as saidadia, enc.km as kmsaidadia, pau.datahora as pausadia, pau.km as kmpausa, ret.datahora as retornodia, ret.km as kmretorno ";		
        sql += " From meb_usuario as usu  ";
        
        // Every login of the user is joined here; the WHERE clause later keeps only logins on the
        // requested day, so users without such a login produce no row.
        sql += " LEFT OUTER JOIN meb_login as log ON usu.oid = log.fretista ";
        
        // Derived table with each fretista's earliest login timestamp on the requested day,
        // attached to the login row whose timestamp and fretista match it.
        sql += " 								LEFT OUTER JOIN (SELECT fretista, MIN(datahora) as PrimeiroLogin  ";
        sql += "								 FROM meb_login  ";
        sql += "							     WHERE extract(year from datahora) = " + String.valueOf(ano);
        sql += " 								  and extract(month from datahora) = " + String.valueOf(mes);
        sql += " 								  and extract(day from datahora) = " + String.valueOf(dia);
        sql += "							     GROUP BY fretista) ";
        sql += "							AS LoginFretista  ";
        sql += " 							ON ( LoginFretista.PrimeiroLogin = log.DataHora  ";
        sql += " 							 AND LoginFretista.fretista = log.fretista ) ";
        
        
        // End-of-day events pair with the login by user and equal year, month and day; several
        // ends on that date yield several rows.
        sql += " LEFT OUTER JOIN meb_encerrardia_fretista as enc ON ( usu.oid = enc.fretista ";
        sql += " 								and extract(year from enc.datahora) = extract(year from log.datahora) ";
        sql += " 								and extract(month from enc.datahora) = extract(month from log.datahora) ";
        sql += " 								and extract(day from enc.datahora) = extract(day from log.datahora) ";
        sql += " ) ";
        
        // Same pattern as the login derived table, giving the earliest end-of-day timestamp per
        // fretista for the requested day.
        sql += " 								LEFT OUTER JOIN (SELECT fretista, MIN(datahora) as PrimeiraSaida  ";
        sql += " 								 FROM meb_encerrardia_fretista  ";
        sql += "							     WHERE extract(year from datahora) = " + String.valueOf(ano);
        sql += " 								  and extract(month from datahora) = " + String.valueOf(mes);
        sql += " 								  and extract(day from datahora) = " + String.valueOf(dia);
        sql += "							     GROUP BY fretista) ";
        sql += "							AS saidaFretista  ";
        sql += " 							ON ( saidaFretista.PrimeiraSaida = enc.DataHora  ";
        sql += " 							 AND saidaFretista.fretista = enc.fretista ) ";
        
        
        // Pauses here and returns below follow the end-of-day pattern: same user and calendar day
        // as the login, each with its own earliest-of-day derived table.
        sql += " LEFT OUTER JOIN meb_pausa_fretista as pau ON ( usu.oid = pau.fretista ";
        sql += " 								and extract(year from pau.datahora) = extract(year from log.datahora) ";
        sql += " 								and extract(month from pau.datahora) = extract(month from log.datahora) ";
        sql += " 								and extract(day from pau.datahora) = extract(day from log.datahora) ";
        sql += " ) ";
        
        sql += " 								LEFT OUTER JOIN (SELECT fretista, MIN(datahora) as PrimeiraPausa  ";
        sql += " 								 FROM meb_pausa_fretista  ";
        sql += "							     WHERE extract(year from datahora) = " + String.valueOf(ano);
        sql += " 								  and extract(month from datahora) = " + String.valueOf(mes);
        sql += " 								  and extract(day from datahora) = " + String.valueOf(dia);
        sql += "							     GROUP BY fretista) ";
        sql += "							AS pausaFretista  ";
        sql += " 							ON ( pausaFretista.PrimeiraPausa = pau.DataHora  ";
        sql += " 							 AND pausaFretista.fretista = pau.fretista ) ";
        
        sql += " LEFT OUTER JOIN meb_retornopausa_fretista as ret ON ( usu.oid = ret.fretista ";
        sql += " 								and extract(year from ret.datahora) = extract(year from log.datahora) ";
        sql += " 								and extract(month from ret.datahora) = extract(month from log.datahora) ";
        sql += " 								and extract(day from ret.datahora) = extract(day from log.datahora) ";
        sql += " ) ";
        
        sql += " 								LEFT OUTER JOIN (SELECT fretista, MIN(datahora) as PrimeiroRetorno  ";
        sql += " 								 FROM meb_retornopausa_fretista  ";
        sql += "							     WHERE extract(year from datahora) = " + String.valueOf(ano);
        sql += " 								  and extract(month from datahora) = " + String.valueOf(mes);
        sql += " 								  and extract(day from datahora) = " + String.valueOf(dia);
        sql += "							     GROUP BY fretista) ";
        sql += "							AS retornoFretista  ";
        sql += " 							ON ( retornoFretista.PrimeiroRetorno = ret.DataHora  ";
        sql += " 							 AND retornoFretista.fretista = ret.fretista ) ";
		
        // The entity id fills two placeholders: users owned by the entity directly, or linked to
        // it through meb_entidade_fretista.
        sql += " Where (usu.entidade = ? or usu.oid in (select fretista from meb_entidade_fretista where entidade = ?))";
        
        sql += " and extract(year from log.datahora) = ? ";
        sql += " and extract(month from log.datahora) = ? ";
        sql += " and extract(day from log.datahora) = ? ";
		
		// Order must match the placeholders: entity id twice, then year, month, day, and the name
		// pattern last when present.
		List<Object> params = new ArrayList<>(Arrays.asList(entidade, entidade, ano, mes, dia));
		
		if(nome.isPresent()) {
			// Case-insensitive substring match: both sides are lowercased and the input wrapped in
			// %, so "MAR" becomes "%mar%".
			sql = sql + " and lower(usu.nome) like ?";
			params.add("%" + nome.get().toLowerCase() + "%");
		}
		
	    sql += " order by usu.nome  ";
	        
		
		// Each row comes back as a map keyed by column label; Spring's default row mapper uses a
		// case-insensitive map, so "usuarioId" also finds a lowercased label.
		List<Map<String, Object>> rows =
    	        getJdbcTemplate().queryForList(sql, params.toArray());
    	        
    	List<ControleJornada> result = new ArrayList<>();
    	
    	// Matches timestamp text with one optional fraction digit; parsing into LocalTime keeps
    	// only the clock part, so text ending in "08:15:30.0" gives 08:15:30.
    	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[S]");
    	for(Map<String, Object> row: rows){
    		 
    		ControleJornada item = new ControleJornada();
    		
    		// Identity, name, matricula, login time and login km are read without a guard: a null
    		// here throws and ends the whole method.
    		Long usuarioId = Long.valueOf(row.get("usuarioId").toString());
    		String usuarioNome = row.get("usuarionome").toString();
    		int matricula = Integer.valueOf(row.get("matricula").toString());
    		
    		String strDateEntrada = row.get("entradadia").toString();
    		LocalTime horaEntradaDia = LocalTime.parse(strDateEntrada, formatter);
    		item.setHoraEntradaDia(horaEntradaDia);
    		
    		String infoExtraEntradaDia = row.get("kmentradadia").toString();
    		item.setInfoExtraEntradaDia(infoExtraEntradaDia);
    		
    		
    		// Default when no pause exists: the time part of this text, 00:00.
    		String strDatePausa = "1900-01-01 00:00:00.0";
    		LocalTime horaPausaDia = LocalTime.parse(strDatePausa, formatter); 
    		
    		
    		// A null column makes toString throw NullPointerException, which is swallowed so the
    		// 00:00 default stays; the optional columns below use the same pattern.
    		try {
    			strDatePausa = row.get("pausadia").toString();
    			horaPausaDia = LocalTime.parse(strDatePausa, formatter);
    		} catch (Exception e) {
				
			}
    		
    		String infoExtraPausaDia = "";
    		try {
    			infoExtraPausaDia = row.get("kmpausa").toString();
    		} catch (Exception e) { }
    		
    		item.setInfoExtraPausaDia(infoExtraPausaDia);
    		
    		item.setHoraPausaDia(horaPausaDia);
    		
    		
    		String strDateRetorno = "1900-01-01 00:00:00.0";
    		LocalTime horaRetornoIntervalo = LocalTime.parse(strDateRetorno, formatter);
    		
    		try {
    			strDateRetorno = row.get("retornodia").toString();
    			horaRetornoIntervalo = LocalTime.parse(strDateRetorno, formatter);
    		} catch (Exception e) {
				
			}
    		
    		String infoExtraRetornoIntervalo = "";
    		try {
    			infoExtraRetornoIntervalo = row.get("kmretorno").toString();
    		} catch (Exception e) {}
    		
    		item.setInfoExtraRetornoIntervalo(infoExtraRetornoIntervalo);
    		
    		item.setHoraRetornoIntervalo(horaRetornoIntervalo);
    		
    		
    		
    		String strDateSaida = "1900-01-01 00:00:00.0";
    		LocalTime horaSaidaDia =  LocalTime.parse(strDateSaida, formatter); 
    		
    		// Set only once an end-of-day time has been parsed; it gates the worked-hours step
    		// below.
    		Boolean saida = false;
    		
    		try {
    			strDateSaida = row.get("saidadia").toString();
    			horaSaidaDia = LocalTime.parse(strDateSaida, formatter);
    			saida = true;
			} catch (Exception e) {
				
			}
    		
    		
    		String infoExtraSaidaDia = "";
    		try {
    			infoExtraSaidaDia = row.get("kmsaidadia").toString();
    		} catch (Exception e) {}
    		
    		item.setInfoExtraSaidaDia(infoExtraSaidaDia);
    		
    		item.setHoraSaidaDia(horaSaidaDia);
    		
    		Usuario usuario = new Usuario();
    		usuario.setOid(usuarioId);
    		usuario.setNome(usuarioNome);
    		usuario.setMatricula(matricula);
    		item.setUsuario(usuario);
    		
    		String versaoApp = "";
    		try {
    			versaoApp = row.get("versaoapp").toString();
			} catch (Exception e) {}
    		item.setVersaoApp(versaoApp);
    		
    		// Kilometres driven is end km minus login km, e.g. 12500 - 12380 gives "120"; a
    		// missing or non-numeric value leaves "-".
    		String kmTotal = "-";
    		try {
				Long kmSaida = Long.valueOf(row.get("kmsaidadia").toString());
				Long kmEntrada = Long.valueOf(row.get("kmentradadia").toString());
				
				Long kmPercorridoDia = (kmSaida - kmEntrada);
				kmTotal = kmPercorridoDia.toString();
				
				
			} catch (Exception e) {}
    		item.setKmTotal(kmTotal);

    		String jornada = "-";
    		try {
				// Worked time is (end - login) - (return - pause) via minusNanos, which wraps
				// around midnight instead of going negative. Example: login 08:00, end 17:00,
				// pause 12:00, return 13:00 gives 09:00 - 01:00 = "08:00". With no pause or return
				// both stay 00:00, so nothing is subtracted.
				if(saida) {
					
					
					LocalTime horasJornada = horaSaidaDia.minusNanos(horaEntradaDia.toNanoOfDay());
					LocalTime horasIntervalo = horaRetornoIntervalo.minusNanos(horaPausaDia.toNanoOfDay()); //retorno - inicio
					horasJornada = horasJornada.minusNanos(horasIntervalo.toNanoOfDay()); // jornada - intervalo
					jornada = horasJornada.toString();
					
				}
    	
			} catch (Exception e) {}
    		item.setJornada(jornada);
    		
    		// Red when the login's app code is below the configured latest code, e.g. 41 < 42;
    		// green otherwise, including when either value is null or not numeric.
    		String cor = "green";
    		try {
				Long codigoversao = Long.valueOf(row.get("codigoversao").toString());
				Long ultimaversao = Long.valueOf(row.get("ultimaversao").toString());
				
				if(codigoversao < ultimaversao) {
					cor = "red";
				}
				
			} catch (Exception e) {}
    		
    		item.setCor(cor);
    		
			result.add(item);
    	}	
    	
		return result;
		
	}

	/**
	 * Lists one user's logins over a whole month, each with same-day end, pause and return events,
	 * mapped like findAll but with the login date set and no version colour.
	 */
	@Override
	public List<ControleJornada> findDetails(Long entidade, int ano, int mes, Long fretista) {
		
		String sql = "	Select usu.oid as usuarioId, usu.nome as usuarionome, usu.matricula, log.datahora as datadia, ";
		sql += " log.datahora as entradadia, log.km as kmentradadia, log.versaoapp, ";
		sql += " enc.datahora as saidadia, enc.km as kmsaidadia, pau.datahora as pausadia, pau.km as kmpausa, ret.datahora as retornodia, ret.km as kmretorno ";		
        sql += " From meb_usuario as usu  ";
        
        sql += " LEFT OUTER JOIN meb_login as log ON usu.oid = log.fretista ";
        
        sql += " LEFT OUTER JOIN meb_encerrardia_fretista as enc ON ( usu.oid = enc.fretista ";
        sql += " 								and extract(year from enc.datahora) = extract(year from log.datahora) ";
        sql += " 								and extract(month from enc.datahora) = extract(month from log.datahora) ";
        sql += " 								and extract(day from enc.datahora) = extract(day from log.datahora) ";
        sql += " ) ";
        
        sql += " LEFT OUTER JOIN meb_pausa_fretista as pau ON ( usu.oid = pau.fretista ";
        sql += " 								and extract(year from pau.datahora) = extract(year from log.datahora) ";
        sql += " 								and extract(month from pau.datahora) = extract(month from log.datahora) ";
        sql += " 								and extract(day from pau.datahora) = extract(day from log.datahora) ";
        sql += " ) ";
        
        sql += " LEFT OUTER JOIN meb_retornopausa_fretista as ret ON ( usu.oid = ret.fretista ";
        sql += " 								and extract(year from ret.datahora) = extract(year from log.datahora) ";
        sql += " 								and extract(month from ret.datahora) = extract(month from log.datahora) ";
        sql += " 								and extract(day from ret.datahora) = extract(day from log.datahora) ";
        sql += " ) ";
		
        // Only users owned directly by the entity match; the meb_entidade_fretista link used by
        // findAll is not consulted. Day is not filtered, so every login in the month appears.
        sql += " where usu.entidade = ? ";
	    sql += " and extract(year from log.datahora) = ? ";
        sql += " and extract(month from log.datahora) = ? ";
		sql += " and usu.oid = ? ";	    
        // Chronological by login time, so the month reads day by day.
        sql += " order by log.datahora  ";
	        
		List<Map<String, Object>> rows =
    	        getJdbcTemplate().queryForList(sql, new Object[]{entidade, ano, mes, fretista});
    	        
    	List<ControleJornada> result = new ArrayList<>();
    	
    	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[S]");
    	for(Map<String, Object> row: rows){
    		 
    		ControleJornada item = new ControleJornada();
    		
    		Long usuarioId = Long.valueOf(row.get("usuarioId").toString());
    		String usuarioNome = row.get("usuarionome").toString();
    		int matricula = Integer.valueOf(row.get("matricula").toString());
    		
    		String strDateEntrada = row.get("entradadia").toString();
    		LocalTime horaEntradaDia = LocalTime.parse(strDateEntrada, formatter);
    		item.setHoraEntradaDia(horaEntradaDia);
    		
    		
    		// The same formatter yields the date part of the login timestamp; on null or a parse
    		// failure the item's date stays unset.
    		try {
				String strData = row.get("datadia").toString();
				
				LocalDate data = LocalDate.parse(strData, formatter);
				item.setData(data);
					
    		} catch(Exception err) {
    			err.getMessage();
    		}
    		
    		
    		String infoExtraEntradaDia = row.get("kmentradadia").toString();
    		item.setInfoExtraEntradaDia(infoExtraEntradaDia);
    		
    		String strDatePausa = "1900-01-01 00:00:00.0";
    		LocalTime horaPausaDia = LocalTime.parse(strDatePausa, formatter); 
    		
    		try {
    			strDatePausa = row.get("pausadia").toString();
    			horaPausaDia = LocalTime.parse(strDatePausa, formatter);
    		} catch (Exception e) {
				
			}
    		
    		String infoExtraPausaDia = "";
    		try {
    			infoExtraPausaDia = row.get("kmpausa").toString();
    		} catch (Exception e) { }
    		
    		item.setInfoExtraPausaDia(infoExtraPausaDia);
    		
    		item.setHoraPausaDia(horaPausaDia);
    		
    		String strDateRetorno = "1900-01-01 00:00:00.0";
    		LocalTime horaRetornoIntervalo = LocalTime.parse(strDateRetorno, formatter);
    		
    		try {
    			strDateRetorno = row.get("retornodia").toString();
    			horaRetornoIntervalo = LocalTime.parse(strDateRetorno, formatter);
    		} catch (Exception e) {
				
			}
    		
    		String infoExtraRetornoIntervalo = "";
    		try {
    			infoExtraRetornoIntervalo = row.get("kmretorno").toString();
    		} catch (Exception e) {}
    		
    		item.setInfoExtraRetornoIntervalo(infoExtraRetornoIntervalo);
    		
    		item.setHoraRetornoIntervalo(horaRetornoIntervalo);
    		
    		
    		
    		String strDateSaida = "1900-01-01 00:00:00.0";
    		LocalTime horaSaidaDia =  LocalTime.parse(strDateSaida, formatter); 
    		
    		// No saida flag here: the worked-hours step below runs even without an end time, using
    		// the 00:00 default.
    		try {
    			strDateSaida = row.get("saidadia").toString();
    			horaSaidaDia = LocalTime.parse(strDateSaida, formatter);
			} catch (Exception e) {
				
			}
    		
    		
    		String infoExtraSaidaDia = "";
    		try {
    			infoExtraSaidaDia = row.get("kmsaidadia").toString();
    		} catch (Exception e) {}
    		
    		item.setInfoExtraSaidaDia(infoExtraSaidaDia);
    		
    		item.setHoraSaidaDia(horaSaidaDia);
    		
    		Usuario usuario = new Usuario();
    		usuario.setOid(usuarioId);
    		usuario.setNome(usuarioNome);
    		usuario.setMatricula(matricula);
    		item.setUsuario(usuario);
    		
    		String versaoApp = "";
    		try {
    			versaoApp = row.get("versaoapp").toString();
			} catch (Exception e) {}
    		item.setVersaoApp(versaoApp);
    		
    		String kmTotal = "-";
    		try {
				Long kmSaida = Long.valueOf(row.get("kmsaidadia").toString());
				Long kmEntrada = Long.valueOf(row.get("kmentradadia").toString());
				
				Long kmPercorridoDia = (kmSaida - kmEntrada);
				kmTotal = kmPercorridoDia.toString();
				
				
			} catch (Exception e) {}
    		item.setKmTotal(kmTotal);

    		// Same formula as findAll, (end - login) - (return - pause) with midnight wrap-around;
    		// "-" stays only if an exception is thrown.
    		String jornada = "-";
    		try {
					LocalTime horasJornada = horaSaidaDia.minusNanos(horaEntradaDia.toNanoOfDay());
					LocalTime horasIntervalo = horaRetornoIntervalo.minusNanos(horaPausaDia.toNanoOfDay()); //retorno - inicio
					horasJornada = horasJornada.minusNanos(horasIntervalo.toNanoOfDay()); // jornada - intervalo
					jornada = horasJornada.toString();
			} catch (Exception e) {}
    		item.setJornada(jornada);
    		

    		
			result.add(item);
    	}
    	
    	return result;

	}

}
