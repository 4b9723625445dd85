/*
 * Declares PontoLogistico operations: listing by executora with optional rota, subrota and cliente
 * filters, fetching, saving and deleting by id, and per-rota output as JavaScript text or as a
 * plan list.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PontoLogistico;

import java.util.List;
import java.util.Optional;

public interface PontoLogisticoService {

	List<PontoLogistico> listarTodos(Long executora, Optional<Long> rota, Optional<Long> subrota, Optional<Long> cliente);
	
	PontoLogistico buscarPorId(Long id);
	
	PontoLogistico salvar(PontoLogistico ponto);
	
	boolean deletar(Long id);
	
	String obterPosicaoTodosPorRota(Long executora, Optional<Long> rota);
	
	List<PontoLogistico> obterPlanoPorRota(Long executora, Optional<Long> rota);
}
