/*
 * Tests the simplified service-order (OS) screens as admin. This covers a mother OS with child
 * deliveries, credit debits, listing, dispatch, value change, cancellation, address edits, CEP and
 * client lookups, driver waits and the older order form. Remote calls go to a stub server on port
 * 8090, started once per class from stubs/ServicosRemotos.java unless something already answers
 * there. Before each test, a payer with 100 of credit and a prepaid plan that checks the balance
 * is inserted. Each delivery POST returns JSON from which the consumer row oid is parsed, and
 * numeroOs maps that row to its generated meb_ordemservico oid.
 */
package br.com.vallavia.meb.os;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.MebTest;

import java.math.BigDecimal;
import java.net.Socket;
import java.nio.file.Paths;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

public class OrdemServicoSaeTest extends MebTest {

	// o substituto dos serviços remotos (stubs/), na porta das propriedades, se ainda não estiver no ar
	private static Process servicosRemotos;

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Used only to clear cached entities before reading the credit balance.
	 */
	@PersistenceContext
	private EntityManager manager;

	/**
	 * The URL of the notifications API, read from properties; the dispatch test GETs it to see
	 * what the stub received.
	 */
	@Value("${meb.notificacao.url}")
	private String notificacoes;

	/**
	 * Set in pagadorComCredito, so each test gets its own payer and plan.
	 */
	private Long pagador;
	private Long plano;

	@BeforeClass
	public static void iniciarServicosRemotos() throws Exception {
		// When the port already answers, nothing is started and servicosRemotos stays null, so
		// pararServicosRemotos leaves that server running.
		if (porta(8090))
			return;
		// Launches the stub with the same JDK as the tests, as a single-file source program;
		// inheritIO sends its output to the test console.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		servicosRemotos = new ProcessBuilder(java, "stubs/ServicosRemotos.java", "8090").inheritIO().start();
		// Polls up to 100 times, 300 ms apart, for about 30 seconds in total. If the port never
		// opens, the loop simply ends and the tests proceed.
		for (int i = 0; i < 100 && !porta(8090); i++)
			Thread.sleep(300);
	}

	@AfterClass
	public static void pararServicosRemotos() {
		if (servicosRemotos != null)
			servicosRemotos.destroy();
	}

	/**
	 * Any exception while connecting counts as the port being closed.
	 */
	private static boolean porta(int porta) {
		try (Socket s = new Socket("localhost", porta)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Before
	public void pagadorComCredito() {
		// The payer is a type 3 entity. Its single credit movement takes the balance from 0 to
		// 100, and it is then linked through plano to a balance-checking plan of executor 1.
		pagador = jdbc.queryForObject("insert into meb_entidadejuridica (nome, razaosocial, email, tipoentidade, situacao, ramoatividade, areageografica, entidadegestora, chaveacesso) "
				+ " values ('PAGADOR SAE', 'PAGADOR SAE LTDA', 'p@sae', 3, 1, 1, 1, 1, 0) returning oid", Long.class);
		jdbc.update("insert into meb_movimento_credito (entidade, data, data_hora, numero_documento, valor_anterior, valor, valor_posterior, tipo_lancamento, origem, historico) "
				+ " values (?, current_date, now(), 'C1', 0, 100, 100, 'CREDITO', 'CREDITO', 'CRÉDITO')", pagador);
		plano = jdbc.queryForObject("insert into meb_planopagamento (titulo, executora, criticasaldo) values ('PRÉ-PAGO', 1, true) returning oid", Long.class);
		jdbc.update("update meb_entidadejuridica set plano = ? where oid = ?", plano, pagador);
	}

	// Uma entrega do formulário de nova OS (todos os campos que o controlador lê)
	private MockHttpServletRequestBuilder entrega(String osMae, String valor, String nomeEntrega) {
		// An empty osMae makes this the mother (osMae=true with no codigoOsMae); otherwise the
		// given oid links the child to its mother. Every other field the controller reads is sent,
		// mostly empty.
		MockHttpServletRequestBuilder r = post("/os/salvar/filha").with(admin()).with(csrf())
				.param("osMae", osMae.isEmpty() ? "true" : "false").param("codigoOsMae", osMae)
				.param("clientePagadorId", pagador.toString()).param("emailClientePagador", "p@sae")
				.param("criticaSaldo", "true").param("plano", plano.toString()).param("codigoFormaPagamento", "")
				.param("ondeReceberPagamento", "0").param("clienteRetornoId", "").param("clienteId", "").param("fornecedorId", "")
				.param("quantidadeItemApanha", "1").param("volumeItemApanha", "").param("pesoItemApanha", "")
				.param("paApanha", "").param("paRetorno", "").param("pa", "").param("nomeSolicitante", "ANA").param("servicos", "")
				.param("codigoFretistaAgendamento", "").param("dataAgendamentoOs", "").param("horaAgendamentoOs", "")
				.param("itemApanha", "CAIXA").param("pessoaApanha", "JOSE").param("observacaoApanha", "")
				.param("itemEntrega", "CAIXA").param("pessoaEntrega", "MARIA").param("observacaoEntrega", "")
				.param("itemRetorno", "").param("retornarPara", "").param("observacaoRetorno", "")
				.param("cnpjClienteApanha", "").param("cnpjClienteEntrega", "").param("valorTotal", valor);
		// Each of the nine address fields is sent for apanha, entrega and retorno, and only uf
		// (PE) and cidade (Recife) carry a value.
		for (String campo : new String[] { "telefone", "cep", "logradouro", "numero", "complemento", "bairro", "cidade", "uf", "referencia" }) {
			String valorCampo = campo.equals("uf") ? "PE" : campo.equals("cidade") ? "Recife" : "";
			r.param(campo + "ClienteApanha", valorCampo).param(campo + "ClienteEntrega", valorCampo).param(campo + "ClienteRetorno", valorCampo);
		}
		return r.param("nomeClienteApanha", "LOJA APANHA").param("nomeClienteEntrega", nomeEntrega).param("nomeClienteRetorno", "MEB");
	}

	private Long gravarEntrega(String osMae, String valor, String nomeEntrega) throws Exception {
		String json = mvc.perform(entrega(osMae, valor, nomeEntrega)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		// The regex keeps the digits after "oid":, so {"oid":42,...} gives 42. If no oid is
		// present, replaceAll returns the whole text and Long.valueOf throws
		// NumberFormatException.
		return Long.valueOf(json.replaceAll(".*\"oid\":(\\d+).*", "$1"));
	}

	private Long osMaeComDuasFilhas() throws Exception {
		// The three deliveries total 10 + 20 + 30 = 60 against 100 of credit.
		Long mae = gravarEntrega("", "10.00", "CLIENTE UM");
		gravarEntrega(mae.toString(), "20.00", "CLIENTE DOIS");
		gravarEntrega(mae.toString(), "30.00", "CLIENTE TRES");
		return mae;
	}

	private Long numeroOs(Long oidConsumidor) {
		return jdbc.queryForObject("select id_os_gerada from meb_os_consumidor where oid = ?", Long.class, oidConsumidor);
	}

	@Test
	public void novaOsComDuasFilhasDebitaOCreditoDoPagadorPeloTotal() throws Exception {
		mvc.perform(get("/os/cadastro").with(admin())).andExpect(view().name("ordemservico/os-simplificada"));
		mvc.perform(get("/os/mapa").with(admin())).andExpect(view().name("ordemservico/os-mapa"));
		Long mae = osMaeComDuasFilhas();

		// Two consumer rows point to the mother through codigo_os_mae, and there are three DEBITO
		// movements, one per delivery.
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from meb_os_consumidor where codigo_os_mae = ?", Integer.class, mae));
		assertEquals(Integer.valueOf(3), jdbc.queryForObject("select count(*) from meb_movimento_credito where entidade = ? and tipo_lancamento = 'DEBITO'", Integer.class, pagador));
		// clear drops entities already loaded in the test's persistence context, so the credit
		// read sees the debits: 100 - 60 = 40.00.
		manager.clear();
		mvc.perform(get("/os/obter-credito-cliente").param("entidade", pagador.toString()).with(admin()))
				.andExpect(content().string("40.00"));
		mvc.perform(get("/os/listarOsFilhas").param("idOsMae", mae.toString()).with(admin())).andExpect(jsonPath("$", hasSize(2)));

		// o botão Excluir da tela tira uma entrega gravada
		Long filha = jdbc.queryForObject("select max(oid) from meb_os_consumidor where codigo_os_mae = ?", Long.class, mae);
		// Deleting the newest child leaves one in listarOsFilhas.
		mvc.perform(post("/os/delete/" + filha).with(admin()).with(csrf())).andExpect(status().isOk());
		mvc.perform(get("/os/listarOsFilhas").param("idOsMae", mae.toString()).with(admin())).andExpect(jsonPath("$", hasSize(1)));
	}

	@Test
	public void listaFiltraDespachaCancelaEAlteraValor() throws Exception {
		Long mae = osMaeComDuasFilhas();
		// The driver has profile 4 and matricula 77 and is also registered in meb_fretista.
		Long fretista = jdbc.queryForObject("insert into meb_usuario (nome, login, matricula, ativo, entidade, perfil) values ('MOTO', 'moto.sae', 77, true, 1, 4) returning oid", Long.class);
		jdbc.update("insert into meb_fretista (fretista) values (?)", fretista);

		mvc.perform(get("/os/listar-os").with(admin())).andExpect(view().name("ordemservico/lista-os-simplificada"))
				.andExpect(content().string(containsString("CLIENTE UM")));
		mvc.perform(get("/os/filtrar").param("situacao", "1").with(admin())).andExpect(content().string(containsString("CLIENTE UM")));

		// Sending only the mother's code puts all three generated OS at status 14 with that
		// driver.
		mvc.perform(put("/os/despachar").param("codigos[]", mae.toString()).param("idFretista", fretista.toString()).with(admin()).with(csrf()))
				.andExpect(status().isOk());
		assertEquals(Integer.valueOf(3), jdbc.queryForObject("select count(*) from meb_ordemservico where fretista = ? and status = 14 "
				+ " and oid in (select id_os_gerada from meb_os_consumidor where oid = ? or codigo_os_mae = ?)", Integer.class, fretista, mae, mae));
		// a mensagem push chega à API de notificações (o substituto a guarda)
		assertTrue(new RestTemplate().getForObject(notificacoes, String.class).contains("\"matriculaMotoboy\":\"77\""));

		// The lowest child oid is the 20.00 delivery. Changing it to 25.00 keeps possuiSaldo at S
		// and stores valortotal 25.
		Long filha = jdbc.queryForObject("select min(oid) from meb_os_consumidor where codigo_os_mae = ?", Long.class, mae);
		mvc.perform(get("/os/alterar-valor/" + numeroOs(filha)).param("novoValor", "25.00").with(admin()))
				.andExpect(header().string("possuiSaldo", "S"));
		assertEquals(25.0, jdbc.queryForObject("select valortotal from meb_ordemservico where oid = ?", Double.class, numeroOs(filha)), 0.001);
		mvc.perform(get("/os/suspender-despacho-modal/" + numeroOs(mae)).with(admin())).andExpect(status().isOk());
		// Cancelling the mother's OS sets status 17; the suspend modal is only checked to load.
		mvc.perform(get("/os/cancelar-os-modal/" + numeroOs(mae)).with(admin())).andExpect(status().isOk());
		assertEquals(Long.valueOf(17), jdbc.queryForObject("select status from meb_ordemservico where oid = ?", Long.class, numeroOs(mae)));
	}

	@Test
	public void alteraEnderecosEValorDeUmaOs() throws Exception {
		Long mae = osMaeComDuasFilhas();
		mvc.perform(get("/os/editar/" + mae).with(admin())).andExpect(view().name("ordemservico/os-simplificada-alterar"));
		mvc.perform(get("/os/buscaOs/" + mae).with(admin())).andExpect(jsonPath("$.idClientePagador").value(pagador.intValue()));
		// listarOsAlterar returns three rows: the mother and its two children.
		mvc.perform(get("/os/listarOsAlterar/" + mae).with(admin())).andExpect(jsonPath("$", hasSize(3)));

		MockHttpServletRequestBuilder r = post("/os/salvar/alteracao").with(admin()).with(csrf())
				.param("oidAlterar", mae.toString()).param("idOsGeradaAlterar", numeroOs(mae).toString())
				.param("idClientePagadorAlterar", pagador.toString()).param("totalAlterar", "15.00").param("nomeSolicitanteAlterar", "ANA")
				.param("planoPagamento", plano.toString()).param("codigoFormaPagamento", "").param("criticaSaldo", "true")
				.param("ondeReceberPagamento", "0").param("fornecedorId", "").param("clienteId", "").param("servicos", "")
				.param("codigoFretistaAgendamento", "").param("dataAgendamentoOs", "").param("horaAgendamentoOs", "")
				.param("cpfClienteApanhaAlterar", "").param("itemApanhaAlterar", "CAIXA").param("pessoaApanhaAlterar", "JOSE")
				.param("observacaoApanhaAlterar", "").param("itemEntregaAlterar", "ENVELOPE").param("pessoaEntregaAlterar", "MARIA")
				.param("observacaoEntregaAlterar", "").param("itemRetornoAlterar", "").param("retornarParaAlterar", "").param("observacaoRetornoAlterar", "");
		// Sets nine fields per side, with LOJA for apanha, NOVO for entrega and PE for uf.
		// logradouro is added separately below.
		for (String campo : new String[] { "nome", "telefone", "cep", "numero", "complemento", "bairro", "cidade", "uf", "referencia" }) {
			r.param(campo + "ClienteApanhaAlterar", campo.equals("uf") ? "PE" : "LOJA").param(campo + "ClienteEntregaAlterar", campo.equals("uf") ? "PE" : "NOVO");
		}
		mvc.perform(r.param("logradouroClienteApanhaAlterar", "RUA DO BOM JESUS").param("logradouroClienteEntregaAlterar", "RUA DA AURORA"))
				.andExpect(status().isOk());

		// The mother's consumer row now holds the new delivery street.
		assertEquals("RUA DA AURORA", jdbc.queryForObject("select logradouro_entrega from meb_os_consumidor where oid = ?", String.class, mae));
		// o item de entrega (serviço 4) recebe o item da entrega, não o da apanha
		mvc.perform(get("/os/obterItem").param("id", numeroOs(mae).toString()).with(admin())).andExpect(jsonPath("$.oque").value("ENVELOPE"));
		assertEquals(15.0, jdbc.queryForObject("select valortotal from meb_ordemservico where oid = ?", Double.class, numeroOs(mae)), 0.001);
		// o débito da OS passa a ser o novo valor: 100 - 15 - 20 - 30
		manager.clear();
		mvc.perform(get("/os/obter-credito-cliente").param("entidade", pagador.toString()).with(admin())).andExpect(content().string("35.00"));
	}

	@Test
	public void pagadorSemPlanoAlteraECancelaAOs() throws Exception {
		// o plano da entidade é opcional no cadastro
		jdbc.update("update meb_entidadejuridica set plano = null where oid = ?", pagador);
		Long mae = gravarEntrega("", "10.00", "CLIENTE UM");
		// Without a plan, buscaOs reports criticaSaldo false, and both the value change to 12.00
		// and the cancellation still succeed.
		mvc.perform(get("/os/buscaOs/" + mae).with(admin())).andExpect(jsonPath("$.criticaSaldo").value(false));
		mvc.perform(get("/os/alterar-valor/" + numeroOs(mae)).param("novoValor", "12.00").with(admin())).andExpect(header().string("possuiSaldo", "S"));
		mvc.perform(get("/os/cancelar-os-modal/" + numeroOs(mae)).with(admin())).andExpect(status().isOk());
	}

	@Test
	public void enderecoPeloCepEClientePorTelefone() throws Exception {
		// The street is looked up by CEP and its value keeps a trailing space. An unknown CEP
		// still answers 200.
		mvc.perform(get("/os/logradouro/50030230").with(admin()))
				.andExpect(jsonPath("$.logradouro").value("Rua do Bom Jesus ")).andExpect(jsonPath("$.bairro").value("Recife"));
		mvc.perform(get("/os/logradouro/99999999").with(admin())).andExpect(status().isOk());
		// The phone and CPF searches find the client from leading digits of the stored values,
		// 8199999 and 123456.
		jdbc.update("insert into meb_cliente (nome, telefone, cpf, entidade) values ('CLIENTE FONE', '81999990000', '12345678900', 1)");
		mvc.perform(get("/os/buscatelefone/8199999").with(admin())).andExpect(jsonPath("$[*].nome", hasItem("CLIENTE FONE")));
		mvc.perform(get("/os/buscacpf/123456").with(admin())).andExpect(jsonPath("$[*].nome", hasItem("CLIENTE FONE")));
	}

	@Test
	public void esperaDoFretistaAteOFim() throws Exception {
		// No admin() or csrf() is attached, because /os/espera is open without login and exempt
		// from CSRF.
		String inicio = "{\"fretista\":\"1\",\"os\":\"55\",\"motivo\":\"CLIENTE AUSENTE\"}";
		mvc.perform(post("/os/espera/inicio").contentType(MediaType.APPLICATION_JSON).content(inicio)).andExpect(status().isOk());
		// um segundo início fecha a espera aberta: continua uma só
		mvc.perform(post("/os/espera/inicio").contentType(MediaType.APPLICATION_JSON).content(inicio)).andExpect(status().isOk());
		// After the double start the wait is open (true). fim closes it (false), and a second fim
		// with nothing open still answers 200.
		mvc.perform(get("/os/espera/status/1")).andExpect(content().string("true"));
		mvc.perform(get("/os/espera/fim/1")).andExpect(status().isOk());
		mvc.perform(get("/os/espera/status/1")).andExpect(content().string("false"));
		mvc.perform(get("/os/espera/fim/1")).andExpect(status().isOk());
	}

	@Test
	public void formularioAntigoComClienteDoServicoRemoto() throws Exception {
		// The model and page come from the stub's data: three products and MARIA SILVA. The search
		// for padaria gives code 1001, and the apanha lookup by that code gives its razao.
		mvc.perform(get("/os/nova").with(admin())).andExpect(view().name("ordemservico/cadastro-os"))
				.andExpect(model().attribute("produtos", hasSize(3))).andExpect(content().string(containsString("MARIA SILVA")));
		mvc.perform(get("/os/cliente/padaria").with(admin())).andExpect(jsonPath("$[0].codigo").value("1001"));
		mvc.perform(get("/os/cliente/apanha/1001").with(admin())).andExpect(jsonPath("$.razao").value("PADARIA BOA VIAGEM LTDA"));

		MockHttpServletRequestBuilder r = post("/os/salvar").with(admin()).with(csrf()).param("clienteId", "").param("fornecedorId", "")
				.param("itemApanha", "PÃES").param("pessoaApanha", "").param("observacaoApanha", "").param("itemEntrega", "PÃES")
				.param("pessoaEntrega", "").param("observacaoEntrega", "").param("itemRetorno", "").param("retornarPara", "")
				.param("observacaoRetorno", "").param("pa", "").param("valorTotal", "12.50");
		// Sends eleven address fields per side, with only uf set to PE.
		for (String campo : new String[] { "telefone", "cpf", "cnpj", "cep", "logradouro", "numero", "complemento", "bairro", "cidade", "uf", "referencia" }) {
			r.param(campo + "ClienteApanha", campo.equals("uf") ? "PE" : "").param(campo + "ClienteEntrega", campo.equals("uf") ? "PE" : "");
		}
		// Saving redirects and leaves one consumer row with the pickup name and 12.50. The
		// delivery client is stored once in meb_cliente.
		mvc.perform(r.param("nomeClienteApanha", "PADARIA BOA VIAGEM LTDA").param("nomeClienteEntrega", "PEDRO ALVES"))
				.andExpect(status().is3xxRedirection());
		assertTrue(jdbc.queryForObject("select count(*) from meb_os_consumidor where nome_apanha = 'PADARIA BOA VIAGEM LTDA' and valor_total = 12.50", Integer.class) == 1);
		// BigDecimal.ONE.intValue() is simply 1.
		assertEquals(BigDecimal.ONE.intValue(), jdbc.queryForObject("select count(*) from meb_cliente where nome = 'PEDRO ALVES'", Integer.class).intValue());
	}
}
