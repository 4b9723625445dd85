/*
 * Serializable holder of five string fields with getters and setters and no validation, so blank
 * or null values pass through exactly as received.
 */
package br.com.vallavia.meb.os;

import java.io.Serializable;

// Cliente lido do web service remoto (clientecodigo/{id})
public class ClienteCompleto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so punctuation and leading zeros in the document are preserved.
	 */
	private String cgccpf;
	private String razao;
	private String endereco;
	private String telefone;
	private String codigoBairro;

	public String getCgccpf() {
		return cgccpf;
	}

	public void setCgccpf(String cgccpf) {
		this.cgccpf = cgccpf;
	}

	public String getRazao() {
		return razao;
	}

	public void setRazao(String razao) {
		this.razao = razao;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCodigoBairro() {
		return codigoBairro;
	}

	public void setCodigoBairro(String codigoBairro) {
		this.codigoBairro = codigoBairro;
	}
}
