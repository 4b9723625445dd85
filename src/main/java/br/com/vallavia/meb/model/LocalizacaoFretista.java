/*
 * Maps one position reading for a Usuario to the JPA table meb_localizacaofretista. Each reading
 * holds coordinates stored as text, a timestamp and a battery level. The database identity column
 * assigns oid, so oid stays null until the entity is persisted.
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
import javax.persistence.Table;

@Entity
@Table(name = "meb_localizacaofretista")
public class LocalizacaoFretista implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	/**
	 * Many readings may reference the same Usuario; the foreign key is column fretista of this
	 * table.
	 */
	@ManyToOne
	@JoinColumn(name = "fretista")
	private Usuario fretista;

	/**
	 * Latitude and longitude are Strings, so no numeric range or format is enforced here.
	 */
	private String latitude;

	private String longitude;

	@Column(name = "datahora")
	private LocalDateTime dataHora;

	/**
	 * A Double wrapper, so an unknown level is null and maps to SQL NULL.
	 */
	@Column(name = "nivelbateria")
	private Double nivelBateria;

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

	public LocalDateTime getDataHora() {
		return dataHora;
	}

	public void setDataHora(LocalDateTime dataHora) {
		this.dataHora = dataHora;
	}

	public Double getNivelBateria() {
		return nivelBateria;
	}

	public void setNivelBateria(Double nivelBateria) {
		this.nivelBateria = nivelBateria;
	}
}
