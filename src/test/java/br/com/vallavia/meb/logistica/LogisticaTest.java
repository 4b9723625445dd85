package br.com.vallavia.meb.logistica;

import br.com.vallavia.meb.MebTest;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

// Base dos testes dos fretistas: fretistas da entidade 1 e os registros que o aplicativo deles grava
public abstract class LogisticaTest extends MebTest {

	@Autowired
	protected JdbcTemplate jdbc;

	/**
	 * Login is built from the matricula, so 601 gives fretista601; two calls with the same
	 * matricula repeat the login.
	 */
	protected Long fretista(String nome, int matricula) {
		return jdbc.queryForObject("INSERT INTO meb_usuario (nome, login, matricula, entidade, perfil) VALUES (?, ?, ?, 1, 4) RETURNING oid",
				Long.class, nome, "fretista" + matricula, matricula);
	}

	/**
	 * Adds the meb_fretista row, not fixed, that a user made by fretista() alone does not have.
	 */
	protected Long configurado(String nome, int matricula) {
		Long oid = fretista(nome, matricula);
		jdbc.update("INSERT INTO meb_fretista (fretista, fretista_fixo) VALUES (?, false)", oid);
		return oid;
	}

	// tabela: meb_login, meb_pausa_fretista, meb_retornopausa_fretista ou meb_encerrardia_fretista
	protected void registro(String tabela, Long fretista, LocalDateTime dataHora, long km) {
		jdbc.update("INSERT INTO " + tabela + " (fretista, datahora, km) VALUES (?, ?, ?)", fretista, Timestamp.valueOf(dataHora), km);
	}

	// Agora no fuso que o FretistaRepositoryImpl usa para "hoje"
	protected LocalDateTime agoraRecife() {
		return LocalDateTime.now(java.time.ZoneId.of("America/Recife"));
	}

	// OS da entidade 1 de valor 25,5, com a data da solicitação também em datasolic (o incentivo a lê)
	protected Long ordemServico(Long fretista, long status, LocalDateTime datasolicitacao) {
		// The same timestamp is bound twice; the cast keeps only its day, so 2026-03-15 09:30:12
		// is stored in datasolic as 2026-03-15.
		return jdbc.queryForObject("INSERT INTO meb_ordemservico (numeroos, fretista, cliente, clienteapanha, clienteentrega, clientepagador, executora, "
				+ "usuario, status, valortotal, datasolicitacao, datasolic) VALUES (777, ?, 1, 1, 1, 1, 1, 1, ?, 25.5, ?, CAST(? AS date)) RETURNING oid",
				Long.class, fretista, status, Timestamp.valueOf(datasolicitacao), Timestamp.valueOf(datasolicitacao));
	}
}
