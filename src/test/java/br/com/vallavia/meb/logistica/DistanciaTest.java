/*
 * Checks the distance calculator, and the fretista service's distance to a pickup point, against
 * known values without any Spring context.
 */
package br.com.vallavia.meb.logistica;

import static org.junit.Assert.assertEquals;

import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.service.FretistaServiceImpl;
import br.com.vallavia.meb.util.CalculaDistanciaEntrePontos;

import org.junit.Test;

public class DistanciaTest {

	@Test
	public void distanciaEntrePontosConhecidosEmMetrosEQuilometros() {
		CalculaDistanciaEntrePontos calculo = new CalculaDistanciaEntrePontos();
		// um grau de latitude no meridiano
		assertEquals(111195L, calculo.distanceMeters(0, 0, 1, 0));
		// 111195 m is 6371 km × π / 180 rounded, so the expected values assume that earth radius;
		// in kilometers the same distance keeps its decimals.
		assertEquals(111.195, calculo.distanceKilometers(0, 0, 1, 0), 0.001);
		// São Paulo - Rio de Janeiro, em linha reta
		assertEquals(360.7, calculo.distanceKilometers(-23.5505, -46.6333, -22.9068, -43.1729), 0.1);

		LocalizacaoFretista fretista = new LocalizacaoFretista();
		fretista.setLatitude("-22.9068");
		fretista.setLongitude("-43.1729");
		String[] apanha = { "-23.5505", "-46.6333" };
		// The pickup array holds latitude, then longitude, as text, and the service returns whole
		// meters: the same São Paulo–Rio pair gives 360749 m, consistent with 360.7 km above.
		assertEquals(Long.valueOf(360749L), new FretistaServiceImpl().obterDistanciaParaApanhaEmMetros(apanha, fretista));
	}
}
