/*
 * Spring Data JPA repository for EntidadeJuridica. Most queries are scoped to a managing entity
 * and sorted by nome, and two bulk updates each change specific columns. Name searches lower-case
 * both sides, so matching ignores case.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EntidadeJuridicaRepository extends JpaRepository<EntidadeJuridica, Long> {

	/**
	 * Derived query that returns an empty list, not null, when no row has this oid.
	 */
	List<EntidadeJuridica> findByOid(Long oid);

	@Query("select e from EntidadeJuridica e where e.entidadeGestora = :gestora order by e.nome")
	List<EntidadeJuridica> listarPorGestora(@Param("gestora") EntidadeJuridica gestora);

	/**
	 * Returns only entities whose plano is set.
	 */
	@Query("select e from EntidadeJuridica e where e.entidadeGestora = :gestora and e.plano is not null order by e.nome")
	List<EntidadeJuridica> listarPagadorasPorGestora(@Param("gestora") EntidadeJuridica gestora);

	/**
	 * Prefix match: "ab" finds "Abcd" but not "xabc". A % or _ typed into nome acts as a wildcard.
	 */
	@Query("select e from EntidadeJuridica e where e.entidadeGestora = :gestora and lower(e.nome) like concat(lower(:nome), '%') order by e.nome")
	List<EntidadeJuridica> pesquisarPorNome(@Param("nome") String nome, @Param("gestora") EntidadeJuridica gestora);

	/**
	 * Substring match, so "ab" also finds "xabc".
	 */
	@Query("select e from EntidadeJuridica e where e.entidadeGestora = :gestora and lower(e.nome) like concat('%', lower(:nome), '%') order by e.nome")
	List<EntidadeJuridica> pesquisarEntidadePorNome(@Param("nome") String nome, @Param("gestora") EntidadeJuridica gestora);

	/**
	 * Same substring search, restricted to entities whose type oid is 4.
	 */
	@Query("select e from EntidadeJuridica e where e.entidadeGestora = :gestora and e.tipoEntidade.oid = 4 and lower(e.nome) like concat('%', lower(:nome), '%') order by e.nome")
	List<EntidadeJuridica> pesquisarConsumidorPorNome(@Param("nome") String nome, @Param("gestora") EntidadeJuridica gestora);

	/**
	 * Joins through RelacaoPagadorApanha to return the entities on the apanha side of relations
	 * with the given pagador id, still filtered by gestora oid and by name substring.
	 */
	@Query("select e from EntidadeJuridica e, RelacaoPagadorApanha r where r.entidadeApanha = e.oid and r.entidadePagadora = :pagador "
			+ "and e.entidadeGestora.oid = :gestora and lower(e.nome) like concat('%', lower(:nome), '%') order by e.nome")
	List<EntidadeJuridica> listarApanhaDoPagador(@Param("gestora") Long gestora, @Param("pagador") Long pagador, @Param("nome") String nome);

	/**
	 * Bulk JPQL update: it bypasses the persistence context, so entities already loaded keep the
	 * old value. No transaction is declared here, so callers must supply a writable one.
	 */
	@Modifying
	@Query("update EntidadeJuridica e set e.email = :email where e.oid = :oid")
	void atualizarEmail(@Param("oid") Long oid, @Param("email") String email);

	/**
	 * Follows the same bulk update rules; the coordinates are stored as strings.
	 */
	@Modifying
	@Query("update EntidadeJuridica e set e.latitude = :latitude, e.longitude = :longitude where e.oid = :oid")
	void atualizarLatitudeLongitude(@Param("oid") Long oid, @Param("latitude") String latitude, @Param("longitude") String longitude);
}
