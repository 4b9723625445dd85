/*
 * Plain serializable holder for one user's workday on one date. The day is recorded as five clock
 * times: day entry, day pause, interval out, interval return and day exit. Each time has a
 * free-text companion field, and the holder also carries an app version, a total distance, a
 * workday value and a colour. It has no id, so a record is distinguished only by the user and date
 * it holds. Nothing here checks the order of the times or computes the derived text fields.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;

import org.springframework.format.annotation.DateTimeFormat;

public class ControleJornada implements Serializable {

	private static final long serialVersionUID = 1L;

	private Usuario usuario;
	
	/**
	 * Bound from "dd/MM/yyyy" text; the time fields below carry no pattern, so they fall back to
	 * the default conversion.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy")
	private LocalDate data;

	/**
	 * Any of the five times may be null when that event was not recorded; the holder enforces
	 * neither presence nor order.
	 */
	private LocalTime horaEntradaDia;
	
	/**
	 * Free text stored beside its matching time; each of the five times has one such companion.
	 */
	private String infoExtraEntradaDia;

	private LocalTime horaPausaDia;
	
	private String infoExtraPausaDia;

	private LocalTime horaSaidaIntervalo;
	
	private String infoExtraSaidaIntervalo;

	private LocalTime horaRetornoIntervalo;
	
	private String infoExtraRetornoIntervalo;

	private LocalTime horaSaidaDia;
	
	private String infoExtraSaidaDia;
	
	private String versaoApp;
	
	/**
	 * Kept as a String, so it is already formatted text rather than a number to calculate with.
	 */
	private String kmTotal;
	
	/**
	 * Also a String; any calculation of the workday happens outside this class.
	 */
	private String jornada;
	
	/**
	 * A String colour value, carried along with the record so a display can use it; nothing here
	 * sets it from the other fields.
	 */
	private String cor;

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public String getJornada() {
		return jornada;
	}

	public void setJornada(String jornada) {
		this.jornada = jornada;
	}

	public String getKmTotal() {
		return kmTotal;
	}

	public void setKmTotal(String kmTotal) {
		this.kmTotal = kmTotal;
	}

	public String getVersaoApp() {
		return versaoApp;
	}

	public void setVersaoApp(String versaoApp) {
		this.versaoApp = versaoApp;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public LocalDate getData() {
		return data;
	}

	public void setData(LocalDate data) {
		this.data = data;
	}

	public LocalTime getHoraPausaDia() {
		return horaPausaDia;
	}

	public void setHoraPausaDia(LocalTime horaPausaDia) {
		this.horaPausaDia = horaPausaDia;
	}

	public String getInfoExtraPausaDia() {
		return infoExtraPausaDia;
	}

	public void setInfoExtraPausaDia(String infoExtraPausaDia) {
		this.infoExtraPausaDia = infoExtraPausaDia;
	}

	public LocalTime getHoraEntradaDia() {
		return horaEntradaDia;
	}

	public void setHoraEntradaDia(LocalTime horaEntradaDia) {
		this.horaEntradaDia = horaEntradaDia;
	}

	public String getInfoExtraEntradaDia() {
		return infoExtraEntradaDia;
	}

	public void setInfoExtraEntradaDia(String infoExtraEntradaDia) {
		this.infoExtraEntradaDia = infoExtraEntradaDia;
	}

	public LocalTime getHoraSaidaIntervalo() {
		return horaSaidaIntervalo;
	}

	public void setHoraSaidaIntervalo(LocalTime horaSaidaIntervalo) {
		this.horaSaidaIntervalo = horaSaidaIntervalo;
	}

	public String getInfoExtraSaidaIntervalo() {
		return infoExtraSaidaIntervalo;
	}

	public void setInfoExtraSaidaIntervalo(String infoExtraSaidaIntervalo) {
		this.infoExtraSaidaIntervalo = infoExtraSaidaIntervalo;
	}

	public LocalTime getHoraRetornoIntervalo() {
		return horaRetornoIntervalo;
	}

	public void setHoraRetornoIntervalo(LocalTime horaRetornoIntervalo) {
		this.horaRetornoIntervalo = horaRetornoIntervalo;
	}

	public String getInfoExtraRetornoIntervalo() {
		return infoExtraRetornoIntervalo;
	}

	public void setInfoExtraRetornoIntervalo(String infoExtraRetornoIntervalo) {
		this.infoExtraRetornoIntervalo = infoExtraRetornoIntervalo;
	}

	public LocalTime getHoraSaidaDia() {
		return horaSaidaDia;
	}

	public void setHoraSaidaDia(LocalTime horaSaidaDia) {
		this.horaSaidaDia = horaSaidaDia;
	}

	public String getInfoExtraSaidaDia() {
		return infoExtraSaidaDia;
	}

	public void setInfoExtraSaidaDia(String infoExtraSaidaDia) {
		this.infoExtraSaidaDia = infoExtraSaidaDia;
	}
	
}
