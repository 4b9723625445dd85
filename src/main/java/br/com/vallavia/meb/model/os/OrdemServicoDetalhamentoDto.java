package br.com.vallavia.meb.model.os;

import java.math.BigDecimal;

/**
 * Modelo classe para exibicao de totais de OS por status.
 * 
 */
public class OrdemServicoDetalhamentoDto {

	/**
	 * Only the no-argument constructor exists, so all fields start null. valorTotal is a
	 * BigDecimal, unlike the Double totals in the other DTOs. Compare it with compareTo, not
	 * equals: equals also checks scale, so 2.0 and 2.00 are unequal under equals but compare as 0.
	 */
	private Long oidPlano;
	private Long oidStatus;
	private String tituloPlano;
	private String tituloSituacao;
	private BigDecimal valorTotal;
	private Long quantidadeTotal;

	/**
	 * @return the oidPlano
	 */
	public Long getOidPlano() {
		return oidPlano;
	}

	/**
	 * @param oidPlano
	 *            the oidPlano to set
	 */
	public void setOidPlano(Long oidPlano) {
		this.oidPlano = oidPlano;
	}

	/**
	 * @return the tituloPlano
	 */
	public String getTituloPlano() {
		return tituloPlano;
	}

	/**
	 * @param tituloPlano
	 *            the tituloPlano to set
	 */
	public void setTituloPlano(String tituloPlano) {
		this.tituloPlano = tituloPlano;
	}

	/**
	 * @return the oidStatus
	 */
	public Long getOidStatus() {
		return oidStatus;
	}

	/**
	 * @param oidStatus
	 *            the oidStatus to set
	 */
	public void setOidStatus(Long oidStatus) {
		this.oidStatus = oidStatus;
	}

	/**
	 * @return the tituloSituacao
	 */
	public String getTituloSituacao() {
		return tituloSituacao;
	}

	/**
	 * @param tituloSituacao
	 *            the tituloSituacao to set
	 */
	public void setTituloSituacao(String tituloSituacao) {
		this.tituloSituacao = tituloSituacao;
	}

	/**
	 * @return the valorTotal
	 */
	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	/**
	 * @param valorTotal
	 *            the valorTotal to set
	 */
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	/**
	 * @return the quantidadeTotal
	 */
	public Long getQuantidadeTotal() {
		return quantidadeTotal;
	}

	/**
	 * @param quantidadeTotal
	 *            the quantidadeTotal to set
	 */
	public void setQuantidadeTotal(Long quantidadeTotal) {
		this.quantidadeTotal = quantidadeTotal;
	}

}
