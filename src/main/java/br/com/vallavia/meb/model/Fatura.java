/*
 * Carries the data of a fatura as a plain serializable bean with no JPA mapping of its own. It
 * holds the EntidadeJuridica pair executora and cliente, the amounts, the due date, a
 * FormaPagamento, a SituacaoFatura status, and the users and times of registro, liberacao and
 * baixa. Values enter only through the setters. No method checks that they agree, for example
 * valorLiberado against valorFaturado.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

public class Fatura implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long oid ;
	
	private EntidadeJuridica executora;
		
	private EntidadeJuridica cliente;
	
	/**
	 * Spring formats and parses this field as day/month/year with 24-hour time to the second, the
	 * same pattern used on dataLiberacao and dataBaixa.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataRegistro;
	
	private Usuario usuario;
	
	/**
	 * Date only, without a time, unlike the three LocalDateTime fields.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy")
	private LocalDate vencimento;
	
	/**
	 * Double, not BigDecimal as in CreditoEntidade, so sums carry binary floating-point rounding;
	 * for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private Double valorFaturado;
	
	private Double valorLiberado;
	
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataLiberacao;
	
	private FormaPagamento formaPagamento;
	
	private SituacaoFatura status;
	
	private String cor;
	
	private String observacao;
	
	/**
	 * Three separate Usuario references: usuario, autorizador and usuarioBaixa are set
	 * independently and may point to different users or be null.
	 */
	private Usuario autorizador;
	
	private Usuario usuarioBaixa;
	
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataBaixa;
	 
	/**
	 * Free text; nothing in the class limits its values.
	 */
	private String origem;
	

	public Usuario getAutorizador() {
		return autorizador;
	}

	public void setAutorizador(Usuario autorizador) {
		this.autorizador = autorizador;
	}

	public LocalDateTime getDataLiberacao() {
		return dataLiberacao;
	}

	public void setDataLiberacao(LocalDateTime dataLiberacao) {
		this.dataLiberacao = dataLiberacao;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}

	public EntidadeJuridica getCliente() {
		return cliente;
	}

	public void setCliente(EntidadeJuridica cliente) {
		this.cliente = cliente;
	}

	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public LocalDate getVencimento() {
		return vencimento;
	}

	public void setVencimento(LocalDate vencimento) {
		this.vencimento = vencimento;
	}

	public Double getValorFaturado() {
		return valorFaturado;
	}

	public void setValorFaturado(Double valorFaturado) {
		this.valorFaturado = valorFaturado;
	}

	public Double getValorLiberado() {
		return valorLiberado;
	}

	public void setValorLiberado(Double valorLiberado) {
		this.valorLiberado = valorLiberado;
	}

	public FormaPagamento getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamento formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public SituacaoFatura getStatus() {
		return status;
	}

	public void setStatus(SituacaoFatura status) {
		this.status = status;
	}

	public Usuario getUsuarioBaixa() {
		return usuarioBaixa;
	}

	public void setUsuarioBaixa(Usuario usuarioBaixa) {
		this.usuarioBaixa = usuarioBaixa;
	}

	public LocalDateTime getDataBaixa() {
		return dataBaixa;
	}

	public void setDataBaixa(LocalDateTime dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}
		
	
	
}
