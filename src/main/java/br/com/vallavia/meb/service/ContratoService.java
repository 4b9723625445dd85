/*
 * Contract for contracts of an executing entity: listing filtered by optional number and date,
 * saving, activating, lookup by id or by entity, and deletion.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Contrato;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface ContratoService {

	List<Contrato> listarTodos(Long executora, Optional<Long> numero, Optional<Date> data);

	Contrato salvar(Contrato contrato);

	Contrato ativar(Contrato contrato);

	Contrato buscarPorId(Long id);

	Contrato buscarPorEntidadeId(Long entidadeId);

	void deletarPorId(Long id);
}
