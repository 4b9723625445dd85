/*
 * Drives the geographic-area screens through MockMvc as the admin user. One test creates an area,
 * edits it, and checks it in the list page, the listing endpoint and the JSON lookup. The other
 * checks the 404 JSON for an unknown id and the field errors for empty pa and acrescimo. Every
 * title used starts with "Area Teste", so the cleanup after each test can find the rows either
 * test created.
 */
package br.com.vallavia.meb.areageografica;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.MebTest;

import java.sql.Connection;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class AreaGeograficaTest extends MebTest {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private JdbcTemplate jdbc;

	// O repositório grava por uma conexão própria, fora da transação do teste
	@After
	public void apagarAreasDoTeste() throws Exception {
		// Takes a connection straight from the DataSource, not the test's transaction, so the
		// delete is not undone with it. The LIKE prefix also covers "Area Teste Editada" and "Area
		// Teste sem PA".
		try (Connection conn = dataSource.getConnection()) {
			conn.createStatement().execute("delete from meb_areageografica where titulo like 'Area Teste%'");
		}
	}

	@Test
	public void cadastroEdicaoListaEJson() throws Exception {
		// The POST carries a CSRF token, which Spring Security requires for state-changing
		// requests.
		mvc.perform(post("/areageografica").with(admin()).with(csrf()).param("titulo", "Area Teste").param("pa", "3").param("acrescimo", "1.5"))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		// queryForObject throws unless exactly one row has this title, so a row left over from an
		// earlier run would break the test.
		Long oid = jdbc.queryForObject("select oid from meb_areageografica where titulo = 'Area Teste'", Long.class);

		mvc.perform(get("/areageografica/editar/" + oid).with(admin()))
				.andExpect(content().string(containsString("value=\"Area Teste\"")));
		// Sending oid turns the POST into an edit of that row. It sets no expectation here; the
		// list and JSON checks below confirm the change.
		mvc.perform(post("/areageografica").with(admin()).with(csrf()).param("oid", oid.toString())
				.param("titulo", "Area Teste Editada").param("pa", "4").param("acrescimo", "2"));

		mvc.perform(get("/areageografica/consultar").with(admin()))
				.andExpect(content().string(containsString("Area Teste Editada")));
		mvc.perform(get("/areageografica/listartodos/").with(admin()))
				.andExpect(content().string(containsString("Area Teste Editada")));
		// pa comes back as the JSON number 4, although the form sent the text "4".
		mvc.perform(get("/areageografica/obter/" + oid).with(admin()))
				.andExpect(jsonPath("$.titulo").value("Area Teste Editada"))
				.andExpect(jsonPath("$.pa").value(4));
	}

	@Test
	public void areaInexistenteDa404ECamposObrigatoriosVoltamAoFormulario() throws Exception {
		// The id is expected not to exist, and the error body must name it exactly.
		mvc.perform(get("/areageografica/obter/999999").with(admin()))
				.andExpect(status().isNotFound())
				.andExpect(jsonPath("$.errorMessage").value("Area não encontrada 999999"));
		// With pa and acrescimo empty, the controller shows the form view again with field errors
		// instead of saving.
		mvc.perform(post("/areageografica").with(admin()).with(csrf()).param("titulo", "Area Teste sem PA").param("pa", "").param("acrescimo", ""))
				.andExpect(view().name("areageografica/cadastro_ag"))
				.andExpect(model().attributeHasFieldErrors("areaGeografica", "pa", "acrescimo"));
	}
}
