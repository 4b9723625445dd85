/*
 * Spring Data JPA repository for TipoEntidade entities with a derived lookup by oid and one fixed
 * query.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoEntidade;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TipoEntidadeRepository extends JpaRepository<TipoEntidade, Long> {

    List<TipoEntidade> findByOid(Long codigoTipoEntidade);

    /**
     * Fixed JPQL query returning the entities whose oid is 3 or 4.
     */
    @Query("select t from TipoEntidade t where t.oid in (3,4)")
    List<TipoEntidade> listarTiposDoParceiro();

}
