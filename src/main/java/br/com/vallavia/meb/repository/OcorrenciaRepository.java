/*
 * Spring Data JPA repository for Ocorrencia keyed by Long. All of its CRUD and paging methods come
 * from JpaRepository.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Ocorrencia;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface OcorrenciaRepository extends JpaRepository<Ocorrencia, Long> {

}
