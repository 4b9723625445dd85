/*
 * Plain serializable row of values about an ordemServico. The request time is split into a
 * LocalDate and a LocalTime, and cliente, fretista, atendente, pa, horaPrevista and plano are held
 * as plain Strings beside a Double valor. Nothing links these fields to entity objects, so a later
 * change to the related records elsewhere does not show here.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;

public class MonitoramentoEntrega implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private Long ordemServico;
	private LocalDate dataSolicitacao;
	private LocalTime horaSolicitacao;
	private String cliente;
	private String fretista;
	private String pa;	
	/**
	 * A String, not a LocalTime like horaSolicitacao, so comparing or adding to it needs parsing
	 * first, and the class accepts any text.
	 */
	private String horaPrevista;
	/**
	 * Boxed Double; it may be null.
	 */
	private Double valor;
	private String plano;
	private String atendente;

	
	
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public Long getOrdemServico() {
		return ordemServico;
	}
	public void setOrdemServico(Long ordemServico) {
		this.ordemServico = ordemServico;
	}
	public LocalDate getDataSolicitacao() {
		return dataSolicitacao;
	}
	public void setDataSolicitacao(LocalDate dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}
	public LocalTime getHoraSolicitacao() {
		return horaSolicitacao;
	}
	public void setHoraSolicitacao(LocalTime horaSolicitacao) {
		this.horaSolicitacao = horaSolicitacao;
	}
	public String getCliente() {
		return cliente;
	}
	public void setCliente(String cliente) {
		this.cliente = cliente;
	}
	public String getFretista() {
		return fretista;
	}
	public void setFretista(String fretista) {
		this.fretista = fretista;
	}
	public String getPa() {
		return pa;
	}
	public void setPa(String pa) {
		this.pa = pa;
	}
	public String getHoraPrevista() {
		return horaPrevista;
	}
	public void setHoraPrevista(String horaPrevista) {
		this.horaPrevista = horaPrevista;
	}
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	public String getPlano() {
		return plano;
	}
	public void setPlano(String plano) {
		this.plano = plano;
	}
	public String getAtendente() {
		return atendente;
	}
	public void setAtendente(String atendente) {
		this.atendente = atendente;
	}
	
	
	
}
