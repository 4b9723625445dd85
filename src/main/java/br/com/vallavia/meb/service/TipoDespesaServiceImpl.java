/*
 * Expense-type service that forwards to its repository and decides insert or update from the oid
 * when saving.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoDespesa;
import br.com.vallavia.meb.repository.TipoDespesaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoDespesaServiceImpl implements TipoDespesaService {

	@Autowired
	private TipoDespesaRepository repository;

	@Override
	public List<TipoDespesa> listarTodos(Long executora) {
		return repository.listarTodos(executora);
	}

	@Override
	public TipoDespesa salvar(TipoDespesa tipoDespesa) {
		// A null oid is replaced by zero before the test below.
		Long Id = Long.valueOf(0);
		try {
			if (tipoDespesa.getOid() == null)
				tipoDespesa.setOid(Id);
		} catch (Exception err) {
			tipoDespesa.setOid(Id);
		}
		// An oid above zero, such as 12, updates the row; zero or a replaced null inserts a new
		// one.
		if (tipoDespesa.getOid() > 0) {
			return repository.update(tipoDespesa);
		} else {
			return repository.insert(tipoDespesa);
		}
	}

	@Override
	public TipoDespesa buscarPorId(Long oid) {
		
		return repository.buscarPorId(oid);
	}

	@Override
	public Boolean remover(Long oid) {
		// The Boolean comes straight from the repository's deletar.
		return repository.deletar(oid);
	}
	
	

}
