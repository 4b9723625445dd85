/*
 * Links one service order to billing state. cliente, entidadeGestora and fretista are kept only as
 * Long identifiers, while the order itself is held as a full OrdemServico object. The serializable
 * bean has a no-argument constructor for frameworks and a constructor covering every field but
 * prestacaoConta for callers. Neither constructor computes or checks anything.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

public class TituloReceberOS implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long oid;	
	private Long cliente;
	private Long entidadeGestora;
	private OrdemServico ordemServico;  
	/**
	 * faturado and prestacaoConta are primitives, so a new instance starts with both false rather
	 * than null.
	 */
	private boolean faturado;
	/**
	 * Spring binds text in day/month/year hour:minute:second layout, with a 24-hour clock, into
	 * this LocalDateTime.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataHora;
	private Long fretista;
	/**
	 * numeroFatura is a boxed Long and stays null until set, independently of the faturado flag.
	 */
	private Long numeroFatura;
	private boolean prestacaoConta;

	public TituloReceberOS() {
		super();
	}

	/**
	 * Arguments are stored positionally into the matching fields. prestacaoConta has no parameter,
	 * so it keeps its false default until setPrestacaoConta is called.
	 */
	public TituloReceberOS(Long oid, Long cliente, Long entidadeGestora, OrdemServico ordemServico, boolean faturado,
			LocalDateTime dataHora, Long fretista, Long numeroFatura) {
		super();
		this.oid = oid;
		this.cliente = cliente;
		this.entidadeGestora = entidadeGestora;
		this.ordemServico = ordemServico;
		this.faturado = faturado;
		this.dataHora = dataHora;
		this.fretista = fretista;
		this.numeroFatura = numeroFatura;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public Long getCliente() {
		return cliente;
	}

	public void setCliente(Long cliente) {
		this.cliente = cliente;
	}

	public Long getEntidadeGestora() {
		return entidadeGestora;
	}

	public void setEntidadeGestora(Long entidadeGestora) {
		this.entidadeGestora = entidadeGestora;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	public boolean isFaturado() {
		return faturado;
	}

	public void setFaturado(boolean faturado) {
		this.faturado = faturado;
	}

	public LocalDateTime getDataHora() {
		return dataHora;
	}

	public void setDataHora(LocalDateTime dataHora) {
		this.dataHora = dataHora;
	}

	public Long getFretista() {
		return fretista;
	}

	public void setFretista(Long fretista) {
		this.fretista = fretista;
	}

	public Long getNumeroFatura() {
		return numeroFatura;
	}

	public void setNumeroFatura(Long numeroFatura) {
		this.numeroFatura = numeroFatura;
	}

	public boolean isPrestacaoConta() {
		return prestacaoConta;
	}

	public void setPrestacaoConta(boolean prestacaoConta) {
		this.prestacaoConta = prestacaoConta;
	}

	

}
