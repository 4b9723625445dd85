/*
 * Spring Data JPA repository giving the inherited CRUD, paging and sorting operations for
 * TipoAtendimento entities keyed by Long.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoAtendimento;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TipoAtendimentoRepository extends  JpaRepository<TipoAtendimento, Long> {


}
