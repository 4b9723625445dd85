/*
 * Flattens a receivable title into five serializable values: order number, title date, client
 * name, payment plan and value.
 */
package br.com.vallavia.meb.model.dto;

import java.io.Serializable;

public class TituloReceberDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long numeroOs;
	/**
	 * dataTitulo is a String, so any date text a caller sets is kept as is; no parsing or
	 * formatting happens here.
	 */
	private String dataTitulo;
	private String nomeCliente;
	private String planoPagamento;
	private Double valor;
	
	public Long getNumeroOs() {
		return numeroOs;
	}
	public void setNumeroOs(Long numeroOs) {
		this.numeroOs = numeroOs;
	}
	public String getDataTitulo() {
		return dataTitulo;
	}
	public void setDataTitulo(String dataTitulo) {
		this.dataTitulo = dataTitulo;
	}
	public String getNomeCliente() {
		return nomeCliente;
	}
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	public String getPlanoPagamento() {
		return planoPagamento;
	}
	public void setPlanoPagamento(String planoPagamento) {
		this.planoPagamento = planoPagamento;
	}
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	
}
