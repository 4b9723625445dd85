/*
 * Holds one receivable title as a mutable, serializable bean. Each field is read and written only
 * through its plain getter and setter, with no validation, defaults or derived values. Every field
 * starts as null until a caller sets it. Two date fields carry Spring formatting patterns, and
 * these apply only when text is bound onto them.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

public class TituloReceber implements Serializable{

	/**
	 * The fixed serialVersionUID lets Java serialization read back instances written before a
	 * compatible field change; change it when a field change makes old serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private Long oid;
	private Long numero;
	/**
	 * executora and cliente are separate EntidadeJuridica references; nothing here ties them
	 * together or compares them.
	 */
	private EntidadeJuridica executora;
	private EntidadeJuridica cliente;
	/**
	 * parcela is stored independently of numero, and the class neither combines nor checks the
	 * two.
	 */
	private Long parcela;
	private String notafiscal;
	private String objeto;	
	/**
	 * Spring converts text in day/month/four-digit-year layout into this LocalDate during binding;
	 * text in any other layout fails to bind.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy")
	private LocalDate vencimento;
	@DateTimeFormat(pattern = "dd/MM/yyyy")
	private LocalDateTime dataRegistro;
	/**
	 * valor is a boxed Double, so an unset title reads null rather than zero.
	 */
	private Double valor;	
	private Usuario usuario;
	private String observacao;
	private TipoReceber tipo;
	
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public Long getNumero() {
		return numero;
	}
	public void setNumero(Long numero) {
		this.numero = numero;
	}
	public EntidadeJuridica getExecutora() {
		return executora;
	}
	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}
	public EntidadeJuridica getCliente() {
		return cliente;
	}
	public void setCliente(EntidadeJuridica cliente) {
		this.cliente = cliente;
	}
	public Long getParcela() {
		return parcela;
	}
	public void setParcela(Long parcela) {
		this.parcela = parcela;
	}
	public String getNotafiscal() {
		return notafiscal;
	}
	public void setNotafiscal(String notafiscal) {
		this.notafiscal = notafiscal;
	}
	public String getObjeto() {
		return objeto;
	}
	public void setObjeto(String objeto) {
		this.objeto = objeto;
	}
	public LocalDate getVencimento() {
		return vencimento;
	}
	public void setVencimento(LocalDate vencimento) {
		this.vencimento = vencimento;
	}
	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}
	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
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

	public TipoReceber getTipo() {
		return tipo;
	}
	public void setTipo(TipoReceber tipo) {
		this.tipo = tipo;
	}
}
