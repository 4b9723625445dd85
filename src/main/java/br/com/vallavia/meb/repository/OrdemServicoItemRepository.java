/*
 * Declares the storage operations for the items of a service order: insert, update, delete, and
 * lookups of one item or all items of an order.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.OrdemServicoItem;

import java.util.List;

public interface OrdemServicoItemRepository {

    public Boolean insert(OrdemServicoItem itemOS);

    public Boolean update(OrdemServicoItem itemOS);

    public void deletarPorId(Long ordemservico, Long servico);

    public OrdemServicoItem findOneByOS(Long oid, Long servicoId);

    public List<OrdemServicoItem> findListByOS(Long oid);

}
