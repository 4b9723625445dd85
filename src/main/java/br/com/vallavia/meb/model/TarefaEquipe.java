/*
 * Serializable bean describing a team task. It holds a required title, a description and
 * observation, planned effort, a StatusTarefa and TipoTarefa, client and executing entities, the
 * responsible and registering Usuario, a Projeto, and four timestamps for planned and actual start
 * and end. Validation requires the title and both planned times; the actual times and the
 * registration time carry no constraint or format.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.format.annotation.DateTimeFormat;

public class TarefaEquipe implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	@NotBlank
	private String titulo;

	private String descricao;

	private String observacao;

	/**
	 * esforcoPrevisto is a Double with no unit or range enforced here, and it may be null.
	 */
	private Double esforcoPrevisto;

	private StatusTarefa status;

	private TipoTarefa tipo;

	private EntidadeJuridica cliente;

	private EntidadeJuridica executora;

	private Usuario responsavel;

	private Usuario usuario;

	private Projeto projeto;

	/**
	 * registro has no format or constraint, so it is neither bound from a pattern nor validated.
	 */
	private LocalDateTime registro;

	@NotNull
	@DateTimeFormat(pattern = "dd/MM/yyyy HH:mm")
	private LocalDateTime inicioPrevisto;

	/**
	 * Both planned times are checked only for presence; their relative order is not validated
	 * here.
	 */
	@NotNull
	@DateTimeFormat(pattern = "dd/MM/yyyy HH:mm")
	private LocalDateTime terminoPrevisto;

	private LocalDateTime inicioReal;

	private LocalDateTime terminoReal;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Double getEsforcoPrevisto() {
		return esforcoPrevisto;
	}

	public void setEsforcoPrevisto(Double esforcoPrevisto) {
		this.esforcoPrevisto = esforcoPrevisto;
	}

	public StatusTarefa getStatus() {
		return status;
	}

	public void setStatus(StatusTarefa status) {
		this.status = status;
	}

	public TipoTarefa getTipo() {
		return tipo;
	}

	public void setTipo(TipoTarefa tipo) {
		this.tipo = tipo;
	}

	public EntidadeJuridica getCliente() {
		return cliente;
	}

	public void setCliente(EntidadeJuridica cliente) {
		this.cliente = cliente;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}

	public Usuario getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Usuario responsavel) {
		this.responsavel = responsavel;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Projeto getProjeto() {
		return projeto;
	}

	public void setProjeto(Projeto projeto) {
		this.projeto = projeto;
	}

	public LocalDateTime getRegistro() {
		return registro;
	}

	public void setRegistro(LocalDateTime registro) {
		this.registro = registro;
	}

	public LocalDateTime getInicioPrevisto() {
		return inicioPrevisto;
	}

	public void setInicioPrevisto(LocalDateTime inicioPrevisto) {
		this.inicioPrevisto = inicioPrevisto;
	}

	public LocalDateTime getTerminoPrevisto() {
		return terminoPrevisto;
	}

	public void setTerminoPrevisto(LocalDateTime terminoPrevisto) {
		this.terminoPrevisto = terminoPrevisto;
	}

	public LocalDateTime getInicioReal() {
		return inicioReal;
	}

	public void setInicioReal(LocalDateTime inicioReal) {
		this.inicioReal = inicioReal;
	}

	public LocalDateTime getTerminoReal() {
		return terminoReal;
	}

	public void setTerminoReal(LocalDateTime terminoReal) {
		this.terminoReal = terminoReal;
	}

}
