/*
 * Plain serializable holder with no persistence mapping, grouping a period keyed by ano, mes,
 * mesNome and dia under a nome, with a meta and a valor to be read side by side.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class Desempenho implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private Long ano;
	private Long mes;
	private String mesNome;
	private String nome;
	private Long dia;
	

	/**
	 * Boxed Double, so either figure may be null; unboxing a null one in arithmetic throws
	 * NullPointerException.
	 */
	private Double meta;
	private Double valor;
	


	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public Long getAno() {
		return ano;
	}
	public void setAno(Long ano) {
		this.ano = ano;
	}
	public Long getMes() {
		return mes;
	}
	public void setMes(Long mes) {
		this.mes = mes;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getMesNome() {
		return mesNome;
	}
	public void setMesNome(String mesNome) {
		this.mesNome = mesNome;
	}
	public Long getDia() {
		return dia;
	}
	public void setDia(Long dia) {
		this.dia = dia;
	}
	public Double getMeta() {
		return meta;
	}
	public void setMeta(Double meta) {
		this.meta = meta;
	}
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	
	
}
