/*
 * Plain serializable bean pairing a Usuario with two Long values, despacho and finalizada, a
 * situacaoFretista text, login and retorno times and a cor string; it has no logic beyond its
 * accessors.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalTime;

public class MonitoramentoEquipe implements Serializable {

	private static final long serialVersionUID = 1L;

	private Usuario usuario;

	private Long despacho;

	private Long finalizada;

	private String situacaoFretista;

	/**
	 * LocalTime carries no date, so login and retorno compare only within one day; a retorno after
	 * midnight reads as earlier than the login.
	 */
	private LocalTime login;

	private LocalTime retorno;

	private String cor;

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public LocalTime getLogin() {
		return login;
	}

	public void setLogin(LocalTime login) {
		this.login = login;
	}

	public LocalTime getRetorno() {
		return retorno;
	}

	public void setRetorno(LocalTime retorno) {
		this.retorno = retorno;
	}

	public String getSituacaoFretista() {
		return situacaoFretista;
	}

	public void setSituacaoFretista(String situacaoFretista) {
		this.situacaoFretista = situacaoFretista;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Long getDespacho() {
		return despacho;
	}

	public void setDespacho(Long despacho) {
		this.despacho = despacho;
	}

	public Long getFinalizada() {
		return finalizada;
	}

	public void setFinalizada(Long finalizada) {
		this.finalizada = finalizada;
	}

}
