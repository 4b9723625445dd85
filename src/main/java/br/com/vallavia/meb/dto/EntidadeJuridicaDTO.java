/*
 * Carries an entity's registration, address, plan and pricing data as a plain serializable bean
 * with no persistence or validation annotations, so each field holds whatever the caller assigns
 * through its setter.
 */
package br.com.vallavia.meb.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class EntidadeJuridicaDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The object-typed fields (Long, String, BigDecimal) stay null until assigned.
	 */
	private Long id;
	private String nome;
	/**
	 * Contact and address fields follow Cliente's names (cpf, endereco) rather than
	 * EntidadeJuridica's (cnpj, logradouro), so a copy that matches property names would leave
	 * these fields unset.
	 */
	private String cpf;
	private String email;
	private String telefone;
	private String cep;
	private String endereco;
	private String numero;
	private String complemento;
	private String bairro;
	private String cidade;
	private String uf;
	private String referencia;
	/**
	 * plano is a bare Long, as in EntidadeJuridica, not a PlanoPagamento object as in Contrato.
	 */
	private Long plano;
	/**
	 * Here saldoCredito is an ordinary settable field; in EntidadeJuridica the same value is
	 * computed from the credit movements and has no setter.
	 */
	private BigDecimal saldoCredito;
	/**
	 * raio, precoBase and precoPorKm are BigDecimal, so amounts keep exact decimal digits instead
	 * of binary floating-point values.
	 */
	private BigDecimal raio;
	private BigDecimal precoBase;
	private BigDecimal precoPorKm;
	/**
	 * Primitive flags: an unset value reads as false and can never be null.
	 */
	private boolean criticaSaldo;
	private boolean ignoraValorCalculadoOS;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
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

	public Long getPlano() {
		return plano;
	}

	public void setPlano(Long plano) {
		this.plano = plano;
	}

	public BigDecimal getSaldoCredito() {
		return saldoCredito;
	}

	public void setSaldoCredito(BigDecimal saldoCredito) {
		this.saldoCredito = saldoCredito;
	}

	public BigDecimal getRaio() {
		return raio;
	}

	public void setRaio(BigDecimal raio) {
		this.raio = raio;
	}

	public BigDecimal getPrecoBase() {
		return precoBase;
	}

	public void setPrecoBase(BigDecimal precoBase) {
		this.precoBase = precoBase;
	}

	public BigDecimal getPrecoPorKm() {
		return precoPorKm;
	}

	public void setPrecoPorKm(BigDecimal precoPorKm) {
		this.precoPorKm = precoPorKm;
	}

	public boolean isCriticaSaldo() {
		return criticaSaldo;
	}

	public void setCriticaSaldo(boolean criticaSaldo) {
		this.criticaSaldo = criticaSaldo;
	}

	public boolean isIgnoraValorCalculadoOS() {
		return ignoraValorCalculadoOS;
	}

	public void setIgnoraValorCalculadoOS(boolean ignoraValorCalculadoOS) {
		this.ignoraValorCalculadoOS = ignoraValorCalculadoOS;
	}
}
