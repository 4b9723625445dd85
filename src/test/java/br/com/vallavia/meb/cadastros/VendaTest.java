/*
 * Exercises the sales-stage and sales-deal screens through MockMvc, checking results in the
 * rendered pages and with JdbcTemplate queries. The stage test creates a stage, renames it by
 * posting again with its oid, and deletes it. The deal test saves a deal whose single form creates
 * both a client and a contact, then lists the deal, shows its client's tasks and deletes it. The
 * last test checks that a blank client name sends the user back to the form.
 */
package br.com.vallavia.meb.cadastros;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

// Etapas de venda e negócios
public class VendaTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Appended to names so that lookups by name match only this instance's rows.
	 */
	private final String sufixo = " " + System.nanoTime();

	@Test
	public void etapaSalvaEditadaEExcluida() throws Exception {
		mvc.perform(post("/etapavenda").with(admin()).with(csrf()).param("titulo", "Prospecção" + sufixo))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		// queryForObject needs exactly one stage with this title. The oid it returns is then used
		// both to edit and to delete the stage.
		Long oid = jdbc.queryForObject("select oid from meb_etapavenda where titulo = ?", Long.class, "Prospecção" + sufixo);
		// Posting to the same endpoint with an oid is how the stage is edited; the listing that
		// follows must show the new title.
		mvc.perform(post("/etapavenda").with(admin()).with(csrf()).param("oid", oid.toString()).param("titulo", "Proposta" + sufixo));
		mvc.perform(get("/etapavenda/consultar").with(admin())).andExpect(content().string(containsString("Proposta" + sufixo)));
		// The delete answers 200 with a page that no longer lists the renamed stage.
		mvc.perform(delete("/etapavenda/deletar/" + oid).with(admin()).with(csrf()))
				.andExpect(status().isOk()).andExpect(content().string(not(containsString("Proposta" + sufixo))));
	}

	@Test
	public void negocioCriaClienteEContatoListaTarefasEExclui() throws Exception {
		// o contato recebe sempre o login "000", único em meb_usuario: libera-o nesta transação se um negócio anterior o tomou
		jdbc.update("update meb_usuario set login = login || '-' || oid where login = '000'");
		// The stage is inserted directly and its oid taken from RETURNING, then it must be offered
		// by the deal form.
		Long etapa = jdbc.queryForObject("insert into meb_etapavenda (titulo) values ('Contato inicial') returning oid", Long.class);
		mvc.perform(get("/negociovenda/cadastrar").with(admin())).andExpect(content().string(containsString("Contato inicial")));
		// One post carries the client's name, the contact's name, phone and email, and the chosen
		// stage id.
		mvc.perform(post("/negociovenda/salvar").with(admin()).with(csrf()).param("cliente.nome", "Padaria Sol" + sufixo)
				.param("contato.nome", "Maria").param("telefone", "8199990000").param("email", "maria@sol.com").param("etapa.oid", etapa.toString()))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));

		// Joins the deal to its client and its contact to prove the save created both. The client
		// must sit under managing entity 1 and hold the posted email, and the contact must be a
		// meb_usuario row with the posted name.
		Map<String, Object> negocio = jdbc.queryForMap("select n.oid, n.cliente, e.entidadegestora, e.email, u.nome as contato "
				+ " from meb_negocio n join meb_entidadejuridica e on e.oid = n.cliente join meb_usuario u on u.oid = n.contato "
				+ " where e.nome = ?", "Padaria Sol" + sufixo);
		assertEquals(1L, ((Number) negocio.get("entidadegestora")).longValue());
		assertEquals("maria@sol.com", negocio.get("email"));
		assertEquals("Maria", negocio.get("contato"));
		mvc.perform(get("/negociovenda/consultar").with(admin()))
				.andExpect(content().string(containsString("Padaria Sol" + sufixo)))
				.andExpect(content().string(containsString("Contato inicial")));

		// Inserts a task for the deal's client directly. The deal's task page must list it, so
		// tasks are reached through the deal's client.
		jdbc.update("insert into meb_tarefa (executora, cliente, titulo, tipo, status) values (1, ?, 'Ligar para a padaria', 1, 1)", negocio.get("cliente"));
		mvc.perform(get("/negociovenda/tarefa/" + negocio.get("oid")).with(admin()))
				.andExpect(content().string(containsString("Ligar para a padaria")));

		mvc.perform(delete("/negociovenda/deletar/" + negocio.get("oid")).with(admin()).with(csrf()))
				.andExpect(status().isOk()).andExpect(content().string(not(containsString("Padaria Sol" + sufixo))));
	}

	@Test
	public void negocioSemClienteVoltaAoFormularioComOErro() throws Exception {
		// A blank client name re-renders the form with status 200, the Bean Validation message and
		// no success text.
		mvc.perform(post("/negociovenda/salvar").with(admin()).with(csrf()).param("cliente.nome", "").param("contato.nome", "Maria"))
				.andExpect(status().isOk()).andExpect(content().string(containsString("may not be empty")))
				.andExpect(content().string(not(containsString("Cadastro salvo com sucesso!"))));
	}
}
