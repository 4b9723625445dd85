/*
 * Records the items of a service order and the services attached to it. For one consumer order it
 * writes a pick-up item, a delivery item and, when the order has a return, a return item. Each of
 * these is tied to a fixed service id and carries the same volume, weight, quantity and entity.
 * Every one of these writes goes through salvar, which picks a repository update or insert by the
 * item's oid. The class also seeds an order with items for the entity's automatic services and
 * forwards lookups, deletes and bulk updates to OrdemServicoItemRepository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.OrdemServicoItem;
import br.com.vallavia.meb.model.Servico;
import br.com.vallavia.meb.model.os.OrdemServicoConsumidor;
import br.com.vallavia.meb.repository.OrdemServicoItemRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrdemServicoItemServiceImpl implements OrdemServicoItemService{

	@Autowired
	private OrdemServicoItemRepository repository;
	
	@Autowired
	private ServicoService servicoService;
	
	/**
	 * Writes the pick-up item, then the delivery item, then the return item only when
	 * isPossuiRetorno is true, so one call yields two or three items. All of them get oidItemAcao
	 * as their oid: a positive value sends each write to update, and a null or zero value sends
	 * each to insert. quantidade must be non-null, because each builder calls longValue on it.
	 */
	@Override
	public void gravarItemOrdemServico(OrdemServicoConsumidor osConsumidor, EntidadeJuridica entidade, 
			                                Integer volume, Integer peso, Integer quantidade, Long oidItemAcao) {
		gravaApanhaOrdemServico(osConsumidor, entidade, volume, peso, quantidade, oidItemAcao);
		
		gravaEntregaOrdemServico(osConsumidor, entidade, volume, peso, quantidade, oidItemAcao);
		
		if(osConsumidor.isPossuiRetorno()) {
			gravaRetornoOrdemServico(osConsumidor, entidade, volume, peso, quantidade, oidItemAcao);
		}
		
	}
	
	/**
	 * Fills a new item from the consumer order's pick-up fields under the service with id 3;
	 * volume and weight are stored as text through String.valueOf.
	 */
	private void gravaApanhaOrdemServico(OrdemServicoConsumidor osConsumidor, EntidadeJuridica entidade, 
            Integer volume, Integer peso, Integer quantidade, Long oidItemAcao) {
		
		OrdemServicoItem ordemItem = new OrdemServicoItem();
		ordemItem.setOid(oidItemAcao);
		ordemItem.setOrdemServico(osConsumidor.getIdOsGerada());
		ordemItem.setServico(servicoService.buscarPorId(3L));
		ordemItem.setOque(osConsumidor.getItemApanha());
		ordemItem.setQuem(osConsumidor.getPessoaApanha());
		ordemItem.setObservacao(osConsumidor.getObservacaoApanha());
		ordemItem.setVolume(String.valueOf(volume));
		ordemItem.setPeso(String.valueOf(peso));
		ordemItem.setQuantidade(quantidade.longValue());
		ordemItem.setEntidade(entidade);
		
		salvar(ordemItem);
		
	}

	/**
	 * Same shape as the pick-up builder, but it reads the delivery fields and uses the service
	 * with id 4.
	 */
	private void gravaEntregaOrdemServico(OrdemServicoConsumidor osConsumidor, EntidadeJuridica entidade, 
            Integer volume, Integer peso, Integer quantidade, Long oidItemAcao) {
		
		OrdemServicoItem ordemItem = new OrdemServicoItem();
		ordemItem.setOid(oidItemAcao);
		ordemItem.setOrdemServico(osConsumidor.getIdOsGerada());
		ordemItem.setServico(servicoService.buscarPorId(4L));
		ordemItem.setOque(osConsumidor.getItemEntrega());
		ordemItem.setQuem(osConsumidor.getPessoaEntrega());
		ordemItem.setObservacao(osConsumidor.getObservacaoEntrega());
		ordemItem.setVolume(String.valueOf(volume));
		ordemItem.setPeso(String.valueOf(peso));
		ordemItem.setQuantidade(quantidade.longValue());
		ordemItem.setEntidade(entidade);
		
		salvar(ordemItem);
	
	}
	
	/**
	 * Reads the return fields, with getRetornarPara as the person, under the service with id 5.
	 */
	private void gravaRetornoOrdemServico(OrdemServicoConsumidor osConsumidor, EntidadeJuridica entidade, 
            Integer volume, Integer peso, Integer quantidade, Long oidItemAcao) {
		
		OrdemServicoItem ordemItem = new OrdemServicoItem();
		ordemItem.setOid(oidItemAcao);
		ordemItem.setOrdemServico(osConsumidor.getIdOsGerada());
		ordemItem.setServico(servicoService.buscarPorId(5L));
		ordemItem.setOque(osConsumidor.getItemRetorno());
		ordemItem.setQuem(osConsumidor.getRetornarPara());
		ordemItem.setObservacao(osConsumidor.getObservacaoRetorno());
		ordemItem.setVolume(String.valueOf(volume));
		ordemItem.setPeso(String.valueOf(peso));
		ordemItem.setQuantidade(quantidade.longValue());
		ordemItem.setEntidade(entidade);
		
		salvar(ordemItem);
	
	}

	/**
	 * A null oid is replaced with 0 first, so that item is inserted; any oid above 0, for example
	 * 12, means update. The Boolean returned is whatever the repository call returns.
	 */
	@Override
	public Boolean salvar(OrdemServicoItem servico) {
		Long Id = 0L;
		try {
			if (servico.getOid() == null) servico.setOid(Id);
		} catch (Exception err) {
			servico.setOid(Id);
		}

		if (servico.getOid() > 0){
			//executa update
			return this.repository.update(servico);
		} else{
			//executa insert
			return this.repository.insert(servico);
		}
	}
	
	/**
	 * Inserts one item with no oid for each of the entity's services whose getAutomatico is true,
	 * linked to order ordem. An exception from an insert is caught so the loop goes on. The result
	 * is true if at least one insert threw: with three automatic services where the second fails,
	 * two are inserted and the method returns true. It returns false when all succeed or none are
	 * automatic.
	 */
	@Override
	public Boolean gerarServicosAutomaticos(EntidadeJuridica entidade, Long ordem) {
		Boolean ret = false;
		List<Servico> servicos = servicoService.listarTodos(entidade);
		for (Servico servico : servicos) {
			if (servico.getAutomatico()) {
				try {
					OrdemServicoItem item = new OrdemServicoItem();
					item.setOrdemServico(ordem);
					item.setServico(servico);
					item.setEntidade(entidade);
					this.repository.insert(item);
				} catch (Exception err) {
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public void deletarPorId(Long ordemservico, Long id) {
		this.repository.deletarPorId(ordemservico, id);		
	}

	@Override
	public OrdemServicoItem findOneByOS(Long ordemservico, Long id) {
		return this.repository.findOneByOS(ordemservico, id);
	}
	
	@Override
	public List<OrdemServicoItem> findListByOS(Long ordemservico) {
		return this.repository.findListByOS(ordemservico);
	}

	/**
	 * Updates each item in list order, one repository call per item; the repository results are
	 * discarded, and an empty list does nothing.
	 */
	@Override
	public void updateItems(List<OrdemServicoItem> items) {
		for (int i =0; i < items.size(); i++)
		{
			this.repository.update(items.get(i));
		}
		
	}

	

}
