/*
 * Contract with a single method, listarTodos, which returns a list of MotivoTramitacao.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MotivoTramitacao;

import java.util.List;

public interface MotivoTramitacaoOrdemRepository {

	public List<MotivoTramitacao> listarTodos();

}
