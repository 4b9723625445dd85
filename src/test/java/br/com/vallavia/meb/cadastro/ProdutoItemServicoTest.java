package br.com.vallavia.meb.cadastro;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

/**
 * Saves products, items and services through their forms as an administrator, always with titles
 * starting "T5 " so the inherited cleanup deletes them after each test. Ids are read back with
 * oid, then the edit pages, JSON and lists are checked. Services are also tested for a rejected
 * value and for a delete that must leave an item with the same id.
 */
public class ProdutoItemServicoTest extends CadastroTeste {

	@Test
	public void cadastraProdutoEItemEEditaOItem() throws Exception {
		mvc.perform(post("/produtoatendimento").with(admin()).with(csrf()).param("titulo", "T5 Produto"))
			.andExpect(status().isOk()).andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		Long produto = oid("meb_produtoatendimento", "titulo", "T5 Produto");
		mvc.perform(get("/produtoatendimento/consultar").with(admin())).andExpect(content().string(containsString("T5 Produto")));

		// o produto escolhido chega pelo conversor de id
		mvc.perform(post("/itematendimento").with(admin()).with(csrf()).param("titulo", "T5 Item").param("produto", produto.toString()))
			.andExpect(status().isOk());
		Long item = oid("meb_itematendimento", "titulo", "T5 Item");
		// The item's JSON must carry the whole product, so $.produto.titulo is "T5 Produto".
		mvc.perform(get("/itematendimento/obter/{id}", item).with(admin())).andExpect(jsonPath("$.produto.titulo").value("T5 Produto"));

		// o formulário de edição traz o item pelo nome que a tela usa
		mvc.perform(get("/itematendimento/editar/{id}", item).with(admin()))
			.andExpect(status().isOk()).andExpect(content().string(containsString("value=\"T5 Item\"")));
		mvc.perform(post("/itematendimento").with(admin()).with(csrf()).param("oid", item.toString()).param("titulo", "T5 Item 2").param("produto", "1"))
			.andExpect(status().isOk());
		// "T5 Item" is a prefix of "T5 Item 2", so the old title is checked as "T5 Item<", the
		// text directly followed by "<".
		mvc.perform(get("/itematendimento/consultar").with(admin()))
			.andExpect(content().string(containsString("T5 Item 2"))).andExpect(content().string(not(containsString("T5 Item<"))));
	}

	private Long cadastraServico(String titulo) throws Exception {
		// "_ativo" and "_automatico" are Spring checkbox markers: a marked checkbox whose own
		// param is absent binds to false, so this service is saved with ativo true and automatico
		// false.
		mvc.perform(post("/servico").with(admin()).with(csrf()).param("titulo", titulo).param("valorbase", "12.50")
				.param("tipo.oid", "2").param("produto", "1").param("item", "1").param("ativo", "true").param("_ativo", "on").param("_automatico", "on"))
			.andExpect(status().isOk()).andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		return oid("meb_servico", "titulo", titulo);
	}

	@Test
	public void cadastraEditaEListaServico() throws Exception {
		Long servico = cadastraServico("T5 Servico");
		// The edit page must have type 2 preselected in the type list.
		mvc.perform(get("/servico/editar/{id}", servico).with(admin()))
			.andExpect(status().isOk()).andExpect(content().string(containsString("<option value=\"2\" selected=\"selected\">ENTREGA</option>")));
		// The edit sends automatico and leaves out ativo, so the markers flip both flags, and it
		// switches the type to 1.
		mvc.perform(post("/servico").with(admin()).with(csrf()).param("oid", servico.toString()).param("titulo", "T5 Servico editado")
				.param("valorbase", "20").param("tipo.oid", "1").param("produto", "1").param("item", "1").param("automatico", "true").param("_ativo", "on").param("_automatico", "on"))
			.andExpect(status().isOk());
		mvc.perform(get("/servico/consultar").with(admin()))
			.andExpect(content().string(containsString("T5 Servico editado"))).andExpect(content().string(containsString("APANHA")));
	}

	@Test
	public void valorInvalidoVoltaAoFormularioSemGravar() throws Exception {
		// valorbase "abc" cannot be bound, so the form comes back with 200 and still holds the
		// lists it shows.
		mvc.perform(post("/servico").with(admin()).with(csrf()).param("titulo", "T5 Invalido").param("valorbase", "abc")
				.param("tipo.oid", "1").param("produto", "1").param("item", "1"))
			.andExpect(status().isOk()).andExpect(model().attributeHasFieldErrors("servico", "valorbase"))
			.andExpect(model().attributeExists("tipos", "produtos", "items"));
		// A null id proves the invalid service was not stored.
		assertEquals(null, oid("meb_servico", "titulo", "T5 Invalido"));
	}

	@Test
	public void excluirServicoMantemOItemDeMesmoId() throws Exception {
		Long servico = cadastraServico("T5 Excluir");
		// The item is inserted on a connection of its own, outside the test transaction. ON
		// CONFLICT DO NOTHING keeps the insert from failing if an item already has that id, so
		// either way one item row holds it.
		try (Connection c = dataSource.getConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO meb_itematendimento (oid, titulo, produto) VALUES (" + servico + ", 'T5 Item do mesmo id', 1) ON CONFLICT DO NOTHING");
		}
		mvc.perform(delete("/servico/deletar/{id}", servico).with(admin()).with(csrf())).andExpect(status().isNoContent());
		assertEquals(null, oid("meb_servico", "titulo", "T5 Excluir"));
		// Exactly one item with the deleted service's id must remain, showing the service delete
		// left that item in place.
		assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM meb_itematendimento WHERE oid = ?", Integer.class, servico).intValue());
	}
}
