/*
 * Holds a contract between an executing entity and a client entity: period, active and own-fleet
 * flags, object and note, contract value, per-order value, order minimum and payment plan, as a
 * plain serializable bean.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

// Contrato de um cliente (meb_contrato)
public class Contrato implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	private EntidadeJuridica executora;

	/**
	 * executora and cliente are both EntidadeJuridica objects, so the same class fills both roles.
	 */
	private EntidadeJuridica cliente;

	private Usuario usuario;

	/**
	 * data binds with date and 24-hour time, while inicio and termino bind as date only
	 * (day/month/year).
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime data;

	@DateTimeFormat(pattern="dd/MM/yyyy")
	private LocalDate inicio;

	@DateTimeFormat(pattern="dd/MM/yyyy")
	private LocalDate termino;

	/**
	 * Boolean wrappers allow null as a third state; getAtivo and getFrotaPropria use the get
	 * prefix, which JavaBeans expect for Boolean objects, since is applies only to primitive
	 * boolean.
	 */
	private Boolean ativo;

	private Boolean frotaPropria;

	private String objeto;

	private String observacao;

	private Double valor;

	/**
	 * valorPedido and minimoPedido are kept apart from the contract value; minimoPedido is a whole
	 * number (Long), valorPedido a Double.
	 */
	private Double valorPedido;

	private Long minimoPedido;

	/**
	 * Holds the PlanoPagamento object itself, while EntidadeJuridica keeps its plan as a bare
	 * Long.
	 */
	private PlanoPagamento plano;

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

	public EntidadeJuridica getCliente() {
		return cliente;
	}

	public void setCliente(EntidadeJuridica cliente) {
		this.cliente = cliente;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public LocalDateTime getData() {
		return data;
	}

	public void setData(LocalDateTime data) {
		this.data = data;
	}

	public LocalDate getInicio() {
		return inicio;
	}

	public void setInicio(LocalDate inicio) {
		this.inicio = inicio;
	}

	public LocalDate getTermino() {
		return termino;
	}

	public void setTermino(LocalDate termino) {
		this.termino = termino;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Boolean getFrotaPropria() {
		return frotaPropria;
	}

	public void setFrotaPropria(Boolean frotaPropria) {
		this.frotaPropria = frotaPropria;
	}

	public String getObjeto() {
		return objeto;
	}

	public void setObjeto(String objeto) {
		this.objeto = objeto;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Double getValorPedido() {
		return valorPedido;
	}

	public void setValorPedido(Double valorPedido) {
		this.valorPedido = valorPedido;
	}

	public Long getMinimoPedido() {
		return minimoPedido;
	}

	public void setMinimoPedido(Long minimoPedido) {
		this.minimoPedido = minimoPedido;
	}

	public PlanoPagamento getPlano() {
		return plano;
	}

	public void setPlano(PlanoPagamento plano) {
		this.plano = plano;
	}
}
