/*
 * Contract for OrdemServicoItem records attached to an order id. It records an item from a
 * OrdemServicoConsumidor with tipoOrdemServico, quantidadeCaixa and caixaRestantes. It also saves
 * an item, generates automatic services for an entity, deletes or fetches one item by order and
 * item id, lists an order's items and updates a batch.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.OrdemServicoItem;
import br.com.vallavia.meb.model.os.OrdemServicoConsumidor;

import java.util.List;

public interface OrdemServicoItemService {
	void gravarItemOrdemServico(OrdemServicoConsumidor consumidor, EntidadeJuridica executora, Integer tipoOrdemServico, Integer quantidadeCaixa, Integer caixaRestantes, Long ordemServicoId);
	Boolean salvar(OrdemServicoItem item);
	Boolean gerarServicosAutomaticos(EntidadeJuridica entidade, Long ordemServicoId);
	void deletarPorId(Long ordemServicoId, Long itemId);
	OrdemServicoItem findOneByOS(Long ordemServicoId, Long itemId);
	List<OrdemServicoItem> findListByOS(Long ordemServicoId);
	void updateItems(List<OrdemServicoItem> itens);
}
