/*
 * Spring Data JPA repository for RamoAtividade entities keyed by Long, with only the inherited
 * CRUD methods.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.RamoAtividade;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RamoAtividadeRepository extends JpaRepository<RamoAtividade, Long>{}
