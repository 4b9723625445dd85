/*
 * Plain serializable holder for a logistics cell: an id, a managing legal entity, a title, a
 * manager user and free-text notes. It has no persistence annotations and no logic; the accessors
 * read and write fields directly.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class CelulaLogistica implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	
	/**
	 * Object reference to the managing entity, not just its id.
	 */
	private EntidadeJuridica gestora;

	private String titulo;

	/**
	 * The manager is held as a full Usuario object, not an id.
	 */
	private Usuario gestor;

	private String observacao;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public EntidadeJuridica getGestora() {
		return gestora;
	}

	public void setGestora(EntidadeJuridica gestora) {
		this.gestora = gestora;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Usuario getGestor() {
		return gestor;
	}

	public void setGestor(Usuario gestor) {
		this.gestor = gestor;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
}
