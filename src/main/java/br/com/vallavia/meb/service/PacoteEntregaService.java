/*
 * Declares saving a delivery package, which returns a Long.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PacoteEntrega;

public interface PacoteEntregaService {

	Long salvar(PacoteEntrega pacote);
	
}
