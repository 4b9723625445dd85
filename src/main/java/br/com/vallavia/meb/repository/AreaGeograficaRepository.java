/*
 * Contract for AreaGeografica persistence: list all, fetch by id, insert and update, where each
 * write returns the stored row.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.AreaGeografica;

import java.util.List;

public interface AreaGeograficaRepository {

	List<AreaGeografica> findAll();

	AreaGeografica findOne(Long id);

	AreaGeografica insert(AreaGeografica areageografica);

	AreaGeografica update(AreaGeografica areageografica);
	
}
