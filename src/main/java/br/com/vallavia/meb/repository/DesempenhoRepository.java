/*
 * Declares read operations returning Desempenho lists for an entity, either undated or for a date
 * given as separate year, month and day ints.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Desempenho;

import java.util.List;

public interface DesempenhoRepository {

	List<Desempenho> obterOSPorMes(Long entidade);
	List<Desempenho> obterOSPorDia(Long entidade);

	List<Desempenho> obterRankingMensal(Long entidade);
	List<Desempenho> obterRankingDiario(Long entidade, int ano, int mes, int dia);
	
	List<Desempenho> obterStatusEquipe(Long entidade, int ano, int mes, int dia);
	
	List<Desempenho> obterStatusPedidos(Long entidade, int ano, int mes, int dia);
}
