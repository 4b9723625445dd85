/*
 * Serializable holder that pairs an id with a title and a colour string; none of the fields is
 * validated, so each may be null.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

// Situação de uma fatura (meb_situacaofatura)
public class SituacaoFatura implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	private String titulo;

	private String cor;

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

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}
}
