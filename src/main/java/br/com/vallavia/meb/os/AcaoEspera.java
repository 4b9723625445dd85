/*
 * JPA entity for meb_acao_espera. It records when a wait started, as a separate date and time,
 * which fretista waited, the service order number, a reason, and whether the wait is still open.
 */
package br.com.vallavia.meb.os;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// Espera de um fretista numa OS, aberta e encerrada pelo aplicativo (/os/espera/**)
@Entity
@Table(name = "meb_acao_espera")
public class AcaoEspera implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	/**
	 * Date and time sit in two columns with no zone, so ordering or comparing waits needs both
	 * fields.
	 */
	private LocalDate data;

	private LocalTime hora;

	// oid do usuário fretista
	private Long fretista;

	/**
	 * Primitive boolean, so a record built without setEmEspera(true) is stored as not waiting.
	 */
	@Column(name = "em_espera")
	private boolean emEspera;

	/**
	 * A plain number, not a JPA relation, so the order itself is never loaded with the wait.
	 */
	@Column(name = "numero_os")
	private Long numeroOS;

	private String motivo;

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

	public LocalTime getHora() {
		return hora;
	}

	public void setHora(LocalTime hora) {
		this.hora = hora;
	}

	public Long getFretista() {
		return fretista;
	}

	public void setFretista(Long fretista) {
		this.fretista = fretista;
	}

	public boolean isEmEspera() {
		return emEspera;
	}

	public void setEmEspera(boolean emEspera) {
		this.emEspera = emEspera;
	}

	public Long getNumeroOS() {
		return numeroOS;
	}

	public void setNumeroOS(Long numeroOS) {
		this.numeroOS = numeroOS;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
}
