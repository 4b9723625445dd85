/*
 * Serializable pair of strings, cod_atividade and atividade, both null until set; without equals
 * or hashCode, instances compare by identity.
 */
package br.com.vallavia.meb.model.os;

import java.io.Serializable;

public class ProdutoOS implements Serializable{

	private static final long serialVersionUID = 1L;

	private String cod_atividade;
	private String atividade;
	
	public String getCod_atividade() {
		return cod_atividade;
	}
	public void setCod_atividade(String cod_atividade) {
		this.cod_atividade = cod_atividade;
	}
	public String getAtividade() {
		return atividade;
	}
	public void setAtividade(String atividade) {
		this.atividade = atividade;
	}
	
}
