/*
 * Checks the location flow from the fretista app to the map pages. posicao posts a GPS fix as JSON
 * to the API, and posicoesDoDia builds one day of fixes for two fretistas. pedido attaches
 * delivery orders to a service order. The tests then read the API listing and the HTML of the
 * route, order-route, entry/exit and service-order maps, matching the JavaScript fragments the
 * pages emit in order.
 */
package br.com.vallavia.meb.logistica;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.stringContainsInOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.http.MediaType;

public class LocalizacaoTest extends LogisticaTest {

	// O aplicativo do fretista envia a posição do GPS e a bateria
	private void posicao(Long fretista, String latitude, String longitude, String dataHora) throws Exception {
		// Sent without admin() or csrf(), and only a 200 is expected; nivelBateria goes as a
		// number while the coordinates go as strings.
		mvc.perform(post("/api/localizacoes").contentType(MediaType.APPLICATION_JSON)
				.content("{\"fretista\":{\"oid\":" + fretista + "},\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude
						+ "\",\"dataHora\":\"" + dataHora + "\",\"nivelBateria\":80.5}"))
				.andExpect(status().isOk());
	}

	// Três posições de Ana, fora da ordem do dia, e uma de Bruno
	private Long posicoesDoDia() throws Exception {
		Long ana = fretista("Ana Lima", 601);
		Long bruno = fretista("Bruno Reis", 602);
		// Ana's fixes are posted at 08:00, 10:00 and 09:00, so a route in time order differs from
		// posting order.
		posicao(ana, "-8.0500", "-34.9000", "2026-03-15T08:00:00");
		posicao(bruno, "-8.1000", "-34.9500", "2026-03-15T08:05:00");
		posicao(ana, "-8.0700", "-34.9200", "2026-03-15T10:00:00");
		posicao(ana, "-8.0600", "-34.9100", "2026-03-15T09:00:00");
		return ana;
	}

	@Test
	public void aplicativoEnviaPosicoesEAApiAsLista() throws Exception {
		posicoesDoDia();
		// The listing is read without admin() and must hold all four latitudes exactly as the
		// strings sent.
		mvc.perform(get("/api/localizacoes"))
				.andExpect(jsonPath("$[*].latitude", hasItems("-8.0500", "-8.1000", "-8.0700", "-8.0600")))
				.andExpect(jsonPath("$[*].nivelBateria", hasItems(80.5)));
	}

	@Test
	public void posicoesDoAplicativoFormamARotaDoDiaEmOrdem() throws Exception {
		Long ana = posicoesDoDia();
		mvc.perform(get("/rotaFretista").with(admin())).andExpect(content().string(containsString("Ana Lima")));
		// The route runs from the 08:00 fix to the 10:00 fix, with the 09:00 fix between them in
		// the point list, and the map script comes after the map div.
		mvc.perform(get("/rotaFretista/rota").param("data", "15/03/2026").param("fretista", ana.toString()).with(admin()))
				.andExpect(content().string(stringContainsInOrder(Arrays.asList(
						"origin: new google.maps.LatLng(-8.0500, -34.9000)", "destination: new google.maps.LatLng(-8.0700, -34.9200)",
						"LatLng(-8.0500, -34.9000 )", "LatLng(-8.0600, -34.9100 )", "LatLng(-8.0700, -34.9200 )",
						"<div id=\"map\">", "maps.googleapis.com/maps/api/js?key="))));
	}

	// Pedido do pacote, na OS (status 2) do fretista
	private Long pedido(Long fretista, Long pacote, long ordem, String cep) {
		// Each call creates its own service order with status 2 for the fretista and links the
		// delivery to it and to the package; codigo is "P" followed by the ordem.
		Long os = ordemServico(fretista, 2, LocalDateTime.of(2026, 3, 15, 7, 30));
		return jdbc.queryForObject("INSERT INTO meb_pedidoentrega (entidade, codigo, nome, cep, data, ordemservico, ordem, pacoteentrega) "
				+ "VALUES (1, ?, 'Cliente', ?, '2026-03-15 11:00:00', ?, ?, ?) RETURNING oid", Long.class, "P" + ordem, cep, os, ordem, pacote);
	}

	@Test
	public void rotaDoPedidoVaiDaUltimaPosicaoAoCepPelosPedidosAnteriores() throws Exception {
		Long ana = posicoesDoDia();
		// One package shared by both deliveries, so the route of the second one can pass through
		// the first.
		Long pacote = jdbc.queryForObject("INSERT INTO meb_pacoteentrega (data) VALUES ('2026-03-15 07:00:00') RETURNING oid", Long.class);
		pedido(ana, pacote, 1, "51020-000");
		Long segundo = pedido(ana, pacote, 2, "50050-000");

		// The origin is Ana's last fix of the day (10:00, at -8.0700, -34.9200) and the
		// destination is the point for the second delivery's CEP 50050-000; the first delivery
		// (ordem 1, CEP 51020-000) becomes a waypoint without a stop.
		mvc.perform(get("/rotaFretista/rotapedido/" + segundo).with(admin()))
				.andExpect(content().string(stringContainsInOrder(Arrays.asList(
						"origin: new google.maps.LatLng(-8.0700, -34.9200)", "destination: new google.maps.LatLng(-8.0595, -34.8802)",
						"waypoints: [{ stopover: false, location: new google.maps.LatLng(-8.1130, -34.8905 ) }]", "'P2'", "<div id=\"map\">"))));
	}

	@Test
	public void mapaDeEntradasESaidasDoDia() throws Exception {
		Long ana = fretista("Ana Lima", 601);
		// Entry and exit rows are inserted directly with their coordinates, without going through
		// the API.
		jdbc.update("INSERT INTO meb_login (fretista, datahora, latitude, longitude) VALUES (?, '2026-03-15 08:00:00', '-8.05', '-34.90')", ana);
		jdbc.update("INSERT INTO meb_encerrardia_fretista (fretista, datahora, latitude, longitude) VALUES (?, '2026-03-15 18:00:00', '-8.07', '-34.92')", ana);

		mvc.perform(get("/entradasaida").with(admin())).andExpect(content().string(containsString("Ana Lima")));
		// Each marker row holds the name, the coordinates as numbers (the stored "-34.90" is
		// printed as -34.9) and the label Entrada or Saída, in that order, before the marker
		// function.
		mvc.perform(get("/entradasaida/mapa").param("data", "15/03/2026").param("fretista", ana.toString()).with(admin()))
				.andExpect(content().string(stringContainsInOrder(Arrays.asList(
						"['Ana Lima',-8.05,-34.9,", "'Entrada'", "['Ana Lima',-8.07,-34.92,", "'Saída'",
						"var point = {lat: -8.0476", "function setMarkers(map)", "<div id=\"map\">", "setMarkers(map);"))));
	}

	@Test
	public void mapaDasOsMostraAUltimaPosicaoDeHojeDeCadaFretista() throws Exception {
		// Before any fix is posted, the page starts with an empty marker array.
		mvc.perform(get("/os/mapa").with(admin())).andExpect(content().string(containsString("var posicoesmotos = [];")));
		Long ana = fretista("Ana Lima", 601);
		Long bruno = fretista("Bruno Reis", 602);
		// withNano(0) keeps fractional seconds out of the dataHora strings built by toString.
		LocalDateTime agora = LocalDateTime.now().withNano(0);
		posicao(ana, "-8.0500", "-34.9000", agora.toLocalDate().atStartOfDay().toString());
		posicao(ana, "-8.0700", "-34.9200", agora.toString());
		posicao(bruno, "-8.1000", "-34.9500", agora.toString());
		// Ana has a fix at midnight and a later one now; the array must open with her later fix
		// (-8.07, -34.92), not the midnight one, followed by Bruno's.
		mvc.perform(get("/os/mapa").with(admin()))
				.andExpect(content().string(stringContainsInOrder(Arrays.asList("var posicoesmotos = [['Ana Lima',-8.07,-34.92,", "'G'",
						"['Bruno Reis',-8.1,-34.95,", "function setMarkers(map)"))))
				.andExpect(content().string(containsString("key=")));
	}
}
