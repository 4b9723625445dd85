/*
 * Implements CelulaLogisticaService over CelulaLogisticaRepository, adding only the choice between
 * insert and update when saving.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CelulaLogistica;
import br.com.vallavia.meb.repository.CelulaLogisticaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CelulaLogisticaServiceImpl implements CelulaLogisticaService {

	@Autowired
	private CelulaLogisticaRepository repository;

	@Override
	public List<CelulaLogistica> listarTodos(Long entidade) {
		return repository.listarTodos(entidade);
	}

	@Override
	public CelulaLogistica salvar(CelulaLogistica celula) {
		// Null and 0 both mean a new cell, so oid 0 inserts and oid 7 updates; a negative oid also
		// goes to update.
		if (celula.getOid() == null || celula.getOid() == 0) {
			return repository.insert(celula);
		}
		return repository.update(celula);
	}

	@Override
	public CelulaLogistica buscarPorId(Long oid) {
		return repository.buscarPorId(oid);
	}

}
