/*
 * Records the cancellation of a service order: which order, by which executing entity and user,
 * when, why and with what note, as a plain serializable bean.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

public class CancelamentoOrdemServico implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private EntidadeJuridica executora;
	/**
	 * Holds the whole OrdemServico object, whereas Despesa refers to an order only by a Long.
	 */
	private OrdemServico ordem;
	/**
	 * Only motivo is required: bean validation rejects a cancellation without it, while the other
	 * fields may stay null.
	 */
	@NotNull
	private MotivoCancelamentoOrdemServico motivo;
	/**
	 * Form binding reads and prints dataRegistro as day/month/year with 24-hour time to seconds.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataRegistro;
	private Usuario usuario;
	private String observacao;

	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public EntidadeJuridica getExecutora() {
		return executora;
	}
	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}
	public OrdemServico getOrdem() {
		return ordem;
	}
	public void setOrdem(OrdemServico ordem) {
		this.ordem = ordem;
	}
	public MotivoCancelamentoOrdemServico getMotivo() {
		return motivo;
	}
	public void setMotivo(MotivoCancelamentoOrdemServico motivo) {
		this.motivo = motivo;
	}
	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}
	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}
	public Usuario getUsuario() {
		return usuario;
	}
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
