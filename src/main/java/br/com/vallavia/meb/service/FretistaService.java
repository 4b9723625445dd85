/*
 * Contract for freight drivers of an entity. It covers CRUD, who is logged in and in what login
 * order, availability, break and end-of-day checks, and the distance from a driver's location to a
 * pickup.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.LocalizacaoFretista;

import java.util.List;

public interface FretistaService {

	List<Fretista> listarTodos(Long entidade);

	Fretista buscarPorId(Long id);

	boolean deletar(Long id);

	Fretista salvar(Fretista fretista);

	List<Fretista> obterFretistasLogados(Long entidade);

	List<Fretista> obterFretistasPorOrdemLogin(Long entidade);

	/**
	 * Each status check takes the entity and driver ids and answers yes or no.
	 */
	boolean verificaFretistaDisponivel(Long entidade, Long fretista);

	boolean verificarFretistaEmPausa(Long entidade, Long fretista);

	boolean verificarFretistaEncerrouDia(Long entidade, Long fretista);

	boolean verificarFretistaRetornouPausa(Long entidade, Long fretista);

	boolean existeFretistaDisponivel(Fretista fretista, EntidadeJuridica entidadeGestora);

	/**
	 * Two units for the same distance: meters as a Long and kilometers as a Double.
	 */
	Long obterDistanciaParaApanhaEmMetros(String[] LatLngOs, LocalizacaoFretista localizacaoFretista);

	Double obterDistanciaParaApanhaEmQuilometros(String[] LatLngOs, LocalizacaoFretista localizacaoFretista);

}
