/*
 * Checks the dashboard's JSON feeds for service orders per day and for today's team status, plus
 * the page that loads the per-day feed.
 */
package br.com.vallavia.meb.logistica;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.time.LocalDateTime;

import org.junit.Test;

public class DashboardTest extends LogisticaTest {

	@Test
	public void osPorDiaComCodigoDoDiaDeDoisDigitos() throws Exception {
		// Three orders with fretista 0 and status 1: one on 5 March and two on 15 March.
		ordemServico(0L, 1, LocalDateTime.of(2026, 3, 5, 9, 0));
		ordemServico(0L, 1, LocalDateTime.of(2026, 3, 15, 9, 0));
		ordemServico(0L, 1, LocalDateTime.of(2026, 3, 15, 11, 0));

		// Each day code is month × 100 + day, so 5 March gives 305 and 15 March gives 315; the two
		// orders of the 15th give valor 2.0 under the label "15/3".
		mvc.perform(get("/dashboard/osperday_json").with(admin()))
				.andExpect(jsonPath("$[0].dia").value(305))
				.andExpect(jsonPath("$[1].dia").value(315))
				.andExpect(jsonPath("$[1].mesNome").value("15/3"))
				.andExpect(jsonPath("$[1].valor").value(2.0));

		mvc.perform(get("/dashboard/osperday").with(admin()))
				.andExpect(content().string(containsString("/dashboard/osperday_json")));
	}

	@Test
	public void situacaoDaEquipeDoDia() throws Exception {
		Long ana = fretista("Ana Lima", 601);
		Long bruno = fretista("Bruno Reis", 602);
		// Ana only logs in, while Bruno gets an order with status 3, both now; the two count as
		// Fretistas (2.0) and the single order counts under Em Execução.
		LocalDateTime agora = LocalDateTime.now();
		registro("meb_login", ana, agora, 0);
		ordemServico(bruno, 3, agora);

		// The second entry must also count 1; its name is not checked.
		mvc.perform(get("/dashboard/status_equipe_json").with(admin()))
				.andExpect(jsonPath("$[0].nome").value("Fretistas"))
				.andExpect(jsonPath("$[0].valor").value(2.0))
				.andExpect(jsonPath("$[1].valor").value(1.0))
				.andExpect(jsonPath("$[2].nome").value("Em Execução"))
				.andExpect(jsonPath("$[2].valor").value(1.0));
	}
}
