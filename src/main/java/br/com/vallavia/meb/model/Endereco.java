/*
 * Holds one record of cep, logradouro, bairro, cidade and uf with its coordinates, as a plain
 * serializable bean.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

// Um endereço da tabela enderecos (base de CEPs)
public class Endereco implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	/**
	 * cep is a String, so leading zeros and any formatting characters stay as stored.
	 */
	private String cep;
	private String logradouro;
	private String bairro;
	private String cidade;
	private String uf;
	/**
	 * latitude and longitude are Strings; they must be parsed to numbers before any distance or
	 * map arithmetic, and a blank or malformed value fails at that point.
	 */
	private String latitude;
	private String longitude;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
