/*
 * Computes the great-circle distance between two latitude/longitude points with the haversine
 * formula on a sphere of Earth's mean radius. One private computation backs both the
 * rounded-meters and the fractional-kilometers results.
 */
package br.com.vallavia.meb.util;

// Distância entre dois pontos (latitude/longitude em graus) pela fórmula de haversine
public class CalculaDistanciaEntrePontos {

	private static final double RAIO_TERRA_METROS = 6371000;

	public long distanceMeters(double lat1, double lon1, double lat2, double lon2) {
		return Math.round(distancia(lat1, lon1, lat2, lon2));
	}

	public double distanceKilometers(double lat1, double lon1, double lat2, double lon2) {
		return distancia(lat1, lon1, lat2, lon2) / 1000;
	}

	private double distancia(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// atan2 gives the central angle; one degree of latitude apart yields about 111195 meters.
		return RAIO_TERRA_METROS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
