/*
 * Integration tests for the report screens and their PDF output. The tests write real rows through
 * JdbcTemplate in registros before each test and remove them in apaga afterwards. Each report test
 * first checks that the HTML page links to its PDF endpoint and lists the seeded names. It then
 * requests the PDF for a period and extracts its text with PdfReader so it can check what is
 * present and absent. One test calls JasperService from two threads to check that report
 * parameters stay separate.
 */
package br.com.vallavia.meb.relatorio;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.service.JasperService;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

// Os relatórios leem pela conexão própria de JasperConfig, que não vê a transação do teste:
// os registros são gravados de fato e apagados ao final
@Transactional(propagation = Propagation.NOT_SUPPORTED)
public class RelatorioTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private JasperService relatorios;

	/**
	 * Oids of the client entity and the two drivers created by registros, refilled before each
	 * test and used by the helpers and by apaga.
	 */
	private Long cliente, joao, maria;

	@Before
	public void registros() {
		// RETURNING oid gives back the generated key in the same statement, so it can be used as
		// the client in every later insert.
		cliente = jdbc.queryForObject("INSERT INTO meb_entidadejuridica (nome, entidadegestora) VALUES ('Cliente Relatório', 1) RETURNING oid", Long.class);
		joao = fretista("João Relatório", 91301);
		maria = fretista("Maria Relatório", 91302);
	}

	/**
	 * Since the class opts out of the test transaction, any row left here would stay in the
	 * database and could show up in the next test's reports.
	 */
	@After
	public void apaga() {
		// Child rows are deleted first, because orders and credit moves point at the user and
		// entity rows removed further down.
		jdbc.update("DELETE FROM meb_ordemservico WHERE clientepagador = ?", cliente);
		jdbc.update("DELETE FROM meb_movimento_credito WHERE entidade = ?", cliente);
		jdbc.update("DELETE FROM meb_fretista WHERE fretista IN (?, ?)", joao, maria);
		jdbc.update("DELETE FROM meb_usuario WHERE oid IN (?, ?)", joao, maria);
		jdbc.update("DELETE FROM meb_entidadejuridica WHERE oid = ?", cliente);
		// The plan carries no client link, so it is found by the fixed title used in
		// paginaDasOrdensDeServicoPorPlano.
		jdbc.update("DELETE FROM meb_planopagamento WHERE titulo = 'Plano Relatório'");
	}

	@Test
	public void movimentoDeCreditoDoPeriodo() throws Exception {
		movimento("DOC-NOV", "2026-11-10");
		movimento("DOC-OUT", "2026-10-10");

		mvc.perform(get("/relatorio/relatoriomoviventacaocredito").with(admin()))
				.andExpect(content().string(containsString("/relatorio/pdf/movimento-credito")))
				.andExpect(content().string(containsString("Cliente Relatório")));

		// The period covers only November, so DOC-NOV (10/11) is listed and DOC-OUT (10/10) is
		// left out.
		String texto = pdf("/relatorio/pdf/movimento-credito", "01/11/2026", "30/11/2026", cliente);
		assertTrue(texto, texto.contains("DOC-NOV") && texto.contains("Entidade: Cliente Relatório"));
		assertFalse(texto, texto.contains("DOC-OUT"));

		// December has no moves for this client, so the report must print its empty-period message
		// instead of failing or coming out blank.
		texto = pdf("/relatorio/pdf/movimento-credito", "01/12/2026", "31/12/2026", cliente);
		assertTrue(texto, texto.contains("Nenhuma movimentação no período."));
	}

	// dois pedidos ao mesmo tempo: cada relatório sai com os seus parâmetros
	@Test
	public void relatoriosSimultaneosNaoMisturamParametros() throws Exception {
		movimento("DOC-NOV", "2026-11-10");
		parametrosDeMovimento("2026-11-01", "2026-11-30");
		// This thread sets December parameters and exports, and its PDF is discarded. The November
		// export that follows lists DOC-NOV only if those December calls did not replace the
		// parameters set in this thread.
		Thread outroPedido = new Thread(() -> {
			parametrosDeMovimento("2026-12-01", "2026-12-31");
			relatorios.exportarPDF("movimento-credito");
		});
		outroPedido.start();
		// Joining before the main export makes sure the other thread's parameter writes have fully
		// happened first.
		outroPedido.join();
		String texto = texto(relatorios.exportarPDF("movimento-credito"));
		assertTrue(texto, texto.contains("DOC-NOV"));
	}

	/**
	 * Fills the service parameters directly, as the controller would from the form.
	 */
	private void parametrosDeMovimento(String inicio, String fim) {
		relatorios.addParams("entidade", cliente);
		relatorios.addParams("nomeEntidade", "MEB");
		relatorios.addParams("dt_inicial", Timestamp.valueOf(inicio + " 00:00:00"));
		// The end is set to 23:59:59 so that moves timestamped during the last day still fall
		// inside the period.
		relatorios.addParams("dt_final", Timestamp.valueOf(fim + " 23:59:59"));
	}

	@Test
	public void ordensDeServicoDoCliente() throws Exception {
		// 91001 and 91003 both fall in November and differ only in status; 91002 has the same
		// status as 91001 but falls in October.
		ordemServico(91001, joao, 6, "2026-11-05");
		ordemServico(91002, joao, 6, "2026-10-05");
		ordemServico(91003, joao, 1, "2026-11-06");

		mvc.perform(get("/relatorio/ordemservicocliente").with(admin()))
				.andExpect(content().string(containsString("/relatorio/pdfoscliente/ordem-servico-cliente")))
				.andExpect(content().string(containsString("Cliente Relatório")));

		// só as finalizadas e faturadas do período, com os totais por plano e por situação
		String texto = pdf("/relatorio/pdfoscliente/ordem-servico-cliente", "01/11/2026", "30/11/2026", cliente);
		assertTrue(texto, texto.contains("91001") && texto.contains("Por situação: FINALIZADA"));
		assertFalse(texto, texto.contains("91002") || texto.contains("91003"));
	}

	@Test
	public void ordensDeServicoDoFretistaEClassificacao() throws Exception {
		ordemServico(91001, joao, 6, "2026-11-05");
		ordemServico(91002, maria, 10, "2026-11-06");
		ordemServico(91003, maria, 6, "2026-11-07");
		ordemServico(91004, joao, 6, "2026-10-05");

		mvc.perform(get("/relatorio/relatorioosmotoboy").with(admin()))
				.andExpect(content().string(containsString("/relatorio/pdf/os-motoboy")))
				.andExpect(content().string(containsString("João Relatório")));

		String texto = pdf("/relatorio/pdf/os-motoboy", "01/11/2026", "30/11/2026", joao);
		assertTrue(texto, texto.contains("Fretista: João Relatório") && texto.contains("91001"));
		assertFalse(texto, texto.contains("91002") || texto.contains("91004"));

		mvc.perform(get("/relatorio/relatoriorankingmotoboy").with(admin()))
				.andExpect(content().string(containsString("/relatorio/pdf/ranking-motoboy")));

		// Maria fez duas no período, João uma; João é o escolhido
		texto = pdf("/relatorio/pdf/ranking-motoboy", "01/11/2026", "30/11/2026", joao);
		// Maria ranks first because she has two November orders and João has one. João's line must
		// come after hers and carry the » mark for the driver passed as entidade.
		assertTrue(texto, texto.indexOf("1º Maria Relatório") >= 0 && texto.indexOf("1º Maria Relatório") < texto.indexOf("2º » João Relatório"));
	}

	@Test
	public void paginaDasOrdensDeServicoPorPlano() throws Exception {
		Long plano = jdbc.queryForObject("INSERT INTO meb_planopagamento (titulo, executora) VALUES ('Plano Relatório', 1) RETURNING oid", Long.class);
		mvc.perform(get("/relatorio/relatorioosporplano").param("plano", plano.toString()).with(admin()))
				.andExpect(content().string(containsString("/tituloreceber/filtrar-os-por-plano")))
				.andExpect(content().string(containsString("value=\"" + plano + "\" selected=\"selected\"")));
	}

	/**
	 * Sends dates as dd/MM/yyyy strings, as the form does, and fails before extraction if the
	 * response is not application/pdf.
	 */
	private String pdf(String url, String inicio, String fim, Long entidade) throws Exception {
		return texto(mvc.perform(get(url).param("dataInicio", inicio).param("dataFinal", fim)
				.param("entidade", entidade.toString()).param("nomeEntidade", "MEB").with(admin()))
				.andExpect(content().contentType("application/pdf")).andReturn().getResponse().getContentAsByteArray());
	}

	/**
	 * PdfReader numbers pages from 1. Page texts are joined with no separator, so the checks only
	 * look for substrings.
	 */
	private String texto(byte[] bytes) throws Exception {
		PdfReader leitor = new PdfReader(bytes);
		StringBuilder texto = new StringBuilder();
		for (int pagina = 1; pagina <= leitor.getNumberOfPages(); pagina++) {
			texto.append(new PdfTextExtractor(leitor).getTextFromPage(pagina));
		}
		return texto.toString();
	}

	/**
	 * The login is made from the registration number, so 91301 gives "fretista91301". The same oid
	 * is then used as the key of the meb_fretista row.
	 */
	private Long fretista(String nome, int matricula) {
		Long oid = jdbc.queryForObject("INSERT INTO meb_usuario (nome, login, matricula, entidade, perfil) VALUES (?, ?, ?, 1, 4) RETURNING oid",
				Long.class, nome, "fretista" + matricula, matricula);
		jdbc.update("INSERT INTO meb_fretista (fretista, fretista_fixo) VALUES (?, false)", oid);
		return oid;
	}

	/**
	 * Each move is a single credit of 10 from a balance of 0 to 10, stamped at 10:00 on the given
	 * day.
	 */
	private void movimento(String documento, String data) {
		jdbc.update("INSERT INTO meb_movimento_credito (entidade, data, data_hora, numero_documento, valor_anterior, valor, valor_posterior, "
				+ "tipo_lancamento, origem, historico) VALUES (?, ?, ?, ?, 0, 10, 10, 'CREDITO', 'CREDITO', 'crédito')",
				cliente, Date.valueOf(data), Timestamp.valueOf(data + " 10:00:00"), documento);
	}

	/**
	 * Both the timestamp (09:00) and the date column get the same day, so the order is dated
	 * consistently whichever column the report filters on.
	 */
	private void ordemServico(long numero, Long fretista, long status, String data) {
		jdbc.update("INSERT INTO meb_ordemservico (numeroos, fretista, clientepagador, executora, status, valortotal, datasolicitacao, datasolic) "
				+ "VALUES (?, ?, ?, 1, ?, 10, ?, ?)", numero, fretista, cliente, status, Timestamp.valueOf(data + " 09:00:00"), Date.valueOf(data));
	}
}
