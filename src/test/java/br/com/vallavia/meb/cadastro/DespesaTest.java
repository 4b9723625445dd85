/*
 * Exercises expense types and expenses through the web endpoints as an administrator. Each test
 * creates rows whose titles start with "T5 ", finds their ids by querying the tables, and then
 * checks the edit page, the list and deletion. Listing goes through consulta, which builds the
 * query string from the filters, so one helper covers both the unfiltered list and the period and
 * responsible-person filters.
 */
package br.com.vallavia.meb.cadastro;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

public class DespesaTest extends CadastroTeste {

	/**
	 * Today's date in the same dd/MM/yyyy form the filter fields take, fixed once when the class
	 * loads.
	 */
	private static final String HOJE = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

	/**
	 * Saves a type and returns its id; oid takes max(oid) for the title, so a repeated title
	 * yields the newest row.
	 */
	private Long cadastraTipo(String titulo) throws Exception {
		mvc.perform(post("/tipodespesa").with(admin()).with(csrf()).param("titulo", titulo))
			.andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		return oid("meb_tipodespesa", "titulo", titulo);
	}

	/**
	 * Every expense gets the same date 05/03/2024 and the same value, so only objeto and type tell
	 * them apart.
	 */
	private Long cadastraDespesa(String objeto, Long tipo) throws Exception {
		mvc.perform(post("/despesa/salvar").with(admin()).with(csrf()).param("objeto", objeto).param("tipo.oid", tipo.toString())
				.param("data", "05/03/2024").param("valor", "40.5").param("responsavel", "1").param("observacao", "obs"))
			.andExpect(status().isOk());
		return oid("meb_despesa", "objeto", objeto);
	}

	/**
	 * Joins the filters with "&": ("inicio=01/01/2020", "termino=31/01/2020") asks for
	 * "/despesa/consultar?inicio=01/01/2020&termino=31/01/2020", and with no filters the URL ends
	 * in a bare "?".
	 */
	private ResultActions consulta(String... filtro) throws Exception {
		return mvc.perform(get("/despesa/consultar?" + String.join("&", filtro)).with(admin())).andExpect(status().isOk());
	}

	@Test
	public void cadastraTiposEDespesasEditaEExclui() throws Exception {
		Long combustivel = cadastraTipo("T5 Combustivel");
		Long pedagio = cadastraTipo("T5 Pedagio");
		mvc.perform(get("/tipodespesa/consultar").with(admin())).andExpect(content().string(containsString("T5 Pedagio")));

		Long despesa = cadastraDespesa("T5 Abastecimento", combustivel);
		cadastraDespesa("T5 Ponte", pedagio);
		// The edit page must show the stored date back in form format and offer the other type
		// among its options.
		mvc.perform(get("/despesa/editar/{id}", despesa).with(admin()))
			.andExpect(content().string(containsString("value=\"05/03/2024\""))).andExpect(content().string(containsString("T5 Pedagio")));
		// Posting with oid updates that expense instead of creating one, moving it to the toll
		// type and a new date.
		mvc.perform(post("/despesa/salvar").with(admin()).with(csrf()).param("oid", despesa.toString()).param("objeto", "T5 Abastecimento 2")
				.param("tipo.oid", pedagio.toString()).param("data", "06/03/2024").param("valor", "41").param("responsavel", "1").param("observacao", ""));
		consulta().andExpect(content().string(containsString("T5 Abastecimento 2"))).andExpect(content().string(containsString("06/03/2024")))
			.andExpect(content().string(containsString("T5 Ponte")));

		mvc.perform(delete("/despesa/deletar/{id}", despesa).with(admin()).with(csrf())).andExpect(status().isNoContent());
		// max(oid) over no rows is null, which proves the renamed expense is gone.
		assertEquals(null, oid("meb_despesa", "objeto", "T5 Abastecimento 2"));
	}

	@Test
	public void filtroPorPeriodoEResponsavel() throws Exception {
		Long tipo = cadastraTipo("T5 Diversos");
		cadastraDespesa("T5 De hoje", tipo);
		// registrada em janeiro de 2020 (nesta transação)
		jdbc.update("INSERT INTO meb_despesa (executora, objeto, data, dataregistro, valor, responsavel, usuario, observacao, tipo) "
				+ "VALUES (1, 'T5 Antiga', '2020-01-10', '2020-01-10 15:30', 9, 1, 1, '', ?)", tipo);

		// The January 2020 period finds the row inserted with that date and leaves out the one
		// saved today.
		consulta("inicio=01/01/2020", "termino=31/01/2020")
			.andExpect(content().string(containsString("T5 Antiga"))).andExpect(content().string(not(containsString("T5 De hoje"))));
		// o último dia do período inclui o que foi registrado ao longo dele
		consulta("inicio=" + HOJE, "termino=" + HOJE)
			.andExpect(content().string(containsString("T5 De hoje"))).andExpect(content().string(not(containsString("T5 Antiga"))));
		consulta("responsavel=1").andExpect(content().string(containsString("T5 Antiga")));
		// An unknown responsible id must hide every test row, so no "T5 " text may appear at all.
		consulta("responsavel=999999").andExpect(content().string(not(containsString("T5 "))));
	}
}
