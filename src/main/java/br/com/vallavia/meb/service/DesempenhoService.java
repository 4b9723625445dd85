/*
 * Read-only performance service: each method forwards an entity id, plus a year, month and day for
 * the daily views, to DesempenhoRepository and returns its list of Desempenho rows.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Desempenho;
import br.com.vallavia.meb.repository.DesempenhoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DesempenhoService {

	@Autowired
	private DesempenhoRepository repository;

	/**
	 * No date is passed to the per-day and per-month counts or to the monthly ranking, so their
	 * period is fixed by the repository queries.
	 */
	public List<Desempenho> obterOSPorDia(Long entidade) {
		return repository.obterOSPorDia(entidade);
	}

	public List<Desempenho> obterOSPorMes(Long entidade) {
		return repository.obterOSPorMes(entidade);
	}

	public List<Desempenho> obterRankingMensal(Long entidade) {
		return repository.obterRankingMensal(entidade);
	}

	/**
	 * The date comes as separate ints and is not checked here, so an impossible day or month
	 * reaches the repository as given.
	 */
	public List<Desempenho> obterRankingDiario(Long entidade, int ano, int mes, int dia) {
		return repository.obterRankingDiario(entidade, ano, mes, dia);
	}

	public List<Desempenho> obterStatusPedidos(Long entidade, int ano, int mes, int dia) {
		return repository.obterStatusPedidos(entidade, ano, mes, dia);
	}

	public List<Desempenho> obterStatusEquipe(Long entidade, int ano, int mes, int dia) {
		return repository.obterStatusEquipe(entidade, ano, mes, dia);
	}

}
