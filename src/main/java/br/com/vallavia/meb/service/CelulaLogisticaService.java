/*
 * Contract for logistics cells: listing an entity's cells, saving one and finding one by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CelulaLogistica;

import java.util.List;

public interface CelulaLogisticaService {

	public List<CelulaLogistica> listarTodos(Long entidade);

	public CelulaLogistica salvar(CelulaLogistica celula);

	public CelulaLogistica buscarPorId(Long oid);

}
