/*
 * Declares the paged, filtered CreditoEntidade search that CreditoEntidadeRepositoryImpl
 * implements with the JPA Criteria API.
 */
package br.com.vallavia.meb.repository.helper.creditoentidade;

import br.com.vallavia.meb.model.CreditoEntidade;
import br.com.vallavia.meb.repository.filter.CreditoEntidadeFilter;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CreditoEntidadeQueries {
	public Page<CreditoEntidade> filtrar(CreditoEntidadeFilter filtro, Pageable pageable);
}
