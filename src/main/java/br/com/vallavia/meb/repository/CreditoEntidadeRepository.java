/*
 * Spring Data JPA repository for CreditoEntidade adding two bulk JPQL updates that tie credits to
 * a fatura and confirm them.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CreditoEntidade;
import br.com.vallavia.meb.repository.helper.creditoentidade.CreditoEntidadeQueries;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CreditoEntidadeRepository extends JpaRepository<CreditoEntidade, Long>, CreditoEntidadeQueries {

	@Modifying
	@Query("update CreditoEntidade c set c.fatura = :fatura where c.oid = :id")
	void incluirNumeroFaturaNoCredito(@Param("fatura") Long fatura, @Param("id") Long id);
	
	
	/**
	 * Confirms every credit carrying this fatura in one statement, inside its own transaction.
	 */
	@Modifying
	@Transactional
	@Query("update CreditoEntidade c set c.confirmado = true where c.fatura = :fatura")
	void confirmarCredito(@Param("fatura") Long fatura);

}
