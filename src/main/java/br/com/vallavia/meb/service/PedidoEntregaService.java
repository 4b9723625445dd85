/*
 * Declares delivery-request operations: listing current or earlier requests, saving, and
 * dispatching with origin and destination users and a payment plan. It also declares lookup,
 * deletion and building position text.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PedidoEntrega;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.Usuario;

import java.util.Date;
import java.util.List;

public interface PedidoEntregaService {
	List<PedidoEntrega> listarTodos(Long entidade, Long status, String konsa, Date data);
	List<PedidoEntrega> listarTodosAnteriores(Long entidade, Long status, Long cliente, Date data);

	PedidoEntrega salvar(PedidoEntrega pedido);

	PedidoEntrega despachar(PedidoEntrega ordemservico, Usuario usuarioorigem, PlanoPagamento plano, Usuario usuariodestino);
		
	PedidoEntrega buscarPorId(Long id);

	void deletarPorId(Long id);

	/**
	 * Besides entity and date, it takes a fretista id, a type string and a status to filter the
	 * positions.
	 */
	String obterPosicaoPedidos(Long entidade, Long fretistaId, String tipoStr, Date data, Long status);

}
