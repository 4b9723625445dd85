/*
 * Spring JDBC repository for meb_fretista rows, each keyed by a meb_usuario oid in its fretista
 * column and mapped to a Fretista that holds a Usuario, four values parsed as longs and twelve
 * flags parsed as booleans. Writes (insert, update, deletar) open a connection through a
 * TransactionAwareDataSourceProxy over the injected DataSource, and insert and update then re-read
 * the row with findOne. Reads use either the JdbcTemplate inherited from JdbcDaoSupport, which
 * exists only once initialize has handed over the DataSource, or the injected
 * NamedParameterJdbcTemplate wherever a named parameter such as :data is bound. The daily queries
 * compare a datahora column, cast to a date, against today's date in the America/Recife zone,
 * joining meb_login, meb_pausa_fretista, meb_retornopausa_fretista or meb_encerrardia_fretista.
 * The six list methods map rows with the same per-column fallback rules, so a column change must
 * be repeated in each of them and in findOne.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.Usuario;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.apache.commons.lang3.math.NumberUtils;
import org.jfree.util.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.stereotype.Repository;

/**
 * Extends JdbcDaoSupport only to get getJdbcTemplate(), which findAll and findOne use for queries
 * that bind no parameters.
 */
@Repository
public class FretistaRepositoryImpl extends JdbcDaoSupport implements FretistaRepository {

	/**
	 * Shared by the inherited JdbcTemplate, which gets it through initialize, and by the raw
	 * connections opened in insert, update and deletar.
	 */
	@Autowired
	DataSource dataSource;
	
	/**
	 * Needed by every query that binds a named parameter, such as :data; the plain JdbcTemplate
	 * would send the :name text to the database unresolved.
	 */
	@Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;
	
	/**
	 * Runs after field injection and before JdbcDaoSupport's own configuration check, which
	 * requires a DataSource or template; this hand-off creates the template that getJdbcTemplate()
	 * returns.
	 */
	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
	}

	/**
	 * Inserts one row whose key is the Usuario oid already held by the argument, so no generated
	 * key is read back; the result is findOne of that oid, or findOne(0) when the insert did not
	 * complete.
	 */
	@Override
	public Fretista insert(Fretista fretista) {
		
		// Stays 0 unless execute returns normally, and findOne then runs on whichever value it
		// holds.
		Long retId = 0L;
		
		try {

			// Going through the proxy lets this connection join a Spring-managed transaction when
			// one is active, rather than always acting as a separate pooled connection.
			Connection conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();
			
			// Column order here fixes the parameter indexes below: 17 columns and 17 placeholders,
			// so adding a column means adding a ? and shifting every later setObject index.
			String insertStatement = "INSERT INTO meb_fretista " +
					" (fretista, kmct, maxlitropedido, maxlitrosemana, maxlitromes,  " +
					" kmlogin, kmapanha, kmentrega, nabase, kmponto, " +
					" obtemassinaturacliente,  " +
					"  mudalegendarumoapanha, obtemtemperaturaapanha,  " +
					" geraosrotanologin,  geraosautomatica, ativarumoapanha, fretista_fixo ) VALUES " +
					" (?, ?, ?, ? , ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ? , ?, ? ) ";
					
			
			PreparedStatement stmt =  conn.prepareStatement(insertStatement);
			
			// Dereferences getFretista(), so a Fretista without a Usuario throws
			// NullPointerException; that is not an SQLException, so it leaves the method instead
			// of being logged.
			stmt.setObject(1, fretista.getFretista().getOid());
			// setObject lets the driver choose the SQL type from each value's Java class.
			stmt.setObject(2, fretista.getKmct());
			stmt.setObject(3, fretista.getMaxlitropedido());
			stmt.setObject(4, fretista.getMaxlitrosemana());
			stmt.setObject(5, fretista.getMaxlitromes());
			
			stmt.setObject(6, fretista.getKmlogin());
			stmt.setObject(7, fretista.getKmapanha());
			stmt.setObject(8, fretista.getKmentrega());
			stmt.setObject(9, fretista.getNabase());
			stmt.setObject(10, fretista.getKmponto());
			
			// The entity's shorter getter names map to longer column names, for example
			// getAssinaturacliente to obtemassinaturacliente and getOsautomatica to
			// geraosautomatica.
			stmt.setObject(11, fretista.getAssinaturacliente());
			stmt.setObject(12, fretista.getLegendarumoapanha());
			stmt.setObject(13, fretista.getTemperaturaapanha());
			stmt.setObject(14, fretista.getOsrotanologin());
			stmt.setObject(15, fretista.getOsautomatica());
			
			stmt.setObject(16, fretista.getAtivarumoapanha());
			stmt.setObject(17, fretista.getFretistaFixo());
			
	        
	        try {
	        // A failure in execute is only logged, so the caller sees it only as the findOne
	        // result for id 0.
	        stmt.execute();
			// Assigned only after execute returns, which is what separates success from failure in
			// the returned object.
			retId = fretista.getFretista().getOid();
			
	    	conn.close();
	        stmt.close();
		            
	        } catch (Exception err) {
	        	
	        	Log.log(0, err.toString());
	        } finally {
	        	stmt.close();
	        	conn.close();
	        }
	        
			
		} catch (SQLException sqlErr) {
			
			// Reached when the connection or statement cannot be opened, or when a close in the
			// finally block fails; the method still returns through findOne.
			Log.log(0, sqlErr.toString());
		}
		
		// The re-read gives the caller what the database holds, including the user name joined
		// from meb_usuario, rather than the object passed in.
		return findOne(retId);
	}

	/**
	 * Rewrites every setting column of the row keyed by the Usuario oid; the key is written into
	 * the WHERE text instead of being bound, so this statement has 16 placeholders where insert
	 * has 17.
	 */
	@Override
	public Fretista update(Fretista fretista) {
		
		// Stays 0 unless execute succeeds or a returned result set supplies a value.
		Long retId = 0L;
		
		try {

			Connection conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();
			
			// SET order must match indexes 1 to 16 below; the fretista column itself is never
			// changed here, so a row cannot be moved to another user.
			String updateStatement = "UPDATE meb_fretista " +
					" SET kmct =?, maxlitropedido =?, maxlitrosemana =?, maxlitromes =?, " +
					" kmlogin =?, kmapanha =?, kmentrega =?, nabase =?, kmponto =?, "+ 
					" obtemassinaturacliente =?, mudalegendarumoapanha =?, obtemtemperaturaapanha =?, " +
					" geraosrotanologin =?, geraosautomatica =?, ativarumoapanha =?, fretista_fixo =? "+
					" WHERE fretista = " + fretista.getFretista().getOid();
						
			PreparedStatement stmt =  conn.prepareStatement(updateStatement);
			
			// Indexes start at kmct, one lower than the same values in insert, because the key
			// column appears only in the WHERE clause.
			stmt.setObject(1, fretista.getKmct());
			stmt.setObject(2, fretista.getMaxlitropedido());
			stmt.setObject(3, fretista.getMaxlitrosemana());
			stmt.setObject(4, fretista.getMaxlitromes());
			
			stmt.setObject(5, fretista.getKmlogin());
			stmt.setObject(6, fretista.getKmapanha());
			stmt.setObject(7, fretista.getKmentrega());
			stmt.setObject(8, fretista.getNabase());
			stmt.setObject(9, fretista.getKmponto());
			
			stmt.setObject(10, fretista.getAssinaturacliente());
			stmt.setObject(11, fretista.getLegendarumoapanha());
			stmt.setObject(12, fretista.getTemperaturaapanha());
			stmt.setObject(13, fretista.getOsrotanologin());
			stmt.setObject(14, fretista.getOsautomatica());
			
			stmt.setObject(15, fretista.getAtivarumoapanha());
			stmt.setObject(16, fretista.getFretistaFixo());

	        try {
	        // An UPDATE produces an update count rather than rows, so execute returns false here.
	        stmt.execute();
			// Set before the result-set check so that a plain update still yields the row's key.
			retId = fretista.getFretista().getOid();
			
	        } catch (SQLException sqlErr) {
	        	sqlErr.getMessage();
	        	conn.close();
	            stmt.close();
	        	
	        }
	        
		    
		    // getResultSet returns null when the current result is an update count, so retId
		    // normally stays the oid; only a statement that did return rows would replace it with
		    // the first column of the first row.
		    ResultSet res = stmt.getResultSet();
			if (res != null && res.next()) {
				retId = (long) res.getInt(1);
			}			
		
		    conn.close();
            stmt.close();
            if (res != null) {
            	res.close();
            }
		
										 
			} catch (Exception e) {
				// Any failure, including one in the close calls above, is logged, and the method
				// falls through to findOne with whatever retId had been reached.
				Log.log(0, e.toString());
		}

		// When no row has this key, the UPDATE changes nothing yet execute still succeeds, so
		// findOne runs on the oid and returns a Fretista with no Usuario set.
		return findOne(retId);
	}
	

	

	/**
	 * Lists every fretista whose user belongs to the given entidade, sorted by user name; a null
	 * entidade fails at toString before any query runs.
	 */
	@Override
	public List<Fretista> findAll(Long entidade) {

		// f.* supplies the settings columns read by name below; u.nome is the only user column
		// used.
		String sql = "select f.*, u.nome ";
		sql += " from meb_fretista as f, meb_usuario as u  ";
		sql += " where f.fretista = u.oid  ";
		sql += " and u.entidade = " + entidade.toString();
		sql += " order by u.nome ";

		// Each row arrives as a map from column name to value; a user without a meb_fretista row
		// never appears, because the join requires a match in both tables.
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		List<Fretista> result = new ArrayList<Fretista>();

		for (Map<String, Object> row : rows) {

			// The fretista column holds the user oid; a null here or in nome throws out of the
			// loop, since these two reads have no fallback.
			Long usuarioId = Long.valueOf(row.get("fretista").toString());
			String usuarioNome = row.get("nome").toString();

			Usuario usuario = new Usuario();
			usuario.setOid(usuarioId);
			usuario.setNome(usuarioNome);

			Fretista fretista = new Fretista();
			// Only oid and name are filled on the Usuario; callers needing other user fields must
			// load them separately.
			fretista.setFretista(usuario);

			try {
				// NumberUtils.toLong returns 0 for text it cannot parse, so "12" gives 12 but
				// "12.5" gives 0; the catch fires only when the column is null and toString
				// throws, and it also stores 0.
				fretista.setKmct(NumberUtils.toLong(row.get("kmct").toString()));
			} catch (Exception e) {
				fretista.setKmct(0L);
			}
			try {
				fretista.setMaxlitropedido(
						NumberUtils.toLong(row.get("maxlitropedido").toString()));
			} catch (Exception e) {
				fretista.setMaxlitropedido(0L);
			}
			try {
				fretista.setMaxlitrosemana(
						NumberUtils.toLong(row.get("maxlitrosemana").toString()));
			} catch (Exception e) {
				fretista.setMaxlitrosemana(0L);
			}
			try {
				fretista.setMaxlitromes(
						NumberUtils.toLong(row.get("maxlitromes").toString()));
			} catch (Exception e) {
				fretista.setMaxlitromes(0L);
			}
			try {
				// Setting false first is what gives a null column its default: toString on null
				// throws, the empty catch runs, and this false stays in place.
				fretista.setKmlogin(false);			
				// Boolean.valueOf(String) yields true only for "true" in any letter case, so a
				// driver Boolean TRUE maps to true while text such as "t" or "1" maps to false.
				fretista.setKmlogin((Boolean.valueOf(row.get("kmlogin").toString())));
				
			} catch (Exception e) {
				
			}

			try {
				fretista.setKmapanha(false);
				fretista.setKmapanha((Boolean.valueOf(row.get("kmapanha").toString())));
			} catch (Exception e) {
				
			}
			try {
				fretista.setKmentrega(false);
				fretista.setKmentrega((Boolean.valueOf(row.get("kmentrega").toString())));
			} catch (Exception e) {
				
			}
			try {
				fretista.setNabase(false);
				fretista.setNabase((Boolean.valueOf(row.get("nabase").toString())));
			} catch (Exception e) {
				
			}
			
			try {	
				fretista.setKmponto(false);
				fretista.setKmponto((Boolean.valueOf(row.get("kmponto").toString())));
			} catch (Exception e) {
				
			}
			try {	
				fretista.setAssinaturacliente(false);
				fretista.setAssinaturacliente((Boolean.valueOf(row.get("obtemassinaturacliente").toString())));
			} catch (Exception e) {
				
			}
			try {	
				fretista.setLegendarumoapanha(false);
				fretista.setLegendarumoapanha((Boolean.valueOf(row.get("mudalegendarumoapanha").toString())));
			} catch (Exception e) {
				
			}
			try {	
				fretista.setTemperaturaapanha(false);
				fretista.setTemperaturaapanha((Boolean.valueOf(row.get("obtemtemperaturaapanha").toString())));
			} catch (Exception e) {
				
			}
			try {	
				fretista.setOsrotanologin(false);
				fretista.setOsrotanologin((Boolean.valueOf(row.get("geraosrotanologin").toString())));
			} catch (Exception e) {
				
			}
			try {	
				fretista.setOsautomatica(false);
				fretista.setOsautomatica((Boolean.valueOf(row.get("geraosautomatica").toString())));
			} catch (Exception e) {
				
			}
			try {	
				fretista.setAtivarumoapanha(false);
				fretista.setAtivarumoapanha(Boolean.valueOf(row.get("ativarumoapanha").toString()));
			} catch (Exception e) {
				
			}

			try {	
				fretista.setFretistaFixo(false);
				// Unlike the flags above, a failure here is logged, though the value still ends as
				// false.
				fretista.setFretistaFixo(Boolean.valueOf(row.get("fretista_fixo").toString()));
			} catch (Exception err) {
				
				Log.log(0, err.toString());
			}
			
			

			// Rows are added in query order, so the list keeps the name sort.
			result.add(fretista);

		}
		

		// An entidade with no fretistas yields an empty list, never null.
		return result;
	}
	
	
	/**
	 * Lists the entidade's fretistas that have a meb_login record dated today, ordered by
	 * fretista_fixo; the join yields one row per matching login, so a fretista who logged in twice
	 * today appears twice.
	 */
	@Override
	public List<Fretista> obterFretistasLogados(Long entidade) {
		
		// The zone fixes what "today" means regardless of the server's zone: at 01:30 UTC it is
		// still 22:30 of the previous day in Recife, so the previous date is used.
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		sql += " from meb_usuario mu, meb_fretista mf, meb_login ml ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = ml.fretista ";
		sql += " and mu.entidade  =  " + entidade;
		// The PostgreSQL ::date cast drops the time part of datahora, so any login timestamp
		// within the date matches.
		sql += " and ml.datahora::date = :data";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		// java.sql.Date.valueOf turns the LocalDate into a date-only value for :data.
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		// Appended after the WHERE text so the clause order stays valid; in ascending order
		// PostgreSQL sorts false before true, which puts non-fixed fretistas first.
		sql += " order by mf.fretista_fixo ";

		// Named parameters are why this uses the NamedParameterJdbcTemplate and not the inherited
		// template.
		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		List<Fretista> result = new ArrayList<Fretista>();

			for (Map<String, Object> row : rows) {

				// From here on, each row is mapped exactly as in findAll, with null numbers
				// becoming 0 and null or non-"true" flags becoming false.
				Long usuarioId = Long.valueOf(row.get("fretista").toString());
				String usuarioNome = row.get("nome").toString();

				Usuario usuario = new Usuario();
				usuario.setOid(usuarioId);
				usuario.setNome(usuarioNome);

				Fretista fretista = new Fretista();
				fretista.setFretista(usuario);

				try {
					// Same NumberUtils.toLong rule as findAll: unparsable text gives 0, and a null
					// column also ends as 0 through the catch.
					fretista.setKmct(NumberUtils.toLong(row.get("kmct").toString()));
				} catch (Exception e) {
					fretista.setKmct(0L);
				}
				try {
					fretista.setMaxlitropedido(
							NumberUtils.toLong(row.get("maxlitropedido").toString()));
				} catch (Exception e) {
					fretista.setMaxlitropedido(0L);
				}
				try {
					fretista.setMaxlitrosemana(
							NumberUtils.toLong(row.get("maxlitrosemana").toString()));
				} catch (Exception e) {
					fretista.setMaxlitrosemana(0L);
				}
				try {
					fretista.setMaxlitromes(
							NumberUtils.toLong(row.get("maxlitromes").toString()));
				} catch (Exception e) {
					fretista.setMaxlitromes(0L);
				}
				try {
					// Same false-then-parse pattern: a null kmlogin leaves false.
					fretista.setKmlogin(false);
					fretista.setKmlogin((Boolean.valueOf(row.get("kmlogin").toString())));
				} catch (Exception e) {

				}

				try {
					fretista.setKmapanha(false);
					fretista.setKmapanha((Boolean.valueOf(row.get("kmapanha").toString())));
				} catch (Exception e) {

				}
				try {
					fretista.setKmentrega(false);
					fretista.setKmentrega((Boolean.valueOf(row.get("kmentrega").toString())));
				} catch (Exception e) {
					
				}
				try {
					fretista.setNabase(false);
					fretista.setNabase((Boolean.valueOf(row.get("nabase").toString())));
				} catch (Exception e) {
					
				}
				
				try {						
					fretista.setKmponto(false);
					fretista.setKmponto((Boolean.valueOf(row.get("kmponto").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAssinaturacliente(false);
					fretista.setAssinaturacliente((Boolean.valueOf(row.get("obtemassinaturacliente").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setLegendarumoapanha(false);
					fretista.setLegendarumoapanha((Boolean.valueOf(row.get("mudalegendarumoapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setTemperaturaapanha(false);
					fretista.setTemperaturaapanha((Boolean.valueOf(row.get("obtemtemperaturaapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsrotanologin(false);
					fretista.setOsrotanologin((Boolean.valueOf(row.get("geraosrotanologin").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsautomatica(false);
					fretista.setOsautomatica((Boolean.valueOf(row.get("geraosautomatica").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAtivarumoapanha(false);
					fretista.setAtivarumoapanha(Boolean.valueOf(row.get("ativarumoapanha").toString()));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setFretistaFixo(false);
					fretista.setFretistaFixo(Boolean.valueOf(row.get("fretista_fixo").toString()));
				} catch (Exception e) {
					
				}

				// One Fretista is added per joined row, so the duplicates from repeated logins are
				// kept.
				result.add(fretista);

			}
			// Empty when nobody in the entidade has a login dated today.
			return result;
		}
	
	
	/**
	 * Same rows as obterFretistasLogados, but ordered by login timestamp so the earliest login
	 * comes first; a fretista with several logins today appears once at each of those times.
	 */
	@Override
	public List<Fretista> obterFretistasPorOrdemLogin(Long entidade) {
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		sql += " from meb_usuario mu, meb_fretista mf, meb_login ml ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = ml.fretista ";
		sql += " and mu.entidade  =  " + entidade;
		sql += " and ml.datahora::date = :data";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		// Ascending by the full timestamp, so logins at 07:05 and 06:50 come out as 06:50 then
		// 07:05.
		sql += " order by ml.datahora ";

		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		List<Fretista> result = new ArrayList<Fretista>();

			for (Map<String, Object> row : rows) {

				// Mapping follows the same rules as findAll; keep the two in step when columns
				// change.
				Long usuarioId = Long.valueOf(row.get("fretista").toString());
				String usuarioNome = row.get("nome").toString();

				Usuario usuario = new Usuario();
				usuario.setOid(usuarioId);
				usuario.setNome(usuarioNome);

				Fretista fretista = new Fretista();
				fretista.setFretista(usuario);

				try {
					fretista.setKmct(NumberUtils.toLong(row.get("kmct").toString()));
				} catch (Exception e) {
					fretista.setKmct(0L);
				}
				try {
					fretista.setMaxlitropedido(
							NumberUtils.toLong(row.get("maxlitropedido").toString()));
				} catch (Exception e) {
					fretista.setMaxlitropedido(0L);
				}
				try {
					fretista.setMaxlitrosemana(
							NumberUtils.toLong(row.get("maxlitrosemana").toString()));
				} catch (Exception e) {
					fretista.setMaxlitrosemana(0L);
				}
				try {
					fretista.setMaxlitromes(
							NumberUtils.toLong(row.get("maxlitromes").toString()));
				} catch (Exception e) {
					fretista.setMaxlitromes(0L);
				}
				try {
					fretista.setKmlogin(false);
					fretista.setKmlogin((Boolean.valueOf(row.get("kmlogin").toString())));
				} catch (Exception e) {

				}

				try {
					fretista.setKmapanha(false);
					fretista.setKmapanha((Boolean.valueOf(row.get("kmapanha").toString())));
				} catch (Exception e) {

				}
				try {
					fretista.setKmentrega(false);
					fretista.setKmentrega((Boolean.valueOf(row.get("kmentrega").toString())));
				} catch (Exception e) {
					
				}
				try {
					fretista.setNabase(false);
					fretista.setNabase((Boolean.valueOf(row.get("nabase").toString())));
				} catch (Exception e) {
					
				}
				
				try {						
					fretista.setKmponto(false);
					fretista.setKmponto((Boolean.valueOf(row.get("kmponto").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAssinaturacliente(false);
					fretista.setAssinaturacliente((Boolean.valueOf(row.get("obtemassinaturacliente").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setLegendarumoapanha(false);
					fretista.setLegendarumoapanha((Boolean.valueOf(row.get("mudalegendarumoapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setTemperaturaapanha(false);
					fretista.setTemperaturaapanha((Boolean.valueOf(row.get("obtemtemperaturaapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsrotanologin(false);
					fretista.setOsrotanologin((Boolean.valueOf(row.get("geraosrotanologin").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsautomatica(false);
					fretista.setOsautomatica((Boolean.valueOf(row.get("geraosautomatica").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAtivarumoapanha(false);
					fretista.setAtivarumoapanha(Boolean.valueOf(row.get("ativarumoapanha").toString()));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setFretistaFixo(false);
					fretista.setFretistaFixo(Boolean.valueOf(row.get("fretista_fixo").toString()));
				} catch (Exception e) {
					
				}

				result.add(fretista);

			}
			// Empty when no login is dated today.
			return result;
	}
	
	
	/**
	 * Lists the entidade's fretistas that have a meb_pausa_fretista record dated today, ordered by
	 * fretista_fixo; each matching pause record gives its own entry.
	 */
	public List<Fretista> obterFretistasPausaAlmoco(Long entidade) {
		
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		// Joining the pause table rather than meb_login is the only difference from
		// obterFretistasLogados, apart from the table alias.
		sql += " from meb_usuario mu, meb_fretista mf, meb_pausa_fretista pausa ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = pausa.fretista ";
		sql += " and mu.entidade  =  " + entidade;
		sql += " and pausa.datahora::date = :data";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		sql += " order by mf.fretista_fixo ";

		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		List<Fretista> result = new ArrayList<Fretista>();

			for (Map<String, Object> row : rows) {

				// Mapping follows the same rules as findAll.
				Long usuarioId = Long.valueOf(row.get("fretista").toString());
				String usuarioNome = row.get("nome").toString();

				Usuario usuario = new Usuario();
				usuario.setOid(usuarioId);
				usuario.setNome(usuarioNome);

				Fretista fretista = new Fretista();
				fretista.setFretista(usuario);

				try {
					fretista.setKmct(NumberUtils.toLong(row.get("kmct").toString()));
				} catch (Exception e) {
					fretista.setKmct(0L);
				}
				try {
					fretista.setMaxlitropedido(
							NumberUtils.toLong(row.get("maxlitropedido").toString()));
				} catch (Exception e) {
					fretista.setMaxlitropedido(0L);
				}
				try {
					fretista.setMaxlitrosemana(
							NumberUtils.toLong(row.get("maxlitrosemana").toString()));
				} catch (Exception e) {
					fretista.setMaxlitrosemana(0L);
				}
				try {
					fretista.setMaxlitromes(
							NumberUtils.toLong(row.get("maxlitromes").toString()));
				} catch (Exception e) {
					fretista.setMaxlitromes(0L);
				}
				try {
					fretista.setKmlogin(false);
					fretista.setKmlogin((Boolean.valueOf(row.get("kmlogin").toString())));
				} catch (Exception e) {

				}

				try {
					fretista.setKmapanha(false);
					fretista.setKmapanha((Boolean.valueOf(row.get("kmapanha").toString())));
				} catch (Exception e) {

				}
				try {
					fretista.setKmentrega(false);
					fretista.setKmentrega((Boolean.valueOf(row.get("kmentrega").toString())));
				} catch (Exception e) {
					
				}
				try {
					fretista.setNabase(false);
					fretista.setNabase((Boolean.valueOf(row.get("nabase").toString())));
				} catch (Exception e) {
					
				}
				
				try {						
					fretista.setKmponto(false);
					fretista.setKmponto((Boolean.valueOf(row.get("kmponto").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAssinaturacliente(false);
					fretista.setAssinaturacliente((Boolean.valueOf(row.get("obtemassinaturacliente").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setLegendarumoapanha(false);
					fretista.setLegendarumoapanha((Boolean.valueOf(row.get("mudalegendarumoapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setTemperaturaapanha(false);
					fretista.setTemperaturaapanha((Boolean.valueOf(row.get("obtemtemperaturaapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsrotanologin(false);
					fretista.setOsrotanologin((Boolean.valueOf(row.get("geraosrotanologin").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsautomatica(false);
					fretista.setOsautomatica((Boolean.valueOf(row.get("geraosautomatica").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAtivarumoapanha(false);
					fretista.setAtivarumoapanha(Boolean.valueOf(row.get("ativarumoapanha").toString()));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setFretistaFixo(false);
					fretista.setFretistaFixo(Boolean.valueOf(row.get("fretista_fixo").toString()));
				} catch (Exception e) {
					
				}

				result.add(fretista);

			}
			// Empty when no pause is recorded today.
			return result;
	}
	
	/**
	 * Answers whether the fretista has no open service order at the executing entidade; only
	 * non-fixed fretistas can match, so one whose fretista_fixo is true, or who has no
	 * meb_fretista row, always comes back as available.
	 */
	@Override
	public boolean verificaFretistaDisponivel(Long entidade,  Long fretista) {

		String sql = " select os.numeroos, os.status, os.fretista ";
	    sql += " from meb_ordemservico os ";
        // The join to meb_fretista exists only to apply the fretista_fixo filter.
        sql += " inner join meb_fretista fret on fret.fretista = os.fretista";
	    sql += " where os.executora = :entidade ";
	    sql += " and os.fretista = :fretista ";
	    sql += " and os.fretista=fret.fretista ";  
	    sql += " and fret.fretista_fixo = false ";
	    // An order counts as open when its status is below 6 or exactly 14, so statuses 0 to 5 and
	    // 14 block the fretista while 6 and 13 do not.
	    sql += " and (os.status < 6 or os.status = 14)";
				
		MapSqlParameterSource params = new MapSqlParameterSource();
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
        params.addValue("entidade", entidade);
		params.addValue("fretista", fretista);
		
		// The ordering does not affect the answer, which depends only on whether any row exists.
		sql += " order by os.numeroos desc "; 

		// Obtem os dados por meio do JdbcTemplate, usando a consulta SQL acima e os valores armazenados no parâmetro 'params'.
		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		// Disponível apenas se não houver ordens de serviço em aberto.
		boolean fretistaDisponivel = false;
		
		// One open order is enough to return false, for example a single order with status 3.
		if(rows.isEmpty()) {
			
			fretistaDisponivel = true; 
			
		}

		return fretistaDisponivel;

	    
	}
	
	/**
	 * True when the fretista, within this entidade, has at least one meb_pausa_fretista record
	 * dated today in America/Recife; the selected columns and the ordering are not used, only the
	 * row count.
	 */
	@Override
	public boolean verificarFretistaEmPausa(Long entidade, Long fretista) {
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		sql += " from meb_usuario mu, meb_fretista mf, meb_pausa_fretista pausa ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = pausa.fretista ";
		sql += " and mu.entidade = " + entidade;
		// The fretista id, like entidade, is written into the SQL text, while the date is bound as
		// :data.
		sql += " and mf.fretista = "+ fretista;
		sql += " and pausa.datahora::date = :data";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		sql += " order by mf.fretista_fixo ";

		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		boolean fretistaEmPausa = false;
		
		// One or several pause records today give true; none gives false.
		if(rows.size() > 0) {
			
			fretistaEmPausa = true;
		}
		
		return fretistaEmPausa;
		
	}
	
	/**
	 * Same test against meb_retornopausa_fretista, true once any return from a pause is recorded
	 * today; it does not compare the return with the pause, so this and verificarFretistaEmPausa
	 * can both be true at once.
	 */
	@Override
	public boolean verificarFretistaRetornouPausa(Long entidade, Long fretista) {
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		sql += " from meb_usuario mu, meb_fretista mf, meb_retornopausa_fretista retorno ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = retorno.fretista ";
		sql += " and mu.entidade = " + entidade;
		sql += " and mf.fretista = "+ fretista;
		sql += " and retorno.datahora::date = :data";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		sql += " order by mf.fretista_fixo ";

		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		boolean fretistaRetornouPausa = false;
		
		// Any count above zero means a return was recorded today.
		if(rows.size() > 0) {
			
			fretistaRetornouPausa = true;
		}
		
		return fretistaRetornouPausa;
		
	}
	
	/**
	 * Same test against meb_encerrardia_fretista, true when the fretista has an end-of-day record
	 * dated today.
	 */
	@Override
	public boolean verificarFretistaEncerrouDia(Long entidade, Long fretista) {
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		sql += " from meb_usuario mu, meb_fretista mf, meb_encerrardia_fretista encerrou ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = encerrou.fretista ";
		sql += " and mu.entidade = " + entidade;
		sql += " and mf.fretista = "+ fretista;
		sql += " and encerrou.datahora::date = :data ";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		sql += " order by mf.fretista_fixo ";

		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		boolean fretistaEncerrouDia = false;
		
		// A record from yesterday does not count, because the date filter keeps only today.
		if(rows.size() > 0) {
			
			fretistaEncerrouDia = true;
		}
		
		return fretistaEncerrouDia;
		
	}
/**
 * Lists the entidade's fretistas with a meb_retornopausa_fretista record dated today, sorted by
 * user name; repeated records give repeated entries.
 */
public List<Fretista> obterFretistasRetornoAlmoco(Long entidade) {
		
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		sql += " from meb_usuario mu, meb_fretista mf, meb_retornopausa_fretista retorno ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = retorno.fretista ";
		sql += " and mu.entidade  =  " + entidade;
		sql += " and retorno.datahora::date = :data";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		// Name order here, unlike the fretista_fixo order of the pause list.
		sql += " order by mu.nome ";

		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		List<Fretista> result = new ArrayList<Fretista>();

			for (Map<String, Object> row : rows) {

				// Mapping follows the same rules as findAll.
				Long usuarioId = Long.valueOf(row.get("fretista").toString());
				String usuarioNome = row.get("nome").toString();

				Usuario usuario = new Usuario();
				usuario.setOid(usuarioId);
				usuario.setNome(usuarioNome);

				Fretista fretista = new Fretista();
				fretista.setFretista(usuario);

				try {
					fretista.setKmct(NumberUtils.toLong(row.get("kmct").toString()));
				} catch (Exception e) {
					fretista.setKmct(0L);
				}
				try {
					fretista.setMaxlitropedido(
							NumberUtils.toLong(row.get("maxlitropedido").toString()));
				} catch (Exception e) {
					fretista.setMaxlitropedido(0L);
				}
				try {
					fretista.setMaxlitrosemana(
							NumberUtils.toLong(row.get("maxlitrosemana").toString()));
				} catch (Exception e) {
					fretista.setMaxlitrosemana(0L);
				}
				try {
					fretista.setMaxlitromes(
							NumberUtils.toLong(row.get("maxlitromes").toString()));
				} catch (Exception e) {
					fretista.setMaxlitromes(0L);
				}
				try {
					fretista.setKmlogin(false);
					fretista.setKmlogin((Boolean.valueOf(row.get("kmlogin").toString())));
				} catch (Exception e) {

				}

				try {
					fretista.setKmapanha(false);
					fretista.setKmapanha((Boolean.valueOf(row.get("kmapanha").toString())));
				} catch (Exception e) {

				}
				try {
					fretista.setKmentrega(false);
					fretista.setKmentrega((Boolean.valueOf(row.get("kmentrega").toString())));
				} catch (Exception e) {
					
				}
				try {
					fretista.setNabase(false);
					fretista.setNabase((Boolean.valueOf(row.get("nabase").toString())));
				} catch (Exception e) {
					
				}
				
				try {						
					fretista.setKmponto(false);
					fretista.setKmponto((Boolean.valueOf(row.get("kmponto").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAssinaturacliente(false);
					fretista.setAssinaturacliente((Boolean.valueOf(row.get("obtemassinaturacliente").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setLegendarumoapanha(false);
					fretista.setLegendarumoapanha((Boolean.valueOf(row.get("mudalegendarumoapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setTemperaturaapanha(false);
					fretista.setTemperaturaapanha((Boolean.valueOf(row.get("obtemtemperaturaapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsrotanologin(false);
					fretista.setOsrotanologin((Boolean.valueOf(row.get("geraosrotanologin").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsautomatica(false);
					fretista.setOsautomatica((Boolean.valueOf(row.get("geraosautomatica").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAtivarumoapanha(false);
					fretista.setAtivarumoapanha(Boolean.valueOf(row.get("ativarumoapanha").toString()));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setFretistaFixo(false);
					fretista.setFretistaFixo(Boolean.valueOf(row.get("fretista_fixo").toString()));
				} catch (Exception e) {
					
				}

				result.add(fretista);

			}
			// Empty when no return from a pause is recorded today.
			return result;
	}
	
	
	
	/**
	 * Lists the entidade's fretistas with a meb_encerrardia_fretista record dated today, sorted by
	 * name; it uses the same joins and date rule as verificarFretistaEncerrouDia, so a fretista is
	 * listed here exactly when that check returns true for them.
	 */
	public List<Fretista> obterFretistasEncerrouDia(Long entidade) {
		
		
		ZoneId zone = ZoneId.of("America/Recife");
		LocalDate dataLogin = LocalDate.now(zone);
		
		String sql = " select mf.* , mu.nome ";
		sql += " from meb_usuario mu, meb_fretista mf, meb_encerrardia_fretista encerrou ";
		sql += " where mu.oid = mf.fretista ";
		sql += " and mf.fretista = encerrou.fretista ";
		sql += " and mu.entidade  =  " + entidade;
		sql += " and encerrou.datahora::date = :data";
		
		MapSqlParameterSource params = new MapSqlParameterSource();			
		params.addValue("data", java.sql.Date.valueOf(dataLogin));
		
		sql += " order by mu.nome ";

		List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, params);
		
		List<Fretista> result = new ArrayList<Fretista>();

			for (Map<String, Object> row : rows) {

				// Mapping follows the same rules as findAll.
				Long usuarioId = Long.valueOf(row.get("fretista").toString());
				String usuarioNome = row.get("nome").toString();

				Usuario usuario = new Usuario();
				usuario.setOid(usuarioId);
				usuario.setNome(usuarioNome);

				Fretista fretista = new Fretista();
				fretista.setFretista(usuario);

				try {
					fretista.setKmct(NumberUtils.toLong(row.get("kmct").toString()));
				} catch (Exception e) {
					fretista.setKmct(0L);
				}
				try {
					fretista.setMaxlitropedido(
							NumberUtils.toLong(row.get("maxlitropedido").toString()));
				} catch (Exception e) {
					fretista.setMaxlitropedido(0L);
				}
				try {
					fretista.setMaxlitrosemana(
							NumberUtils.toLong(row.get("maxlitrosemana").toString()));
				} catch (Exception e) {
					fretista.setMaxlitrosemana(0L);
				}
				try {
					fretista.setMaxlitromes(
							NumberUtils.toLong(row.get("maxlitromes").toString()));
				} catch (Exception e) {
					fretista.setMaxlitromes(0L);
				}
				try {
					fretista.setKmlogin(false);
					fretista.setKmlogin((Boolean.valueOf(row.get("kmlogin").toString())));
				} catch (Exception e) {

				}

				try {
					fretista.setKmapanha(false);
					fretista.setKmapanha((Boolean.valueOf(row.get("kmapanha").toString())));
				} catch (Exception e) {

				}
				try {
					fretista.setKmentrega(false);
					fretista.setKmentrega((Boolean.valueOf(row.get("kmentrega").toString())));
				} catch (Exception e) {
					
				}
				try {
					fretista.setNabase(false);
					fretista.setNabase((Boolean.valueOf(row.get("nabase").toString())));
				} catch (Exception e) {
					
				}
				
				try {						
					fretista.setKmponto(false);
					fretista.setKmponto((Boolean.valueOf(row.get("kmponto").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAssinaturacliente(false);
					fretista.setAssinaturacliente((Boolean.valueOf(row.get("obtemassinaturacliente").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setLegendarumoapanha(false);
					fretista.setLegendarumoapanha((Boolean.valueOf(row.get("mudalegendarumoapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setTemperaturaapanha(false);
					fretista.setTemperaturaapanha((Boolean.valueOf(row.get("obtemtemperaturaapanha").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsrotanologin(false);
					fretista.setOsrotanologin((Boolean.valueOf(row.get("geraosrotanologin").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setOsautomatica(false);
					fretista.setOsautomatica((Boolean.valueOf(row.get("geraosautomatica").toString())));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setAtivarumoapanha(false);
					fretista.setAtivarumoapanha(Boolean.valueOf(row.get("ativarumoapanha").toString()));
				} catch (Exception e) {
					
				}
				try {						
					fretista.setFretistaFixo(false);
					fretista.setFretistaFixo(Boolean.valueOf(row.get("fretista_fixo").toString()));
				} catch (Exception e) {
					
				}

				result.add(fretista);

			}
			// Empty when nobody has ended the day.
			return result;
	}
	
	
	
	/**
	 * Removes the meb_fretista row keyed by the user oid and leaves the meb_usuario row alone;
	 * returns true whenever the statement runs, even if no row had that key, and false when
	 * opening, preparing or executing fails.
	 */
	@Override
	public boolean deletar(Long id) {
	
		boolean result = false;
		
		try {

			Connection conn = new TransactionAwareDataSourceProxy(dataSource).getConnection();
			
			// With a null id the text becomes "= null", which matches no row in SQL, so nothing is
			// deleted and the method still returns true.
			String deleteStatement = "DELETE FROM meb_fretista " +
					" WHERE fretista = " + id;
					
			
			PreparedStatement stmt =  conn.prepareStatement(deleteStatement);
			try {
			stmt.execute();
	        // execute returns false for a DELETE, so its value is ignored; reaching this line is
	        // the success signal.
	        result = true;
	        conn.close();
			
	        } catch (SQLException sqlErr) {
	        	sqlErr.getMessage();
	        	conn.close();
	            stmt.close();
	        	
	        }
							 
		} catch (Exception e) {
	
		}
		
		// Failures are not rethrown, so callers learn of them only through the false result.
		return result;
	}
	
	/**
	 * Loads one fretista with its user's name and matricula; it never returns null, and when no
	 * row matches, the result is a fresh Fretista whose Usuario and settings are left unset.
	 */
	@Override
	public Fretista findOne(Long id) {
		
		String sql = "select f.*, u.nome, u.matricula ";
		sql += " from meb_fretista as f, meb_usuario as u  ";
		sql += " where f.fretista = u.oid  ";
		// A null id throws at toString before the query runs.
		sql += " and f.fretista = " + id.toString();

		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
		
		Fretista fretista = new Fretista();

		// Every row writes into the same object, so if several rows came back the last one's
		// values would win.
		for (Map<String, Object> row : rows) {

			Long usuarioId = Long.valueOf(row.get("fretista").toString());
			String usuarioNome = row.get("nome").toString();

			Usuario usuario = new Usuario();
			usuario.setOid(usuarioId);
			usuario.setNome(usuarioNome);
			// matricula has no fallback: a null or non-integer value throws out of findOne, and
			// through it out of insert and update, which end by calling it.
			usuario.setMatricula(Integer.valueOf(row.get("matricula").toString()));

			fretista.setFretista(usuario);

			try {
				// Long.valueOf, unlike NumberUtils.toLong in the list methods, throws on
				// unparsable text, but the catch turns that into 0 as well, so "12.5" still ends
				// as 0.
				fretista.setKmct(Long.valueOf(row.get("kmct").toString()));
			} catch (Exception e) {
				fretista.setKmct(0L);
			}
			try {
				fretista.setMaxlitropedido(Long.valueOf(row.get("maxlitropedido").toString()));
			} catch (Exception e) {
				fretista.setMaxlitropedido(0L);
			}
			try {
				fretista.setMaxlitrosemana(Long.valueOf(row.get("maxlitrosemana").toString()));
			} catch (Exception e) {
				fretista.setMaxlitrosemana(0L);
			}
			try {
				fretista.setMaxlitromes(Long.valueOf(row.get("maxlitromes").toString()));
			} catch (Exception e) {
				fretista.setMaxlitromes(0L);
			}
			try {
				// Same false-then-parse pattern as the list methods, so a null flag column leaves
				// false.
				fretista.setKmlogin(false);			
				fretista.setKmlogin((Boolean.valueOf(row.get("kmlogin").toString())));
				
			} catch (Exception e) {
				
			}

			try {
				fretista.setKmapanha(false);
				fretista.setKmapanha((Boolean.valueOf(row.get("kmapanha").toString())));
			} catch (Exception e) {
				
			}
			try {
				fretista.setKmentrega(false);
				fretista.setKmentrega((Boolean.valueOf(row.get("kmentrega").toString())));
			} catch (Exception e) {
				
			}
			try {
				fretista.setNabase(false);
				fretista.setNabase((Boolean.valueOf(row.get("nabase").toString())));
			} catch (Exception e) {
				
			}
			
			try {	
				fretista.setKmponto(false);
				fretista.setKmponto((Boolean.valueOf(row.get("kmponto").toString())));
			} catch (Exception e) {
				
			}
				
			try {
				fretista.setAssinaturacliente(false);
				fretista.setAssinaturacliente((Boolean.valueOf(row.get("obtemassinaturacliente").toString())));
			} catch (Exception e) {
				
			}
				
			try {
				fretista.setLegendarumoapanha(false);
				fretista.setLegendarumoapanha((Boolean.valueOf(row.get("mudalegendarumoapanha").toString())));
			} catch (Exception e) {
				
			}
				
			try {
				fretista.setTemperaturaapanha(false);
				fretista.setTemperaturaapanha((Boolean.valueOf(row.get("obtemtemperaturaapanha").toString())));
			} catch (Exception e) {
				
			}
				
			try {
				fretista.setOsrotanologin(false);
				fretista.setOsrotanologin((Boolean.valueOf(row.get("geraosrotanologin").toString())));
			} catch (Exception e) {
				
			}
				
			try {
				fretista.setOsautomatica(false);
				fretista.setOsautomatica((Boolean.valueOf(row.get("geraosautomatica").toString())));
			} catch (Exception e) {
				
			}
			
			try {	
				fretista.setAtivarumoapanha(false);
				fretista.setAtivarumoapanha(Boolean.valueOf(row.get("ativarumoapanha").toString()));
			} catch (Exception e) {
				
			}
			
			try {	
				fretista.setFretistaFixo(false);
				fretista.setFretistaFixo(Boolean.valueOf(row.get("fretista_fixo").toString()));
			} catch (Exception e) {
				
			}
		}

		// Settings the loop never reached keep whatever the Fretista constructor gives them.
		return fretista;
	}



}
