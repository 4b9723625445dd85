/*
 * Serializable, unannotated bean that groups a client and an executing EntidadeJuridica, two
 * Usuario references, a contact telephone and email, an EtapaVenda and a registration time. It has
 * no logic of its own; callers fill it through the setters.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.validation.Valid;

public class Negocio implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;

	@Valid
	private EntidadeJuridica cliente;

	private EntidadeJuridica executora;

	private Usuario contato;

	private Usuario usuario;

	private String telefone;

	private String email;

	private EtapaVenda etapa;

	private LocalDateTime dataRegistro;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public EntidadeJuridica getCliente() {
		return cliente;
	}

	public void setCliente(EntidadeJuridica cliente) {
		this.cliente = cliente;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}

	public Usuario getContato() {
		return contato;
	}

	public void setContato(Usuario contato) {
		this.contato = contato;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public EtapaVenda getEtapa() {
		return etapa;
	}

	public void setEtapa(EtapaVenda etapa) {
		this.etapa = etapa;
	}

	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

}
