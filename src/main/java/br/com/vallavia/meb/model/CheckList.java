/*
 * Plain serializable record of one checklist entry for a driver: when it was registered, which
 * item it covers, whether it was reported and approved, notes, an executing-party id and a file
 * reference. It carries no persistence mapping or logic.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

public class CheckList implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	
	/**
	 * Bound from "dd/MM/yyyy HH:mm:ss" text, so seconds must be present in form input.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private LocalDateTime dataRegistro;
	
	private Usuario fretista;
	
	private ItemCheckList item;
	
	/**
	 * Boolean wrappers allow three states: null when not yet set, apart from true and false;
	 * callers must handle null before unboxing.
	 */
	private Boolean informado;
	
	private Boolean aprovado;
	
	private String observacao;
	
	/**
	 * Held as a raw Long id, unlike fretista and item, which are full objects.
	 */
	private Long executora;
	
	/**
	 * A String, so this holds a reference such as a name or path, not file content.
	 */
	private String arquivo;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}
	
	public Long getExecutora() {
		return executora;
	}

	public void setExecutora(Long executora) {
		this.executora = executora;
	}

	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public ItemCheckList getItem() {
		return item;
	}

	public void setItem(ItemCheckList item) {
		this.item = item;
	}

	public Boolean getInformado() {
		return informado;
	}

	public void setInformado(Boolean informado) {
		this.informado = informado;
	}

	public Boolean getAprovado() {
		return aprovado;
	}

	public void setAprovado(Boolean aprovado) {
		this.aprovado = aprovado;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	public String getArquivo() {
		return arquivo;
	}

	public void setArquivo(String arquivo) {
		this.arquivo = arquivo;
	}
	
}
