/*
 * Spring Data JPA repository for SituacaoCliente entities keyed by Long; every operation comes
 * from JpaRepository.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.SituacaoCliente;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SituacaoClienteRepository extends JpaRepository<SituacaoCliente, Long>{
}
