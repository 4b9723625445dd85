/*
 * Maps MEB_ACAO_MONITORAMENTO as a JPA entity. It links a required fretista Usuario and a required
 * TipoMonitoramento with a justificativa text, a registration time and an optional creating
 * Usuario. Identity in equals and hashCode rests on oid alone, which the sequence fills on insert.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "MEB_ACAO_MONITORAMENTO")
public class Monitoramento implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes the provider fetch one value from monitoramento_seq for each insert
	 * instead of reserving a block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "monitoramento_oid")
	@SequenceGenerator(name = "monitoramento_oid", sequenceName = "monitoramento_seq", allocationSize = 1)
	private Long oid;

	@NotNull
	@ManyToOne
	@JoinColumn(name = "fretista")
	private Usuario fretista;

	private String justificativa;

	@NotNull
	@ManyToOne
	@JoinColumn(name = "tipomonitoramento")
	private TipoMonitoramento tipoMonitoramento;

	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm:ss")
	@Column(name = "dataregistro")
	private LocalDateTime dataRegistro;
	
	@ManyToOne
	@JoinColumn(name = "usuariocriador")
	private Usuario usuarioCriador;
	

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public TipoMonitoramento getTipoMonitoramento() {
		return tipoMonitoramento;
	}

	public void setTipoMonitoramento(TipoMonitoramento tipoMonitoramento) {
		this.tipoMonitoramento = tipoMonitoramento;
	}

	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public Usuario getUsuarioCriador() {
		return usuarioCriador;
	}

	public void setUsuarioCriador(Usuario usuarioCriador) {
		this.usuarioCriador = usuarioCriador;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on oid. An unsaved instance hashes to 31 * 1 + 0 = 31, and one
		// with oid 5 hashes to 31 + 5 = 36. The hash therefore changes once oid is assigned, and a
		// set that held the object before persisting will not find it afterwards.
		result = prime * result + ((oid == null) ? 0 : oid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of any subclass never equals a
		// Monitoramento, even with the same oid.
		if (getClass() != obj.getClass())
			return false;
		Monitoramento other = (Monitoramento) obj;
		// Two instances whose oid are both null compare equal, so unsaved objects are
		// indistinguishable here.
		if (oid == null) {
			if (other.oid != null)
				return false;
		} else if (!oid.equals(other.oid))
			return false;
		return true;
	}

	
}
