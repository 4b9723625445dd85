/*
 * Declares the storage operations for delivery orders: listings by entity filtered by status and
 * date, by package, or of orders before a given one, plus save, dispatch, lookup by id and delete.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PedidoEntrega;

import java.util.Date;
import java.util.List;

public interface PedidoEntregaRepository {

	public List<PedidoEntrega> listarTodos(Long entidade, Long empresaDestino, String status, Date data);

	public List<PedidoEntrega> listarTodosPorPacote(Long entidade, Long fretista, String status, Date data, Long pacoteId);
	
	public List<PedidoEntrega> listarTodosAnteriores(Long entidade, Long empresaDestino, Long pedidoAtual, Date data);

	public PedidoEntrega salvar(PedidoEntrega pedido);
	
	public PedidoEntrega despachar(PedidoEntrega pedido);

	public PedidoEntrega buscarPorId(Long id);
	
	public void deletarPorId(Long id);

}
