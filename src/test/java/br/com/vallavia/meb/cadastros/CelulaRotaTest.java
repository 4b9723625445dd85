/*
 * Tests logistics cells, routes and sub-routes through their save, list, edit and delete pages.
 * Every title ends with sufixo, a space and the nanoTime taken when the test instance is made, so
 * titles differ between runs. Ids are found by exact title, and limpar removes only rows carrying
 * this suffix once the test transaction ends. Helpers create routes and a driver user, so the
 * sub-route tests can link to them by id.
 */
package br.com.vallavia.meb.cadastros;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.model.PerfilDeAcesso;
import br.com.vallavia.meb.model.Usuario;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.transaction.AfterTransaction;

// Células, rotas e sub-rotas (os repositórios gravam por conexão própria: nomes únicos a cada execução)
public class CelulaRotaTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own suffix.
	 */
	private final String sufixo = " " + System.nanoTime();

	// o que os repositórios gravaram fora da transação do teste
	@AfterTransaction
	public void limpar() {
		// Sub-routes are deleted before routes, since a sub-route is saved with its route's id.
		for (String tabela : new String[] {"meb_celulalogistica", "meb_subrota", "meb_rota"}) {
			// The pattern is "%" plus the suffix, matching every title that ends with it.
			jdbc.update("delete from " + tabela + " where titulo like ?", "%" + sufixo);
		}
	}

	@Test
	public void celulaSalvaAparecaNaListaEEditada() throws Exception {
		// The cadastrar form must list user 1, Administrador, as an option.
		mvc.perform(get("/celulalogistica/cadastrar").with(admin())).andExpect(content().string(containsString("<option value=\"1\">Administrador</option>")));
		mvc.perform(post("/celulalogistica/salvar").with(admin()).with(csrf())
				.param("titulo", "Célula" + sufixo).param("observacao", "obs").param("gestor.oid", "1"))
				.andExpect(content().string(containsString("Célula salva com sucesso!")));
		// queryForObject throws when no row or more than one row matches, so a failed save stops
		// the test here.
		Long oid = jdbc.queryForObject("select oid from meb_celulalogistica where titulo = ?", Long.class, "Célula" + sufixo);

		// Posting with the oid renames the cell from "Célula" to "Centro".
		mvc.perform(post("/celulalogistica/salvar").with(admin()).with(csrf())
				.param("oid", oid.toString()).param("titulo", "Centro" + sufixo).param("observacao", "").param("gestor.oid", "1"));
		mvc.perform(get("/celulalogistica/consultar").with(admin()))
				.andExpect(content().string(containsString("Centro" + sufixo)))
				.andExpect(content().string(containsString("Administrador")));
		mvc.perform(get("/celulalogistica/editar/" + oid).with(admin()))
				.andExpect(content().string(containsString("value=\"Centro" + sufixo + "\"")));
	}

	@Test
	public void rotaSalvaListadaEExcluidaESemTituloRecusada() throws Exception {
		mvc.perform(post("/rotalogistica/salvar").with(admin()).with(csrf()).param("titulo", "Rota" + sufixo).param("observacao", "norte"))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		mvc.perform(get("/rotalogistica/consultar").with(admin())).andExpect(content().string(containsString("Rota" + sufixo)));
		Long oid = jdbc.queryForObject("select oid from meb_rota where titulo = ?", Long.class, "Rota" + sufixo);
		mvc.perform(get("/rotalogistica/editar/" + oid).with(admin())).andExpect(content().string(containsString("norte")));

		// The delete answers 200 with a page that no longer lists the route.
		mvc.perform(delete("/rotalogistica/deletar/" + oid).with(admin()).with(csrf()))
				.andExpect(status().isOk()).andExpect(content().string(not(containsString("Rota" + sufixo))));

		// A title of a single space must be rejected; the suffix goes in observacao so the next
		// list can show that nothing was saved.
		mvc.perform(post("/rotalogistica/salvar").with(admin()).with(csrf()).param("titulo", " ").param("observacao", "vazia" + sufixo))
				.andExpect(status().isOk()).andExpect(content().string(not(containsString("Cadastro salvo com sucesso!"))));
		mvc.perform(get("/rotalogistica/consultar").with(admin())).andExpect(status().isOk()).andExpect(content().string(not(containsString("vazia" + sufixo))));
	}

	@Test
	public void subrotaListaSoAsDaRotaEscolhidaEExcluida() throws Exception {
		Long rotaA = rota("A");
		Long rotaB = rota("B");
		Long fretista = fretista();
		mvc.perform(get("/subrotalogistica/cadastrar").with(admin()))
				.andExpect(content().string(containsString("Rota A" + sufixo))).andExpect(content().string(containsString("Fretista" + sufixo)));
		subrota("Sub A" + sufixo, rotaA, fretista);
		subrota("Sub B" + sufixo, rotaB, fretista);

		// Filtering by route A shows only its sub-routes, each with its driver's name.
		mvc.perform(get("/subrotalogistica/consultar").param("rota", rotaA.toString()).with(admin()))
				.andExpect(content().string(containsString("Sub A" + sufixo)))
				.andExpect(content().string(containsString("Fretista" + sufixo)))
				.andExpect(status().isOk()).andExpect(content().string(not(containsString("Sub B" + sufixo))));
		// An empty rota parameter lists sub-routes beyond route A, so Sub B shows.
		mvc.perform(get("/subrotalogistica/consultar").param("rota", "").with(admin()))
				.andExpect(content().string(containsString("Sub B" + sufixo)));

		Long subA = jdbc.queryForObject("select oid from meb_subrota where titulo = ?", Long.class, "Sub A" + sufixo);
		// The delete response still names Rota A while Sub A is gone from it.
		mvc.perform(delete("/subrotalogistica/deletar/" + subA).with(admin()).with(csrf()))
				.andExpect(content().string(containsString("Rota A" + sufixo)))
				.andExpect(status().isOk()).andExpect(content().string(not(containsString("Sub A" + sufixo))));
	}

	/**
	 * The save is not checked here; if no row was stored, the lookup below throws.
	 */
	private Long rota(String nome) throws Exception {
		mvc.perform(post("/rotalogistica/salvar").with(admin()).with(csrf()).param("titulo", "Rota " + nome + sufixo));
		return jdbc.queryForObject("select oid from meb_rota where titulo = ?", Long.class, "Rota " + nome + sufixo);
	}

	/**
	 * Each sub-route links its route and driver through rota.oid and fretista.oid.
	 */
	private void subrota(String titulo, Long rota, Long fretista) throws Exception {
		mvc.perform(post("/subrotalogistica/salvar").with(admin()).with(csrf()).param("titulo", titulo)
				.param("rota.oid", rota.toString()).param("fretista.oid", fretista.toString()).param("observacao", ""))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
	}

	/**
	 * Builds an active user with profile id 4 and the entidade of user 1, then saves it with
	 * saveAndFlush so its oid exists for the sub-route forms.
	 */
	private Long fretista() {
		Usuario fretista = new Usuario();
		fretista.setNome("Fretista" + sufixo);
		fretista.setLogin("fretista" + sufixo);
		fretista.setAtivo(true);
		fretista.setMatricula(1);
		fretista.setEntidade(usuarioRepository.findOne(1L).getEntidade());
		PerfilDeAcesso perfil = new PerfilDeAcesso();
		perfil.setOid(4L);
		fretista.setPerfil(perfil);
		return usuarioRepository.saveAndFlush(fretista).getOid();
	}
}
