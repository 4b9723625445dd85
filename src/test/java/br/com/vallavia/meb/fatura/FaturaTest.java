/*
 * Walks one invoice through its screens: the client search, the second step listing payment
 * methods, saving, lookup by number, the JSON listing and release. The client and the payment
 * method are inserted by SQL inside the test transaction. The invoice is checked by reading
 * meb_fatura directly after each step. apagaFaturas relies on every observation the test writes
 * starting with "FATURA TESTE".
 */
package br.com.vallavia.meb.fatura;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import br.com.vallavia.meb.MebTest;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.transaction.AfterTransaction;

// O repositório de faturas grava por conexão própria: as faturas do teste são apagadas depois do rollback
public class FaturaTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	@AfterTransaction
	public void apagaFaturas() {
		// The prefix pattern covers both observation texts the test sends, the one at save and the
		// one at release.
		jdbc.update("DELETE FROM meb_fatura WHERE observacao LIKE 'FATURA TESTE%'");
	}

	@Test
	public void registraConsultaELiberaUmaFatura() throws Exception {
		jdbc.update("INSERT INTO meb_entidadejuridica (nome, entidadegestora) VALUES ('CLIENTE FATURA', 1)");
		Long cliente = jdbc.queryForObject("SELECT oid FROM meb_entidadejuridica WHERE nome = 'CLIENTE FATURA'", Long.class);
		jdbc.update("INSERT INTO meb_formapagamento (titulo, executora) VALUES ('BOLETO TESTE', 1)");
		Long forma = jdbc.queryForObject("SELECT oid FROM meb_formapagamento WHERE titulo = 'BOLETO TESTE'", Long.class);

		// A mixed-case part of the name is enough for the search, and the result must link to the
		// second step for this client.
		mvc.perform(get("/fatura/pesquisar").param("nome", "Cliente Fat").with(admin()))
				.andExpect(content().string(containsString("/fatura/passo2/" + cliente)));
		mvc.perform(get("/fatura/passo2/" + cliente).with(admin()))
				.andExpect(content().string(containsString("BOLETO TESTE")));

		// dataRegistro is sent as the current time in the dd/MM/yyyy HH:mm:ss form the save
		// expects.
		String agora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
		mvc.perform(post("/fatura/salvar").with(admin()).with(csrf())
				.param("executora.oid", "1").param("cliente.oid", cliente.toString()).param("usuario.oid", "1")
				.param("dataRegistro", agora).param("valorFaturado", "250.5").param("formaPagamento.oid", forma.toString())
				.param("observacao", "FATURA TESTE"))
				.andExpect(content().string(containsString("Fatura salva com sucesso!")))
				.andExpect(content().string(containsString("BOLETO TESTE")));
		// queryForMap fails unless the new client has exactly one invoice. That invoice is
		// expected at status 1 with the posted value of 250.5.
		Map<String, Object> fatura = jdbc.queryForMap("SELECT * FROM meb_fatura WHERE cliente = ?", cliente);
		assertEquals(250.5, (Double) fatura.get("valorfaturado"), 0.001);
		assertEquals(1L, ((Number) fatura.get("status")).longValue());
		// The invoice oid serves as its number in the lookup, listing and release calls below.
		String numero = fatura.get("oid").toString();

		mvc.perform(get("/fatura/consultar").param("numero", numero).with(admin()))
				.andExpect(content().string(containsString("CLIENTE FATURA")))
				.andExpect(content().string(containsString("/fatura/liberar/" + numero)));
		// The JSONPath filter selects the entry whose oid is this invoice's number and checks its
		// value.
		mvc.perform(get("/fatura/listartodos").param("status", "1").with(admin()))
				.andExpect(jsonPath("$[?(@.oid == " + numero + ")].valorFaturado").value(250.5));

		mvc.perform(get("/fatura/liberar/" + numero).with(admin()))
				.andExpect(content().string(containsString("CLIENTE FATURA")));
		// Releasing 200 of the 250.5 billed must set status 4, store 200.0 as the released value
		// and set autorizador to 1.
		mvc.perform(post("/fatura/liberar").with(admin()).with(csrf())
				.param("oid", numero).param("valorLiberado", "200").param("observacao", "FATURA TESTE LIBERADA"))
				.andExpect(content().string(containsString("Fatura liberada com sucesso!")));
		fatura = jdbc.queryForMap("SELECT * FROM meb_fatura WHERE oid = ?", Long.valueOf(numero));
		assertEquals(4L, ((Number) fatura.get("status")).longValue());
		assertEquals(200.0, (Double) fatura.get("valorliberado"), 0.001);
		assertEquals(1L, ((Number) fatura.get("autorizador")).longValue());
	}
}
