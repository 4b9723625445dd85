/*
 * Serializable row for one credit movement. It holds the amounts before, of and after the entry,
 * along with the document number, entry type, origin, history text and a name. The dates arrive as
 * preformatted strings, so no parsing or time zone handling happens here.
 */
package br.com.vallavia.meb.model.dto;

import java.io.Serializable;

// Linha do movimento de crédito de um cliente (meb_movimento_credito + nome da entidade)
public class MovimentoCreditoCliente implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	private String data;

	/**
	 * Accessor names keep the underscores, so JSON property names come out as data_hora,
	 * numero_documento and so on.
	 */
	private String data_hora;

	private String numero_documento;

	/**
	 * The three amounts are boxed Doubles, so each one may be null when the source has no value.
	 */
	private Double valor_anterior;

	private Double valor;

	private Double valor_posterior;

	/**
	 * Entry type and origin are free strings; no enum limits their values here.
	 */
	private String tipo_lancamento;

	private String origem;

	private String historico;

	private String nome;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData_hora() {
		return data_hora;
	}

	public void setData_hora(String data_hora) {
		this.data_hora = data_hora;
	}

	public String getNumero_documento() {
		return numero_documento;
	}

	public void setNumero_documento(String numero_documento) {
		this.numero_documento = numero_documento;
	}

	public Double getValor_anterior() {
		return valor_anterior;
	}

	public void setValor_anterior(Double valor_anterior) {
		this.valor_anterior = valor_anterior;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Double getValor_posterior() {
		return valor_posterior;
	}

	public void setValor_posterior(Double valor_posterior) {
		this.valor_posterior = valor_posterior;
	}

	public String getTipo_lancamento() {
		return tipo_lancamento;
	}

	public void setTipo_lancamento(String tipo_lancamento) {
		this.tipo_lancamento = tipo_lancamento;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
