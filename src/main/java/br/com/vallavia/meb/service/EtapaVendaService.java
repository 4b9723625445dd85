/*
 * Contract for sales stages: listing, lookup by id, saving, and deletion that reports success as a
 * boolean.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EtapaVenda;

import java.util.List;

public interface EtapaVendaService {

	public List<EtapaVenda> listarTodos();

	public EtapaVenda buscarPorId(Long id);

	public EtapaVenda salvar(EtapaVenda etapa);

	public boolean deletar(Long id);

}
