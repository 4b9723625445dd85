/*
 * Implements FormaPagamentoService by forwarding to the concrete FormaPagamentoRepositoryImpl, and
 * lists by the entity object rather than by its id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.repository.FormaPagamentoRepositoryImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormaPagamentoServiceImpl implements FormaPagamentoService {

	@Autowired
	private FormaPagamentoRepositoryImpl repository;

	@Override
	public List<FormaPagamento> listarTodos(EntidadeJuridica executora) {
		return repository.findAll(executora);
	}

	@Override
	public FormaPagamento buscarPorId(Long id) {
		return repository.findOne(id);
	}

	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}

	@Override
	public FormaPagamento salvar(FormaPagamento forma) {
		// Only a positive id updates; null, 0 and negatives insert, so a payment method with oid 0
		// is created as a new one.
		if (forma.getOid() != null && forma.getOid() > 0l) {
			return repository.update(forma);
		}
		return repository.insert(forma);
	}
}
