/*
 * Plain serializable holder, not a JPA entity, carrying an id, a title and the executora as a bare
 * Long id rather than an entity reference.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class TipoReceber implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private String titulo;
	private Long executora;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Long getExecutora() {
		return executora;
	}

	public void setExecutora(Long executora) {
		this.executora = executora;
	}
}
