/*
 * Flat row holding one title for the settlement view of account statements. Related records appear
 * as Long ids, and display names sit alongside them, so a view can show a row without loading the
 * related entities. It has every field of ListaTitulosPrestacaoContasDTO plus a second timestamp
 * and the attendant's id and name.
 */
package br.com.vallavia.meb.dto;

import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

public class ListaTitulosPrestacaoContasBaixaDTO {
	/**
	 * Ids are boxed Longs, so a null stands for an absent reference, distinct from 0.
	 */
	private Long oid;
	private Long cliente;
	private String nomeCliente;
	private Long entidadeGestora;
	private Long ordemServico;
	/**
	 * Primitive booleans default to false when a row is built without setting them.
	 */
	private boolean faturado;
	/**
	 * The pattern is a two-digit day, month and four-digit year, then 24-hour time with seconds.
	 * Spring's formatting uses it when binding or rendering this field; it does not by itself set
	 * the JSON format.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataHora;
	/**
	 * Same pattern as dataHora, kept separate so the two timestamps can be set independently.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataHoraPrestacao;
	private Long fretista;
	private String nomeFretista;
	private Long numeroFatura;
	private boolean prestacaoContas;
	/**
	 * The amount is carried as text, so its formatting is whatever the code filling the row
	 * produced, and no arithmetic is done here.
	 */
	private String valor;
	/**
	 * Id of the attendant; nomeAtendente carries the display name so the row needs no lookup.
	 */
	private Long atendente;
	private String nomeAtendente;
	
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
	public Long getOrdemServico() {
		return ordemServico;
	}
	public void setOrdemServico(Long ordemServico) {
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
	public String getNomeCliente() {
		return nomeCliente;
	}
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	public boolean isPrestacaoContas() {
		return prestacaoContas;
	}
	public void setPrestacaoContas(boolean prestacaoContas) {
		this.prestacaoContas = prestacaoContas;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public String getNomeFretista() {
		return nomeFretista;
	}
	public void setNomeFretista(String nomeFretista) {
		this.nomeFretista = nomeFretista;
	}
	public Long getAtendente() {
		return atendente;
	}
	public void setAtendente(Long atendente) {
		this.atendente = atendente;
	}
	public String getNomeAtendente() {
		return nomeAtendente;
	}
	public void setNomeAtendente(String nomeAtendente) {
		this.nomeAtendente = nomeAtendente;
	}
	public LocalDateTime getDataHoraPrestacao() {
		return dataHoraPrestacao;
	}
	public void setDataHoraPrestacao(LocalDateTime dataHoraPrestacao) {
		this.dataHoraPrestacao = dataHoraPrestacao;
	}
		
	
	
}
