/*
 * Covers receivables: standalone titles, invoices built from finished service orders, batch
 * invoicing, emailing an invoice with an attachment, accounting statements, reports per plan and
 * for unbilled orders, and the landing pages. Fixtures are inserted with JdbcTemplate by the
 * private helpers at the end. cliente records every client id in clientes, plano adds a payment
 * plan, and osFinalizada creates a finished service order whose receivable titulo then looks up.
 * After the transaction, apagaGravados uses clientes to delete what was written outside it. Each
 * test checks the pages through MockMvc and the tables through SQL.
 */
package br.com.vallavia.meb.fatura;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.Part;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.test.context.transaction.AfterTransaction;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

// Faturas e títulos avulsos são gravados por conexões próprias dos repositórios: apagados depois do rollback
public class TituloReceberTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * The application's mail sender. The email test points its port at a local test SMTP server
	 * and restores the port afterwards.
	 */
	@Autowired
	private JavaMailSenderImpl mailSender;

	/**
	 * Filled by cliente() as soon as each client is inserted, so a test that fails later still has
	 * its rows deleted.
	 */
	private final List<Long> clientes = new ArrayList<>();

	/**
	 * Today's date in the JVM's default zone, used for the date ranges of batch invoicing and the
	 * reports.
	 */
	private final String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	// a fatura registra a data de Recife
	private final String hojeEmRecife = LocalDate.now(ZoneId.of("America/Recife")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

	@AfterTransaction
	public void apagaGravados() {
		// Deletes by client from meb_fatura and meb_tituloreceber, the standalone-title table. The
		// order-based titles in meb_titulo_receber are not touched here.
		for (Long cliente : clientes) {
			jdbc.update("DELETE FROM meb_fatura WHERE cliente = ?", cliente);
			jdbc.update("DELETE FROM meb_tituloreceber WHERE cliente = ?", cliente);
		}
	}

	@Test
	public void titulosAvulsosCadastradosConsultadosPorPeriodoEExcluidos() throws Exception {
		Long cliente = cliente("CLIENTE AVULSO");
		jdbc.update("INSERT INTO meb_tipotituloreceber (titulo, executora) VALUES ('ALUGUEL TESTE', 1)");
		Long tipo = jdbc.queryForObject("SELECT oid FROM meb_tipotituloreceber WHERE titulo = 'ALUGUEL TESTE'", Long.class);
		mvc.perform(get("/tituloreceber/cadastrar").with(admin())).andExpect(content().string(containsString("ALUGUEL TESTE")));

		// Two titles in January 2030, on the 15th and the 20th, with the same number and value.
		// Only the due date and the observation differ.
		salvarTitulo(cliente, tipo, "15/01/2030", "TITULO UM");
		salvarTitulo(cliente, tipo, "20/01/2030", "TITULO DOIS");

		// The full-month range returns both titles, and the due date is shown in ISO form.
		mvc.perform(get("/tituloreceber/consultar").with(admin()).param("cliente", cliente.toString())
				.param("inicio", "01/01/2030").param("termino", "31/01/2030"))
				.andExpect(content().string(containsString("TITULO UM")))
				.andExpect(content().string(containsString("2030-01-15")))
				.andExpect(content().string(containsString("TITULO DOIS")));
		// Ending the range on the 16th keeps the title due on the 15th and drops the one due on
		// the 20th.
		mvc.perform(get("/tituloreceber/consultar").with(admin()).param("cliente", cliente.toString())
				.param("inicio", "01/01/2030").param("termino", "16/01/2030"))
				.andExpect(content().string(containsString("TITULO UM")))
				.andExpect(content().string(not(containsString("TITULO DOIS"))));

		// Looked up by observation, which must match exactly one row.
		Long um = jdbc.queryForObject("SELECT oid FROM meb_tituloreceber WHERE observacao = 'TITULO UM'", Long.class);
		// The delete answers 204 with no body, and the count confirms the row is gone.
		mvc.perform(delete("/tituloreceber/deletar/" + um).with(admin()).with(csrf())).andExpect(status().isNoContent());
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT count(*)::int FROM meb_tituloreceber WHERE oid = ?", Integer.class, um));
	}

	@Test
	public void faturaDeDuasOsDoClienteSomaOsValoresEDeixaOsTitulosDeOutroCliente() throws Exception {
		Long a = cliente("CLIENTE A");
		Long b = cliente("CLIENTE B");
		Long plano = plano();
		// Client A gets orders of 100.0 and 50.5 and client B one of 70.0. Each order's title is
		// then fetched by its order id.
		Long t1 = titulo(osFinalizada(a, plano, 100.0, false));
		Long t2 = titulo(osFinalizada(a, plano, 50.5, false));
		Long t3 = titulo(osFinalizada(b, plano, 70.0, false));

		// The filter for A shows both of A's values and not B's 70.0.
		mvc.perform(get("/tituloreceber/filtrar").with(admin()).param("cliente", a.toString()))
				.andExpect(content().string(containsString("100.0")))
				.andExpect(content().string(containsString("50.5")))
				.andExpect(content().string(not(containsString("70.0"))));

		// Only t1 and t2 are sent as codigos[]. The invoice must total 100.0 + 50.5 = 150.5 with
		// origin OS, both titles must point to it, and t3 must keep a null invoice.
		mvc.perform(put("/tituloreceber/fatura/gerar-individual").with(admin()).with(csrf())
				.param("codigos[]", t1.toString(), t2.toString()).param("idCliente", a.toString()))
				.andExpect(content().string("Fatura gerada!"));

		Map<String, Object> fatura = jdbc.queryForMap("SELECT * FROM meb_fatura WHERE cliente = ?", a);
		Long idFatura = ((Number) fatura.get("oid")).longValue();
		assertEquals(150.5, (Double) fatura.get("valorfaturado"), 0.001);
		assertEquals("OS", fatura.get("origem"));
		assertEquals(idFatura, faturaDoTitulo(t1));
		assertEquals(idFatura, faturaDoTitulo(t2));
		assertNull(faturaDoTitulo(t3));

		// The invoice's titles come back as JSON: two entries, the first naming client A.
		mvc.perform(get("/tituloreceber/titulos/" + idFatura).with(admin()))
				.andExpect(jsonPath("$", hasSize(2))).andExpect(jsonPath("$[0].nomeCliente").value("CLIENTE A"));
		mvc.perform(get("/tituloreceber/filtrar-fatura").with(admin()).param("cliente", a.toString()).param("situacao", "1"))
				.andExpect(content().string(containsString("CLIENTE A")));

		// Settling the invoice sets status 3, records 1 as usuario_baixa and fills data_baixa.
		mvc.perform(put("/tituloreceber/fatura/baixar").with(admin()).with(csrf()).param("idFatura", idFatura.toString()))
				.andExpect(status().isOk());
		fatura = jdbc.queryForMap("SELECT * FROM meb_fatura WHERE oid = ?", idFatura);
		assertEquals(3L, ((Number) fatura.get("status")).longValue());
		assertEquals(1L, ((Number) fatura.get("usuario_baixa")).longValue());
		assertNotNull(fatura.get("data_baixa"));
		// sem cliente escolhido, a lista filtra só pela situação
		mvc.perform(get("/tituloreceber/filtrar-fatura").with(admin()).param("cliente", "").param("situacao", "3")
				.param("dataIni", hojeEmRecife).param("dataFim", hojeEmRecife))
				.andExpect(content().string(containsString("CLIENTE A")))
				.andExpect(content().string(containsString("PAGA")));
	}

	@Test
	public void faturamentoEmLoteFazUmaFaturaPorCliente() throws Exception {
		Long a = cliente("CLIENTE LOTE A");
		Long b = cliente("CLIENTE LOTE B");
		Long plano = plano();
		// Client A gets orders of 10.0 and 20.0 and client B one of 5.0.
		titulo(osFinalizada(a, plano, 10.0, false));
		titulo(osFinalizada(a, plano, 20.0, false));
		titulo(osFinalizada(b, plano, 5.0, false));

		// Although idCliente names A, the batch for today's range makes one invoice per client:
		// A's invoice totals 10.0 + 20.0 = 30.0 and B gets its own for 5.0.
		mvc.perform(put("/tituloreceber/fatura/gerar").with(admin()).with(csrf())
				.param("idCliente", a.toString()).param("dataIni", hoje).param("dataFim", hoje))
				.andExpect(content().string("Fatura gerada!"));

		// queryForObject also proves that each client has exactly one invoice.
		assertEquals(30.0, jdbc.queryForObject("SELECT valorfaturado FROM meb_fatura WHERE cliente = ?", Double.class, a), 0.001);
		assertEquals(5.0, jdbc.queryForObject("SELECT valorfaturado FROM meb_fatura WHERE cliente = ?", Double.class, b), 0.001);
	}

	@Test
	public void faturaEnviadaPorEmailComAnexo() throws Exception {
		Long cliente = cliente("CLIENTE EMAIL");
		// Inserts an open invoice (status 1) directly for a client that carries the fixed email
		// cliente() stores.
		jdbc.update("INSERT INTO meb_fatura (cliente, dataregistro, valorfaturado, status, executora, usuario, origem) VALUES (?, now(), 42.0, 1, 1, 1, 'OS')", cliente);
		Long idFatura = jdbc.queryForObject("SELECT oid FROM meb_fatura WHERE cliente = ?", Long.class, cliente);

		// GreenMail listens on the ServerSetupTest SMTP port. The sender's port is switched to it
		// and put back in finally, so later tests keep the configured port even if this one fails.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		int porta = mailSender.getPort();
		mailSender.setPort(ServerSetupTest.SMTP.getPort());
		try {
			// o arquivo vai como parte do pedido, que o DispatcherServlet converte em MultipartHttpServletRequest como num servidor
			mvc.perform(post("/tituloreceber/fatura/enviar").contentType("multipart/form-data; boundary=x")
					.param("idFatura", idFatura.toString()).with(admin()).with(csrf())
					.with(pedido -> { pedido.addPart(arquivo("file", "nota.pdf", "PDF DA NOTA")); return pedido; }))
					.andExpect(status().isNoContent());
			// Waits up to 10000 ms for one message; false fails the test.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mensagem = smtp.getReceivedMessages()[0];
			assertEquals("Nova Fatura", mensagem.getSubject());
			// The first recipient must be the email stored for the client.
			assertEquals("email@cliente.teste", mensagem.getAllRecipients()[0].toString());
			// The message is multipart. The loop looks for the part named nota.pdf and compares
			// its bytes with the uploaded text, so a missing or altered attachment leaves anexo
			// false.
			Multipart partes = (Multipart) mensagem.getContent();
			boolean anexo = false;
			for (int i = 0; i < partes.getCount(); i++) {
				if ("nota.pdf".equals(partes.getBodyPart(i).getFileName())) {
					anexo = "PDF DA NOTA".equals(new String(org.apache.commons.io.IOUtils.toByteArray(partes.getBodyPart(i).getInputStream())));
				}
			}
			assertTrue(anexo);
		} finally {
			mailSender.setPort(porta);
			smtp.stop();
		}
	}

	@Test
	public void prestacaoDeContasFaturaPagaETiraOTituloDaLista() throws Exception {
		Long cliente = cliente("CLIENTE PRESTACAO");
		// The order is flagged for accounting (prestacaoConta true) with a value of 33.0.
		Long os = osFinalizada(cliente, plano(), 33.0, true);
		Long titulo = titulo(os);
		// meb_prestacaoconta refers to the order by numeroos, not by oid, so the number is read
		// here.
		Long numero = jdbc.queryForObject("SELECT numeroos FROM meb_ordemservico WHERE oid = ?", Long.class, os);

		mvc.perform(get("/tituloreceber/consultarprestacaocontas").with(admin()))
				.andExpect(content().string(containsString("CLIENTE PRESTACAO")));
		// Settling the single title must create a paid invoice (status 3, usuario_baixa 1) linked
		// to that title, and a row in meb_prestacaoconta for the order number.
		mvc.perform(put("/tituloreceber/prestar-conta").with(admin()).with(csrf()).param("codigos[]", titulo.toString()))
				.andExpect(status().isOk());

		Map<String, Object> fatura = jdbc.queryForMap("SELECT * FROM meb_fatura WHERE cliente = ?", cliente);
		assertEquals(3L, ((Number) fatura.get("status")).longValue());
		assertEquals(1L, ((Number) fatura.get("usuario_baixa")).longValue());
		assertEquals(((Number) fatura.get("oid")).longValue(), faturaDoTitulo(titulo).longValue());
		assertEquals(numero, jdbc.queryForObject("SELECT ordemservico FROM meb_prestacaoconta WHERE ordemservico = ?", Long.class, numero));

		// Once settled, the client drops out of the pending list but is still found among the
		// settled ones by order number.
		mvc.perform(get("/tituloreceber/filtrar-prestacao-contas").with(admin()).param("clientePagador", cliente.toString()))
				.andExpect(content().string(not(containsString("CLIENTE PRESTACAO"))));
		mvc.perform(get("/tituloreceber/filtrar-baixa-prestacao-contas").with(admin()).param("ordemServico", numero.toString()))
				.andExpect(content().string(containsString("CLIENTE PRESTACAO")));
	}

	@Test
	public void osPorPlanoSomaQuantidadeEValorPorCliente() throws Exception {
		Long cliente = cliente("CLIENTE PLANO");
		Long plano = plano();
		// Links the client to the plan so the per-plan report finds it.
		jdbc.update("UPDATE meb_entidadejuridica SET plano = ? WHERE oid = ?", plano, cliente);
		osFinalizada(cliente, plano, 12.0, false);
		osFinalizada(cliente, plano, 8.0, false);

		mvc.perform(get("/tituloreceber/planopagamento").with(admin())).andExpect(content().string(containsString("PLANO TESTE")));
		// For today's range the report row must show a count of 2 and a total of 12.0 + 8.0 =
		// 20.0.
		mvc.perform(get("/tituloreceber/filtrar-os-por-plano").with(admin()).param("plano", plano.toString())
				.param("dataIni", hoje).param("dataFim", hoje))
				.andExpect(content().string(containsString("CLIENTE PLANO")))
				.andExpect(content().string(containsString("<td>2</td>")))
				.andExpect(content().string(containsString("20.0")));
		// sem período: a página do filtro, não um erro
		mvc.perform(get("/tituloreceber/filtrar-os-por-plano").with(admin()).param("plano", plano.toString())
				.param("dataIni", "").param("dataFim", "")).andExpect(status().isOk());
		// Both orders are listed for billing. The first entry is expected to be the 8.0 order, the
		// one created second, so the check depends on the order the endpoint returns.
		mvc.perform(get("/tituloreceber/ordemservicofaturar/" + cliente).with(admin()))
				.andExpect(jsonPath("$", hasSize(2))).andExpect(jsonPath("$[0].valor").value(8.0));
	}

	@Test
	public void osNaoFaturadaETotaisDoPeriodo() throws Exception {
		Long cliente = cliente("CLIENTE ANALITICO");
		Long plano = plano();
		Long paga = osFinalizada(cliente, plano, 30.0, false);
		Long aberta = osFinalizada(cliente, plano, 12.5, false);
		// Registers each order in meb_os_consumidor, copying its executor, number and oid from its
		// own row through INSERT ... SELECT.
		for (Long os : new Long[] { paga, aberta }) {
			jdbc.update("INSERT INTO meb_os_consumidor (codigo_entidade_juridica, codigo_os_gerada, id_os_gerada) SELECT executora, numeroos, oid FROM meb_ordemservico WHERE oid = ?", os);
		}
		// Inserts a paid invoice of 30.0 and marks only the 30.0 order's title as billed, linked
		// to it. The client is new, so max(oid) selects this invoice.
		jdbc.update("INSERT INTO meb_fatura (cliente, dataregistro, valorfaturado, status, executora, usuario, origem) VALUES (?, now(), 30.0, 3, 1, 1, 'OS')", cliente);
		jdbc.update("UPDATE meb_titulo_receber SET faturado = true, fatura = (SELECT max(oid) FROM meb_fatura WHERE cliente = ?) WHERE ordem_servico_origem = ?", cliente, paga);

		// The report must split today's orders into 30.0 received and 12.5 not received.
		mvc.perform(get("/ordemservicoconsultas/nao-faturada").with(admin()).param("dataIni", hoje).param("dataFim", hoje))
				.andExpect(content().string(containsString("CLIENTE ANALITICO")))
				.andExpect(content().string(containsString("<span id=\"recebido\">30.0</span>")))
				.andExpect(content().string(containsString("<span id=\"naorecebido\">12.5</span>")));
	}

	@Test
	public void paginasIniciaisMostramSeusFiltros() throws Exception {
		// Each landing page is checked for one marker showing that its filter form or link was
		// rendered.
		mvc.perform(get("/tituloreceber/titulo").with(admin())).andExpect(content().string(containsString("/tituloreceber/lista-fatura")));
		mvc.perform(get("/tituloreceber/fatura").with(admin())).andExpect(content().string(containsString("MEB")));
		mvc.perform(get("/tituloreceber/lista-fatura").with(admin())).andExpect(content().string(containsString("PAGA")));
		mvc.perform(get("/tituloreceber/baixaprestacaocontas").with(admin())).andExpect(content().string(containsString("name=\"clientePagador\"")));
		mvc.perform(get("/ordemservicoconsultas/nao-faturada").with(admin())).andExpect(content().string(containsString("name=\"dataIni\"")));
		mvc.perform(get("/fatura/cadastrar").with(admin())).andExpect(content().string(containsString("/fatura/pesquisar")));
		mvc.perform(get("/fatura").with(admin())).andExpect(content().string(containsString("/fatura/liberar")));
	}

	// ---------------------------------------------------------------------

	private Long cliente(String nome) {
		// The email is the recipient the email test expects. max(oid) picks the newest row if the
		// name already exists, and the id goes into clientes before the method returns.
		jdbc.update("INSERT INTO meb_entidadejuridica (nome, razaosocial, email, entidadegestora) VALUES (?, ?, 'email@cliente.teste', 1)", nome, nome);
		Long oid = jdbc.queryForObject("SELECT max(oid) FROM meb_entidadejuridica WHERE nome = ?", Long.class, nome);
		clientes.add(oid);
		return oid;
	}

	private Long plano() {
		// The new plan's id is taken as the highest oid in the table.
		jdbc.update("INSERT INTO meb_planopagamento (titulo, executora, tipo_plano) VALUES ('PLANO TESTE', 1, 1)");
		return jdbc.queryForObject("SELECT max(oid) FROM meb_planopagamento", Long.class);
	}

	// Uma OS do cliente (pagador), despachada ao fretista 1 e então finalizada: o banco gera o seu título
	private Long osFinalizada(Long cliente, Long plano, Double valor, boolean prestacaoConta) {
		// One client id fills cliente, clienteapanha, clienteentrega and clientepagador. numeroos
		// comes from its sequence, and the row starts at status 2 with the current dates;
		// RETURNING gives its oid.
		Long os = jdbc.queryForObject("INSERT INTO meb_ordemservico (numeroos, cliente, clienteapanha, clienteentrega, clientepagador, executora, usuario,"
				+ " fretista, planopagamento, valortotal, status, datasolicitacao, datasolic, prestacaoconta, nome_solicitante)"
				+ " VALUES (nextval('meb_ordemservico_numros_seq'), ?, ?, ?, ?, 1, 1, 1, ?, ?, 2, now(), current_date, ?, 'SOLICITANTE') RETURNING oid",
				Long.class, cliente, cliente, cliente, cliente, plano, valor, prestacaoConta);
		// Status 6 is set in a separate update after the insert. titulo() then expects the order's
		// receivable title to exist.
		jdbc.update("UPDATE meb_ordemservico SET status = 6 WHERE oid = ?", os);
		return os;
	}

	/**
	 * A minimal servlet Part for the multipart request. Its only header is content-disposition,
	 * which carries the field name and file name; getHeader returns null for any other header, and
	 * write and delete do nothing.
	 */
	private Part arquivo(String nome, String arquivo, String conteudo) {
		return new Part() {
			public InputStream getInputStream() { return new ByteArrayInputStream(conteudo.getBytes()); }
			public String getContentType() { return "application/pdf"; }
			public String getName() { return nome; }
			public String getSubmittedFileName() { return arquivo; }
			public long getSize() { return conteudo.length(); }
			public void write(String fileName) { }
			public void delete() { }
			public String getHeader(String header) { return !"content-disposition".equalsIgnoreCase(header) ? null : "form-data; name=\"" + nome + "\"; filename=\"" + arquivo + "\""; }
			public Collection<String> getHeaders(String header) { return Collections.singletonList(getHeader(header)); }
			public Collection<String> getHeaderNames() { return Arrays.asList("content-disposition"); }
		};
	}

	/**
	 * queryForObject fails unless the order has exactly one receivable title.
	 */
	private Long titulo(Long os) {
		return jdbc.queryForObject("SELECT oid FROM meb_titulo_receber WHERE ordem_servico_origem = ?", Long.class, os);
	}

	/**
	 * Returns null while the title is not linked to an invoice.
	 */
	private Long faturaDoTitulo(Long titulo) {
		return jdbc.queryForObject("SELECT fatura FROM meb_titulo_receber WHERE oid = ?", Long.class, titulo);
	}

	/**
	 * Saves a standalone title with a fixed number, instalment and value of 99.9. Only the due
	 * date and the observation vary.
	 */
	private void salvarTitulo(Long cliente, Long tipo, String vencimento, String observacao) throws Exception {
		mvc.perform(post("/tituloreceber/salvar").with(admin()).with(csrf())
				.param("numero", "7").param("parcela", "1").param("cliente.oid", cliente.toString()).param("tipo.oid", tipo.toString())
				.param("objeto", "ALUGUEL").param("vencimento", vencimento).param("valor", "99.9").param("observacao", observacao))
				.andExpect(content().string(containsString("Titulo salvo com sucesso!")));
	}
}
