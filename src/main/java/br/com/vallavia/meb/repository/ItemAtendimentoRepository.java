/*
 * Contract for listing, fetching, inserting, updating and deleting service items by Long id.
 * deletar reports success as a boolean.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ItemAtendimento;

import java.util.List;

public interface ItemAtendimentoRepository {
	List<ItemAtendimento> findAll();
	ItemAtendimento findOne(Long id);
	ItemAtendimento insert(ItemAtendimento itemAtendimento);
	ItemAtendimento update(ItemAtendimento itemAtendimento);
	boolean deletar(Long id);
}
