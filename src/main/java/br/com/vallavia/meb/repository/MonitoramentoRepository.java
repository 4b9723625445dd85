/*
 * Spring Data JPA repository that gives Monitoramento the inherited CRUD and paging methods with
 * Long ids.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Monitoramento;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MonitoramentoRepository extends JpaRepository<Monitoramento, Long> {

}
