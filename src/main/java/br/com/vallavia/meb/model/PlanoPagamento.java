/*
 * JPA entity on table meb_planopagamento with a title, a Double acrescimo, two flag columns, an
 * int type code and a many-to-one link to an EntidadeJuridica. Accessors are plain and enforce no
 * relation between the fields.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "meb_planopagamento")
public class PlanoPagamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long oid;
	private String titulo;
	private Double acrescimo;
	
	/**
	 * Joins through foreign key column executora; JPA's default many-to-one fetch is eager, so
	 * loading a plan also loads this entity.
	 */
	@ManyToOne
	@JoinColumn(name="executora")
	private EntidadeJuridica executora;
	
	/**
	 * criticaSaldo, criticaDebito and tipoPlano are primitives, so they are false or 0 on a new
	 * object and cannot hold a database null.
	 */
	@Column(name="criticasaldo")
	private boolean criticaSaldo;
	
	@Column(name="criticadebito")
	private boolean criticaDebito;
	
	@Column(name="tipo_plano")
	private int tipoPlano;

	

	/**
	 * No-argument constructor that JPA needs to create instances from rows.
	 */
	public PlanoPagamento() {
	}

	public boolean isCriticaSaldo() {
		return criticaSaldo;
	}

	public void setCriticaSaldo(boolean criticaSaldo) {
		this.criticaSaldo = criticaSaldo;
	}

	public boolean isCriticaDebito() {
		return criticaDebito;
	}

	public void setCriticaDebito(boolean criticaDebito) {
		this.criticaDebito = criticaDebito;
	}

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

	public Double getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(Double acrescimo) {
		this.acrescimo = acrescimo;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}

	public int getTipoPlano() {
		return tipoPlano;
	}

	public void setTipoPlano(int tipoPlano) {
		this.tipoPlano = tipoPlano;
	}
	
	
	

}
