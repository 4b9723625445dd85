/*
 * Contract for listing, fetching by id and saving service-item records.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ProdutoAtendimento;

import java.util.List;

public interface ProdutoAtendimentoService {

	public List<ProdutoAtendimento> listarTodos();

	public ProdutoAtendimento buscarPorId(Long oid);

	public ProdutoAtendimento salvar(ProdutoAtendimento produtoAtendimento);

}
