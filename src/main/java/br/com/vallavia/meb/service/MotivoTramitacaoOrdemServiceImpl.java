/*
 * Spring service whose only method forwards to MotivoTramitacaoOrdemRepository.listarTodos. It
 * adds no filtering or ordering, so which entries appear is decided by that query.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.MotivoTramitacao;
import br.com.vallavia.meb.repository.MotivoTramitacaoOrdemRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MotivoTramitacaoOrdemServiceImpl implements MotivoTramitacaoOrdemService {
	@Autowired
	private MotivoTramitacaoOrdemRepository repository;

	@Override
	public List<MotivoTramitacao> listarTodos() {
		return repository.listarTodos();
	}
}
