/*
 * Spring Data JPA repository for Usuario keyed by Long, combining derived queries such as
 * findByLogin and findByEntidade with JPQL queries over a user's entity, plus the custom queries
 * inherited from UsuariosQueries.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.helper.usuario.UsuariosQueries;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UsuarioRepository extends JpaRepository<Usuario, Long>, UsuariosQueries {

	Optional<Usuario> findByLogin(String login);
	
	/**
	 * Selects active users of the given entity with perfil 4, ordered by name;
	 * listarFretistasFilhos applies the same filter.
	 */
	@Query(value = "from Usuario where perfil = 4 and ativo = true and entidade = :entidade order by nome")
	List<Usuario> listarFretistas(@Param("entidade") EntidadeJuridica entidade); 
	
	@Query(value = "select u from Usuario u where u.entidade = :entidade and u.perfil = 4 and u.ativo = true order by u.nome")
	List<Usuario> listarFretistasFilhos(@Param("entidade") EntidadeJuridica entidade); 
	
	List<Usuario> findByEntidade(EntidadeJuridica entidade); 
	
	/**
	 * Only the column is lower-cased, so the argument must already be lower case to match.
	 */
	@Query(value = "Select u from Usuario u where lower(u.nome) like :nome% and u.entidade = :entidade order by u.nome")
	List<Usuario> pesquisarPorNome(@Param("nome") String nome, @Param("entidade") EntidadeJuridica entidade);
	
	/**
	 * Matches users of every entity whose entidadeGestora is the given entity, found through the
	 * user's entity rather than the user's own entity field.
	 */
	@Query(value = "select u from Usuario u where u.entidade.entidadeGestora = :entidade order by u.nome")
	List<Usuario> listarUsuariosDoParceiroECliente(@Param("entidade") EntidadeJuridica entidade);
	
	@Query(value = "select u from Usuario u where u.entidade = :entidade order by u.nome")
	List<Usuario> listarUsuariosPorEntidade(@Param("entidade") EntidadeJuridica entidade);
}
