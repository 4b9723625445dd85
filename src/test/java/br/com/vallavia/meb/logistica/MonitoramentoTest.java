/*
 * Checks the team and delivery monitoring pages and the service's driver-availability check. Each
 * test seeds its own drivers, the app's login, pause, return and end-of-day rows, and service
 * orders through the inherited JDBC helpers. It then reads the MVC model, or calls FretistaService
 * directly, and checks the state those rows should produce.
 */
package br.com.vallavia.meb.logistica;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.service.FretistaService;

import java.time.LocalDateTime;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class MonitoramentoTest extends LogisticaTest {

	@Autowired
	private FretistaService fretistaService;

	@Test
	public void equipeDoDiaComSituacaoDeCadaFretista() throws Exception {
		Long ana = configurado("Ana Lima", 601);
		Long bruno = configurado("Bruno Reis", 602);
		Long carla = configurado("Carla Dias", 603);
		fretista("Sem Login", 604);
		// Only the date of now is kept for the logins, since each gets a fixed hour; this is why
		// the page must show "07:30".
		LocalDateTime agora = LocalDateTime.now();
		registro("meb_login", ana, agora.withHour(7).withMinute(30).withSecond(0), 0);
		registro("meb_login", bruno, agora.withHour(8).withMinute(0).withSecond(0), 0);
		registro("meb_login", carla, agora.withHour(8).withMinute(15).withSecond(0), 0);
		// A pause stamped after the 08:00 login is what turns the second driver yellow, "EM
		// PAUSA".
		registro("meb_pausa_fretista", bruno, agoraRecife(), 0);
		// A status 2 order for the third driver puts that driver "EM ATENDIMENTO", with a despacho
		// count of 1.
		ordemServico(carla, 2, agora);

		mvc.perform(get("/monitoramentoequipe/consultar").with(admin()))
				.andExpect(model().attribute("equipes", contains(
						allOf(hasProperty("situacaoFretista", is("DISPONÍVEL")), hasProperty("cor", is("green"))),
						allOf(hasProperty("situacaoFretista", is("EM PAUSA")), hasProperty("cor", is("yellow"))),
						allOf(hasProperty("situacaoFretista", is("EM ATENDIMENTO")), hasProperty("despacho", is(1L))))))
				.andExpect(content().string(containsString("07:30")));
	}

	@Test
	public void fretistaEmPausaSoFicaDisponivelAoRetornar() {
		Long bruno = configurado("Bruno Reis", 602);
		ordemServico(0L, 6, LocalDateTime.now());
		// The service only needs the entity's oid, and 1 is the entity every helper inserts
		// drivers into.
		EntidadeJuridica entidade = new EntidadeJuridica();
		entidade.setOid(1L);
		registro("meb_pausa_fretista", bruno, agoraRecife(), 0);
		// The driver is reloaded before each check, so each assertion sees the latest app record:
		// after a pause the driver is not available, after the return the driver is, and after end
		// of day the driver is not.
		assertFalse(fretistaService.existeFretistaDisponivel(fretistaService.buscarPorId(bruno), entidade));

		registro("meb_retornopausa_fretista", bruno, agoraRecife(), 0);
		assertTrue(fretistaService.existeFretistaDisponivel(fretistaService.buscarPorId(bruno), entidade));

		registro("meb_encerrardia_fretista", bruno, agoraRecife(), 0);
		assertFalse(fretistaService.existeFretistaDisponivel(fretistaService.buscarPorId(bruno), entidade));
	}

	@Test
	public void entregasEmAbertoPelaVisaoDasOS() throws Exception {
		Long ana = configurado("Ana Lima", 601);
		// The seconds in this timestamp must reach the page as "09:30:12", so the page prints
		// times with seconds.
		ordemServico(ana, 2, LocalDateTime.of(2026, 3, 15, 9, 30, 12));
		// Only one entry is expected, so this status 6 order must be left out of the open
		// deliveries, and only the status 2 order is shown.
		ordemServico(ana, 6, LocalDateTime.of(2026, 3, 15, 10, 0));

		mvc.perform(get("/monitoramentoentrega/consultar").with(admin()))
				.andExpect(model().attribute("entregas", contains(allOf(hasProperty("fretista", is("Ana Lima")),
						hasProperty("cliente", is("MEB ENTREGAS")), hasProperty("valor", is(25.5))))))
				.andExpect(content().string(containsString("09:30:12")));
	}
}
