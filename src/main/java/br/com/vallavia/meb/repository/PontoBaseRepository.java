/*
 * Spring Data JPA repository for PontoBase entities keyed by Long, offering only the inherited
 * CRUD methods.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PontoBase;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PontoBaseRepository extends JpaRepository<PontoBase, Long>{
}
