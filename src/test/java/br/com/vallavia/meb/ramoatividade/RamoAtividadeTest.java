/*
 * Checks the activity-branch endpoints through the HTML form and through the JSON API, as admin,
 * with a CSRF token on each write. The JSON test runs a whole life cycle in order: create, read by
 * the returned Location, rename, list, delete. It then confirms that a removed id gives 404 on
 * read and on a second delete.
 */
package br.com.vallavia.meb.ramoatividade;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;

import org.junit.Test;
import org.springframework.http.MediaType;

public class RamoAtividadeTest extends MebTest {

	@Test
	public void cadastroPeloFormularioAparecaNaLista() throws Exception {
		mvc.perform(post("/ramoatividade").with(admin()).with(csrf()).param("titulo", "Ramo Formulario"))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		mvc.perform(get("/ramoatividade/consultar").with(admin()))
				.andExpect(content().string(containsString("Ramo Formulario")));
	}

	@Test
	public void inserirObterAtualizarEDeletarPorJson() throws Exception {
		// The Location header is reused as the read URL, so it must be a path MockMvc can request.
		String local = mvc.perform(post("/ramoatividade/inserir/").with(admin()).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content("{\"titulo\":\"Ramo Json\"}"))
				.andExpect(status().isCreated())
				.andExpect(header().string("Location", containsString("/ramoatividade/obter/")))
				.andReturn().getResponse().getHeader("Location");
		mvc.perform(get(local).with(admin())).andExpect(jsonPath("$.titulo").value("Ramo Json"));
		// The id is whatever follows the last slash, so .../obter/42 gives 42.
		String id = local.substring(local.lastIndexOf('/') + 1);

		mvc.perform(put("/ramoatividade/atualizar/" + id).with(admin()).with(csrf())
				.contentType(MediaType.APPLICATION_JSON).content("{\"titulo\":\"Ramo Renomeado\"}"))
				.andExpect(jsonPath("$.titulo").value("Ramo Renomeado"));
		mvc.perform(get("/ramoatividade/listartodos/").with(admin()))
				.andExpect(content().string(containsString("Ramo Renomeado")));

		// Deleting twice shows that an id already gone answers 404, not 204.
		mvc.perform(delete("/ramoatividade/deletar/" + id).with(admin()).with(csrf())).andExpect(status().isNoContent());
		mvc.perform(get("/ramoatividade/obter/" + id).with(admin())).andExpect(status().isNotFound());
		mvc.perform(delete("/ramoatividade/deletar/" + id).with(admin()).with(csrf())).andExpect(status().isNotFound());
	}
}
