/*
 * Maps one row of meb_credito_entidade as a JPA entity holding a BigDecimal valor credited to a
 * required EntidadeJuridica, with an optional executora and Usuario, a confirmado flag, free-text
 * observacao and a fatura number. The object is filled through its setters and persisted by code
 * outside the class. It keeps no rules between fields, so callers decide which ones are set
 * together. With no equals or hashCode override, two instances are equal only when they are the
 * same object.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "meb_credito_entidade")
public class CreditoEntidade implements Serializable {

private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY leaves oid null until the database assigns it on insert, so a new object has no
	 * identifier before it is flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	@NotNull
	@ManyToOne
	@JoinColumn(name = "entidade")
	private EntidadeJuridica entidade;
	
	/**
	 * The time of day is kept here and the date alone again in dataRegistro; nothing in the class
	 * derives one from the other.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	@Column(name="datahora_registro")
	private LocalDateTime dataHoraRegistro;	

	@DateTimeFormat(pattern="dd/MM/yyyy")
	@Column(name = "data_registro", columnDefinition = "DATE")
	private LocalDate dataRegistro;

	
	private BigDecimal valor;
	
	/**
	 * Primitive, so it starts false and can never be null.
	 */
	private boolean confirmado;

	@ManyToOne
	@JoinColumn(name = "executora")
	private EntidadeJuridica executora;

	@ManyToOne
	@JoinColumn(name = "usuario")
	private Usuario usuario;
	
	private String observacao;
	
	private Long fatura;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public EntidadeJuridica getEntidade() {
		return entidade;
	}

	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}

	public LocalDateTime getDataHoraRegistro() {
		return dataHoraRegistro;
	}

	public void setDataHoraRegistro(LocalDateTime dataHoraRegistro) {
		this.dataHoraRegistro = dataHoraRegistro;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public boolean isConfirmado() {
		return confirmado;
	}

	public void setConfirmado(boolean confirmado) {
		this.confirmado = confirmado;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Long getFatura() {
		return fatura;
	}

	public void setFatura(Long fatura) {
		this.fatura = fatura;
	}

	public LocalDate getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(LocalDate dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

}
