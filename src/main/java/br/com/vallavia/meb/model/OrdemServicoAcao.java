/*
 * Serializable bean that records one action on a service order. It holds the acting Usuario, an
 * odometer km value, a timestamp, the situation applied as tipoAcao, free-text client, colour,
 * file and order fields, and a temperature. It references the order only by the numeric id in
 * ordemservico, so callers must load the order themselves.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

public class OrdemServicoAcao implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private Long km;
	private Usuario fretista;
	/**
	 * Holds only the order's id; nothing in this class ties it to an existing order.
	 */
	private Long ordemservico;
	private LocalDateTime datahora;
	/**
	 * Typed as SituacaoOrdemServico, so an action carries the same id, title and colour record
	 * used for order situations.
	 */
	private SituacaoOrdemServico tipoAcao;
	private String cliente;
	private String cor;
	private String arquivo;
	private String pedido;
	private Double temperatura;

	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public Long getKm() {
		return km;
	}
	public void setKm(Long km) {
		this.km = km;
	}
	public Usuario getFretista() {
		return fretista;
	}
	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}
	public Long getOrdemservico() {
		return ordemservico;
	}
	public void setOrdemservico(Long ordemservico) {
		this.ordemservico = ordemservico;
	}
	public LocalDateTime getDatahora() {
		return datahora;
	}
	public void setDatahora(LocalDateTime datahora) {
		this.datahora = datahora;
	}
	public SituacaoOrdemServico getTipoAcao() {
		return tipoAcao;
	}
	public void setTipoAcao(SituacaoOrdemServico tipoAcao) {
		this.tipoAcao = tipoAcao;
	}
	public String getCliente() {
		return cliente;
	}
	public void setCliente(String cliente) {
		this.cliente = cliente;
	}
	public String getCor() {
		return cor;
	}
	public void setCor(String cor) {
		this.cor = cor;
	}
	public String getArquivo() {
		return arquivo;
	}
	public void setArquivo(String arquivo) {
		this.arquivo = arquivo;
	}
	public String getPedido() {
		return pedido;
	}
	public void setPedido(String pedido) {
		this.pedido = pedido;
	}
	public Double getTemperatura() {
		return temperatura;
	}
	public void setTemperatura(Double temperatura) {
		this.temperatura = temperatura;
	}
}
