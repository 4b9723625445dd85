/*
 * Holds one row of delivery data keyed by oid: the recipient's name, phone and address parts, the
 * item and a note, plus client, supplier, situacao and status codes and two Long values for the
 * generated OS. An instance is filled either all at once through the 19-argument constructor or
 * field by field through setters on a no-argument instance, and nothing is validated or derived
 * along the way. Equality and hashing read only oid. Two objects with the same oid are equal even
 * if every other field differs, and two objects with null oid are also equal.
 */
package br.com.vallavia.meb.model.os;

import java.io.Serializable;

public class ListarOsAlterarDto implements Serializable {

	/**
	 * Explicit serialization version, so the stream id does not change when the class is
	 * recompiled; field changes that break compatibility are not caught by this id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sole input to equals and hashCode; changing it on an object already held in a HashSet or
	 * used as a HashMap key leaves the object filed under its old hash.
	 */
	private Long oid;
	/**
	 * codigoOsGerada and idOsGerada are separate values with separate setters; nothing keeps them
	 * consistent with each other.
	 */
	private Long codigoOsGerada;
	private Long idOsGerada;
	private String nomeClienteEntrega;
	private String telefoneClienteEntrega;
	private String logradouroClienteEntrega;
	private String numeroClienteEntrega;
	private String complementoClienteEntrega;
	private String bairroClienteEntrega;
	private String cidadeClienteEntrega;
	/**
	 * Kept as free text with no length or format check.
	 */
	private String ufClienteEntrega;
	private String referenciaClienteEntrega;
	/**
	 * Stored as a String, so any leading zeros, hyphen or spacing the caller supplies is kept as
	 * given.
	 */
	private String cepClienteEntrega;
	private String itemEntrega;
	private String observacaoEntrega;
	private Long codigoCliente;
	private Long codigoFornecedor;
	/**
	 * situacao and status are independent Long codes; the class enforces no relation or range
	 * between them.
	 */
	private Long situacao;
	private Long status;

	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public ListarOsAlterarDto() {
	}

	/**
	 * Arguments are assigned strictly by position, and many neighbouring parameters share type
	 * String or Long. Swapping, say, bairroClienteEntrega and cidadeClienteEntrega at a call site
	 * still compiles and silently stores each value in the other field.
	 */
	public ListarOsAlterarDto(Long oid, Long codigoOsGerada, Long idOsGerada, String nomeClienteEntrega,
			String telefoneClienteEntrega, String logradouroClienteEntrega, String numeroClienteEntrega,
			String complementoClienteEntrega, String bairroClienteEntrega, String cidadeClienteEntrega,
			String ufClienteEntrega, String referenciaClienteEntrega, String cepClienteEntrega, String itemEntrega,
			String observacaoEntrega, Long codigoCliente, Long codigoFornecedor, Long situacao, Long status) {
		super();
		this.oid = oid;
		this.codigoOsGerada = codigoOsGerada;
		this.idOsGerada = idOsGerada;
		this.nomeClienteEntrega = nomeClienteEntrega;
		this.telefoneClienteEntrega = telefoneClienteEntrega;
		this.logradouroClienteEntrega = logradouroClienteEntrega;
		this.numeroClienteEntrega = numeroClienteEntrega;
		this.complementoClienteEntrega = complementoClienteEntrega;
		this.bairroClienteEntrega = bairroClienteEntrega;
		this.cidadeClienteEntrega = cidadeClienteEntrega;
		this.ufClienteEntrega = ufClienteEntrega;
		this.referenciaClienteEntrega = referenciaClienteEntrega;
		this.cepClienteEntrega = cepClienteEntrega;
		this.itemEntrega = itemEntrega;
		this.observacaoEntrega = observacaoEntrega;
		this.codigoCliente = codigoCliente;
		this.codigoFornecedor = codigoFornecedor;
		this.situacao = situacao;
		this.status = status;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getNomeClienteEntrega() {
		return nomeClienteEntrega;
	}

	public void setNomeClienteEntrega(String nomeClienteEntrega) {
		this.nomeClienteEntrega = nomeClienteEntrega;
	}

	public String getTelefoneClienteEntrega() {
		return telefoneClienteEntrega;
	}

	public void setTelefoneClienteEntrega(String telefoneClienteEntrega) {
		this.telefoneClienteEntrega = telefoneClienteEntrega;
	}

	public String getCepClienteEntrega() {
		return cepClienteEntrega;
	}

	public void setCepClienteEntrega(String cepClienteEntrega) {
		this.cepClienteEntrega = cepClienteEntrega;
	}

	public String getLogradouroClienteEntrega() {
		return logradouroClienteEntrega;
	}

	public void setLogradouroClienteEntrega(String logradouroClienteEntrega) {
		this.logradouroClienteEntrega = logradouroClienteEntrega;
	}

	public String getNumeroClienteEntrega() {
		return numeroClienteEntrega;
	}

	public void setNumeroClienteEntrega(String numeroClienteEntrega) {
		this.numeroClienteEntrega = numeroClienteEntrega;
	}

	public String getComplementoClienteEntrega() {
		return complementoClienteEntrega;
	}

	public void setComplementoClienteEntrega(String complementoClienteEntrega) {
		this.complementoClienteEntrega = complementoClienteEntrega;
	}

	public String getBairroClienteEntrega() {
		return bairroClienteEntrega;
	}

	public void setBairroClienteEntrega(String bairroClienteEntrega) {
		this.bairroClienteEntrega = bairroClienteEntrega;
	}

	public String getReferenciaClienteEntrega() {
		return referenciaClienteEntrega;
	}

	public void setReferenciaClienteEntrega(String referenciaClienteEntrega) {
		this.referenciaClienteEntrega = referenciaClienteEntrega;
	}

	public String getItemEntrega() {
		return itemEntrega;
	}

	public void setItemEntrega(String itemEntrega) {
		this.itemEntrega = itemEntrega;
	}

	public String getObservacaoEntrega() {
		return observacaoEntrega;
	}

	public void setObservacaoEntrega(String observacaoEntrega) {
		this.observacaoEntrega = observacaoEntrega;
	}

	public Long getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(Long codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public Long getCodigoFornecedor() {
		return codigoFornecedor;
	}

	public void setCodigoFornecedor(Long codigoFornecedor) {
		this.codigoFornecedor = codigoFornecedor;
	}

	public Long getSituacao() {
		return situacao;
	}

	public void setSituacao(Long situacao) {
		this.situacao = situacao;
	}

	public Long getCodigoOsGerada() {
		return codigoOsGerada;
	}

	public void setCodigoOsGerada(Long codigoOsGerada) {
		this.codigoOsGerada = codigoOsGerada;
	}

	public String getCidadeClienteEntrega() {
		return cidadeClienteEntrega;
	}

	public void setCidadeClienteEntrega(String cidadeClienteEntrega) {
		this.cidadeClienteEntrega = cidadeClienteEntrega;
	}

	public String getUfClienteEntrega() {
		return ufClienteEntrega;
	}

	public void setUfClienteEntrega(String ufClienteEntrega) {
		this.ufClienteEntrega = ufClienteEntrega;
	}

	public Long getIdOsGerada() {
		return idOsGerada;
	}

	public void setIdOsGerada(Long idOsGerada) {
		this.idOsGerada = idOsGerada;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	@Override
	public int hashCode() {
		// Hash derives from oid alone: with oid 5L, Long.hashCode gives 5, so the result is 31 * 1
		// + 5 = 36; a null oid gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((oid == null) ? 0 : oid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity shortcut: the same instance is always equal to itself without checking fields.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass instead of instanceof, so an instance of a subclass never equals a
		// ListarOsAlterarDto, even with the same oid.
		if (getClass() != obj.getClass())
			return false;
		ListarOsAlterarDto other = (ListarOsAlterarDto) obj;
		// Null-safe comparison: both oids null counts as equal, exactly one null counts as
		// unequal, and otherwise Long.equals compares the values.
		if (oid == null) {
			if (other.oid != null)
				return false;
		} else if (!oid.equals(other.oid))
			return false;
		return true;
	}
}
