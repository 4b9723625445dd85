/*
 * Plain serializable holder that pairs an id with a title; it has no persistence or validation
 * annotations, so it accepts any values, including null.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class MotivoTramitacao implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private String titulo;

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
}
