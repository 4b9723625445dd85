package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TramiteOrdemServico;

import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Interface que contém as definições dos métodos de acesso aos
 * dados de 'TramiteOrdem'
 * 
 */
public interface TramiteOrdemRepository {

	/**
	 * Recupera a lista de trâmites de ordens de serviço de acordo com o filtro enviado
	 * 
	 */
	public List<TramiteOrdemServico> listarTodos(Long entidade, Optional<Long> conta, Optional<Date> inicio);
	
	
	/**
	 * Realiza a persistência de uma ordem de trâmite
	 * 
	 */
	public TramiteOrdemServico salvar(TramiteOrdemServico ordem);
	
	
	/**
	 * Retorna uma ordem de trâmite de acordo com o OID 
	 * 
	 */
	public TramiteOrdemServico buscarPorId(Long oid);

	
	
	/**
	 * Remove uma ordem de trâmite de acordo com o OID 
	 * 
	 */
	public void deletarPorId(Long oid);

}
