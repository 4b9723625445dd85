/*
 * Serializable bean for a route owned by an executing EntidadeJuridica, with a required title, an
 * observation, and the Usuario and time of registration.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.hibernate.validator.constraints.NotBlank;

public class Rota implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	@NotBlank
	private String titulo;

	private String observacao;

	private EntidadeJuridica executora;

	private LocalDateTime dataRegistro;

	private Usuario usuario;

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

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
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

}
