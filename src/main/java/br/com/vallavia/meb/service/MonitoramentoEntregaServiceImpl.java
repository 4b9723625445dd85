/*
 * Spring service that passes the entity id and the year, month and day unchanged to
 * MonitoramentoEntregaRepository.findAll. It does no checking of its own, so date validation and
 * month numbering are decided by the repository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.MonitoramentoEntrega;
import br.com.vallavia.meb.repository.MonitoramentoEntregaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitoramentoEntregaServiceImpl implements MonitoramentoEntregaService {
	@Autowired
	private MonitoramentoEntregaRepository repository;

	@Override
	public List<MonitoramentoEntrega> listarTodos(Long entidade, int ano, int mes, int dia) {
		return repository.findAll(entidade, ano, mes, dia);
	}

}
