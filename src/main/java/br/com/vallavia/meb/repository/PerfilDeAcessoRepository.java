/*
 * Spring Data JPA repository for access profiles keyed by Long. Both methods return the profiles
 * whose titulo equals the given text, one through a derived query name and one through explicit
 * JPQL.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.PerfilDeAcesso;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PerfilDeAcessoRepository extends JpaRepository<PerfilDeAcesso, Long>{
	
	List<PerfilDeAcesso> findByTituloEquals(String perfil);
	
	@Query("Select p from PerfilDeAcesso p where p.titulo = :perfil")
	List<PerfilDeAcesso> listarPorPerfil(@Param("perfil") String perfil);
	

}
