/*
 * Contract for fretista CRUD and status checks, scoped by entity.
 * MonitoramentoEquipeRepositoryImpl combines the pause, return, end-of-day and availability checks
 * to label each fretista's situation.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Fretista;

import java.util.List;

public interface FretistaRepository {

	Fretista insert(Fretista fretista);

	Fretista update(Fretista fretista);

	List<Fretista> findAll(Long entidade);

	List<Fretista> obterFretistasLogados(Long entidade);

	List<Fretista> obterFretistasPorOrdemLogin(Long entidade);

	boolean verificaFretistaDisponivel(Long entidade, Long fretista);

	boolean verificarFretistaEmPausa(Long entidade, Long fretista);

	boolean verificarFretistaRetornouPausa(Long entidade, Long fretista);

	boolean verificarFretistaEncerrouDia(Long entidade, Long fretista);

	boolean deletar(Long id);

	Fretista findOne(Long id);

}
