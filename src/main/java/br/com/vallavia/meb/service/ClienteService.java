/*
 * Customer service over ClienteRepository for lookup by id, saving with an immediate flush, and
 * searches by name, phone or CPF.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Cliente;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.repository.ClienteRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClienteService {

	@Autowired
	private ClienteRepository repository;

	public Cliente buscarPorId(Long id) {
		return repository.findOne(id);
	}

	public Cliente salvar(Cliente cliente) {
		return repository.saveAndFlush(cliente);
	}

	/**
	 * Only the name search takes the entity. The phone and CPF searches below pass the value
	 * alone, so any narrowing by entity depends on their repository queries.
	 */
	public List<Cliente> pesquisarPorNome(String nome, EntidadeJuridica entidade) {
		return repository.listarPorNomeEEntidade(nome, entidade);
	}

	public List<Cliente> pesquisarPorTelefone(String telefone) {
		return repository.listarPorTelefoneEEntidade(telefone);
	}

	public List<Cliente> pesquisarPorCpf(String cpf) {
		return repository.listarPorCpfEEntidade(cpf);
	}

}
