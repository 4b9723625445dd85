/*
 * Contract for the treasury cash box lifecycle (opening, closing and approving), plus listing an
 * entity's boxes with an optional date filter, lookup and deletion by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CaixaTesouraria;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface CaixaTesourariaService {

	List<CaixaTesouraria> listarTodos(Long entidade, Optional<Date> data);

	CaixaTesouraria abrir(CaixaTesouraria caixa);

	CaixaTesouraria fechar(CaixaTesouraria caixa);

	CaixaTesouraria aprovar(CaixaTesouraria caixa);

	CaixaTesouraria buscarPorId(Long oid);

	void deletarPorId(Long oid);
}
