/*
 * Drives the task screens through MockMvc as the admin user: saving, filtering the list, moving a
 * task through its states, and refusing one without a title. Each instance gets a title made
 * unique with System.nanoTime and also sends it as the description. The rows it creates can
 * therefore be found by JDBC and deleted after the transaction by that description, including the
 * attempt whose title is blank.
 */
package br.com.vallavia.meb.cadastros;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.transaction.AfterTransaction;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

// Tarefas da equipe (o repositório grava por conexão própria: títulos únicos a cada execução)
public class TarefaTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * The value is unique per test instance, so the lookup by titulo in the state test returns
	 * exactly one row.
	 */
	private final String titulo = "Visitar cliente " + System.nanoTime();

	// o que o repositório gravou fora da transação do teste
	@AfterTransaction
	public void limpar() {
		// Rows are deleted by descricao rather than titulo, because salvar always sends this value
		// as the description.
		jdbc.update("delete from meb_tarefa where descricao = ?", titulo);
	}

	@Test
	public void tarefaSalvaEFiltradaPorResponsavelSituacaoEData() throws Exception {
		mvc.perform(get("/tarefa/cadastrar").with(admin())).andExpect(content().string(containsString("GERAL")));
		salvar(titulo).andExpect(content().string(containsString("Tarefa salva com sucesso!")));
		String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

		// A task that was just saved has status 1, so it appears when filtering by responsible 1,
		// status 1 and today's date. Status 4 (finished), the unknown responsible -1 and an old
		// date each exclude it, while the page still loads.
		consultar("responsavel", "1", "status", "1", "data", hoje).andExpect(content().string(containsString(titulo)));
		consultar("cliente", "1").andExpect(content().string(containsString(titulo)));
		consultar("status", "4").andExpect(status().isOk()).andExpect(content().string(not(containsString(titulo))));
		consultar("responsavel", "-1").andExpect(status().isOk()).andExpect(content().string(not(containsString(titulo))));
		consultar("data", "01/01/2000").andExpect(status().isOk()).andExpect(content().string(not(containsString(titulo))));
	}

	@Test
	public void iniciarPararEFinalizarMovemASituacaoNessaOrdem() throws Exception {
		salvar(titulo);
		// The states checked below are 2 started, 3 paused and 4 finished. Starting fills
		// datainicioreal, finishing fills dataterminoreal, and a paused task can be started again
		// (3 back to 2).
		Long oid = jdbc.queryForObject("select oid from meb_tarefa where titulo = ?", Long.class, titulo);

		mvc.perform(post("/tarefa/iniciar/" + oid).with(admin()).with(csrf())).andExpect(content().string(containsString("Tarefa iniciada!")));
		assertEquals(2L, situacao(oid));
		assertNotNull(jdbc.queryForObject("select datainicioreal from meb_tarefa where oid = ?", Object.class, oid));
		mvc.perform(post("/tarefa/parar/" + oid).with(admin()).with(csrf())).andExpect(content().string(containsString("Tarefa paralisada!")));
		assertEquals(3L, situacao(oid));
		mvc.perform(post("/tarefa/iniciar/" + oid).with(admin()).with(csrf()));
		assertEquals(2L, situacao(oid));
		mvc.perform(post("/tarefa/finalizar/" + oid).with(admin()).with(csrf())).andExpect(content().string(containsString("Finalizada")));
		assertEquals(4L, situacao(oid));
		assertNotNull(jdbc.queryForObject("select dataterminoreal from meb_tarefa where oid = ?", Object.class, oid));
		// finalizada não volta a iniciar
		mvc.perform(post("/tarefa/iniciar/" + oid).with(admin()).with(csrf()));
		assertEquals(4L, situacao(oid));
	}

	@Test
	public void tarefaSemTituloNaoESalva() throws Exception {
		salvar("").andExpect(content().string(containsString("Erro ao salvar tarefa!")))
				.andExpect(content().string(containsString("GERAL")))
				.andExpect(content().string(containsString("titulo:")));
		// Nothing is stored: the count by the unique description stays 0, and the form comes back
		// with the error message, the type list and a field error for titulo.
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*)::int from meb_tarefa where descricao = ?", Integer.class, titulo));
	}

	private ResultActions salvar(String tituloTarefa) throws Exception {
		// Every save uses type, client and responsible 1 and fixed planned times; only the title
		// changes between calls.
		return mvc.perform(post("/tarefa/salvar").with(admin()).with(csrf()).param("titulo", tituloTarefa).param("descricao", titulo)
				.param("tipo.oid", "1").param("cliente.oid", "1").param("responsavel.oid", "1")
				.param("inicioPrevisto", "10/12/2026 08:00").param("terminoPrevisto", "11/12/2026 18:00")
				.param("esforcoPrevisto", "4").param("observacao", ""));
	}

	private ResultActions consultar(String... filtros) throws Exception {
		MockHttpServletRequestBuilder pedido = get("/tarefa/consultar").with(admin());
		// Arguments are taken as name/value pairs, so their count must be even. For example,
		// ("status","4") adds status=4, and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < filtros.length; i += 2) {
			pedido.param(filtros[i], filtros[i + 1]);
		}
		return mvc.perform(pedido);
	}

	private long situacao(Long oid) {
		// Reads the status column directly, without going through the controllers.
		return jdbc.queryForObject("select status from meb_tarefa where oid = ?", Long.class, oid);
	}
}
