/*
 * Checks the working-day report built from each fretista's login, pause, return and end-of-day
 * records. Two fretistas get records on one day. The consult page is then queried with and without
 * a name filter, followed by the monthly detail page of one of them.
 */
package br.com.vallavia.meb.logistica;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.time.LocalDateTime;
import java.util.Date;

import org.junit.Test;

public class ControleJornadaTest extends LogisticaTest {

	@Test
	public void jornadaDoDiaPorNomeEDetalheDoMes() throws Exception {
		Long joao = fretista("João Silva", 501);
		Long maria = fretista("Maria Souza", 502);
		LocalDateTime dia = LocalDateTime.of(2026, 3, 15, 8, 0);
		// Odometer readings of 100 at 08:00 and 180 at 18:00 give kmTotal 180 − 100 = 80; with the
		// pause from 12:00 to 13:00 the day is (18 − 8) − (13 − 12) = 9 hours, shown as 09:00.
		registro("meb_login", joao, dia, 100);
		registro("meb_pausa_fretista", joao, dia.withHour(12), 130);
		registro("meb_retornopausa_fretista", joao, dia.withHour(13), 130);
		registro("meb_encerrardia_fretista", joao, dia.withHour(18), 180);
		// Maria only logs in, with no pause or end-of-day record, yet still counts in the
		// unfiltered list.
		registro("meb_login", maria, dia.withHour(9), 0);

		// jornada = saída - entrada - (retorno - pausa); a data e o nome voltam ao formulário como valores
		mvc.perform(get("/controlejornada/consultar").param("data", "15/03/2026").param("nome", "SILVA").with(admin()))
				.andExpect(model().attribute("data", instanceOf(Date.class)))
				.andExpect(model().attribute("nome", "SILVA"))
				.andExpect(model().attribute("jornadas", contains(allOf(hasProperty("jornada", is("09:00")), hasProperty("kmTotal", is("80"))))))
				.andExpect(content().string(containsString("/controlejornada/detalhar/" + joao + "/2026/3")));

		// Without nome the filter comes back as an empty string and both fretistas are listed; the
		// "SILVA" query above matched "João Silva", so the name match ignores case.
		mvc.perform(get("/controlejornada/consultar").param("data", "15/03/2026").with(admin()))
				.andExpect(model().attribute("nome", ""))
				.andExpect(model().attribute("jornadas", hasSize(2)));

		// The detail path carries the fretista oid, year and month; the month view shows the full
		// name and the same nine-hour day.
		mvc.perform(get("/controlejornada/detalhar/" + joao + "/2026/3").with(admin()))
				.andExpect(model().attribute("nome", "João Silva"))
				.andExpect(model().attribute("jornadas", contains(hasProperty("jornada", is("09:00")))));
	}
}
