/*
 * Contract for listing, reading, inserting, updating and deleting sales stages by Long id.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EtapaVenda;

import java.util.List;

public interface EtapaVendaRepository {

	List<EtapaVenda> listarTodos();

	EtapaVenda buscarPorId(Long id);

	EtapaVenda insert(EtapaVenda etapa);

	EtapaVenda update(EtapaVenda etapa);

	boolean deletar(Long id);
}
