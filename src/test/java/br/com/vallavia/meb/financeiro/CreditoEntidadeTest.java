/*
 * Checks entity credit balances at two levels: through the /credito web endpoints and directly
 * through CreditoLancamentoFinanceiroService and the repositories. The helper cliente() persists a
 * fresh legal entity for each test. The helper lancar() records a ledger entry on it through the
 * service, so each test starts from a known balance before acting. Amounts are compared with
 * BigDecimal.compareTo, so a stored 50.00 and an expected 50 count as equal whatever their scale.
 * Results are read back with raw SQL on the movement, credit and invoice tables.
 */
package br.com.vallavia.meb.financeiro;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.controller.page.PageWrapper;
import br.com.vallavia.meb.model.CreditoEntidade;
import br.com.vallavia.meb.model.CreditoLancamentoFinanceiro;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.OrigemCredito;
import br.com.vallavia.meb.model.TipoLancamento;
import br.com.vallavia.meb.repository.CreditoEntidadeRepository;
import br.com.vallavia.meb.repository.EntidadeJuridicaRepository;
import br.com.vallavia.meb.service.CreditoLancamentoFinanceiroService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class CreditoEntidadeTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private EntidadeJuridicaRepository entidadeRepository;

	@Autowired
	private CreditoEntidadeRepository creditoRepository;

	@Autowired
	private CreditoLancamentoFinanceiroService lancamentoService;

	@Test
	public void creditoDe100EmSaldo50Deixa150EFaturaDeOrigem() throws Exception {
		EntidadeJuridica cliente = cliente();
		// Seeds a balance of 50 through the service, so the web credit below has a non-zero
		// previous value to record.
		lancar(cliente, "50", TipoLancamento.CREDITO);
		assertEquals(0, new BigDecimal("50").compareTo(entidadeRepository.findOne(cliente.getOid()).getSaldoCredito()));

		// Crediting 100 on top of 50 must leave 150.
		mvc.perform(post("/credito/salvar").with(admin()).with(csrf())
				.param("entidade", cliente.getOid().toString()).param("valor", "100").param("observacao", "credito teste"))
				.andExpect(content().string(containsString("Crédito salvo com sucesso!")))
				// o formulário volta com a lista de entidades para o próximo crédito
				.andExpect(content().string(containsString("CLIENTE CREDITO (saldo ")));

		assertEquals(0, new BigDecimal("150").compareTo(entidadeRepository.findOne(cliente.getOid()).getSaldoCredito()));
		// The newest CREDITO movement for this entity must record the transition from 50 to 150.
		Map<String, Object> movimento = jdbc.queryForMap("SELECT * FROM meb_movimento_credito WHERE entidade = ? AND origem = 'CREDITO' ORDER BY oid DESC LIMIT 1", cliente.getOid());
		assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) movimento.get("valor_anterior")));
		assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) movimento.get("valor_posterior")));
		assertEquals("CREDITO", movimento.get("tipo_lancamento"));

		// queryForMap requires exactly one credit row for the entity, which holds because the
		// entity was created in this test.
		Map<String, Object> credito = jdbc.queryForMap("SELECT * FROM meb_credito_entidade WHERE entidade = ?", cliente.getOid());
		assertEquals(Boolean.TRUE, credito.get("confirmado"));
		// The movement's document number is the invoice oid as text, which links the ledger entry
		// to the invoice generated for the credit.
		assertEquals(credito.get("fatura").toString(), movimento.get("numero_documento"));
		Map<String, Object> fatura = jdbc.queryForMap("SELECT * FROM meb_fatura WHERE oid = ?", credito.get("fatura"));
		assertEquals("CREDITO", fatura.get("origem"));
		assertEquals(1L, ((Number) fatura.get("status")).longValue());
		jdbc.update("DELETE FROM meb_fatura WHERE oid = ?", credito.get("fatura"));
	}

	@Test
	public void creditoSemClienteMostraErro() throws Exception {
		// An empty entidade must come back as a field error on the bound creditoEntidade.
		mvc.perform(post("/credito/salvar").with(admin()).with(csrf()).param("entidade", "").param("valor", "10"))
				.andExpect(model().attributeHasFieldErrors("creditoEntidade", "entidade"));
	}

	@Test
	public void debitoEExclusaoDeLancamentoMantemOSaldo() throws Exception {
		EntidadeJuridica cliente = cliente();
		lancar(cliente, "80", TipoLancamento.CREDITO);
		CreditoLancamentoFinanceiro debito = lancar(cliente, "30", TipoLancamento.DEBITO);
		// 80 credit − 30 debit = 50, read from the same cliente instance without reloading it.
		assertEquals(0, new BigDecimal("50").compareTo(cliente.getSaldoCredito()));
		// lancar builds the document number as DOC-<oid>-<valor>, so the suffix "-30" finds the
		// debit.
		assertEquals(debito.getOid(), lancamentoService.obterPorDocumento("DOC-" + cliente.getOid() + "-30").getOid());

		// Deleting the debit reverses it: 50 + 30 = 80.
		lancamentoService.excluirLancamento(debito);
		assertEquals(0, new BigDecimal("80").compareTo(cliente.getSaldoCredito()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listaDeCreditosPaginaEOrdena() throws Exception {
		EntidadeJuridica cliente = cliente();
		// Seven confirmed credits worth 10 to 70, with credit i dated i days ago, so larger values
		// are older.
		for (int i = 1; i <= 7; i++) {
			CreditoEntidade credito = new CreditoEntidade();
			credito.setEntidade(cliente);
			credito.setValor(new BigDecimal(i * 10));
			credito.setDataRegistro(LocalDate.now().minusDays(i));
			credito.setConfirmado(true);
			creditoRepository.save(credito);
		}
		// Sorted by valor descending, the page must offer the toggle link with asc.
		PageWrapper<CreditoEntidade> pagina = (PageWrapper<CreditoEntidade>) mvc.perform(get("/credito/consultarcreditos").with(admin())
				.param("entidade", cliente.getOid().toString()).param("sort", "valor,desc"))
				.andExpect(content().string(containsString("sort=valor,asc")))
				.andReturn().getModelAndView().getModel().get("pagina");
		// 7 credits at 5 per page give 2 pages, and the first page opens with 70.
		assertEquals(5, pagina.getConteudo().size());
		assertEquals(2, pagina.getTotal());
		assertEquals(0, new BigDecimal("70").compareTo(pagina.getConteudo().get(0).getValor()));
		assertEquals(true, pagina.descendente("valor"));

		// Page index 1 is the second page, and the start date six days back keeps only credits i =
		// 1..6; in descending order the item left over is the smallest, 10.
		List<CreditoEntidade> segunda = ((PageWrapper<CreditoEntidade>) mvc.perform(get("/credito/consultarcreditos").with(admin())
				.param("entidade", cliente.getOid().toString()).param("sort", "valor,desc").param("page", "1")
				.param("dataCreditoInicio", LocalDate.now().minusDays(6).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))))
				.andReturn().getModelAndView().getModel().get("pagina")).getConteudo();
		assertEquals(1, segunda.size()); // 6 créditos a partir da data: 5 na primeira página
		assertEquals(0, new BigDecimal("10").compareTo(segunda.get(0).getValor()));
	}

	/**
	 * Creates a fresh entity under the managing entity with oid 1; saveAndFlush writes it at once,
	 * so the generated oid exists before the raw SQL below uses it.
	 */
	private EntidadeJuridica cliente() {
		EntidadeJuridica cliente = new EntidadeJuridica();
		cliente.setNome("CLIENTE CREDITO");
		cliente.setEntidadeGestora(entidadeRepository.findOne(1L));
		cliente = entidadeRepository.saveAndFlush(cliente);
		// Clears any invoices already linked to this oid before the test makes its own.
		jdbc.update("DELETE FROM meb_fatura WHERE cliente = ?", cliente.getOid());
		return cliente;
	}

	/**
	 * Saves a ledger entry dated today with origin OS through the service; the document number
	 * DOC-<oid>-<valor> makes it findable by obterPorDocumento.
	 */
	private CreditoLancamentoFinanceiro lancar(EntidadeJuridica cliente, String valor, TipoLancamento tipo) {
		CreditoLancamentoFinanceiro lancamento = new CreditoLancamentoFinanceiro();
		lancamento.setEntidade(cliente);
		lancamento.setData(LocalDate.now());
		lancamento.setNumeroDocumento("DOC-" + cliente.getOid() + "-" + valor);
		lancamento.setValor(new BigDecimal(valor));
		lancamento.setTipoLancamento(tipo);
		lancamento.setOrigem(OrigemCredito.OS);
		return lancamentoService.salvar(lancamento);
	}
}
