/*
 * Carries one row of an analytic OS report: OS identifiers, the request date, the total value, the
 * people involved, plan, payment method and paying client, followed by invoice data. The
 * ten-argument constructor fills only the first ten fields. The eight invoice fields, from
 * numeroFatura to usuarioPagamentoFatura, stay null unless setters fill them afterwards. Dates and
 * the paid flag are kept as text exactly as supplied. With no equals or hashCode, two instances
 * compare by identity.
 */
package br.com.vallavia.meb.model.os;

/**
 * Modelo para classe para extracao de resultado de relatorio analitico.
 * 
 */
public class OrdemServicoAnaliticaDto {
	/**
	 * oidOs and numeroOs are separate values; nothing derives one from the other.
	 */
	private Long oidOs;
	private Long numeroOs;
	/**
	 * Date kept as a String in whatever format the producer wrote; no parsing or ordering is done
	 * here.
	 */
	private String dataSolicitacao;
	/**
	 * Nullable Double; any arithmetic on it follows binary floating point.
	 */
	private Double valorTotal;
	private String solicitante;
	private String atendente;
	private String executante;
	private String planoPagamento;
	private String formaPagamento;
	private String clientePagador;
	/**
	 * First of the invoice fields that the constructor never sets; they are reached only through
	 * setters.
	 */
	private Long numeroFatura;
	private String dataFaturamento;
	/**
	 * Text rather than a boolean, so whatever value the producer stores is kept verbatim.
	 */
	private String faturaPaga;
	private String dataPagamento;
	private String atendenteFaturamento;
	private String situacaoFatura;
	/**
	 * Separate from dataPagamento; the two date fields are set independently and are not checked
	 * against each other.
	 */
	private String dataPagamentoFatura;
	private String usuarioPagamentoFatura;

	/**
	 * Leaves all 18 fields null.
	 */
	public OrdemServicoAnaliticaDto() {
		super();
	}

	/**
	 * Parameters follow the order of the first ten fields; because several adjacent String
	 * parameters share a type, swapping them at a call site still compiles.
	 */
	public OrdemServicoAnaliticaDto(Long oidOs, Long numeroOs, String dataSolicitacao, Double valorTotal,
			String solicitante, String atendente, String executante, String planoPagamento, String formaPagamento,
			String clientePagador) {
		super();
		this.oidOs = oidOs;
		this.numeroOs = numeroOs;
		this.dataSolicitacao = dataSolicitacao;
		this.valorTotal = valorTotal;
		this.solicitante = solicitante;
		this.atendente = atendente;
		this.executante = executante;
		this.planoPagamento = planoPagamento;
		this.formaPagamento = formaPagamento;
		this.clientePagador = clientePagador;
	}

	public Long getOidOs() {
		return oidOs;
	}

	public void setOidOs(Long oidOs) {
		this.oidOs = oidOs;
	}

	public Long getNumeroOs() {
		return numeroOs;
	}

	public void setNumeroOs(Long numeroOs) {
		this.numeroOs = numeroOs;
	}

	public String getDataSolicitacao() {
		return dataSolicitacao;
	}

	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public String getSolicitante() {
		return solicitante;
	}

	public void setSolicitante(String solicitante) {
		this.solicitante = solicitante;
	}

	public String getAtendente() {
		return atendente;
	}

	public void setAtendente(String atendente) {
		this.atendente = atendente;
	}

	public String getExecutante() {
		return executante;
	}

	public void setExecutante(String executante) {
		this.executante = executante;
	}

	public String getPlanoPagamento() {
		return planoPagamento;
	}

	public void setPlanoPagamento(String planoPagamento) {
		this.planoPagamento = planoPagamento;
	}

	public String getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public String getClientePagador() {
		return clientePagador;
	}

	public void setClientePagador(String clientePagador) {
		this.clientePagador = clientePagador;
	}

	public Long getNumeroFatura() {
		return numeroFatura;
	}

	public void setNumeroFatura(Long numeroFatura) {
		this.numeroFatura = numeroFatura;
	}

	public String getFaturaPaga() {
		return faturaPaga;
	}

	public void setFaturaPaga(String faturaPaga) {
		this.faturaPaga = faturaPaga;
	}

	public String getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(String dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public String getDataFaturamento() {
		return dataFaturamento;
	}

	public void setDataFaturamento(String dataFaturamento) {
		this.dataFaturamento = dataFaturamento;
	}

	public String getAtendenteFaturamento() {
		return atendenteFaturamento;
	}

	public void setAtendenteFaturamento(String atendenteFaturamento) {
		this.atendenteFaturamento = atendenteFaturamento;
	}

	public String getSituacaoFatura() {
		return situacaoFatura;
	}

	public void setSituacaoFatura(String situacaoFatura) {
		this.situacaoFatura = situacaoFatura;
	}

	public String getDataPagamentoFatura() {
		return dataPagamentoFatura;
	}

	public void setDataPagamentoFatura(String dataPagamentoFatura) {
		this.dataPagamentoFatura = dataPagamentoFatura;
	}

	public String getUsuarioPagamentoFatura() {
		return usuarioPagamentoFatura;
	}

	public void setUsuarioPagamentoFatura(String usuarioPagamentoFatura) {
		this.usuarioPagamentoFatura = usuarioPagamentoFatura;
	}

}
