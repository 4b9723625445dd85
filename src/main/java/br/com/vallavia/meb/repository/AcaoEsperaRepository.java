/*
 * Spring Data JPA repository for AcaoEspera entities keyed by Long, adding one JPQL lookup for a
 * fretista's record that is currently flagged as waiting.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.os.AcaoEspera;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AcaoEsperaRepository extends JpaRepository<AcaoEspera, Long>{
	/**
	 * The argument binds to :id. No match gives null, and more than one match makes Spring Data
	 * throw, because the return type is a single entity.
	 */
	@Query("select a from AcaoEspera a where a.fretista = :id and a.emEspera = true")
	AcaoEspera checaSeFretistaEstaEmEspera(@Param("id") Long usuario);
	
	
	
	
	
}
