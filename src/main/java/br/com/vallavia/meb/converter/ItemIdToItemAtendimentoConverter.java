/*
 * Spring Converter that parses a string id to a Long and looks up the matching ItemAtendimento
 * through ItemAtendimentoService.buscarPorId.
 */
package br.com.vallavia.meb.converter;

import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.service.ItemAtendimentoService;

import org.springframework.core.convert.converter.Converter;

public class ItemIdToItemAtendimentoConverter implements Converter<String, ItemAtendimento> {
	private ItemAtendimentoService itemService;

	public ItemIdToItemAtendimentoConverter(ItemAtendimentoService itemService){
	this.itemService = itemService;
	}
		@Override
		public ItemAtendimento convert(String id) {
		try {
		// Null or non-numeric input throws NumberFormatException here, and the method returns null
		// instead of raising an error.
		Long itemId = Long.valueOf(id);
		return this.itemService.buscarPorId(itemId);
		}catch(NumberFormatException e) {
		return null;
		}
	}
}
