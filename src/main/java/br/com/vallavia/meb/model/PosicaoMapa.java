/*
 * Plain holder for one map position: an id and a name string, latitude and longitude kept as text,
 * two timestamps, a battery level and three display strings. The fields are public as well as
 * wrapped by getters and setters, so code may bypass the accessors; both routes read and write the
 * same field.
 */
package br.com.vallavia.meb.model;

import java.util.Date;

public class PosicaoMapa {

	public Long fretistaId;
	public String fretista;
	/**
	 * Coordinates stay as strings; nothing here parses them or checks their range.
	 */
	public String latitude;
	public String longitude;
	/**
	 * The Date getters return the stored mutable reference rather than a copy.
	 */
	public Date dataHora;
	public Date dataMonitoramento;
	/**
	 * Primitive double, so an unset battery level reads as 0.0, not null.
	 */
	public double nivelBateria;
	public String statusCor;
	public String monitoramento;
	public String execucao;
	

	public Long getFretistaId() {
		return fretistaId;
	}

	public void setFretistaId(Long fretistaId) {
		this.fretistaId = fretistaId;
	}

	public String getStatusCor() {
		return statusCor;
	}

	public void setStatusCor(String statusCor) {
		this.statusCor = statusCor;
	}

	public String getMonitoramento() {
		return monitoramento;
	}

	public void setMonitoramento(String monitoramento) {
		this.monitoramento = monitoramento;
	}

	public String getExecucao() {
		return execucao;
	}

	public void setExecucao(String execucao) {
		this.execucao = execucao;
	}

	public String getFretista() {
		return fretista;
	}

	public void setFretista(String fretista) {
		this.fretista = fretista;
	}

	
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public Date getDataMonitoramento() {
		return dataMonitoramento;
	}

	public void setDataMonitoramento(Date dataMonitoramento) {
		this.dataMonitoramento = dataMonitoramento;
	}

	public double getNivelBateria() {
		return nivelBateria;
	}

	public void setNivelBateria(double nivelBateria) {
		this.nivelBateria = nivelBateria;
	}

}
