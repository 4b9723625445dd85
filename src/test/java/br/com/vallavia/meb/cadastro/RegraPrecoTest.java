package br.com.vallavia.meb.cadastro;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;

import org.junit.Test;

/**
 * Saves, lists and edits a pricing rule through the rule endpoints, and checks that a bad number
 * sends the form back with the other posted values kept.
 */
public class RegraPrecoTest extends MebTest {

	@Test
	public void cadastraEditaEListaRegra() throws Exception {
		mvc.perform(post("/regra/salvar").with(admin()).with(csrf())
				.param("raio", "7.5").param("precoBase", "11.25").param("precoPorKm", "1.75").param("ignoraValorCalculadoOS", "true"))
			.andExpect(status().isOk()).andExpect(model().attribute("mensagem", "Regra salva com sucesso!"));
		// The list must show both posted prices as written, 11.25 and 1.75.
		mvc.perform(get("/regra/listar").with(admin()))
			.andExpect(content().string(containsString("11.25"))).andExpect(content().string(containsString("1.75")));
		// Rule id 1 must exist for this edit page, which has to offer the precoBase field.
		mvc.perform(get("/regra/editar/1").with(admin()))
			.andExpect(status().isOk()).andExpect(content().string(containsString("name=\"precoBase\"")));
	}

	@Test
	public void valorInvalidoVoltaAoFormularioComAMesmaRegra() throws Exception {
		// raio "abc" fails to bind, yet precoBase 3 comes back in the form as value="3".
		mvc.perform(post("/regra/salvar").with(admin()).with(csrf()).param("raio", "abc").param("precoBase", "3"))
			.andExpect(status().isOk()).andExpect(model().attributeHasFieldErrors("regra", "raio"))
			.andExpect(content().string(containsString("value=\"3\"")));
	}
}
