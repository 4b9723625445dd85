/*
 * Spring Data JPA repository for CreditoLancamentoFinanceiro with lookups by document number.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CreditoLancamentoFinanceiro;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.TipoLancamento;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 
 * Interface para definição dos metodos de acesso da camada de persistentnte
 * 
 */
@Repository
public interface CreditoLancamentoFinanceiroRepository extends JpaRepository<CreditoLancamentoFinanceiro, Long>{

	
	/**
	 * Derived query returning every entry with this numeroDocumento, or an empty list.
	 */
	List<CreditoLancamentoFinanceiro> findByNumeroDocumento (String documento);
	
	/**
	 * Narrows the match to entity, document and tipoLancamento; returns null when nothing matches
	 * and throws IncorrectResultSizeDataAccessException when more than one does.
	 */
	@Query("select credito from CreditoLancamentoFinanceiro credito where entidade = :entidadeGestora and "
			+ "numeroDocumento = :documento and "
			+ "tipoLancamento = :tipo")
	CreditoLancamentoFinanceiro obtemLancamentoExistente(@Param("entidadeGestora") EntidadeJuridica entidadeGestora, 
			@Param("documento") String documento,
			@Param("tipo") TipoLancamento tipo);
}
