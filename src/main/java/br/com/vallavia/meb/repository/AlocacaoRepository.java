/*
 * Spring Data JPA repository for Alocacao entities with Long ids, using only the inherited CRUD
 * methods.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Alocacao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AlocacaoRepository extends JpaRepository<Alocacao, Long>{

}
