/*
 * JPA entity for a vehicle in meb_veiculo. It has a required non-blank title, an optional model
 * and plate, a mandatory TipoVeiculo and an optional fretista, who is a Usuario. The fuel and body
 * flags are independent booleans, and tanque is a nullable Double.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

@Entity
@Table(name = "meb_veiculo")
public class Veiculo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	@NotBlank
	private String titulo;

	private String modelo;

	private String placa;

	/**
	 * There is no NotNull here, so a vehicle can be saved without a fretista.
	 */
	@ManyToOne
	@JoinColumn(name = "fretista")
	private Usuario fretista;

	/**
	 * Validation rejects a null type before persist; it checks only that the reference is set.
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "tipoveiculo")
	private TipoVeiculo tipoVeiculo;

	private boolean bau;

	/**
	 * Each fuel flag is stored separately and defaults to false, so a vehicle can be marked for
	 * several fuels or for none.
	 */
	private boolean alcool;

	private boolean diesel;

	private boolean gasolina;

	/**
	 * Boxed, so an unknown tank size stays null instead of becoming 0.
	 */
	private Double tanque;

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

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public TipoVeiculo getTipoVeiculo() {
		return tipoVeiculo;
	}

	public void setTipoVeiculo(TipoVeiculo tipoVeiculo) {
		this.tipoVeiculo = tipoVeiculo;
	}

	public boolean isBau() {
		return bau;
	}

	public void setBau(boolean bau) {
		this.bau = bau;
	}

	public boolean isAlcool() {
		return alcool;
	}

	public void setAlcool(boolean alcool) {
		this.alcool = alcool;
	}

	public boolean isDiesel() {
		return diesel;
	}

	public void setDiesel(boolean diesel) {
		this.diesel = diesel;
	}

	public boolean isGasolina() {
		return gasolina;
	}

	public void setGasolina(boolean gasolina) {
		this.gasolina = gasolina;
	}

	public Double getTanque() {
		return tanque;
	}

	public void setTanque(Double tanque) {
		this.tanque = tanque;
	}
}
