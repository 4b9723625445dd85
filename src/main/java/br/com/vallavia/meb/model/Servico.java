/*
 * Serializable bean holding a title, an executora EntidadeJuridica, a base value, a product, an
 * item, details text, a TipoServico and two Boolean flags. Accessors only store and return values;
 * no field is validated or derived from another.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class Servico implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long oid;
	private String titulo;
	private EntidadeJuridica executora;
	/**
	 * Double wrapper: null until set, and arithmetic on it is binary floating point.
	 */
	private Double valorbase;
	/**
	 * ativo and automatico are Boolean wrappers with three states; unboxing a null one in a
	 * condition throws NullPointerException.
	 */
	private Boolean ativo;
	private ProdutoAtendimento produto;
	private ItemAtendimento item;
	private String detalhes;
	private Boolean automatico;
	private TipoServico tipo;;
	
	public TipoServico getTipo() {
		return tipo;
	}

	public void setTipo(TipoServico tipo) {
		this.tipo = tipo;
	}

	public Boolean getAutomatico() {
		return automatico;
	}

	public void setAutomatico(Boolean automatico) {
		this.automatico = automatico;
	}

	public String getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(String detalhes) {
		this.detalhes = detalhes;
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
	public Double getValorbase() {
		return valorbase;
	}
	public void setValorbase(Double valorbase) {
		this.valorbase = valorbase;
	}
	public Boolean getAtivo() {
		return ativo;
	}
	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
	public ProdutoAtendimento getProduto() {
		return produto;
	}
	public void setProduto(ProdutoAtendimento produto) {
		this.produto = produto;
	}
	public ItemAtendimento getItem() {
		return item;
	}
	public void setItem(ItemAtendimento item) {
		this.item = item;
	}

	

}
