/*
 * Spring Data JPA repository giving standard CRUD, paging and sorting for Veiculo by Long id, with
 * no queries of its own.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Veiculo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface VeiculoRepository extends JpaRepository<Veiculo, Long> {

	
}
