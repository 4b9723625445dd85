/*
 * Serializable id, title and colour holder for order situations, with a no-argument constructor
 * and a constructor that sets all three fields.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class SituacaoOrdemServico implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private String titulo;
	private String cor;

	/**
	 * The no-argument constructor lets frameworks create an empty instance and then fill it
	 * through the setters.
	 */
	public SituacaoOrdemServico() {
	}

	public SituacaoOrdemServico(Long oid, String titulo, String cor) {
		this.oid = oid;
		this.titulo = titulo;
		this.cor = cor;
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
	public String getCor() {
		return cor;
	}
	public void setCor(String cor) {
		this.cor = cor;
	}
}
