/*
 * Contract for payment methods of an executing entity: listing, lookup, deletion with a success
 * flag, and saving.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;

import java.util.List;

public interface FormaPagamentoService {

	List<FormaPagamento> listarTodos(EntidadeJuridica executora);

	FormaPagamento buscarPorId(Long id);

	boolean deletar(Long id);

	FormaPagamento salvar(FormaPagamento forma);
}
