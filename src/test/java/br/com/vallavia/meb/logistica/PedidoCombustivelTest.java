/*
 * Tests fuel requests end to end as admin. A driver requests litres, an authoriser approves or
 * rejects the request, and the fill-up is released only with the two parts of the generated key.
 * Helpers wrap each POST and read state back, either by JDBC (the newest oid) or from the model
 * attribute of the authorise page. Drivers come from the inherited fretista helper with an empty
 * phone, so the listing pages can read it.
 */
package br.com.vallavia.meb.logistica;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import br.com.vallavia.meb.model.PedidoCombustivel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

public class PedidoCombustivelTest extends LogisticaTest {

	// o formulário de usuário grava telefone vazio, não nulo (as listas dos pedidos leem o telefone)
	private Long fretistaComTelefone(String nome, int matricula) {
		Long oid = fretista(nome, matricula);
		jdbc.update("UPDATE meb_usuario SET telefone = '' WHERE oid = ?", oid);
		return oid;
	}

	/**
	 * After a successful save, the new request is taken to be the highest oid in the table. This
	 * holds only if no other request is written between the POST and the query.
	 */
	private Long solicitar(Long fretista, String litros) throws Exception {
		mvc.perform(post("/pedidocombustivel").with(admin()).with(csrf()).param("fretista", fretista.toString())
				.param("litroSolicitado", litros).param("kmARodar", "80").param("kmInicial", "1000").param("kmCorrente", "1010"))
				.andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		return jdbc.queryForObject("SELECT max(oid) FROM meb_pedidocombustivel", Long.class);
	}

	/**
	 * Status 2 approves and 3 rejects, as the assertions below show. The helper always sends 8
	 * litres and supplier 1, yet a rejection ends with 0 litres released.
	 */
	private void autorizar(Long pedido, String status) throws Exception {
		mvc.perform(post("/pedidocombustivel/autorizar").with(admin()).with(csrf()).param("oid", pedido.toString())
				.param("status.oid", status).param("litroLiberado", "8").param("fornecedor.oid", "1"));
	}

	private ResultActions abastecer(Long pedido, String chaveFretista, String chavePosto) throws Exception {
		return mvc.perform(post("/pedidocombustivel/abastecer").with(admin()).with(csrf()).param("oid", pedido.toString())
				.param("chaveFretista", chaveFretista).param("chavePosto", chavePosto));
	}

	private PedidoCombustivel pedido(Long oid) throws Exception {
		// Reads the entity that the authorise page puts in its model, so the state seen is what
		// the controller loads rather than a raw row.
		return (PedidoCombustivel) mvc.perform(get("/pedidocombustivel/autorizar/" + oid).with(admin()))
				.andReturn().getModelAndView().getModel().get("pedidocombustivel");
	}

	@Test
	public void solicitaAutorizaEAbastece() throws Exception {
		Long ana = fretistaComTelefone("Ana Lima", 701);
		mvc.perform(get("/pedidocombustivel/cadastrar").with(admin())).andExpect(content().string(containsString("Ana Lima")));
		mvc.perform(get("/pedidocombustivel/carregarveiculo").with(admin())).andExpect(content().string(containsString("Ana Lima")));
		Long primeiro = solicitar(ana, "10");
		Long segundo = solicitar(ana, "20");
		// The unfiltered list is ordered newest first (segundo before primeiro), and both requests
		// show as SOLICITADO.
		mvc.perform(get("/pedidocombustivel/consultar").with(admin()))
				.andExpect(model().attribute("pedidos", contains(hasProperty("oid", is(segundo)), hasProperty("oid", is(primeiro)))))
				.andExpect(content().string(containsString("SOLICITADO")));
		// Filtering by today's date returns the two new requests, and an old date returns none.
		mvc.perform(get("/pedidocombustivel/consultar").param("data", new SimpleDateFormat("dd/MM/yyyy").format(new Date())).with(admin()))
				.andExpect(model().attribute("pedidos", hasSize(2)));
		mvc.perform(get("/pedidocombustivel/consultar").param("data", "01/01/2020").with(admin())).andExpect(model().attribute("pedidos", hasSize(0)));

		autorizar(primeiro, "2");
		PedidoCombustivel autorizado = pedido(primeiro);
		assertEquals("APROVADO", autorizado.getStatus().getTitulo());
		assertEquals(Long.valueOf(8), autorizado.getLitroLiberado());
		// On approval the request holds 8 released litres and a generated key; the same page later
		// shows APROVADO.
		String chave = autorizado.getChave();
		mvc.perform(get("/pedidocombustivel/consultar-abastecimento").with(admin()))
				.andExpect(model().attribute("pedidos", contains(hasProperty("oid", is(primeiro)))));
		mvc.perform(get("/pedidocombustivel/abastecer/" + primeiro).with(admin())).andExpect(content().string(containsString("Ana Lima")));

		// The key splits at position 8: the first eight characters are the driver's part and the
		// rest is the station's. A key shorter than 8 characters would make substring throw.
		String chaveFretista = chave.substring(0, 8), chavePosto = chave.substring(8);
		abastecer(primeiro, chaveFretista, chavePosto).andExpect(model().attribute("mensagem", "Abastecimento LIBERADO!"));
		// A released fill-up moves the request to status 5, which is why the next attempt is
		// refused.
		assertEquals(Long.valueOf(5), pedido(primeiro).getStatus().getOid());
		// um pedido já abastecido não é abastecido de novo
		abastecer(primeiro, chaveFretista, chavePosto).andExpect(model().attribute("mensagem", "Abastecimento NÃO AUTORIZADO!"));
	}

	@Test
	public void recusaChaveErradaOuVaziaERejeitaSemLitros() throws Exception {
		Long bruno = fretistaComTelefone("Bruno Reis", 702);
		Long pedido = solicitar(bruno, "15");
		// Before approval any key pair is refused as not authorised, not as an invalid key.
		abastecer(pedido, "x", "y").andExpect(model().attribute("mensagem", "Abastecimento NÃO AUTORIZADO!"));

		autorizar(pedido, "2");
		String chave = pedido(pedido).getChave();
		// After approval, a wrong station part, a station part made of only the last four
		// characters, and two empty strings all give CHAVE INVÁLIDA, and the request stays
		// APROVADO.
		abastecer(pedido, chave.substring(0, 8), "zzzz").andExpect(model().attribute("mensagem", "CHAVE INVÁLIDA!"));
		// pedaços da chave que não a completam não liberam
		abastecer(pedido, chave.substring(0, 8), chave.substring(chave.length() - 4)).andExpect(model().attribute("mensagem", "CHAVE INVÁLIDA!"));
		abastecer(pedido, "", "").andExpect(model().attribute("mensagem", "CHAVE INVÁLIDA!"));
		assertEquals("APROVADO", pedido(pedido).getStatus().getTitulo());

		Long outro = solicitar(bruno, "5");
		autorizar(outro, "3");
		// A rejected request keeps 0 released litres and an empty key.
		assertThat(pedido(outro), allOf(hasProperty("litroLiberado", is(0L)), hasProperty("chave", is(""))));
		assertEquals("REJEITADO", pedido(outro).getStatus().getTitulo());
	}

	@Test
	public void pedidoSemLitrosVoltaAoFormularioENadaGrava() throws Exception {
		Long carla = fretistaComTelefone("Carla Dias", 703);
		Long pedido = solicitar(carla, "12");
		// An empty litroSolicitado fails bean validation, so the form comes back with the field
		// error and the driver list.
		mvc.perform(post("/pedidocombustivel").with(admin()).with(csrf()).param("fretista", carla.toString())
				.param("litroSolicitado", "").param("kmARodar", "80").param("kmInicial", "1000").param("kmCorrente", "1010"))
				.andExpect(model().attributeHasFieldErrors("pedidocombustivel", "litroSolicitado"))
				.andExpect(content().string(allOf(containsString("may not be null"), containsString("Carla Dias"))));
		// The highest oid is still the first request, which shows the invalid POST inserted
		// nothing.
		assertEquals(pedido, jdbc.queryForObject("SELECT max(oid) FROM meb_pedidocombustivel", Long.class));
		mvc.perform(get("/pedidocombustivel/consultar").with(admin()))
				.andExpect(model().attribute("pedidos", contains(hasProperty("oid", is(pedido)))));
	}
}
