/*
 * Contract for treasury cash-box records: listing by entity and day, the open, close and approve
 * transitions, lookup by id and deletion.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CaixaTesouraria;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface CaixaTesourariaRepository {

	/**
	 * The Optional date selects the day to list; implementations may fall back to the current day
	 * when it is empty.
	 */
	List<CaixaTesouraria> listarTodos(Long entidade, Optional<Date> data);

	CaixaTesouraria abrir(CaixaTesouraria CaixaTesouraria);
	CaixaTesouraria fechar(CaixaTesouraria CaixaTesouraria);
	CaixaTesouraria aprovar(CaixaTesouraria CaixaTesouraria);
	CaixaTesouraria buscarPorId(Long oid);
	void deletarPorId(Long oid);
}
