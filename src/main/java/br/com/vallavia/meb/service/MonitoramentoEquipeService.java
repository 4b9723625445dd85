/*
 * Contract returning MonitoramentoEquipe rows for one entity on a day given as year, month and
 * day.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.MonitoramentoEquipe;

import java.util.List;

public interface MonitoramentoEquipeService {
List<MonitoramentoEquipe> listarTodos(Long entidade, int ano, int mes, int dia);
	
}
