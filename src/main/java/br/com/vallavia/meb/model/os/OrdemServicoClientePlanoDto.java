/*
 * Carries an OS number, a generation date as text, nomeFretista and a Double value. Only the
 * implicit no-argument constructor exists, so every field starts null until a setter fills it.
 */
package br.com.vallavia.meb.model.os;

public class OrdemServicoClientePlanoDto {

	private Long numeroOs;
	private String dataGeracao;
	private String nomeFretista;
	private Double valor;

	public Long getNumeroOs() {
		return numeroOs;
	}

	public void setNumeroOs(Long numeroOs) {
		this.numeroOs = numeroOs;
	}

	public String getDataGeracao() {
		return dataGeracao;
	}

	public void setDataGeracao(String dataGeracao) {
		this.dataGeracao = dataGeracao;
	}

	public String getNomeFretista() {
		return nomeFretista;
	}

	public void setNomeFretista(String nomeFretista) {
		this.nomeFretista = nomeFretista;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

}
