/*
 * Declares one save operation that stores a PacoteEntrega and returns a Long.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PacoteEntrega;

public interface PacoteEntregaRepository {
	public Long salvar(PacoteEntrega record);
}
