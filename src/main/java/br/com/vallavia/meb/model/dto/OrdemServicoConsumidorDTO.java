/*
 * Extends the consumer service-order model with scheduling, driver, credit, payment and pricing
 * fields used when a stored order is loaded for editing. The long constructor hands its first 56
 * arguments, in the same order, to the parent constructor. It then passes services, the scheduled
 * moment, the scheduled flag and where payment is received to parent setters and stores the driver
 * id. Every other field declared here starts empty or false and is filled afterwards through
 * setters. Arguments are matched only by position, so adding or reordering a parameter must be
 * mirrored in the parent call and in every caller.
 */
package br.com.vallavia.meb.model.dto;

import br.com.vallavia.meb.model.os.OrdemServicoConsumidor;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

// OS consumidor com os dados da OS gerada e do pagador, para a tela de alteração (/os/buscaOs)
public class OrdemServicoConsumidorDTO extends OrdemServicoConsumidor {

	private static final long serialVersionUID = 1L;

	/**
	 * Separate date and time strings, filled only through setters; the constructor fills the
	 * parent's combined date-time value, not these.
	 */
	private String dataAgendamento;
	private String horaAgendamento;
	/**
	 * The only field declared here that the constructor fills.
	 */
	private Long oidFretista;
	/**
	 * Filled only by a setter; stays null unless the loading code supplies the driver's name.
	 */
	private String nomeFretista;
	/**
	 * Primitive boolean, so it is false until set.
	 */
	private boolean criticaSaldo;
	/**
	 * Null until set; BigDecimal keeps the exact decimal scale of the amount.
	 */
	private BigDecimal saldoCredito;
	/**
	 * Id and title of the chosen payment form, filled only through setters.
	 */
	private Long idformaPagamento;
	private String tituloFormaPagamento;
	private String formaPrestaConta;
	/**
	 * Pricing values kept as BigDecimal to keep exact decimals; each one is null until a setter
	 * fills it.
	 */
	private BigDecimal raio;
	private BigDecimal precoBase;
	private BigDecimal precoPorKm;
	/**
	 * Primitive boolean, so it reads false unless a setter turns it on.
	 */
	private boolean ignoraCalculoKm;

	/**
	 * Receives 61 positional arguments. The first 56 go unchanged to the parent, and the last five
	 * are applied one by one below.
	 */
	public OrdemServicoConsumidorDTO(Long oid,
			LocalDate data,
			LocalTime hora,
			LocalDateTime criadaEm,
			String nomeClienteApanha,
			String telefoneClienteApanha,
			String cnpjClienteApanha,
			String cepClienteApanha,
			String logradouroClienteApanha,
			String numeroClienteApanha,
			String complementoClienteApanha,
			String bairroClienteApanha,
			String cidadeClienteApanha,
			String ufClienteApanha,
			String referenciaClienteApanha,
			String itemApanha,
			String pessoaApanha,
			String observacaoApanha,
			String nomeClienteEntrega,
			String telefoneClienteEntrega,
			String cnpjClienteEntrega,
			String cepClienteEntrega,
			String logradouroClienteEntrega,
			String numeroClienteEntrega,
			String complementoClienteEntrega,
			String bairroClienteEntrega,
			String cidadeClienteEntrega,
			String ufClienteEntrega,
			String referenciaClienteEntrega,
			String itemEntrega,
			String pessoaEntrega,
			String observacaoEntrega,
			String itemRetorno,
			String retornarPara,
			String observacaoRetorno,
			String pa,
			boolean possuiRetorno,
			String codigoExterno,
			Long codigoPedidoEntrega,
			Long codigoEntidadeJuridica,
			Long codigoClienteDelphi,
			BigDecimal total,
			Long codigoCliente,
			Long codigoFornecedor,
			boolean osMae,
			Long idOsMae,
			Long situacao,
			String descricaoSituacao,
			Long codigoOsGerada,
			Long idOsGerada,
			String nomeSolicitante,
			String clientePagador,
			String telefone,
			String cnpj,
			Long planoPagamento,
			Long idClientePagador,
			String servicos,
			LocalDateTime dataHoraAgendamento,
			boolean agendada,
			Long oidFretista,
			Integer ondeReceberPagamento) {
		super(oid, data, hora, criadaEm, nomeClienteApanha, telefoneClienteApanha, cnpjClienteApanha, cepClienteApanha, logradouroClienteApanha, numeroClienteApanha, complementoClienteApanha, bairroClienteApanha, cidadeClienteApanha, ufClienteApanha, referenciaClienteApanha, itemApanha, pessoaApanha, observacaoApanha, nomeClienteEntrega, telefoneClienteEntrega, cnpjClienteEntrega, cepClienteEntrega, logradouroClienteEntrega, numeroClienteEntrega, complementoClienteEntrega, bairroClienteEntrega, cidadeClienteEntrega, ufClienteEntrega, referenciaClienteEntrega, itemEntrega, pessoaEntrega, observacaoEntrega, itemRetorno, retornarPara, observacaoRetorno, pa, possuiRetorno, codigoExterno, codigoPedidoEntrega, codigoEntidadeJuridica, codigoClienteDelphi, total, codigoCliente, codigoFornecedor, osMae, idOsMae, situacao, descricaoSituacao, codigoOsGerada, idOsGerada, nomeSolicitante, clientePagador, telefone, cnpj, planoPagamento, idClientePagador);
		// Passed as given, so a null service list string reaches the parent setter as null.
		setServicos(servicos);
		// mesmo formato que a OS consumidor usa: yyyy-MM-dd HH:mm:ss
		if (dataHoraAgendamento != null) {
			// A null moment skips this call and leaves the parent's value as it was. HH is 24-hour
			// and the pattern stops at seconds, so 14:05:09.5 becomes "14:05:09" and fractions are
			// dropped.
			setDataHoraAgendamento(dataHoraAgendamento.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		}
		// The primitive flag is always applied, so a non-scheduled order sets it to false
		// explicitly.
		setOsAgendada(agendada);
		// Written straight to the field declared in this class rather than through a setter.
		this.oidFretista = oidFretista;
		// Integer may be null and is forwarded as is.
		setOndeReceberPagamento(ondeReceberPagamento);
	}

	public String getDataAgendamento() {
		return dataAgendamento;
	}

	public void setDataAgendamento(String dataAgendamento) {
		this.dataAgendamento = dataAgendamento;
	}

	public String getHoraAgendamento() {
		return horaAgendamento;
	}

	public void setHoraAgendamento(String horaAgendamento) {
		this.horaAgendamento = horaAgendamento;
	}

	public Long getOidFretista() {
		return oidFretista;
	}

	public void setOidFretista(Long oidFretista) {
		this.oidFretista = oidFretista;
	}

	public String getNomeFretista() {
		return nomeFretista;
	}

	public void setNomeFretista(String nomeFretista) {
		this.nomeFretista = nomeFretista;
	}

	public boolean isCriticaSaldo() {
		return criticaSaldo;
	}

	public void setCriticaSaldo(boolean criticaSaldo) {
		this.criticaSaldo = criticaSaldo;
	}

	public BigDecimal getSaldoCredito() {
		return saldoCredito;
	}

	public void setSaldoCredito(BigDecimal saldoCredito) {
		this.saldoCredito = saldoCredito;
	}

	public Long getIdformaPagamento() {
		return idformaPagamento;
	}

	public void setIdformaPagamento(Long idformaPagamento) {
		this.idformaPagamento = idformaPagamento;
	}

	public String getTituloFormaPagamento() {
		return tituloFormaPagamento;
	}

	public void setTituloFormaPagamento(String tituloFormaPagamento) {
		this.tituloFormaPagamento = tituloFormaPagamento;
	}

	public String getFormaPrestaConta() {
		return formaPrestaConta;
	}

	public void setFormaPrestaConta(String formaPrestaConta) {
		this.formaPrestaConta = formaPrestaConta;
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

	public boolean isIgnoraCalculoKm() {
		return ignoraCalculoKm;
	}

	public void setIgnoraCalculoKm(boolean ignoraCalculoKm) {
		this.ignoraCalculoKm = ignoraCalculoKm;
	}
}
