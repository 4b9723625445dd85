/*
 * Service-record service that forwards queries to its repository and decides insert or update from
 * the oid.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Servico;
import br.com.vallavia.meb.repository.ServicoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServicoServiceImpl implements ServicoService {

	@Autowired
	private ServicoRepository repository;

	@Override
	public List<Servico> listarTodos(EntidadeJuridica executora) {
		// The executing entity is passed on as the filter, so other entities' services are not
		// listed.
		return repository.findAll(executora);
	}
	
	@Override
	public List<Servico> listarTodosPorOS(EntidadeJuridica executora, Long OS) {
		return repository.findAllByOS(executora,OS);
	}	
	
	@Override
	public List<Servico> pesquisarPorNome(String nome, EntidadeJuridica executora) {
		// The name search uses the repository's two-argument findAll, name first.
		List<Servico> servicos = repository.findAll(nome, executora);

		return servicos;
	}

	@Override
	public Servico buscarPorId(Long id) {
		return repository.findOne(id);
	}


	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}

	@Override
	public Servico salvar(Servico servico) {
		// Null oids become zero first so the comparison below does not fail on unboxing.
		Long Id = Long.valueOf(0);
		try {
			if(servico.getOid() == null) 
				servico.setOid(Id);
		} catch(Exception err) {
			servico.setOid(Id);
		}
		// An oid of 5 updates the row; a null or zero oid inserts a new one.
		if(servico.getOid() > 0) {
			return repository.update(servico);
		} else {
			return repository.insert(servico);
		}
	}
}
