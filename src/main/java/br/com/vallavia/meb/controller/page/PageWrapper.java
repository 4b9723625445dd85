/*
 * Wraps a Spring Data page for the templates, exposing its content and position and building links
 * that keep the current query string. The constructor captures the request URL once into a
 * builder, and each link method clones it before changing page or sort, so one wrapper can produce
 * many links without them affecting each other.
 */
package br.com.vallavia.meb.controller.page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Order;
import org.springframework.web.util.UriComponentsBuilder;

// Uma página de resultados para a tela: conteúdo, posição e os links de página e de ordenação (meb:order)
public class PageWrapper<T> {

	private Page<T> page;

	private UriComponentsBuilder uriBuilder;

	public PageWrapper(Page<T> page, HttpServletRequest httpServletRequest) {
		this.page = page;
		String url = httpServletRequest.getRequestURI()
				+ (httpServletRequest.getQueryString() != null ? "?" + httpServletRequest.getQueryString() : "");
		// Form submissions encode spaces as '+'; rewriting them as %20 makes the links carry
		// spaces in percent-encoded form, and build(true) in the link methods treats the parts as
		// already encoded, so it neither encodes them again nor decodes them.
		this.uriBuilder = UriComponentsBuilder.fromUriString(url.replaceAll("\\+", "%20"));
	}

	public List<T> getConteudo() {
		return page.getContent();
	}

	public boolean isVazia() {
		return page.getContent().isEmpty();
	}

	public int getAtual() {
		return page.getNumber();
	}

	public boolean isPrimeira() {
		return page.isFirst();
	}

	public boolean isUltima() {
		return page.isLast();
	}

	public int getTotal() {
		return page.getTotalPages();
	}

	public long getTotalElementos() {
		return page.getTotalElements();
	}

	public String urlParaPagina(int pagina) {
		// replaceQueryParam drops any existing page value and appends the new one: for
		// /clientes?nome=ana&page=2, urlParaPagina(0) gives /clientes?nome=ana&page=0.
		return uriBuilder.cloneBuilder().replaceQueryParam("page", pagina).build(true).toUriString();
	}

	// Link que ordena pela propriedade, invertendo a direção se já ordenada por ela
	public String urlOrdenada(String propriedade) {
		String valorSort = String.format("%s,%s", propriedade, inverterDirecao(propriedade));
		// Calling replaceQueryParam with no values removes page, so the sorted link starts at the
		// default page; with sort=nome,asc in effect, urlOrdenada("nome") yields sort=nome,desc,
		// and any other property gets sort=prop,asc.
		return uriBuilder.cloneBuilder().replaceQueryParam("page").replaceQueryParam("sort", valorSort).build(true).toUriString();
	}

	public String inverterDirecao(String propriedade) {
		Order order = ordem(propriedade);
		// Only a current ascending order on this property yields "desc"; descending, or not sorted
		// by it at all, yields "asc".
		return order != null && order.isAscending() ? "desc" : "asc";
	}

	public boolean descendente(String propriedade) {
		Order order = ordem(propriedade);
		return order != null && !order.isAscending();
	}

	public boolean ordenada(String propriedade) {
		return ordem(propriedade) != null;
	}

	private Order ordem(String propriedade) {
		Sort sort = page.getSort();
		// getOrderFor returns null when the sort does not include the property, which the public
		// sort checks treat as unsorted.
		return sort != null ? sort.getOrderFor(propriedade) : null;
	}
}
