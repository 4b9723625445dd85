/*
 * Drives the current-account, treasury-cash and contract screens through MockMvc as the admin
 * user, checking both the rendered HTML and the model attributes the controllers leave behind.
 * Each test inserts its own fixtures with JdbcTemplate and posts forms with a CSRF token. It then
 * reads results back from the model and deletes the rows it created. The cash tests share one
 * helper that pulls the CaixaTesouraria out of each response, so the status can be checked after
 * every step of the open, close and approve sequence.
 */
package br.com.vallavia.meb.financeiro;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.model.CaixaTesouraria;
import br.com.vallavia.meb.model.Contrato;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.ResultActions;

public class ContaCorrenteCaixaContratoTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	public void creditosNaContaCorrenteFormamExtratoESaldo() throws Exception {
		// The RETURNING clause hands back the generated oid, so the test knows its correntista
		// without a second query; queryForObject fails unless exactly one value comes back.
		Long correntista = jdbc.queryForObject("INSERT INTO meb_entidadejuridica (nome, entidadegestora, tipoentidade) VALUES ('CORRENTISTA TESTE', 1, 4) RETURNING oid", Long.class);
		// lançamentos são gravados fora da transação do teste: os de uma execução anterior saem antes
		jdbc.update("DELETE FROM meb_contacorrente WHERE correntista = ?", correntista);
		// Two credits of 30.50 + 19.50, so the statement below must show a balance of exactly
		// 50.0.
		for (String valor : new String[] { "30.50", "19.50" }) {
			mvc.perform(post("/contacorrente/creditar").with(admin()).with(csrf())
					.param("correntista.oid", correntista.toString()).param("valor", valor).param("observacao", "deposito " + valor))
					.andExpect(content().string(containsString("Crédito lançado com sucesso!")));
		}
		// The balance is checked twice: as the raw double 50.0 in the model and as the
		// Brazilian-formatted "50,00" in the page; the observation of the second credit must also
		// appear in the statement.
		mvc.perform(get("/contacorrente/consultar").param("correntista", correntista.toString()).with(admin()))
				.andExpect(model().attribute("saldoCorrente", 50.0))
				.andExpect(model().attribute("correntistaNome", "CORRENTISTA TESTE"))
				.andExpect(content().string(containsString("deposito 19.50")))
				.andExpect(content().string(containsString("50,00")));
		// Searching by the name prefix "CORRENTISTA T" with type nome must find the new
		// correntista.
		mvc.perform(get("/contacorrente/filtrarcorrentista_string").param("search", "CORRENTISTA T").param("type", "nome").with(admin()))
				.andExpect(content().string(containsString("CORRENTISTA TESTE")));
		// Runs only when every assertion above passed; rows left by a failed run are removed by
		// the delete at the start of the next run.
		jdbc.update("DELETE FROM meb_contacorrente WHERE correntista = ?", correntista);
	}

	@Test
	public void caixaAbertoFechadoEAprovadoPassaPelosStatus123() throws Exception {
		// Opening the cash with a balance of 100 must yield status 1.
		CaixaTesouraria caixa = caixa(mvc.perform(post("/caixatesouraria/salvar").with(admin()).with(csrf())
				.param("saldoAbertura", "100").param("observacao", "abertura teste")));
		assertEquals(Long.valueOf(1), caixa.getStatus());
		mvc.perform(get("/caixatesouraria/consultar").with(admin()))
				.andExpect(content().string(containsString("abertura teste")));

		// The oid from the previous step's model object identifies the same cash; closing it at
		// 150 moves it to status 2.
		caixa = caixa(mvc.perform(post("/caixatesouraria/fechar").with(admin()).with(csrf())
				.param("oid", caixa.getOid().toString()).param("saldoFechamento", "150").param("observacao", "fechado")));
		assertEquals(Long.valueOf(2), caixa.getStatus());

		// With diferenca false the approved value 150 is stored and the status becomes 3.
		caixa = caixa(mvc.perform(post("/caixatesouraria/aprovar").with(admin()).with(csrf())
				.param("oid", caixa.getOid().toString()).param("valorAprovado", "150").param("diferenca", "false")));
		assertEquals(Long.valueOf(3), caixa.getStatus());
		assertEquals(150.0, caixa.getValorAprovado(), 0.001);
		jdbc.update("DELETE FROM meb_caixatesouraria WHERE oid = ?", caixa.getOid());
	}

	@Test
	public void aprovacaoComDiferencaFicaPendenteEMostraAPendencia() throws Exception {
		CaixaTesouraria caixa = caixa(mvc.perform(post("/caixatesouraria/salvar").with(admin()).with(csrf()).param("saldoAbertura", "10").param("observacao", "")));
		// The close response is not inspected; only its effect on the stored cash matters to the
		// approval that follows.
		mvc.perform(post("/caixatesouraria/fechar").with(admin()).with(csrf())
				.param("oid", caixa.getOid().toString()).param("saldoFechamento", "80").param("observacao", ""));
		// Closing at 80 but approving only 60 with diferenca true leaves a gap of 80 - 60 = 20.0,
		// shown as a pendência, and the status becomes 4 instead of 3.
		caixa = caixa(mvc.perform(post("/caixatesouraria/aprovar").with(admin()).with(csrf())
				.param("oid", caixa.getOid().toString()).param("valorAprovado", "60").param("diferenca", "true"))
				.andExpect(content().string(containsString("Pendência - ValorR$ : 20.0"))));
		assertEquals(Long.valueOf(4), caixa.getStatus());
		jdbc.update("DELETE FROM meb_caixatesouraria WHERE oid = ?", caixa.getOid());
	}

	@Test
	public void contratoCadastradoEAtivado() throws Exception {
		// A payment plan of its own, so the saved contract can be checked to point at it by title.
		Long plano = jdbc.queryForObject("INSERT INTO meb_planopagamento (titulo, executora, tipo_plano) VALUES ('PLANO CONTRATO', 1, 1) RETURNING oid", Long.class);
		// Searching clients by "me" must render a link to the registration form carrying the
		// client's oid.
		mvc.perform(get("/contrato/pesquisar").param("nome", "me").with(admin()))
				.andExpect(content().string(containsString("/contrato/cadastrar?cliente.oid=")));
		// Only the "_ativo" marker is sent, without "ativo", so Spring binds the checkbox as
		// false; the contract is therefore saved inactive, as the assertions below confirm.
		Contrato contrato = (Contrato) mvc.perform(post("/contrato/salvar").with(admin()).with(csrf())
				.param("cliente.oid", "1").param("plano.oid", plano.toString())
				.param("inicio", "01/01/2027").param("termino", "31/12/2027").param("objeto", "ENTREGAS TESTE")
				.param("valor", "1000").param("valorPedido", "12.5").param("minimoPedido", "10").param("observacao", "").param("_ativo", "on"))
				.andExpect(content().string(containsString("Contrato salvo com sucesso!")))
				.andReturn().getModelAndView().getModel().get("contrato");
		assertTrue(contrato.getOid() > 0);
		assertEquals("PLANO CONTRATO", contrato.getPlano().getTitulo());
		assertEquals(Boolean.FALSE, contrato.getAtivo());

		mvc.perform(get("/contrato/consultar").with(admin()))
				.andExpect(content().string(containsString("ENTREGAS TESTE")));
		// Activation is a separate step, and the contract it puts in the model must have ativo
		// true.
		mvc.perform(post("/contrato/ativar").with(admin()).with(csrf())
				.param("oid", contrato.getOid().toString()).param("ativo", "true").param("observacao", "ativado"))
				.andExpect(model().attribute("contrato", hasProperty("ativo", is(true))));
		// The contract is deleted before the plan it references.
		jdbc.update("DELETE FROM meb_contrato WHERE oid = ?", contrato.getOid());
		jdbc.update("DELETE FROM meb_planopagamento WHERE oid = ?", plano);
	}

	/**
	 * Reads the object the cash controllers put in the model under "caixaTesouraria"; a missing
	 * attribute gives null, and the caller's getStatus then fails.
	 */
	private CaixaTesouraria caixa(ResultActions resultado) throws Exception {
		return (CaixaTesouraria) resultado.andReturn().getModelAndView().getModel().get("caixaTesouraria");
	}
}
