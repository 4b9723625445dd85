/*
 * Lists delivery monitoring rows, given an entity and a year, month and day.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MonitoramentoEntrega;

import java.util.List;

public interface MonitoramentoEntregaRepository {
	
	List<MonitoramentoEntrega> findAll( Long entidade, int ano, int mes, int dia);

}
