/*
 * Plain serializable bean pairing a titulo with a ProdutoAtendimento; setters store and getters
 * return each value unchanged, with no checks.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Id;

public class ItemAtendimento implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@Id
	private Long oid;
	
	private String titulo;
	
	private ProdutoAtendimento produto;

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

	public ProdutoAtendimento getProduto() {
		return produto;
	}

	public void setProduto(ProdutoAtendimento produto) {
		this.produto = produto;
	}

	

}
