/*
 * JPA entity on table MEB_RELACAO_PAGADOR_APANHA that pairs two entity ids, entidade_pagadora and
 * entidade_apanha, stored as plain Long columns rather than associations. oid has no generator, so
 * callers assign it before persisting, and nothing here prevents the same pair from being stored
 * twice.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "MEB_RELACAO_PAGADOR_APANHA")
public class RelacaoPagadorApanha implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long oid;
	
	@Column(name="entidade_pagadora")
	private Long entidadePagadora;
	
	@Column(name="entidade_apanha")
	private Long entidadeApanha;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public Long getEntidadePagadora() {
		return entidadePagadora;
	}

	public void setEntidadePagadora(Long entidadePagadora) {
		this.entidadePagadora = entidadePagadora;
	}

	public Long getEntidadeApanha() {
		return entidadeApanha;
	}

	public void setEntidadeApanha(Long entidadeApanha) {
		this.entidadeApanha = entidadeApanha;
	}
	
	
	
	
	
}
