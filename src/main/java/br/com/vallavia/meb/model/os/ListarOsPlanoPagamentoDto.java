package br.com.vallavia.meb.model.os;

/**
 * Modelo composto para retorno de informações sobre totalizadores de plano de
 * pagamento.
 * 
 */
public class ListarOsPlanoPagamentoDto {

	/**
	 * No equals or hashCode here, so two instances with the same values are still different
	 * objects in sets and map keys.
	 */
	private Long oidClientePagador;
	private String nomeClientePagador;
	private Double valorTotal;
	private Long quantidadeTotalOs;

	public ListarOsPlanoPagamentoDto() {
		super();
	}

	/**
	 * The fourth argument, named quantidade, is stored in quantidadeTotalOs. Argument order must
	 * be payer oid, payer name, total value, count.
	 */
	public ListarOsPlanoPagamentoDto(Long oidClientePagador, String nomeClientePagador, Double valorTotal,
			Long quantidade) {
		super();
		this.oidClientePagador = oidClientePagador;
		this.nomeClientePagador = nomeClientePagador;
		this.valorTotal = valorTotal;
		this.quantidadeTotalOs = quantidade;
	}

	/**
	 * @return the oidClientePagador
	 */
	public Long getOidClientePagador() {
		return oidClientePagador;
	}

	/**
	 * @param oidClientePagador
	 *            the oidClientePagador to set
	 */
	public void setOidClientePagador(Long oidClientePagador) {
		this.oidClientePagador = oidClientePagador;
	}

	/**
	 * @return the nomeClientePagador
	 */
	public String getNomeClientePagador() {
		return nomeClientePagador;
	}

	/**
	 * @param nomeClientePagador
	 *            the nomeClientePagador to set
	 */
	public void setNomeClientePagador(String nomeClientePagador) {
		this.nomeClientePagador = nomeClientePagador;
	}

	/**
	 * @return the valorTotal
	 */
	public Double getValorTotal() {
		return valorTotal;
	}

	/**
	 * @param valorTotal
	 *            the valorTotal to set
	 */
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	/**
	 * @return the quantidadeTotalOs
	 */
	public Long getQuantidadeTotalOs() {
		return quantidadeTotalOs;
	}

	/**
	 * @param quantidadeTotalOs
	 *            the quantidadeTotalOs to set
	 */
	public void setQuantidadeTotalOs(Long quantidadeTotalOs) {
		this.quantidadeTotalOs = quantidadeTotalOs;
	}

}
