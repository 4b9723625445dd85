/*
 * Contract for searching, fetching, saving and deleting services, scoped to an executing entity.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Servico;

import java.util.List;

public interface ServicoService {
	
	public List<Servico> listarTodos(EntidadeJuridica executora);

	
	/**
	 * Like listarTodos, but narrowed to one service order.
	 */
	public List<Servico> listarTodosPorOS(EntidadeJuridica executora, Long OS);

	
	public List<Servico> pesquisarPorNome(String nome, EntidadeJuridica executora);
	
	
	public Servico buscarPorId(Long id);

	
	public Servico salvar(Servico servico);

	
	public boolean deletar(Long id);
}
