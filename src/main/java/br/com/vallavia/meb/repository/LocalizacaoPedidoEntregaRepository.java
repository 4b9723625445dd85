/*
 * Turns a delivery order's id into a map position.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PosicaoMapa;

public interface LocalizacaoPedidoEntregaRepository {

	PosicaoMapa obterLocalizacaoPedidoEntrega(Long pedidoId);

}
