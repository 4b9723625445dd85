/*
 * Maps a pricing rule for an EntidadeJuridica to the JPA table meb_regrapreco. Each rule holds a
 * radius, a base price, a price per km and a flag. The amounts are BigDecimal, so decimal values
 * keep their exact scale.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
@Table(name = "meb_regrapreco")
public class RegraPreco implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is named id rather than oid as in the other entities; the database identity column
	 * assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "entidade")
	private EntidadeJuridica entidade;

	private BigDecimal raio;

	@Column(name = "precobase")
	private BigDecimal precoBase;

	@Column(name = "precoporkm")
	private BigDecimal precoPorKm;

	/**
	 * A primitive boolean, so a rule that was never set reads false rather than null.
	 */
	@Column(name = "ignoravalorcalculadoos")
	private boolean ignoraValorCalculadoOS;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public EntidadeJuridica getEntidade() {
		return entidade;
	}

	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}

	public BigDecimal getRaio() {
		return raio;
	}

	public void setRaio(BigDecimal raio) {
		this.raio = raio;
	}

	public BigDecimal getPrecoBase() {
		return precoBase;
	}

	public void setPrecoBase(BigDecimal precoBase) {
		this.precoBase = precoBase;
	}

	public BigDecimal getPrecoPorKm() {
		return precoPorKm;
	}

	public void setPrecoPorKm(BigDecimal precoPorKm) {
		this.precoPorKm = precoPorKm;
	}

	public boolean isIgnoraValorCalculadoOS() {
		return ignoraValorCalculadoOS;
	}

	public void setIgnoraValorCalculadoOS(boolean ignoraValorCalculadoOS) {
		this.ignoraValorCalculadoOS = ignoraValorCalculadoOS;
	}
}
