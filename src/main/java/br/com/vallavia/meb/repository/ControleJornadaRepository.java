/*
 * Declares two ControleJornada lookups by entity id: findAll with an optional filter plus year,
 * month and day, and findDetails with year, month and oid.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ControleJornada;

import java.util.List;
import java.util.Optional;

public interface ControleJornadaRepository {

    List<ControleJornada> findAll(Long entidade, Optional<String> filtro, int ano, int mes, int dia);
	
	List<ControleJornada> findDetails(Long entidade, int ano, int mes, Long oid);
    
}
