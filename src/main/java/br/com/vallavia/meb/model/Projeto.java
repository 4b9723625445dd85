/*
 * Serializable holder that carries only a Long id, with no other state or behaviour.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;

public class Projeto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

}
