/*
 * Receives one customer record from the remote name search as JSON, with every field kept as a
 * String.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// Cliente da pesquisa por nome no web service remoto (cliente-nome/{nome})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClienteOS implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Property names must match the JSON keys; with ignoreUnknown, keys that match no field are
	 * dropped instead of failing the read, and missing keys leave fields null.
	 */
	private String codigo;
	private String cgccpf;
	private String razao;
	private String endereco;
	private String telefone;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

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
}
