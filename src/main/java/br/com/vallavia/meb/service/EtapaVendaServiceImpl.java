/*
 * Implements EtapaVendaService over EtapaVendaRepository, adding only the choice between insert
 * and update on save.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EtapaVenda;
import br.com.vallavia.meb.repository.EtapaVendaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EtapaVendaServiceImpl implements EtapaVendaService {

	@Autowired
	private EtapaVendaRepository repository;

	@Override
	public List<EtapaVenda> listarTodos() {
		return repository.listarTodos();
	}

	@Override
	public EtapaVenda buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public EtapaVenda salvar(EtapaVenda etapa) {
		// Null or 0 means a new stage and inserts; any other id, negatives included, updates.
		if (etapa.getOid() == null || etapa.getOid() == 0) {
			return repository.insert(etapa);
		}
		return repository.update(etapa);
	}

	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}

}
