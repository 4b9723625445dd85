/*
 * JPA entity for table meb_prestacaoconta with a sequence-generated oid, two timestamps, a
 * BigDecimal amount, an int status, and plain Long values for the ordemservico, fretista and
 * atendente columns. equals and hashCode compare oid alone.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name ="meb_prestacaoconta")
public class PrestacaoConta implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize=1 makes the provider take one value from meb_prestacaoconta_oid_seq for each
	 * new row instead of reserving a block in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "meb_prestacaoconta_id")
	@SequenceGenerator(
			name = "meb_prestacaoconta_id", 
			sequenceName = "meb_prestacaoconta_oid_seq",
			allocationSize=1)
	private Long oid;
	
	@Column(name="datahora_prestacao")
	private LocalDateTime dataHoraPrestacao;
	
	@Column(name="datahora_gravacao")
	private LocalDateTime dataHoraGravacao;
	
	/**
	 * Field valor maps to column valortotal; BigDecimal keeps decimal amounts exact.
	 */
	@Column(name="valortotal")
	private BigDecimal valor;
	
	/**
	 * Stored as a raw Long column, not a JPA association, so no order row is loaded or checked.
	 */
	@Column(name="ordemservico")
	private Long numeroOs;
	
	/**
	 * No column name is given, so status uses the default column name; as a primitive it is 0
	 * until set.
	 */
	private int status;
	
	@Column(name="fretista")
	private Long codigoFretista;
	
	@Column(name="atendente")
	private Long codigoAtendente;

	
	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public LocalDateTime getDataHoraPrestacao() {
		return dataHoraPrestacao;
	}

	public void setDataHoraPrestacao(LocalDateTime dataHoraPrestacao) {
		this.dataHoraPrestacao = dataHoraPrestacao;
	}

	public LocalDateTime getDataHoraGravacao() {
		return dataHoraGravacao;
	}

	public void setDataHoraGravacao(LocalDateTime dataHoraGravacao) {
		this.dataHoraGravacao = dataHoraGravacao;
	}

	

	public Long getNumeroOs() {
		return numeroOs;
	}

	public void setNumeroOs(Long numeroOs) {
		this.numeroOs = numeroOs;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getCodigoFretista() {
		return codigoFretista;
	}

	public void setCodigoFretista(Long codigoFretista) {
		this.codigoFretista = codigoFretista;
	}

	public Long getCodigoAtendente() {
		return codigoAtendente;
	}

	public void setCodigoAtendente(Long codigoAtendente) {
		this.codigoAtendente = codigoAtendente;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Depends only on oid: a null oid gives 31*1+0 = 31, and oid 5 gives 31+5 = 36. Because the
	 * value changes once oid is assigned, an instance that is unsaved when it enters a hash set
	 * should not be saved while it stays there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((oid == null) ? 0 : oid.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same runtime class, so an instance of any other class, subclasses
	 * included, is unequal even with the same oid. Two instances whose oid values are both null
	 * count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} 
		if (obj == null) {
			return false;
		} 
		if (getClass() != obj.getClass()) {
			return false;
		}
		PrestacaoConta other = (PrestacaoConta) obj;
		if (oid == null) {
			if (other.oid != null) {
				return false;
			}
		} else if (!oid.equals(other.oid)) {
			return false;
		}
		return true;
	}
}
