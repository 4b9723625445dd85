/*
 * Spring Converter that turns a string id into a ProdutoAtendimento by parsing it as a Long and
 * delegating to ProdutoAtendimentoService.buscarPorId.
 */
package br.com.vallavia.meb.converter;

import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.service.ProdutoAtendimentoService;

import org.springframework.core.convert.converter.Converter;

public class ProdutoIdToProdutoAtendimentoConverter  implements Converter<String, ProdutoAtendimento> {
	private ProdutoAtendimentoService produtoService;

	public ProdutoIdToProdutoAtendimentoConverter(ProdutoAtendimentoService produtoService) {
		this.produtoService = produtoService;
		}
	@Override
	public ProdutoAtendimento convert(String id) {
		try {
		// "5" becomes 5L. Null or text that is not a plain number throws NumberFormatException
		// here, and null is returned.
		Long produtoId = Long.valueOf(id);
		return this.produtoService.buscarPorId(produtoId);
		}catch(NumberFormatException e) {
		return null;
		}
	}
}
