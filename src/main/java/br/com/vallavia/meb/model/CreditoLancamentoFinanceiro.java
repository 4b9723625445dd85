/*
 * Maps one entry of meb_movimento_credito: the entity it belongs to, date and timestamp, document
 * number, the amount with the balance before and after it, its type and origin, and a history
 * text.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

// Movimento de crédito de uma entidade: o saldo da entidade (EntidadeJuridica.saldoCredito) é a soma destes lançamentos
@Entity
@Table(name = "meb_movimento_credito")
public class CreditoLancamentoFinanceiro implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY leaves oid null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	/**
	 * data and dataHora are separate columns; neither is derived from the other here.
	 */
	@Column(name = "data")
	private LocalDate data;

	@Column(name = "data_hora")
	private LocalDateTime dataHora;

	@ManyToOne
	@JoinColumn(name = "entidade")
	private EntidadeJuridica entidade;

	@Column(name = "numero_documento")
	private String numeroDocumento;

	/**
	 * valorAnterior and valorPosterior are stored as given; the balance formula in
	 * EntidadeJuridica reads only valor and tipo_lancamento, so these two do not affect
	 * saldoCredito.
	 */
	@Column(name = "valor_anterior")
	private BigDecimal valorAnterior;

	/**
	 * The formula negates valor for DEBITO rows: a credit of 100 and a debit of 30 give 100 - 30 =
	 * 70, while a debit stored as -30 would add 30 and give 130.
	 */
	@Column(name = "valor")
	private BigDecimal valor;

	@Column(name = "valor_posterior")
	private BigDecimal valorPosterior;

	/**
	 * EnumType.STRING stores the constant's name, so renaming a constant makes older rows fail to
	 * load; the saldo formula also compares against the literal 'DEBITO', so that name must stay.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tipo_lancamento")
	private TipoLancamento tipoLancamento;

	@Enumerated(EnumType.STRING)
	@Column(name = "origem")
	private OrigemCredito origem;

	@Column(name = "historico")
	private String historico;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public LocalDate getData() {
		return data;
	}

	public void setData(LocalDate data) {
		this.data = data;
	}

	public LocalDateTime getDataHora() {
		return dataHora;
	}

	public void setDataHora(LocalDateTime dataHora) {
		this.dataHora = dataHora;
	}

	public EntidadeJuridica getEntidade() {
		return entidade;
	}

	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public BigDecimal getValorAnterior() {
		return valorAnterior;
	}

	public void setValorAnterior(BigDecimal valorAnterior) {
		this.valorAnterior = valorAnterior;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorPosterior() {
		return valorPosterior;
	}

	public void setValorPosterior(BigDecimal valorPosterior) {
		this.valorPosterior = valorPosterior;
	}

	public TipoLancamento getTipoLancamento() {
		return tipoLancamento;
	}

	public void setTipoLancamento(TipoLancamento tipoLancamento) {
		this.tipoLancamento = tipoLancamento;
	}

	public OrigemCredito getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemCredito origem) {
		this.origem = origem;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}
}
