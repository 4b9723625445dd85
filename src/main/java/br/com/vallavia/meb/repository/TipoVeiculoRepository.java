/*
 * Spring Data JPA repository giving the inherited CRUD, paging and sorting operations for
 * TipoVeiculo entities keyed by Long.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoVeiculo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TipoVeiculoRepository extends  JpaRepository<TipoVeiculo, Long> {


}
