/*
 * Checks the service-order action pages against rows inserted straight into meb_ordemservico_acao
 * by @Before. Two actions belong to order 990001 on one day and one action to order 990002 on the
 * next day. Detailing an order must show only its own actions, and the daily query must show only
 * that day's actions.
 */
package br.com.vallavia.meb.ordemservico;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

// O registro de ações da OS: as linhas são gravadas pelo aplicativo dos fretistas
public class OrdemServicoAcaoTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	private Long fretista;

	@Before
	public void acoesDoAplicativo() {
		fretista = jdbc.queryForObject("INSERT INTO meb_usuario (nome, login, matricula, telefone, entidade, perfil) "
				+ "VALUES ('Fretista Acao', 'fretista.acao', 77, '8199', 1, 4) RETURNING oid", Long.class);
		// The timestamp text is cast in SQL with ::timestamp, so the rows carry exact date-times
		// and no Java conversion is involved.
		String acao = "INSERT INTO meb_ordemservico_acao (fretista, ordemservico, tipoacao, km, datahora, cliente, nomearquivo) VALUES (?, ?, ?, ?, ?::timestamp, ?, ?)";
		jdbc.update(acao, fretista, 990001L, 1, 12, "2026-03-04 08:10:00", "Cliente Apanha", null);
		// Only this action has a file name, and the detail page must show it.
		jdbc.update(acao, fretista, 990001L, 5, 20, "2026-03-04 09:30:00", "Cliente Entrega", "foto990001.jpg");
		jdbc.update(acao, fretista, 990002L, 1, 3, "2026-03-05 10:00:00", "Outro Dia", null);
	}

	@Test
	public void detalharMostraAsAcoesDaOS() throws Exception {
		mvc.perform(get("/ordemservicoacao/detalhar/990001").with(admin()))
				.andExpect(status().isOk())
				.andExpect(content().string(containsString("Cliente Entrega")))
				.andExpect(content().string(containsString("foto990001.jpg")))
				.andExpect(content().string(containsString("ENTREGA")))
				.andExpect(content().string(not(containsString("Outro Dia"))));
	}

	@Test
	public void consultarMostraSoAsAcoesDoDia() throws Exception {
		// The date in dd/MM/yyyy picks the later day, so only the other order's action is listed.
		mvc.perform(get("/ordemservicoacao/consultar").param("data", "05/03/2026").with(admin()))
				.andExpect(status().isOk())
				.andExpect(content().string(containsString("Outro Dia")))
				.andExpect(content().string(not(containsString("Cliente Apanha"))));
	}
}
