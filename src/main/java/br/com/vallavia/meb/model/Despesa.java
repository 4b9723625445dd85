/*
 * Holds one expense: executing entity, expense type, object, date, registration timestamp, amount,
 * responsible and recording users, note, and the ordemservico and notafiscal values, as a plain
 * serializable bean.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

public class Despesa implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private EntidadeJuridica executora;
	private TipoDespesa tipo;
	private String objeto;
	@DateTimeFormat(pattern = "dd/MM/yyyy")
	private LocalDate data;
	private LocalDateTime dataRegistro;
	private Double valor;
	/**
	 * responsavel and usuario are separate Usuario references, so the person responsible need not
	 * be the one stored in usuario.
	 */
	private Usuario responsavel;
	private Usuario usuario;
	private String observacao;
	/**
	 * ordemservico holds only a Long, unlike CancelamentoOrdemServico, which holds the
	 * OrdemServico object.
	 */
	private Long ordemservico;
	/**
	 * notafiscal is free text with no format check in this class.
	 */
	private String notafiscal;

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

	public TipoDespesa getTipo() {
		return tipo;
	}

	public void setTipo(TipoDespesa tipo) {
		this.tipo = tipo;
	}

	public String getObjeto() {
		return objeto;
	}

	public void setObjeto(String objeto) {
		this.objeto = objeto;
	}

	public LocalDate getData() {
		return data;
	}

	public void setData(LocalDate data) {
		this.data = data;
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

	public Usuario getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Usuario responsavel) {
		this.responsavel = responsavel;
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

	public Long getOrdemservico() {
		return ordemservico;
	}

	public void setOrdemservico(Long ordemservico) {
		this.ordemservico = ordemservico;
	}

	public String getNotafiscal() {
		return notafiscal;
	}

	public void setNotafiscal(String notafiscal) {
		this.notafiscal = notafiscal;
	}
}
