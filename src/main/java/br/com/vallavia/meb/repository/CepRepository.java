/*
 * Contract for looking up an address by its postal code (CEP).
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Endereco;

public interface CepRepository {

	Endereco obterPorCep(String cep);

}
