/*
 * Spring Converter that turns a string id, such as a submitted form value, into an AreaGeografica
 * by parsing it to a Long and calling AreaGeograficaService.buscarPorId.
 */
package br.com.vallavia.meb.converter;

import br.com.vallavia.meb.model.AreaGeografica;
import br.com.vallavia.meb.service.AreaGeograficaService;

import org.springframework.core.convert.converter.Converter;

public class AreaGeograficaIdToAreaGeograficaConverter  implements Converter<String, AreaGeografica> {
	private AreaGeograficaService areaService;

	public AreaGeograficaIdToAreaGeograficaConverter(AreaGeograficaService areaService) {
		this.areaService = areaService;
		}
	@Override
	public AreaGeografica convert(String id) {
		try {
		// "12" becomes 12L. Null or non-numeric text makes Long.valueOf throw
		// NumberFormatException, and the method returns null instead.
		Long AreaGeograficaId = Long.valueOf(id);
		return this.areaService.buscarPorId(AreaGeograficaId);
		}catch(NumberFormatException e) {
		return null;
		}
	}
}
