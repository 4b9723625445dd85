/*
 * Serializable bean for one line of a service order: the Servico, a quantity, an EntidadeJuridica,
 * and the free-text fields oque, quem, volume, peso and observacao. It references its order only
 * by the numeric id in ordemServico.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class OrdemServicoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private Long ordemServico;
	private Servico servico;
	private String oque;
	private String quem;
	/**
	 * Volume and weight are Strings, so units and number format are whatever the caller writes;
	 * nothing here parses them.
	 */
	private String volume;
	private String peso;
	private String observacao;
	private EntidadeJuridica entidade;
	/**
	 * A Long wrapper, so quantidade can be null and must be checked before arithmetic, unlike a
	 * primitive that defaults to zero.
	 */
	private Long quantidade;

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
	public Servico getServico() {
		return servico;
	}
	public void setServico(Servico servico) {
		this.servico = servico;
	}
	public String getOque() {
		return oque;
	}
	public void setOque(String oque) {
		this.oque = oque;
	}
	public String getQuem() {
		return quem;
	}
	public void setQuem(String quem) {
		this.quem = quem;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getPeso() {
		return peso;
	}
	public void setPeso(String peso) {
		this.peso = peso;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public EntidadeJuridica getEntidade() {
		return entidade;
	}
	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}
	public Long getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(Long quantidade) {
		this.quantidade = quantidade;
	}
}
