/*
 * Plain holder that groups one service order, one of its items and a list of services, so they can
 * travel together as a single form or transfer object.
 */
package br.com.vallavia.meb.map;

import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.OrdemServicoItem;
import br.com.vallavia.meb.model.Servico;

import java.util.List;

public class OrdemServicoMap {
	
	private OrdemServico ordemservico;
	
	private OrdemServicoItem ordemservicoitem;
	
	/**
	 * Stored and returned as the same list reference, so changes made through the getter are
	 * visible in this object.
	 */
	private List<Servico> servicos;

	public OrdemServico getOrdemservico() {
		return ordemservico;
	}

	public void setOrdemservico(OrdemServico ordemservico) {
		this.ordemservico = ordemservico;
	}

	public OrdemServicoItem getOrdemservicoitem() {
		return ordemservicoitem;
	}

	public void setOrdemservicoitem(OrdemServicoItem ordemservicoitem) {
		this.ordemservicoitem = ordemservicoitem;
	}

	public List<Servico> getServicos() {
		return servicos;
	}

	public void setServicos(List<Servico> servicos) {
		this.servicos = servicos;
	}
	
}
