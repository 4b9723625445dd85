/*
 * Runs a paged, filtered search of CreditoEntidade with the JPA Criteria API. filtrar builds the
 * restrictions from the filter, orders by the pageable's sort and limits the rows to the requested
 * page. It then counts all matches with the same restrictions in a second query, so the page knows
 * the full total. adicionarFiltro is the one source of restrictions for both queries.
 */
package br.com.vallavia.meb.repository.helper.creditoentidade;

import br.com.vallavia.meb.model.CreditoEntidade;
import br.com.vallavia.meb.repository.filter.CreditoEntidadeFilter;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

public class CreditoEntidadeRepositoryImpl implements CreditoEntidadeQueries {

	@PersistenceContext
	private EntityManager manager;

	@Override
	@Transactional(readOnly = true)
	public Page<CreditoEntidade> filtrar(CreditoEntidadeFilter filtro, Pageable pageable) {
		
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		CriteriaQuery<CreditoEntidade> query = builder.createQuery(CreditoEntidade.class);
		Root<CreditoEntidade> creditoEntity = query.from(CreditoEntidade.class);
		// Predicates are bound to the root they are built from, so total builds its own set for
		// its own root instead of reusing these.
		Predicate[] filtros = adicionarFiltro(filtro, creditoEntity);
		query.select(creditoEntity).where(filtros);

		@SuppressWarnings("unchecked")
		TypedQuery<CreditoEntidade> typedQuery = (TypedQuery<CreditoEntidade>) prepararOrdem(query, creditoEntity, pageable);
		typedQuery = (TypedQuery<CreditoEntidade>) prepararIntervalo(typedQuery, pageable);
		// The result list holds at most one page, while the count covers every matching row;
		// PageImpl needs both to report the number of pages.
		return new PageImpl<>(typedQuery.getResultList(), pageable, total(filtro));
	}

	private Long total(CreditoEntidadeFilter filtro) {
		
		CriteriaBuilder criteriaBuilder = manager.getCriteriaBuilder();
		CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
		Root<CreditoEntidade> pastaEntity = query.from(CreditoEntidade.class);
		query.select(criteriaBuilder.count(pastaEntity));
		query.where(adicionarFiltro(filtro, pastaEntity));
		return manager.createQuery(query).getSingleResult();
	}
	
	public TypedQuery<?> prepararIntervalo(TypedQuery<?> typedQuery, Pageable pageable) {
		
		int paginaAtual = pageable.getPageNumber();
		int totalRegistrosPorPagina = pageable.getPageSize();
		// The zero-based page number times the page size gives the offset: page 2 with 20 per page
		// starts at row 40 and returns rows 40 to 59.
		int primeiroRegistro = paginaAtual * totalRegistrosPorPagina;
		typedQuery.setFirstResult(primeiroRegistro);
		typedQuery.setMaxResults(totalRegistrosPorPagina);
		return typedQuery;
	}

	public TypedQuery<?> prepararOrdem(CriteriaQuery<?> query, Root<?> fromEntity, Pageable pageable) {
		
		Sort sort = pageable.getSort();
		if (sort != null) {
			CriteriaBuilder builder = manager.getCriteriaBuilder();
			// Only the first sort order is applied; any further orders in the Sort are ignored.
			Sort.Order sortOrder = sort.iterator().next();
			String property = sortOrder.getProperty();
			// The property name from the request is resolved as an attribute path on the root
			// entity.
			Order order = sortOrder.isAscending() ? builder.asc(fromEntity.get(property)) : builder.desc(fromEntity.get(property));
			query.orderBy(order);
		}
		return manager.createQuery(query);
	}

	private Predicate[] adicionarFiltro(CreditoEntidadeFilter filtro, Root<CreditoEntidade> creditoEntity) {
		
		List<Predicate> predicateList = new ArrayList<>();
		CriteriaBuilder builder = manager.getCriteriaBuilder();
		
		if (filtro != null) {
			
			if (filtro.getEntidade() != null) {
				predicateList.add(builder.equal(creditoEntity.get("entidade"), filtro.getEntidade()));
			}

			if (filtro.getUsuario() != null) {
				predicateList.add(builder.equal(creditoEntity.get("usuario"), filtro.getUsuario()));
			}
			
			if (filtro.getExecutora() != null) {
				predicateList.add(builder.equal(creditoEntity.get("executora"), filtro.getExecutora()));
			}
			
			if (filtro.isConfirmado()) {
				predicateList.add(builder.and(builder.equal(creditoEntity.get("confirmado"), filtro.isConfirmado())));
			}
			
			// StringUtils.isEmpty is true for null, so a set start date adds an inclusive lower
			// bound on dataRegistro.
			if (!StringUtils.isEmpty(filtro.getDataCreditoInicio())) {
				predicateList.add(builder.greaterThanOrEqualTo(creditoEntity.get("dataRegistro"), filtro.getDataCreditoInicio()));
			}
			
			// A set end date adds an inclusive upper bound on the same dataRegistro attribute.
			if (!StringUtils.isEmpty(filtro.getDataCreditoFinal())) {
				predicateList.add(builder.lessThanOrEqualTo(creditoEntity.get("dataRegistro"), filtro.getDataCreditoFinal()));
			}
		}
		
		Predicate[] predArray = new Predicate[predicateList.size()];
		return predicateList.toArray(predArray);
	}
}
