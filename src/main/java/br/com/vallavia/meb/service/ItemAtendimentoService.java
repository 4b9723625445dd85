/*
 * Contract for listing, fetching by id, saving and deleting ItemAtendimento records.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ItemAtendimento;

import java.util.List;

public interface ItemAtendimentoService {
		List<ItemAtendimento> listarTodos();
		ItemAtendimento buscarPorId(Long id);
		ItemAtendimento salvar(ItemAtendimento itemAtendimento);
		boolean deletar(Long id);
}
