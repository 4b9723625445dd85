/*
 * Checks fretista configuration, listing, editing, name search and the incentive report through
 * the web layer, using fretistas and service orders created by the LogisticaTest helpers. The
 * configuracao helper builds the settings form post, which the first test sends again with
 * different values to check that a later save replaces an earlier one.
 */
package br.com.vallavia.meb.logistica;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDateTime;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class FretistaTest extends LogisticaTest {

	/**
	 * Builds the settings form as a browser sends it: each checkbox value goes with its "_"
	 * marker, so Spring binds false whenever the value itself is missing; osautomatica is always
	 * true here.
	 */
	private MockHttpServletRequestBuilder configuracao(Long fretista, String kmct, boolean fixo) {
		return post("/fretista").with(admin()).with(csrf()).param("fretista", fretista.toString()).param("kmct", kmct)
				.param("osautomatica", "true").param("_osautomatica", "on").param("fretistaFixo", String.valueOf(fixo)).param("_fretistaFixo", "on");
	}

	@Test
	public void configuraListaEditaEPesquisaFretistas() throws Exception {
		Long ana = fretista("Ana Lima", 601);
		Long bruno = fretista("Bruno Reis", 602);
		mvc.perform(get("/fretista").with(admin())).andExpect(content().string(containsString("Ana Lima")));

		// Ana gets kmct 10 first and then 20 with fretistaFixo true; Bruno gets 30.
		mvc.perform(configuracao(ana, "10", false)).andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		mvc.perform(configuracao(bruno, "30", false));
		// salvar de novo substitui a configuração do mesmo fretista
		mvc.perform(configuracao(ana, "20", true));

		// Exactly two entries in this order, so the second save for Ana replaced her first instead
		// of adding a row.
		mvc.perform(get("/fretista/consultar").with(admin()))
				.andExpect(model().attribute("fretistas", contains(
						allOf(hasProperty("kmct", is(20L)), hasProperty("fretistaFixo", is(true)), hasProperty("osautomatica", is(true))),
						hasProperty("kmct", is(30L)))));
		// The edit form is prefilled with Ana's latest kmct.
		mvc.perform(get("/fretista/editar/" + ana).with(admin()))
				.andExpect(content().string(containsString("value=\"20\"")));

		// The uppercase search ANA finds "Ana Lima", and the JSON carries her oid and matricula.
		mvc.perform(get("/fretista/pornome/ANA").with(admin()))
				.andExpect(jsonPath("$[0].oid").value(ana.intValue()))
				.andExpect(jsonPath("$[0].matricula").value(601));

		mvc.perform(get("/fretista/pesquisar").param("nome", "Ana").with(admin())).andExpect(status().isOk());

		// o formulário sem datas envia os campos vazios
		mvc.perform(get("/fretista/incentivo").param("dataIni", "").param("dataFim", "").with(admin()))
				.andExpect(status().isOk())
				.andExpect(model().attributeDoesNotExist("incentivoMotoboy"));
	}

	@Test
	public void incentivoSomaAsOsConcluidasDoPeriodo() throws Exception {
		Long ana = fretista("Ana Lima", 601);
		// Orders with status 6 and 10 inside March count as concluded; the one at 23:00 on 31
		// March shows that the end date covers the whole last day.
		ordemServico(ana, 6, LocalDateTime.of(2026, 3, 10, 9, 0));
		ordemServico(ana, 10, LocalDateTime.of(2026, 3, 31, 23, 0));
		ordemServico(ana, 2, LocalDateTime.of(2026, 3, 15, 9, 0)); // não concluída
		ordemServico(ana, 6, LocalDateTime.of(2026, 4, 1, 9, 0)); // fora do período

		// The report has one row per fretista plus a TOTAIS row; with only Ana listed, the totals
		// equal her row: 2 orders and 51.0.
		mvc.perform(get("/fretista/incentivo").param("dataIni", "01/03/2026").param("dataFim", "31/03/2026").with(admin()))
				.andExpect(model().attribute("incentivoMotoboy", contains(
						allOf(hasProperty("nomeFretista", is("Ana Lima")), hasProperty("quantidadeOs", is(2L)), hasProperty("valorTotal", is(51.0))),
						allOf(hasProperty("nomeFretista", is("TOTAIS")), hasProperty("quantidadeOs", is(2L)), hasProperty("valorTotal", is(51.0))))));
	}
}
