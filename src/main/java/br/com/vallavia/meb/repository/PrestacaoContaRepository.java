/*
 * Spring Data JPA repository for PrestacaoConta entities keyed by Long, with only the inherited
 * CRUD methods.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PrestacaoConta;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PrestacaoContaRepository extends JpaRepository<PrestacaoConta, Long>{

}
