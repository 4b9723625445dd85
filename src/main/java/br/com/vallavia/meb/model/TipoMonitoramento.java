/*
 * JPA entity for monitoring types in meb_tipomonitoramento, holding only a database-generated id
 * and a description. Bean validation rejects a null, empty or whitespace-only descricao before
 * persist.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.validator.constraints.NotBlank;

@Entity
@Table(name = "meb_tipomonitoramento")
public class TipoMonitoramento implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With IDENTITY generation, oid stays null until the insert has run.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	@NotBlank
	private String descricao;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
