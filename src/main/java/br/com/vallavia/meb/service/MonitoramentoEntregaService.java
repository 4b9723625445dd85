/*
 * Contract returning MonitoramentoEntrega rows for one entity on a day given as year, month and
 * day.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.MonitoramentoEntrega;

import java.util.List;

public interface MonitoramentoEntregaService {
	
	List<MonitoramentoEntrega> listarTodos(Long entidade, int ano, int mes, int dia);
}
