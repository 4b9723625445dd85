/*
 * Read-only service for work-shift records of an entity. It returns a day list with an optional
 * text filter and a month detail for one id, both taken from ControleJornadaRepository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.ControleJornada;
import br.com.vallavia.meb.repository.ControleJornadaRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ControleJornadaService {

	@Autowired
	private ControleJornadaRepository repository;

	/**
	 * Year, month and day arrive as separate ints and go to findAll without range checks.
	 */
	public List<ControleJornada> listarTodos(Long entidade, Optional<String> filtro, int ano, int mes, int dia) {
		return repository.findAll(entidade, filtro, ano, mes, dia);
	}

	public List<ControleJornada> listarDetalhes(Long entidade, int ano, int mes, Long id) {
		return repository.findDetails(entidade, ano, mes, id);
	}

}
