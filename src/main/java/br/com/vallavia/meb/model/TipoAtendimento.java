/*
 * JPA entity on table MEB_TIPOATENDIMENTOFRETISTA holding only a sequence-generated oid and a
 * required title.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.validator.constraints.NotBlank;

@Entity
@Table(name="MEB_TIPOATENDIMENTOFRETISTA")
public class TipoAtendimento implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each insert takes one value from tipoatendimento_seq, because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator="tipoatendimento_oid")
	@SequenceGenerator(name = "tipoatendimento_oid", sequenceName = "tipoatendimento_seq", allocationSize=1)	
	private Long oid;
	@NotBlank
	private String titulo;
	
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

	
	
	

}
