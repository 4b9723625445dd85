/*
 * Maps one row of meb_areageografica as a JPA entity with a title and two required values, pa and
 * acrescimo.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "meb_areageografica")
public class AreaGeografica implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long oid;

	private String titulo;

	@NotNull
	private Long pa;

	@NotNull
	private Double acrescimo;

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

	public Long getPa() {
		return pa;
	}

	public void setPa(Long pa) {
		this.pa = pa;
	}

	public Double getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(Double acrescimo) {
		this.acrescimo = acrescimo;
	}
}
