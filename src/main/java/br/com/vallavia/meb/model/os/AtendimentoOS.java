/*
 * Pairs a cod_atendimento with a descricao as a serializable bean. Because the field keeps its
 * underscore, the bean property exposed by getCod_atendimento is named cod_atendimento.
 */
package br.com.vallavia.meb.model.os;

import java.io.Serializable;

public class AtendimentoOS implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cod_atendimento;
    private String descricao;
	public String getCod_atendimento() {
		return cod_atendimento;
	}
	public void setCod_atendimento(String cod_atendimento) {
		this.cod_atendimento = cod_atendimento;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

    
    
}
