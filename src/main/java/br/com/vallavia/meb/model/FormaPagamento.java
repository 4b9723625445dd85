/*
 * Plain serializable bean holding a titulo, an EntidadeJuridica executora and two flags,
 * requerPrestacaoConta and geraContasReceber, which callers read through their is-getters.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Id;

public class FormaPagamento implements Serializable{

	private static final long serialVersionUID = 1L;

	@Id
	private Long oid;
	
	private String titulo;
	
	private EntidadeJuridica executora;
	
	/**
	 * Both flags are primitive booleans, so an unset one reads as false rather than null.
	 */
	private boolean requerPrestacaoConta;
	
	private boolean geraContasReceber;
	

	public boolean isGeraContasReceber() {
		return geraContasReceber;
	}

	public void setGeraContasReceber(boolean geraContasReceber) {
		this.geraContasReceber = geraContasReceber;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}

	public boolean isRequerPrestacaoConta() {
		return requerPrestacaoConta;
	}

	public void setRequerPrestacaoConta(boolean requerPrestacaoConta) {
		this.requerPrestacaoConta = requerPrestacaoConta;
	}
	
	
	
	
}
