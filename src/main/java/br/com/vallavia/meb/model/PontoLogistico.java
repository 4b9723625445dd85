/*
 * Serializable bean that places a logistics point within a Subrota. It holds a title, the client
 * and the point's own EntidadeJuridica, a responsible Usuario, a position number, entrada and
 * saida strings, start and end flags, an observation, and who registered it and when. It carries
 * no annotations, so no validation or mapping rules apply at this level.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

public class PontoLogistico implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	private String titulo;

	private EntidadeJuridica cliente;

	private EntidadeJuridica pontoLogistico;

	private Subrota subrota;

	private Usuario responsavel;

	/**
	 * ordem is a Long wrapper with no range or uniqueness check, so the order of points within a
	 * subroute depends on callers assigning distinct values.
	 */
	private Long ordem;

	/**
	 * entrada and saida are Strings with no pattern, so any time or text format is stored as
	 * given.
	 */
	private String entrada;

	private String saida;

	/**
	 * inicio and termino are Boolean wrappers and may be null as well as true or false; read them
	 * with Boolean.TRUE.equals to avoid an unboxing NullPointerException.
	 */
	private Boolean inicio;

	private Boolean termino;

	private LocalDateTime dataRegistro;

	/**
	 * A separate reference from responsavel; together with dataRegistro it records who registered
	 * the point and when.
	 */
	private Usuario usuario;

	private String observacao;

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

	public EntidadeJuridica getCliente() {
		return cliente;
	}

	public void setCliente(EntidadeJuridica cliente) {
		this.cliente = cliente;
	}

	public EntidadeJuridica getPontoLogistico() {
		return pontoLogistico;
	}

	public void setPontoLogistico(EntidadeJuridica pontoLogistico) {
		this.pontoLogistico = pontoLogistico;
	}

	public Subrota getSubrota() {
		return subrota;
	}

	public void setSubrota(Subrota subrota) {
		this.subrota = subrota;
	}

	public Usuario getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Usuario responsavel) {
		this.responsavel = responsavel;
	}

	public Long getOrdem() {
		return ordem;
	}

	public void setOrdem(Long ordem) {
		this.ordem = ordem;
	}

	public String getEntrada() {
		return entrada;
	}

	public void setEntrada(String entrada) {
		this.entrada = entrada;
	}

	public String getSaida() {
		return saida;
	}

	public void setSaida(String saida) {
		this.saida = saida;
	}

	public Boolean getInicio() {
		return inicio;
	}

	public void setInicio(Boolean inicio) {
		this.inicio = inicio;
	}

	public Boolean getTermino() {
		return termino;
	}

	public void setTermino(Boolean termino) {
		this.termino = termino;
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

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

}
