/*
 * Holds one current-account entry: holder and executing entity, user, timestamp, the movimento and
 * tipo strings, a note and the amount, as a plain serializable bean.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

// Lançamento da conta corrente de um correntista (meb_contacorrente)
public class ContaCorrente implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	/**
	 * correntista and executora are both EntidadeJuridica objects held as two separate references;
	 * the entry belongs to correntista.
	 */
	private EntidadeJuridica correntista;

	private EntidadeJuridica executora;

	private Usuario usuario;

	/**
	 * Form binding uses day/month/year with 24-hour time to seconds.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime data;

	private String movimento;

	private String tipo;

	private String observacao;

	/**
	 * Nothing in this class constrains the sign of valor or ties it to movimento or tipo.
	 */
	private Double valor;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public EntidadeJuridica getCorrentista() {
		return correntista;
	}

	public void setCorrentista(EntidadeJuridica correntista) {
		this.correntista = correntista;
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

	public LocalDateTime getData() {
		return data;
	}

	public void setData(LocalDateTime data) {
		this.data = data;
	}

	public String getMovimento() {
		return movimento;
	}

	public void setMovimento(String movimento) {
		this.movimento = movimento;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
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
}
