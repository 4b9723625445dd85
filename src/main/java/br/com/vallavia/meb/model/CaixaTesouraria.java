/*
 * Holds one treasury cash box: who opened and approved it, its status and colour string, open,
 * close and approval times, balances, approved amount and a note, as a plain serializable bean
 * with no persistence annotations.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

// Caixa da tesouraria: status 1 aberto, 2 fechado, 3 aprovado, 4 pendente (meb_caixatesouraria)
public class CaixaTesouraria implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	/**
	 * executora, usuario and aprovador hold whole objects rather than ids; usuario and aprovador
	 * are separate Usuario fields, so the approver need not be the same user.
	 */
	private EntidadeJuridica executora;

	private Usuario usuario;

	private Usuario aprovador;

	/**
	 * Long wrapper, so an unset status is null and distinct from every code.
	 */
	private Long status;

	private String cor;

	/**
	 * The pattern (day/month/year, 24-hour time to seconds) applies when Spring binds or prints
	 * these values in forms; it does not affect JSON or database mapping.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime abertura;

	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime fechamento;

	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataAprovacao;

	/**
	 * Amounts here are Double, while CreditoLancamentoFinanceiro and EntidadeJuridica use
	 * BigDecimal, so moving values between them needs an explicit conversion.
	 */
	private Double saldoAbertura;

	private Double saldoFechamento;

	private Double valorAprovado;

	private String observacao;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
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

	public Usuario getAprovador() {
		return aprovador;
	}

	public void setAprovador(Usuario aprovador) {
		this.aprovador = aprovador;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public LocalDateTime getAbertura() {
		return abertura;
	}

	public void setAbertura(LocalDateTime abertura) {
		this.abertura = abertura;
	}

	public LocalDateTime getFechamento() {
		return fechamento;
	}

	public void setFechamento(LocalDateTime fechamento) {
		this.fechamento = fechamento;
	}

	public LocalDateTime getDataAprovacao() {
		return dataAprovacao;
	}

	public void setDataAprovacao(LocalDateTime dataAprovacao) {
		this.dataAprovacao = dataAprovacao;
	}

	public Double getSaldoAbertura() {
		return saldoAbertura;
	}

	public void setSaldoAbertura(Double saldoAbertura) {
		this.saldoAbertura = saldoAbertura;
	}

	public Double getSaldoFechamento() {
		return saldoFechamento;
	}

	public void setSaldoFechamento(Double saldoFechamento) {
		this.saldoFechamento = saldoFechamento;
	}

	public Double getValorAprovado() {
		return valorAprovado;
	}

	public void setValorAprovado(Double valorAprovado) {
		this.valorAprovado = valorAprovado;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
