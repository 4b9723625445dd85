/*
 * Builds the team monitoring list for one day. A single SQL query gathers each fretista's times
 * and order counts, then each row is mapped and labelled through FretistaRepository status checks.
 * Because the day is matched on year, month and day separately, parameters must follow placeholder
 * order exactly.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MonitoramentoEquipe;
import br.com.vallavia.meb.model.Usuario;

import java.time.LocalTime;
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
public class MonitoramentoEquipeRepositoryImpl extends JdbcDaoSupport implements MonitoramentoEquipeRepository {

	public static final Logger logger = LoggerFactory.getLogger(MonitoramentoEquipeRepositoryImpl.class);

	@Autowired
	DataSource dataSource;

	@Autowired
	private FretistaRepository fretistaRepository;

	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
	}

	// Fretistas (perfil 4) da entidade que fizeram login no dia, com a primeira entrada,
	// o primeiro retorno de pausa e as OS do dia despachadas (2, 3) e finalizadas (6, 10)
	@Override
	public List<MonitoramentoEquipe> findAll(Long entidade, int ano, int mes, int dia) {

		// The template uses %1$s three times, so String.format repeats one column. With
		// "log.datahora" it produces three extract comparisons on that column, which consume three
		// ? parameters.
		String dataDia = " extract(year from %1$s) = ? and extract(month from %1$s) = ? and extract(day from %1$s) = ? ";

		String sql = " select usu.oid, usu.nome, usu.matricula, ";
		sql += " (select min(log.datahora)::time from meb_login log where log.fretista = usu.oid and " + String.format(dataDia, "log.datahora") + ") as login, ";
		sql += " (select min(ret.datahora)::time from meb_retornopausa_fretista ret where ret.fretista = usu.oid and " + String.format(dataDia, "ret.datahora") + ") as retorno, ";
		sql += " (select count(*) from meb_ordemservico os where os.fretista = usu.oid and os.status in (2,3) and " + String.format(dataDia, "os.datasolicitacao") + ") as despacho, ";
		sql += " (select count(*) from meb_ordemservico os where os.fretista = usu.oid and os.status in (6,10) and " + String.format(dataDia, "os.datasolicitacao") + ") as finalizada ";
		sql += " from meb_usuario usu ";
		// A user qualifies if its own entidade matches or a meb_entidade_fretista row links it to
		// the entity.
		sql += " where (usu.entidade = ? or usu.oid in (select fretista from meb_entidade_fretista where entidade = ?)) ";
		sql += " and usu.perfil = 4 ";
		sql += " and exists (select 1 from meb_login log where log.fretista = usu.oid and " + String.format(dataDia, "log.datahora") + ") ";
		sql += " order by usu.nome ";

		List<Object> params = new ArrayList<>();
		// Fills the day filters for login, retorno, despacho and finalizada in that order. Two
		// entidade values and the exists filter follow, for 15 parameters in all (12 + 2 + 3).
		for (int i = 0; i < 4; i++) {
			params.add(ano);
			params.add(mes);
			params.add(dia);
		}
		params.add(entidade);
		params.add(entidade);
		params.add(ano);
		params.add(mes);
		params.add(dia);

		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql, params.toArray());

		List<MonitoramentoEquipe> result = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			MonitoramentoEquipe item = new MonitoramentoEquipe();

			Usuario usuario = new Usuario();
			usuario.setOid(Long.valueOf(row.get("oid").toString()));
			usuario.setNome(row.get("nome").toString());
			// matricula can be null in the row; in that case the user keeps a null matricula.
			if (row.get("matricula") != null) {
				usuario.setMatricula(Integer.valueOf(row.get("matricula").toString()));
			}
			item.setUsuario(usuario);

			// The ::time cast returns text such as 07:45:00, which LocalTime.parse reads. retorno
			// is null for a fretista with no return that day.
			if (row.get("login") != null) {
				item.setLogin(LocalTime.parse(row.get("login").toString()));
			}
			if (row.get("retorno") != null) {
				item.setRetorno(LocalTime.parse(row.get("retorno").toString()));
			}
			// count(*) never yields null, so these values need no null check.
			item.setDespacho(Long.valueOf(row.get("despacho").toString()));
			item.setFinalizada(Long.valueOf(row.get("finalizada").toString()));

			// Runs up to four more queries per fretista, so the cost grows with team size.
			situacao(item, entidade, usuario.getOid());
			result.add(item);
		}

		return result;
	}

	// Situação do fretista pela mesma regra do despacho (FretistaServiceImpl.existeFretistaDisponivel)
	private void situacao(MonitoramentoEquipe item, Long entidade, Long fretista) {
		// Precedence: ending the day wins, then an open pause (started and not yet returned), then
		// not available, shown as in service. Only a fretista who passes every check is shown as
		// available. The return check runs only when a pause exists, because && short-circuits.
		boolean emPausa = fretistaRepository.verificarFretistaEmPausa(entidade, fretista)
				&& !fretistaRepository.verificarFretistaRetornouPausa(entidade, fretista);
		if (fretistaRepository.verificarFretistaEncerrouDia(entidade, fretista)) {
			item.setSituacaoFretista("ENCERROU O DIA");
			item.setCor("red");
		} else if (emPausa) {
			item.setSituacaoFretista("EM PAUSA");
			item.setCor("yellow");
		} else if (!fretistaRepository.verificaFretistaDisponivel(entidade, fretista)) {
			item.setSituacaoFretista("EM ATENDIMENTO");
			item.setCor("yellow");
		} else {
			item.setSituacaoFretista("DISPONÍVEL");
			item.setCor("green");
		}
	}

}
