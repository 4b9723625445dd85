/*
 * Spring Data JPA repository for RegraPreco entities with Long ids, with one JPQL query added on
 * top of the inherited operations.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.RegraPreco;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface RegraPrecoRepository  extends JpaRepository<RegraPreco, Long> {

    /**
     * Compares the entidade association with the passed entity, so it matches by that entity's
     * identity; no matches give an empty list.
     */
    @Query("select r from RegraPreco r where r.entidade = :entidade")
    public List<RegraPreco> listarTodasPorEntidade(@Param("entidade")EntidadeJuridica oid);

}
