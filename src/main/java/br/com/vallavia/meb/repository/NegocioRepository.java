/*
 * CRUD contract for Negocio, in which listing is scoped by an executora id and deletar reports its
 * result as a boolean.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Negocio;

import java.util.List;

public interface NegocioRepository {

	List<Negocio> listarTodos(Long executora);

	Negocio buscarPorId(Long id);

	Negocio insert(Negocio negocio);

	Negocio update(Negocio negocio);

	boolean deletar(Long id);
}
