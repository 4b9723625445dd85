/*
 * Serializable bean for a subdivision of a Rota. It holds a required title, an observation, a
 * colour, the assigned fretista Usuario, the registering Usuario and time, and a position number.
 * The parent is held as a full Rota object, so a subroute carries its route's data with it.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.hibernate.validator.constraints.NotBlank;

public class Subrota implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	@NotBlank
	private String titulo;

	private String observacao;

	private String cor;

	private Rota rota;

	private Usuario fretista;

	private Usuario usuario;

	private LocalDateTime dataRegistro;

	/**
	 * ordem is a Long wrapper with no constraint, so it may be null and ordering relies on the
	 * values callers set.
	 */
	private Long ordem;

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

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public Rota getRota() {
		return rota;
	}

	public void setRota(Rota rota) {
		this.rota = rota;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public Long getOrdem() {
		return ordem;
	}

	public void setOrdem(Long ordem) {
		this.ordem = ordem;
	}

}
