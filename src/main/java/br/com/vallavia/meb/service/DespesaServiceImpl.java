/*
 * Implements DespesaService over DespesaRepository; saving turns a missing id into 0 and then
 * picks update or insert.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Despesa;
import br.com.vallavia.meb.repository.DespesaRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DespesaServiceImpl implements DespesaService {

	@Autowired
	private DespesaRepository repository;

	@Override
	public List<Despesa> listarTodos(Long entidade, Optional<Long> responsavel, Optional<Date> inicio, Optional<Date> termino) {
		return repository.listarTodos(entidade, responsavel, inicio, termino);
	}

	@Override
	public Despesa salvar(Despesa despesa) {
		// A null oid is replaced by 0 on the caller's object, so the comparison below never
		// unboxes null, and the object passed to insert carries oid 0.
		Long Id = Long.valueOf(0);
		try {
			if (despesa.getOid() == null)
				despesa.setOid(Id);
		} catch (Exception err) {
			despesa.setOid(Id);
		}
		// Positive ids update, while 0 and negatives insert: oid null becomes 0 and inserts, and
		// oid 12 updates.
		if (despesa.getOid() > 0) {
			return repository.update(despesa);
		} else {
			return repository.insert(despesa);
		}
	}

	@Override
	public Despesa buscarPorId(Long oid) {
		return repository.buscarPorId(oid);
	}

	@Override
	public void deletarPorId(Long oid) {
		repository.deletarPorId(oid);
	}

}
