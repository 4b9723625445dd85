/*
 * Tests the delivery orders of a partner entity. Before each test, a partner of type 2 is inserted
 * with one operator user (profile 1) and one driver (profile 4), both tied to it, and requests
 * then run as that operator through logado. Orders are registered one at a time or as an indexed
 * list and read back from the pedidoEntregaMap model attribute of the selection page. They are
 * then marked with linhas and dispatched to the driver under a payment plan. After each
 * transaction, the service orders whose executor is this partner are deleted.
 */
package br.com.vallavia.meb.logistica;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.map.PedidoEntregaMap;
import br.com.vallavia.meb.model.PedidoEntrega;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.context.transaction.AfterTransaction;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

// Pedidos de entrega de um parceiro (tipo 2): os usuários dele registram, selecionam e despacham
public class PedidoEntregaTest extends LogisticaTest {

	/**
	 * These are the oids of the rows created in parceiro(), recreated before every test.
	 */
	private Long parceiro, usuario, fretista;

	@Before
	public void parceiro() {
		// RETURNING oid lets queryForObject take the generated key straight from the insert.
		parceiro = jdbc.queryForObject("INSERT INTO meb_entidadejuridica (nome, razaosocial, tipoentidade, situacao, ramoatividade, areageografica, entidadegestora, "
				+ "cep, logradouro, numero) VALUES ('Parceiro PE', 'Parceiro PE', 2, 1, 1, 1, 1, '50050-000', 'Rua da Aurora', '1') RETURNING oid", Long.class);
		usuario = jdbc.queryForObject("INSERT INTO meb_usuario (nome, login, senha, matricula, telefone, entidade, perfil) VALUES ('Operador PE', 'operador.pe', 'x', 1, '', ?, 1) RETURNING oid",
				Long.class, parceiro);
		// The driver is inserted without a password; only the operator logs in.
		fretista = jdbc.queryForObject("INSERT INTO meb_usuario (nome, login, matricula, telefone, entidade, perfil) VALUES ('Fretista PE', 'fretista.pe', 2, '', ?, 4) RETURNING oid",
				Long.class, parceiro);
	}

	// as OS do despacho são gravadas por conexão própria, fora da transação do teste
	@AfterTransaction
	public void limpar() {
		// Runs after the test transaction has been rolled back, removing every OS whose executor
		// is this test's partner.
		jdbc.update("DELETE FROM meb_ordemservico WHERE executora = ?", parceiro);
	}

	private RequestPostProcessor operador() {
		return logado(usuario);
	}

	/**
	 * Creates a plan owned by the partner. With criticaSaldo true, a dispatch checks the balance,
	 * as the balance test shows.
	 */
	private Long plano(boolean criticaSaldo) {
		return jdbc.queryForObject("INSERT INTO meb_planopagamento (titulo, executora, criticasaldo) VALUES ('PLANO PE', ?, ?) RETURNING oid", Long.class, parceiro, criticaSaldo);
	}

	private void cadastrar(String nome, String cep, String codigo) throws Exception {
		// Empty oid and clienteId make this a new order. The CEP may be sent with or without the
		// hyphen, and codigo identifies the order.
		mvc.perform(post("/pedidoentrega").with(operador()).with(csrf()).param("oid", "").param("clienteId", "").param("nome", nome)
				.param("cep", cep).param("numero", "10").param("endereco", "").param("telefone", "8199").param("email", "")
				.param("codigo", codigo).param("horaPedido", "10:00").param("observacao", ""))
				.andExpect(model().attribute("mensagem", "Pedido salvo com sucesso!"));
	}

	@SuppressWarnings("unchecked")
	private List<PedidoEntrega> pedidos(MockHttpServletRequestBuilder consulta) throws Exception {
		// The cast expects the view to put a PedidoEntregaMap under that name; if the attribute is
		// missing, the next line throws NullPointerException.
		PedidoEntregaMap map = (PedidoEntregaMap) mvc.perform(consulta.with(operador())).andReturn().getModelAndView().getModel().get("pedidoEntregaMap");
		return map.getPedidoEntregaList();
	}

	// os campos que a página de seleção leva adiante, marcando os pedidos a despachar
	private MockHttpServletRequestBuilder linhas(MockHttpServletRequestBuilder req, List<PedidoEntrega> lista) {
		// Row i becomes fields pedidoEntregaList[i].* with despachado true and ordem i+1, so two
		// orders get ordem 1 and 2. Each row also gets valor 0 and a fixed date.
		for (int i = 0; i < lista.size(); i++) {
			PedidoEntrega p = lista.get(i);
			String l = "pedidoEntregaList[" + i + "].";
			req.param(l + "despachado", "true").param(l + "oid", p.getOid().toString()).param(l + "nome", p.getNome()).param(l + "cep", p.getCep())
					.param(l + "numero", p.getNumero()).param(l + "codigo", p.getCodigo()).param(l + "objeto", p.getObjeto())
					.param(l + "valor", "0").param(l + "data", "10/12/2026 10:00").param(l + "ordem", String.valueOf(i + 1));
		}
		return req.with(operador()).with(csrf());
	}

	@Test
	public void cadastraUmAUmEPorListaEConsulta() throws Exception {
		cadastrar("Maria Souza", "50030230", "101");
		cadastrar("Joao Lima", "51020-000", "102");
		// Row 3 has an empty code, CEP and number. The five orders counted later (two single ones
		// plus three) show that this blank row is skipped, and code 202-1 is accepted with its
		// hyphen.
		mvc.perform(post("/pedidoentrega/salvar_lista").with(operador()).with(csrf())
				.param("pedidoEntregaList[0].codigo", "201").param("pedidoEntregaList[0].cep", "52011000").param("pedidoEntregaList[0].numero", "1")
				.param("pedidoEntregaList[1].codigo", "202-1").param("pedidoEntregaList[1].cep", "52011000").param("pedidoEntregaList[1].numero", "2")
				.param("pedidoEntregaList[2].codigo", "203").param("pedidoEntregaList[2].cep", "52011000").param("pedidoEntregaList[2].numero", "3")
				.param("pedidoEntregaList[3].codigo", "").param("pedidoEntregaList[3].cep", "").param("pedidoEntregaList[3].numero", ""))
				.andExpect(model().attribute("mensagem", "Pedido(s) salvos com sucesso!"));

		// a data lida sem fração de segundos (como o PostgreSQL a escreve quando a fração é zero)
		jdbc.update("UPDATE meb_pedidoentrega SET data = date_trunc('second', data) WHERE entidade = ?", parceiro);
		// All five orders come back with status 1.
		List<PedidoEntrega> todos = pedidos(get("/pedidoentrega/selecionar"));
		assertThat(todos, hasSize(5));
		assertThat(todos, everyItem(hasProperty("status", is(1L))));
		// o endereço vem da base de CEPs
		List<PedidoEntrega> maria = pedidos(get("/pedidoentrega/selecionar").param("searchinfo", "MARIA"));
		// searchinfo MARIA finds only Maria Souza. Her CEP, sent as 50030230, comes back formatted
		// as 50030-230, and the street is filled in.
		assertThat(maria, hasSize(1));
		assertThat(maria.get(0).getEndereco(), containsString("Rua do Bom Jesus"));
		assertEquals("50030-230", maria.get(0).getCep());
		mvc.perform(get("/pedidoentrega/selecionar").with(operador())).andExpect(content().string(containsString("Joao Lima")));
		// clientenome answers JSON whose first entry is the client registered above.
		mvc.perform(get("/pedidoentrega/clientenome/mar").with(operador())).andExpect(jsonPath("$[0].nome").value("Maria Souza"));
		mvc.perform(get("/pedidoentrega/editar/" + maria.get(0).getOid()).with(operador())).andExpect(content().string(containsString("Maria Souza")));

		// Removal is a GET and leaves four orders.
		mvc.perform(get("/pedidoentrega/remover/" + maria.get(0).getOid()).with(operador())).andExpect(status().isOk());
		assertThat(pedidos(get("/pedidoentrega/selecionar")), hasSize(4));
	}

	@Test
	public void despachaOsPedidosMarcadosParaOFretista() throws Exception {
		cadastrar("Ana Costa", "50030230", "301");
		cadastrar("Rui Alves", "50050000", "302");
		cadastrar("Fora Despacho", "50050000", "303");
		mvc.perform(get("/pedidoentrega/filtrar").with(operador())).andExpect(content().string(containsString("Fretista PE")));
		// marcados takes the first two orders the search returns, so at least two names must
		// contain "a". Which two are taken depends on the order the page lists them in.
		List<PedidoEntrega> lista = pedidos(get("/pedidoentrega/selecionar").param("searchinfo", "a"));
		List<PedidoEntrega> marcados = lista.subList(0, 2);
		Long plano = plano(false);

		// Posting the marked rows to selecionar shows only those two, together with the driver
		// list for the dispatch.
		mvc.perform(linhas(post("/pedidoentrega/selecionar"), marcados))
				.andExpect(model().attribute("pedidoEntregaMap", hasProperty("pedidoEntregaList", hasSize(2))))
				.andExpect(content().string(containsString("Fretista PE")));

		// A dispatch needs the driver, the plan and the total valor. Because this plan does not
		// check the balance, a valor of 0 goes through.
		mvc.perform(linhas(post("/pedidoentrega/despachar"), marcados).param("fretista", fretista.toString()).param("plano.oid", plano.toString()).param("valor", "0"))
				.andExpect(model().attribute("mensagem", "Despacho de pedido(s) realizado!"));

		// Filtering by the driver returns the two orders, flagged despachado with status 2 and
		// tied to a child OS of that driver. They share a single pacoteentrega.
		List<PedidoEntrega> despachados = pedidos(get("/pedidoentrega/selecionar").param("fretista", fretista.toString()));
		assertThat(despachados, hasSize(2));
		assertThat(despachados, everyItem(hasProperty("despachado", is(true))));
		assertThat(despachados, everyItem(hasProperty("status", is(2L))));
		assertEquals(fretista, despachados.get(0).getOrdemFilha().getFretista().getOid());
		assertEquals(Long.valueOf(1), jdbc.queryForObject("SELECT count(DISTINCT pacoteentrega) FROM meb_pedidoentrega WHERE entidade = ? AND status = 2", Long.class, parceiro));
		// The unfiltered selection still lists all three orders.
		assertThat(pedidos(get("/pedidoentrega/selecionar")), hasSize(3));
		// cada pedido despachado vira um cliente de entrega do parceiro, achado pelas pesquisas de entidades
		mvc.perform(get("/pedidoentrega/entidadeentrega/ana costa").with(operador())).andExpect(jsonPath("$[0].nome").value("Ana Costa - 50030-230 - 10"));
		// In the pickup search by partner, the first entry has no nome, and Rui's label comes
		// second in the form name - CEP - number.
		mvc.perform(get("/pedidoentrega/entidadeapanha/rui/" + parceiro).with(operador()))
				.andExpect(jsonPath("$[0].nome").doesNotExist()).andExpect(jsonPath("$[1].nome").value("Rui Alves - 50050-000 - 10"));
	}

	@Test
	public void planoQueCriticaOSaldoNaoDespachaSemSaldo() throws Exception {
		cadastrar("Sem Saldo", "50030230", "401");
		List<PedidoEntrega> lista = pedidos(get("/pedidoentrega/selecionar"));
		// With the balance checked and a valor of 10, the partner has no credit, so the dispatch
		// is refused and the order stays at status 1.
		mvc.perform(linhas(post("/pedidoentrega/despachar"), lista).param("fretista", fretista.toString()).param("plano.oid", plano(true).toString()).param("valor", "10"))
				.andExpect(model().attribute("mensagem", "Saldo insuficiente para execução do serviço!"));
		assertThat(pedidos(get("/pedidoentrega/selecionar")), everyItem(hasProperty("status", is(1L))));
	}

	@Test
	public void aMatrizSemGestoraTambemSelecionaParaDespacho() throws Exception {
		// A row with oid 0 posted as admin still gives a one-row selection and status 200.
		mvc.perform(post("/pedidoentrega/selecionar").with(admin()).with(csrf()).param("pedidoEntregaList[0].oid", "0").param("pedidoEntregaList[0].despachado", "true"))
				.andExpect(status().isOk()).andExpect(model().attribute("pedidoEntregaMap", hasProperty("pedidoEntregaList", hasSize(1))));
	}

	@Test
	public void clienteExternoInserePedidoEOLe() throws Exception {
		// The JSON body names the executor and the user by oid only.
		String json = "{\"executora\":{\"oid\":" + parceiro + "},\"usuario\":{\"oid\":" + usuario + "},\"nome\":\"Externo\",\"cep\":\"50050000\",\"numero\":\"7\",\"codigo\":\"900\"}";
		// SecurityConfig leaves this path open without login or CSRF token, so no user or csrf()
		// is attached. The reply is 201 with a Location pointing at obter.
		String local = mvc.perform(post("/pedidoentrega/inserir").contentType(MediaType.APPLICATION_JSON).content(json))
				.andExpect(status().isCreated()).andExpect(header().string("Location", containsString("/pedidoentrega/obter/")))
				.andReturn().getResponse().getHeader("Location");
		// só os usuários da executora leem o pedido
		mvc.perform(get(local.substring(local.indexOf("/pedidoentrega")))).andExpect(status().is3xxRedirection());
		// The Location is absolute, so it is cut at "/pedidoentrega" to get the request path.
		// Without a user, the form login redirects; as the operator, the JSON shows the code, the
		// address taken from the CEP, and status 1.
		mvc.perform(get(local.substring(local.indexOf("/pedidoentrega"))).with(operador()))
				.andExpect(jsonPath("$.codigo").value("900"))
				.andExpect(jsonPath("$.endereco", containsString("Rua da Aurora")))
				.andExpect(jsonPath("$.status").value(1));
	}
}
