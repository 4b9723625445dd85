/*
 * Exercises the payment-plan and payment-method screens and their JSON endpoints as admin. Form
 * posts are checked by their success message and by the new title appearing on the listing page.
 * JSON endpoints are checked with jsonPath on the response body and by HTTP status. The last test
 * inserts forms and plans straight into the tables to see which forms the accountability endpoint
 * offers for each plan type.
 */
package br.com.vallavia.meb.financeiro;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

public class PlanoFormaPagamentoTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	public void planoCadastradoApareceNaConsulta() throws Exception {
		// nanoTime makes the title unique per run, so the listing check and the delete by title
		// cannot hit another run's row.
		String titulo = "PLANO " + System.nanoTime();
		mvc.perform(post("/planopagamento").with(admin()).with(csrf())
				.param("titulo", titulo).param("acrescimo", "2.5").param("tipoPlano", "1"))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		mvc.perform(get("/planopagamento/consultar").with(admin()))
				.andExpect(content().string(containsString(titulo)));
		jdbc.update("DELETE FROM meb_planopagamento WHERE titulo = ?", titulo);
	}

	@Test
	public void formaCadastradaApareceNaConsultaEEditaPorJson() throws Exception {
		mvc.perform(post("/formapagamento").with(admin()).with(csrf())
				.param("titulo", "DINHEIRO TESTE").param("requerPrestacaoConta", "true"))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		mvc.perform(get("/formapagamento/consultar").with(admin()))
				.andExpect(content().string(containsString("DINHEIRO TESTE")));

		// queryForObject needs exactly one row with this title and fails on zero or several.
		Long oid = jdbc.queryForObject("SELECT oid FROM meb_formapagamento WHERE titulo = 'DINHEIRO TESTE'", Long.class);
		// A JSON body holding only titulo is enough for the update, and the response echoes the
		// new title.
		mvc.perform(put("/formapagamento/atualizar/" + oid).with(admin()).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content("{\"titulo\":\"PIX TESTE\"}"))
				.andExpect(jsonPath("$.titulo").value("PIX TESTE"));
		// An unknown oid must answer 404.
		mvc.perform(get("/formapagamento/obter/999999").with(admin())).andExpect(status().isNotFound());
	}

	@Test
	public void inserirPorJsonGravaAEntidadeLogada() throws Exception {
		// The JSON insert sends only titulo and must answer 201 Created; the JSON listing must
		// then include the new title.
		mvc.perform(post("/formapagamento/inserir/").with(admin()).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content("{\"titulo\":\"CARTAO JSON\"}"))
				.andExpect(status().isCreated());
		mvc.perform(get("/formapagamento/listartodos/").with(admin()))
				.andExpect(jsonPath("$[*].titulo", hasItem("CARTAO JSON")));
	}

	@Test
	public void prestacaoDeContaSoListaFormasDoPlanoConvencional() throws Exception {
		// Two forms, one requiring accountability and one not, plus one plan of type 1 and one of
		// type 2.
		jdbc.update("INSERT INTO meb_formapagamento (titulo, executora, requerprestacaoconta) VALUES ('A PRESTAR', 1, true), ('SEM PRESTAR', 1, false)");
		Long convencional = jdbc.queryForObject("INSERT INTO meb_planopagamento (titulo, executora, tipo_plano) VALUES ('CONV', 1, 1) RETURNING oid", Long.class);
		Long especial = jdbc.queryForObject("INSERT INTO meb_planopagamento (titulo, executora, tipo_plano) VALUES ('ESP', 1, 2) RETURNING oid", Long.class);

		// The type 1 plan answers tipoPlano "S" and lists only the form with requerprestacaoconta
		// true.
		mvc.perform(get("/formapagamento/prestacao-conta/" + convencional).with(admin()))
				.andExpect(jsonPath("$.tipoPlano").value("S"))
				.andExpect(jsonPath("$.formas[*].titulo", hasItem("A PRESTAR")))
				.andExpect(content().string(org.hamcrest.Matchers.not(containsString("SEM PRESTAR"))));
		// The type 2 plan answers "N" and carries no formas key at all.
		mvc.perform(get("/formapagamento/prestacao-conta/" + especial).with(admin()))
				.andExpect(jsonPath("$.tipoPlano").value("N"))
				.andExpect(jsonPath("$.formas").doesNotExist());
	}
}
