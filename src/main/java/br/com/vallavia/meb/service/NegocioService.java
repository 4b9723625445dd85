/*
 * Contract for Negocio records scoped by executora id, with lookup by id, save and delete.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Negocio;

import java.util.List;

public interface NegocioService {
	List<Negocio> listarTodos(Long executora);

	Negocio buscarPorId(Long id);

	Negocio salvar(Negocio negocio);

	boolean deletar(Long id);
}
