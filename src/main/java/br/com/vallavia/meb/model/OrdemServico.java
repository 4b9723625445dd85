/*
 * Mutable data holder for one service order: the parties involved in several EntidadeJuridica and
 * Usuario roles, payment plan and form, product and item, several timestamps, status, Boolean
 * flags and a total. Each property is a private field behind a plain getter and setter with no
 * validation, conversion or cross-field logic. Callers can therefore fill and read fields in any
 * order, and the object holds whatever combination they leave. The fixed serialVersionUID keeps
 * the declared serialization version unchanged when fields are added.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;

import org.springframework.format.annotation.DateTimeFormat;

public class OrdemServico implements Serializable {

	/**
	 * Kept at 1L, so Java serialization sees no version mismatch after fields change; reading an
	 * older stream leaves any newly added field at its default value instead of throwing
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long oid;
	private Long oidPai;
	private Long numeroOS;
	private Usuario fretista;
	/**
	 * Five separate EntidadeJuridica references; nothing here makes them non-null or distinct, so
	 * one entity may fill several roles at once.
	 */
	private EntidadeJuridica  executora;
	private EntidadeJuridica  clienteOS;
	private EntidadeJuridica  clienteApanha;
	private EntidadeJuridica  clienteEntrega;
	private EntidadeJuridica  clientePagador;
	private PlanoPagamento plano;
	private FormaPagamento forma;
	/**
	 * Spring uses this pattern when binding request text, so input must be day/month/year followed
	 * by hour:minute on a 24-hour clock; text in any other layout fails binding for this field.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm")
	private LocalDateTime dataSolicitacao;
	/**
	 * dataSolic holds only a date, in the shorter day/month/year pattern, and is separate from
	 * dataSolicitacao; neither setter updates the other, so the two can disagree.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy")
	private LocalDate dataSolic;
	/**
	 * solicitante and usuario are two independent Usuario references, and nomeSolicitante below is
	 * separate free text; the class keeps none of them consistent with the others.
	 */
	private Usuario solicitante;
	private Usuario usuario;
	private ProdutoAtendimento produto;
	private ItemAtendimento item;
	/**
	 * Double wrapper: null until set, and any arithmetic on it is binary floating point rather
	 * than exact decimal.
	 */
	private Double valorTotal;
	/**
	 * The Boolean flags here and below (faturado, despachada, prestacaoConta, retorno, rumoApanha)
	 * are wrappers with three states; unboxing a null one in a condition throws
	 * NullPointerException.
	 */
	private Boolean faturado;
	private Boolean despachada;
	private Boolean prestacaoConta;
	private SituacaoOrdemServico status;
	private String observacao;
	/**
	 * previsaoAtendimento is a Long whose unit is not fixed here; horaPrevisaoAtendimento is a
	 * separate timestamp, and neither is derived from the other.
	 */
	private Long previsaoAtendimento;
	private LocalDateTime horaPrevisaoAtendimento;
	private String pedidoExterno;
	private String objeto;
	private Boolean retorno;
	private LocalDateTime dataExecucao;
	/**
	 * contaCredito holds only a Long value, not an object reference, so nothing is loaded or
	 * checked through it.
	 */
	private Long contaCredito;
	private String cor;
	private Boolean rumoApanha;
	/**
	 * servicos is one String; nothing in this class splits or parses it.
	 */
	private String servicos;	
	/**
	 * Names the column nome_solicitante for this property; none of the other fields carries a
	 * column name.
	 */
	@Column(name="nome_solicitante")
	private String nomeSolicitante;
	/**
	 * Same day/month/year hour:minute binding pattern as dataSolicitacao; setting it does not
	 * change agendada.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm")
	private LocalDateTime dataHoraAgendamento;
	/**
	 * Primitive boolean, so it is false on a new instance and never null, unlike the Boolean
	 * flags; its getter uses the is prefix, so bean tools still see a property named agendada.
	 */
	private boolean agendada;
	/**
	 * Integer code whose allowed values are not checked here; it is null until set.
	 */
	private Integer ondeReceberPagamento;
	
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public Long getOidPai() {
		return oidPai;
	}
	public void setOidPai(Long oidPai) {
		this.oidPai = oidPai;
	}
	public Long getNumeroOS() {
		return numeroOS;
	}
	public void setNumeroOS(Long numeroOS) {
		this.numeroOS = numeroOS;
	}
	public Usuario getFretista() {
		return fretista;
	}
	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}
	public EntidadeJuridica getExecutora() {
		return executora;
	}
	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}
	public EntidadeJuridica getClienteOS() {
		return clienteOS;
	}
	public void setClienteOS(EntidadeJuridica clienteOS) {
		this.clienteOS = clienteOS;
	}
	public EntidadeJuridica getClienteApanha() {
		return clienteApanha;
	}
	public void setClienteApanha(EntidadeJuridica clienteApanha) {
		this.clienteApanha = clienteApanha;
	}
	public EntidadeJuridica getClienteEntrega() {
		return clienteEntrega;
	}
	public void setClienteEntrega(EntidadeJuridica clienteEntrega) {
		this.clienteEntrega = clienteEntrega;
	}
	public EntidadeJuridica getClientePagador() {
		return clientePagador;
	}
	public void setClientePagador(EntidadeJuridica clientePagador) {
		this.clientePagador = clientePagador;
	}
	public PlanoPagamento getPlano() {
		return plano;
	}
	public void setPlano(PlanoPagamento plano) {
		this.plano = plano;
	}
	public FormaPagamento getForma() {
		return forma;
	}
	public void setForma(FormaPagamento forma) {
		this.forma = forma;
	}
	public LocalDateTime getDataSolicitacao() {
		return dataSolicitacao;
	}
	public void setDataSolicitacao(LocalDateTime dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}
	public LocalDate getDataSolic() {
		return dataSolic;
	}
	public void setDataSolic(LocalDate dataSolic) {
		this.dataSolic = dataSolic;
	}
	public Usuario getSolicitante() {
		return solicitante;
	}
	public void setSolicitante(Usuario solicitante) {
		this.solicitante = solicitante;
	}
	public Usuario getUsuario() {
		return usuario;
	}
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	public ProdutoAtendimento getProduto() {
		return produto;
	}
	public void setProduto(ProdutoAtendimento produto) {
		this.produto = produto;
	}
	public ItemAtendimento getItem() {
		return item;
	}
	public void setItem(ItemAtendimento item) {
		this.item = item;
	}
	public Double getValorTotal() {
		return valorTotal;
	}
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}
	public Boolean getFaturado() {
		return faturado;
	}
	public void setFaturado(Boolean faturado) {
		this.faturado = faturado;
	}
	public Boolean getDespachada() {
		return despachada;
	}
	public void setDespachada(Boolean despachada) {
		this.despachada = despachada;
	}
	public Boolean getPrestacaoConta() {
		return prestacaoConta;
	}
	public void setPrestacaoConta(Boolean prestacaoConta) {
		this.prestacaoConta = prestacaoConta;
	}
	public SituacaoOrdemServico getStatus() {
		return status;
	}
	public void setStatus(SituacaoOrdemServico status) {
		this.status = status;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public Long getPrevisaoAtendimento() {
		return previsaoAtendimento;
	}
	public void setPrevisaoAtendimento(Long previsaoAtendimento) {
		this.previsaoAtendimento = previsaoAtendimento;
	}
	public LocalDateTime getHoraPrevisaoAtendimento() {
		return horaPrevisaoAtendimento;
	}
	public void setHoraPrevisaoAtendimento(LocalDateTime horaPrevisaoAtendimento) {
		this.horaPrevisaoAtendimento = horaPrevisaoAtendimento;
	}
	public String getPedidoExterno() {
		return pedidoExterno;
	}
	public void setPedidoExterno(String pedidoExterno) {
		this.pedidoExterno = pedidoExterno;
	}
	public String getObjeto() {
		return objeto;
	}
	public void setObjeto(String objeto) {
		this.objeto = objeto;
	}
	public Boolean getRetorno() {
		return retorno;
	}
	public void setRetorno(Boolean retorno) {
		this.retorno = retorno;
	}
	public LocalDateTime getDataExecucao() {
		return dataExecucao;
	}
	public void setDataExecucao(LocalDateTime dataExecucao) {
		this.dataExecucao = dataExecucao;
	}
	public Long getContaCredito() {
		return contaCredito;
	}
	public void setContaCredito(Long contaCredito) {
		this.contaCredito = contaCredito;
	}
	public String getCor() {
		return cor;
	}
	public void setCor(String cor) {
		this.cor = cor;
	}
	public Boolean getRumoApanha() {
		return rumoApanha;
	}
	public void setRumoApanha(Boolean rumoApanha) {
		this.rumoApanha = rumoApanha;
	}
	public String getServicos() {
		return servicos;
	}
	public void setServicos(String servicos) {
		this.servicos = servicos;
	}
	
	public String getNomeSolicitante() {
		return nomeSolicitante;
	}
	public void setNomeSolicitante(String nomeSolicitante) {
		this.nomeSolicitante = nomeSolicitante;
	}
	
	public LocalDateTime getDataHoraAgendamento() {
		return dataHoraAgendamento;
	}
	public void setDataHoraAgendamento(LocalDateTime dataHoraAgendamento) {
		this.dataHoraAgendamento = dataHoraAgendamento;
	}
	
	public boolean isAgendada() {
		return agendada;
	}
	public void setAgendada(boolean agendada) {
		this.agendada = agendada;
	}
	public Integer getOndeReceberPagamento() {
		return ondeReceberPagamento;
	}
	public void setOndeReceberPagamento(Integer ondeReceberPagamento) {
		this.ondeReceberPagamento = ondeReceberPagamento;
	}
	
}
