/*
 * Spring service whose only method forwards to
 * MotivoCancelamentoOrdemServicoRepository.listarTodos. It adds no filtering, ordering or caching,
 * so any change to which entries appear belongs in the repository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.MotivoCancelamentoOrdemServico;
import br.com.vallavia.meb.repository.MotivoCancelamentoOrdemServicoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MotivoCancelamentoOrdemServicoServiceImpl implements MotivoCancelamentoOrdemServicoService {
	@Autowired
	private MotivoCancelamentoOrdemServicoRepository repository;

	@Override
	public List<MotivoCancelamentoOrdemServico> listarTodos() {
		return repository.listarTodos();
	}
}
