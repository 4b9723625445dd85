/*
 * Lists team monitoring rows, given an entity and a year, month and day.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.MonitoramentoEquipe;

import java.util.List;

public interface MonitoramentoEquipeRepository {
	
	List<MonitoramentoEquipe> findAll( Long entidade, int ano, int mes, int dia);

}
