/*
 * Contract for Servico records scoped to an EntidadeJuridica: listing all of them, or those of an
 * ordemServico id or a status string, fetching by oid, inserting, updating and deleting.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Servico;

import java.util.List;

public interface ServicoRepository  {

	List<Servico> findAll(EntidadeJuridica oid);
	
	List<Servico> findAllByOS(EntidadeJuridica driverManagerDataSource, Long ordemServico);

	List<Servico> findAll(String statusOS, EntidadeJuridica driverManagerDataSource);
	
	Servico findOne(Long oid);
			
	Servico insert(Servico ServicoOS);
	
	Servico update(Servico ServicoOS);	
	
	boolean deletar(Long oidOS);
}
