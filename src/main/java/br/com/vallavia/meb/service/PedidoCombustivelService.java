/*
 * Declares fuel-request operations: listing by entity and date or by entity and status, listing
 * the possible situations, saving, and the liberar, rejeitar and abastecer steps. It also declares
 * lookup and deletion by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PedidoCombustivel;
import br.com.vallavia.meb.model.SituacaoPedidoCombustivel;

import java.util.Date;
import java.util.List;

public interface PedidoCombustivelService {

	List<PedidoCombustivel> listarTodos(Long entidade, Date data);
	
	List<PedidoCombustivel> listarTodosPorPosto(Long entidade, Long status);

	List<SituacaoPedidoCombustivel> listarStatus();

	PedidoCombustivel salvar(PedidoCombustivel pedido);

	PedidoCombustivel liberar(PedidoCombustivel pedido);

	PedidoCombustivel rejeitar(PedidoCombustivel pedido);

    PedidoCombustivel abastecer(PedidoCombustivel pedido);

	PedidoCombustivel buscarPorId(Long id);

	void deletarPorId(Long id);

}
