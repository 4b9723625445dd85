/*
 * Contract for storing logistic points: lookup by id, insert, update and delete. It also offers a
 * listing for an executora narrowed by optional rota, subrota and cliente filters, and a plan
 * listing for a rota.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PontoLogistico;

import java.util.List;
import java.util.Optional;

public interface PontoLogisticoRepository {
	
	public List<PontoLogistico> listarTodos(Long executora, Optional<Long> rota, Optional<Long> subrota, Optional<Long> cliente);
	public PontoLogistico buscarPorId(Long id) ;
	public PontoLogistico insert(PontoLogistico ponto) ;
	public PontoLogistico update(PontoLogistico ponto) ;
	public List<PontoLogistico> listarPlanoPorRota(Long executora, Optional<Long> rota);
	public boolean deletar(Long id);
}
