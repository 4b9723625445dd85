/*
 * Maps a consumer customer to meb_cliente with contact and address columns and a link to its
 * EntidadeJuridica. The link is kept twice, as a join on column entidade and as a plain number in
 * codigo_entidade, and only the number appears in JSON.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

// Cliente consumidor (OS antiga e pedidos de entrega)
@Entity
@Table(name = "meb_cliente")
public class Cliente implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY leaves id null until the insert, when the database assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * These single-word fields map to columns of the same name.
	 */
	private String nome;
	private String cpf;
	private String telefone;
	private String email;
	private String cep;
	private String endereco;
	private String numero;
	private String complemento;
	private String bairro;
	private String cidade;
	private String uf;
	private String referencia;

	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "entidade")
	private EntidadeJuridica entidade;

	/**
	 * Nothing here ties codigoEntidade to entidade; JPA writes each column from its own field, so
	 * code that sets one has to set the other to keep them equal.
	 */
	@Column(name = "codigo_entidade")
	private Long codigoEntidade;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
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

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public EntidadeJuridica getEntidade() {
		return entidade;
	}

	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}

	public Long getCodigoEntidade() {
		return codigoEntidade;
	}

	public void setCodigoEntidade(Long codigoEntidade) {
		this.codigoEntidade = codigoEntidade;
	}
}
