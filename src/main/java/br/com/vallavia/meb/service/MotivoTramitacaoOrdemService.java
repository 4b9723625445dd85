/*
 * Contract with a single read operation that takes no filter and returns MotivoTramitacao entries.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.MotivoTramitacao;

import java.util.List;

public interface MotivoTramitacaoOrdemService {
	List<MotivoTramitacao> listarTodos();
}
