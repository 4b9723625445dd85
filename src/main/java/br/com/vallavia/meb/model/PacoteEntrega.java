/*
 * Bean pairing an oid with one timestamp, which Spring binds from text in day/month/year
 * hour:minute form.
 */
package br.com.vallavia.meb.model;

import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

public class PacoteEntrega {
	
	private Long oid;
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm")
	private LocalDateTime data;
	
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public LocalDateTime getData() {
		return data;
	}
	public void setData(LocalDateTime data) {
		this.data = data;
	}
	
	

}
