/*
 * Holds settings tied to the Usuario stored in fretista. These are Long limits on litres per
 * pedido, week and month, a kmct value, a set of Boolean switches, a distanciaPontoApanha distance
 * and a localAtualFretista string. The class is a plain serializable bean with no mapping or
 * logic: each setter stores its argument and each getter returns it unchanged.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class Fretista implements Serializable{

	private static final long serialVersionUID = 1L;

	private Usuario fretista;

	/**
	 * Boxed Long, as are the three maxlitro limits, so any of them may be null and must be checked
	 * before it is compared with a primitive.
	 */
	private Long kmct;

	private Long maxlitropedido;

	private Long maxlitrosemana;

	private Long maxlitromes;

	/**
	 * Each switch from here to fretistaFixo is a Boolean, not a boolean, so it has three states:
	 * true, false, and null when never set.
	 */
	private Boolean kmlogin;

	private Boolean kmapanha;

	private Boolean kmentrega;

	private Boolean nabase;

	private Boolean kmponto;

	private Boolean assinaturacliente;

	private Boolean legendarumoapanha;

	private Boolean temperaturaapanha;

	private Boolean osrotanologin;

	private Boolean osautomatica;
	
	private Boolean ativarumoapanha;
	
	private Boolean fretistaFixo;
	
	/**
	 * Primitive double, so it reads 0.0 until set and an unset distance cannot be told apart from
	 * a zero one.
	 */
	private double distanciaPontoApanha;
	
	/**
	 * Plain text; the class applies no format to it.
	 */
	private String localAtualFretista;
	
	public String getLocalAtualFretista() {
		return localAtualFretista;
	}

	public void setLocalAtualFretista(String localAtualFretista) {
		this.localAtualFretista = localAtualFretista;
	}

	/**
	 * Boolean getters use get rather than is and may return null. Writing if
	 * (f.getAtivarumoapanha()) unboxes the value and throws NullPointerException when it is unset,
	 * so test with Boolean.TRUE.equals instead.
	 */
	public Boolean getAtivarumoapanha() {
		return ativarumoapanha;
	}

	public void setAtivarumoapanha(Boolean ativarumoapanha) {
		this.ativarumoapanha = ativarumoapanha;
	}

	public Boolean getKmlogin() {
		return kmlogin;
	}

	public void setKmlogin(Boolean kmlogin) {
		this.kmlogin = kmlogin;
	}

	public Boolean getKmapanha() {
		return kmapanha;
	}

	public void setKmapanha(Boolean kmapanha) {
		this.kmapanha = kmapanha;
	}

	public Boolean getKmentrega() {
		return kmentrega;
	}

	public void setKmentrega(Boolean kmentrega) {
		this.kmentrega = kmentrega;
	}

	public Boolean getNabase() {
		return nabase;
	}

	public void setNabase(Boolean nabase) {
		this.nabase = nabase;
	}

	public Boolean getKmponto() {
		return kmponto;
	}

	public void setKmponto(Boolean kmponto) {
		this.kmponto = kmponto;
	}

	public Boolean getAssinaturacliente() {
		return assinaturacliente;
	}

	public void setAssinaturacliente(Boolean assinaturacliente) {
		this.assinaturacliente = assinaturacliente;
	}

	public Boolean getLegendarumoapanha() {
		return legendarumoapanha;
	}

	public void setLegendarumoapanha(Boolean legendarumoapanha) {
		this.legendarumoapanha = legendarumoapanha;
	}

	public Boolean getTemperaturaapanha() {
		return temperaturaapanha;
	}

	public void setTemperaturaapanha(Boolean temperaturaapanha) {
		this.temperaturaapanha = temperaturaapanha;
	}

	public Boolean getOsrotanologin() {
		return osrotanologin;
	}

	public void setOsrotanologin(Boolean osrotanologin) {
		this.osrotanologin = osrotanologin;
	}

	public Boolean getOsautomatica() {
		return osautomatica;
	}

	public void setOsautomatica(Boolean osautomatica) {
		this.osautomatica = osautomatica;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public Long getKmct() {
		return kmct;
	}

	public void setKmct(Long kmct) {
		this.kmct = kmct;
	}

	public Long getMaxlitropedido() {
		return maxlitropedido;
	}

	public void setMaxlitropedido(Long maxlitropedido) {
		this.maxlitropedido = maxlitropedido;
	}

	public Long getMaxlitrosemana() {
		return maxlitrosemana;
	}

	public void setMaxlitrosemana(Long maxlitrosemana) {
		this.maxlitrosemana = maxlitrosemana;
	}

	public Long getMaxlitromes() {
		return maxlitromes;
	}

	public void setMaxlitromes(Long maxlitromes) {
		this.maxlitromes = maxlitromes;
	}

	public Boolean getFretistaFixo() {
		return fretistaFixo;
	}

	public void setFretistaFixo(Boolean fretistaFixo) {
		this.fretistaFixo = fretistaFixo;
	}

	public double getDistanciaPontoApanha() {
		return distanciaPontoApanha;
	}

	public void setDistanciaPontoApanha(double distanciaPontoApanha) {
		this.distanciaPontoApanha = distanciaPontoApanha;
	}


	
	
}
