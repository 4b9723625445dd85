/*
 * Mutable, serializable record of one request, holding the Usuario who asked, a status, kilometre
 * readings, litres requested and released, an authorizing Usuario, a supplier EntidadeJuridica,
 * three key strings, a colour and a plate. Getters and setters only store and return values. The
 * four @NotNull constraints act only when a Bean Validation validator runs on the object, for
 * example through @Valid on a Spring controller parameter. Until then, any field may be null.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotNull;

public class PedidoCombustivel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private Usuario fretista;
	private SituacaoPedidoCombustivel status;
	/**
	 * java.util.Date is mutable, and the getters return the stored reference itself, so a caller
	 * who changes the returned Date also changes this object.
	 */
	private Date dataSolicitacao;
	@NotNull
	private Long kmARodar;
	@NotNull
	private Long kmInicial;
	@NotNull
	private Long kmCorrente;
	@NotNull
	private Long litroSolicitado;
	/**
	 * litroLiberado has no constraint and stays null until set; nothing compares it with
	 * litroSolicitado.
	 */
	private Long litroLiberado;
	private Usuario autorizador;
	private Date dataAutorizacao;
	private EntidadeJuridica fornecedor;
	/**
	 * chave, chaveFretista and chavePosto are three independent strings; no setter derives one
	 * from another.
	 */
	private String chave;
	private String chaveFretista;
	private String chavePosto;
	private String cor;
	private String placa;

	
	
	public String getChaveFretista() {
		return chaveFretista;
	}

	public void setChaveFretista(String chaveFretista) {
		this.chaveFretista = chaveFretista;
	}

	public String getChavePosto() {
		return chavePosto;
	}

	public void setChavePosto(String chavePosto) {
		this.chavePosto = chavePosto;
	}

	public String getPlaca() {		
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public Date getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(Date dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public EntidadeJuridica getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(EntidadeJuridica fornecedor) {
		this.fornecedor = fornecedor;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public SituacaoPedidoCombustivel getStatus() {
		return status;
	}

	public void setStatus(SituacaoPedidoCombustivel status) {
		this.status = status;
	}

	public Date getDataSolicitacao() {
		return dataSolicitacao;
	}

	public void setDataSolicitacao(Date dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	public Long getKmARodar() {
		return kmARodar;
	}

	public void setKmARodar(Long kmARodar) {
		this.kmARodar = kmARodar;
	}

	public Long getKmInicial() {
		return kmInicial;
	}

	public void setKmInicial(Long kmInicial) {
		this.kmInicial = kmInicial;
	}

	public Long getKmCorrente() {
		return kmCorrente;
	}

	public void setKmCorrente(Long kmCorrente) {
		this.kmCorrente = kmCorrente;
	}

	public Long getLitroSolicitado() {
		return litroSolicitado;
	}

	public void setLitroSolicitado(Long litroSolicitado) {
		this.litroSolicitado = litroSolicitado;
	}

	public Long getLitroLiberado() {
		return litroLiberado;
	}

	public void setLitroLiberado(Long litroLiberado) {
		this.litroLiberado = litroLiberado;
	}

	public Usuario getAutorizador() {
		return autorizador;
	}

	public void setAutorizador(Usuario autorizador) {
		this.autorizador = autorizador;
	}

}
