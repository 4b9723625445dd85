/*
 * Declares the persistence contract for PedidoCombustivel: listing by id with a period start or by
 * id and posto, listing statuses, saving, the liberar, rejeitar and abastecer operations, and
 * lookup and deletion by id.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PedidoCombustivel;
import br.com.vallavia.meb.model.SituacaoPedidoCombustivel;

import java.util.Date;
import java.util.List;

public interface PedidoCombustivelRepository {
	public List<PedidoCombustivel> listarTodos(Long id, Date inicioPeriodo);
	public List<PedidoCombustivel> listarTodosPorPosto(Long id, Long posto);
	public List<SituacaoPedidoCombustivel> listarStatus();
	
	public PedidoCombustivel salvar(PedidoCombustivel pedido);
	public PedidoCombustivel liberar(PedidoCombustivel pedido);
	public PedidoCombustivel rejeitar(PedidoCombustivel pedido);
	public PedidoCombustivel abastecer(PedidoCombustivel pedido);
	
	public PedidoCombustivel buscarPorId(Long pedidoId);

	public void deletarPorId(Long id);
}
