/*
 * Serializable pair of an attendant code and a name; the code is a String, so leading zeros or
 * letters are kept exactly as given.
 */
package br.com.vallavia.meb.model.os;

import java.io.Serializable;

public class AtendenteOS implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cod_atendente;
	private String nome;
	public String getCod_atendente() {
		return cod_atendente;
	}

	public void setCod_atendente(String cod_atendente) {
		this.cod_atendente = cod_atendente;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
