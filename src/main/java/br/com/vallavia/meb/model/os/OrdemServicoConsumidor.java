/*
 * Holds one service order as a mutable, serializable JavaBean with three parallel groups of party
 * and address fields, suffixed Apanha, Entrega and Retorno, plus identifiers, status, payer and
 * scheduling data. Values enter through one of two long positional constructors, or through the
 * no-argument constructor followed by setters, and leave through the matching getters. No method
 * checks or transforms a value. Identity rests on oid alone: equals and hashCode read nothing
 * else, so hash-based collections of these objects depend on oid staying fixed while the objects
 * are stored.
 */
package br.com.vallavia.meb.model.os;

import br.com.vallavia.meb.model.Usuario;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Serializable lets instances be written with Java object serialization. Every non-transient
 * field, including the Usuario reference, then has to be serializable as well, or writing the
 * object throws NotSerializableException.
 */
public class OrdemServicoConsumidor implements Serializable {

	
	/**
	 * Fixed at 1 so the serialized class identity stays the same when fields are added. Changing
	 * the number makes previously serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sole input to equals and hashCode. It stays null until assigned, and all instances with a
	 * null oid compare equal to each other.
	 */
	private Long oid;
	
	/**
	 * Spring uses this pattern when binding or printing the field as text: day first, then month,
	 * then a four-digit year, separated by slashes. Text in another order, such as year first, is
	 * not converted.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy")
	private LocalDate data;
	
	/**
	 * The pattern requires seconds, so 14:30:05 matches, while text laid out differently is not
	 * converted into a LocalTime.
	 */
	@DateTimeFormat(pattern = "HH:mm:ss")
	private LocalTime hora;
	
	/**
	 * Combines the date and time layouts with a space between them. Because this field is separate
	 * from data and hora, nothing in the class keeps the three values in step.
	 */
	@DateTimeFormat (pattern = "dd/MM/yyyy HH:mm:ss")
	private LocalDateTime criadaEm;
	
	/**
	 * Pickup group: fourteen Strings stored exactly as given, with no trimming, formatting or
	 * validation. Whatever masks or digit-only forms appear in the cnpj, cep and telefone fields
	 * are the caller's.
	 */
	private String nomeClienteApanha;
	private String telefoneClienteApanha;
	private String cnpjClienteApanha;
	private String cepClienteApanha;
	private String logradouroClienteApanha;
	private String numeroClienteApanha;
	private String complementoClienteApanha;
	private String bairroClienteApanha;
	private String cidadeClienteApanha;
	private String ufClienteApanha;
	private String referenciaClienteApanha;
	private String itemApanha;
	private String pessoaApanha;
	private String observacaoApanha;
	
	/**
	 * Mirrors the pickup group field for field, also fourteen Strings, and both constructors fill
	 * it in the same order as these declarations.
	 */
	private String nomeClienteEntrega;
	private String telefoneClienteEntrega;
	private String cnpjClienteEntrega;
	private String cepClienteEntrega;
	private String logradouroClienteEntrega;
	private String numeroClienteEntrega;
	private String complementoClienteEntrega;
	private String bairroClienteEntrega;
	private String cidadeClienteEntrega;
	private String ufClienteEntrega;
	private String referenciaClienteEntrega;
	private String itemEntrega;
	private String pessoaEntrega;
	private String observacaoEntrega;
	
	/**
	 * These four Strings and possuiRetorno are set by both constructors. The return-party address
	 * fields further down, from nomeClienteRetorno onward, are reachable only through setters.
	 */
	private String itemRetorno;
	private String retornarPara;
	private String observacaoRetorno;
	private String pa;
	
	/**
	 * Primitive, so it defaults to false and can never be null. The getter is named
	 * isPossuiRetorno, which gives the bean property the name possuiRetorno.
	 */
	private boolean possuiRetorno;
	
	/**
	 * The Long fields in this block are wrappers and may be null. Unboxing one into a long throws
	 * NullPointerException when it is null, and == between two Longs compares references outside
	 * the small cached range, so comparisons need equals.
	 */
	private String codigoExterno;
	private Long codigoPedidoEntrega;
	private Long codigoEntidadeJuridica;
	private Long codigoClienteDelphi;
	/**
	 * Held as BigDecimal, which is immutable, so the setter can store the caller's instance
	 * directly. BigDecimal.equals counts scale, so 10.0 and 10.00 differ under equals, while
	 * compareTo treats them as equal.
	 */
	private BigDecimal total;
	private Long codigoCliente;
	private Long codigoFornecedor;
	/**
	 * A primitive flag paired with the nullable idOsMae below. Nothing in this class requires the
	 * two to agree.
	 */
	private boolean osMae;
	private Long idOsMae;
	/**
	 * Numeric status kept separately from its text in descricaoSituacao. Setting one does not
	 * update the other.
	 */
	private Long situacao;
	private String descricaoSituacao;
	private Long codigoOsGerada;
	
	/**
	 * Set by both constructors as their last shared argument, right after codigoOsGerada.
	 */
	private Long idOsGerada;
	
	/**
	 * Return-party address block. Neither constructor takes these values, so after construction
	 * they stay null until their setters run.
	 */
	private String nomeClienteRetorno;
	private String telefoneClienteRetorno;
	private String logradouroClienteRetorno;
	private String numeroClienteRetorno;
	private String complementoClienteRetorno;
	private String referenciaClienteRetorno;
	private String bairroClienteRetorno;
	private String cepClienteRetorno;
	private String cidadeClienteRetorno;
	private String ufClienteRetorno;
	private String cnpjClienteRetorno;
	
	/**
	 * Also left null by both constructors and only filled through setters.
	 */
	private String paApanha;
	private String paRetorno;
	
	/**
	 * Stored as a single String and only filled through its setter.
	 */
	private String servicos;
	
	/**
	 * The six payer fields, from idClientePagador to planoPagamento, are set only by the longer
	 * constructor or by setters. The shorter constructor leaves them null.
	 */
	private Long idClientePagador;
	private String nomeSolicitante;
	private String clientePagador;
	private String telefone;
	private String cnpj;
	private Long planoPagamento;
	
	/**
	 * Unlike data and hora, this schedule value is a plain String with no format annotation, so it
	 * keeps the caller's text as is and no conversion or validation takes place.
	 */
	private String dataHoraAgendamento;
	/**
	 * Defaults to false. No constructor sets it, so it changes only through setOsAgendada.
	 */
	private boolean osAgendada;
	
	/**
	 * Held by reference: the setter stores the caller's object, so later changes to that object
	 * show through this order. Serializing the order also serializes this object.
	 */
	private Usuario fretistaAgendamento;
	
	/**
	 * Integer wrapper, so null is possible and distinct from any numeric value. No constructor
	 * sets it.
	 */
	private Integer ondeReceberPagamento;
	

	/**
	 * Each getter and setter from here on reads or writes exactly one field, with no checks or
	 * copies. Setters for reference types accept null.
	 */
	public Long getPlanoPagamento() {
		return planoPagamento;
	}

	public void setPlanoPagamento(Long planoPagamento) {
		this.planoPagamento = planoPagamento;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getClientePagador() {
		return clientePagador;
	}

	public void setClientePagador(String clientePagador) {
		this.clientePagador = clientePagador;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public LocalDate getData() {
		return data;
	}

	public void setData(LocalDate data) {
		this.data = data;
	}

	public LocalTime getHora() {
		return hora;
	}

	public void setHora(LocalTime hora) {
		this.hora = hora;
	}

	public LocalDateTime getCriadaEm() {
		return criadaEm;
	}

	public void setCriadaEm(LocalDateTime criadaEm) {
		this.criadaEm = criadaEm;
	}

	public String getNomeClienteApanha() {
		return nomeClienteApanha;
	}

	public void setNomeClienteApanha(String nomeClienteApanha) {
		this.nomeClienteApanha = nomeClienteApanha;
	}

	public String getTelefoneClienteApanha() {
		return telefoneClienteApanha;
	}

	public void setTelefoneClienteApanha(String telefoneClienteApanha) {
		this.telefoneClienteApanha = telefoneClienteApanha;
	}

	public String getCnpjClienteApanha() {
		return cnpjClienteApanha;
	}

	public void setCnpjClienteApanha(String cnpjClienteApanha) {
		this.cnpjClienteApanha = cnpjClienteApanha;
	}

	public String getCepClienteApanha() {
		return cepClienteApanha;
	}

	public void setCepClienteApanha(String cepClienteApanha) {
		this.cepClienteApanha = cepClienteApanha;
	}

	public String getLogradouroClienteApanha() {
		return logradouroClienteApanha;
	}

	public void setLogradouroClienteApanha(String logradouroClienteApanha) {
		this.logradouroClienteApanha = logradouroClienteApanha;
	}

	public String getNumeroClienteApanha() {
		return numeroClienteApanha;
	}

	public void setNumeroClienteApanha(String numeroClienteApanha) {
		this.numeroClienteApanha = numeroClienteApanha;
	}

	public String getComplementoClienteApanha() {
		return complementoClienteApanha;
	}

	public void setComplementoClienteApanha(String complementoClienteApanha) {
		this.complementoClienteApanha = complementoClienteApanha;
	}

	public String getBairroClienteApanha() {
		return bairroClienteApanha;
	}

	public void setBairroClienteApanha(String bairroClienteApanha) {
		this.bairroClienteApanha = bairroClienteApanha;
	}

	public String getReferenciaClienteApanha() {
		return referenciaClienteApanha;
	}

	public void setReferenciaClienteApanha(String referenciaClienteApanha) {
		this.referenciaClienteApanha = referenciaClienteApanha;
	}

	public String getItemApanha() {
		return itemApanha;
	}

	public void setItemApanha(String itemApanha) {
		this.itemApanha = itemApanha;
	}

	public String getPessoaApanha() {
		return pessoaApanha;
	}

	public void setPessoaApanha(String pessoaApanha) {
		this.pessoaApanha = pessoaApanha;
	}

	public String getObservacaoApanha() {
		return observacaoApanha;
	}

	public void setObservacaoApanha(String observacaoApanha) {
		this.observacaoApanha = observacaoApanha;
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

	public String getCnpjClienteEntrega() {
		return cnpjClienteEntrega;
	}

	public void setCnpjClienteEntrega(String cnpjClienteEntrega) {
		this.cnpjClienteEntrega = cnpjClienteEntrega;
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

	public String getPessoaEntrega() {
		return pessoaEntrega;
	}

	public void setPessoaEntrega(String pessoaEntrega) {
		this.pessoaEntrega = pessoaEntrega;
	}

	public String getObservacaoEntrega() {
		return observacaoEntrega;
	}

	public void setObservacaoEntrega(String observacaoEntrega) {
		this.observacaoEntrega = observacaoEntrega;
	}

	public String getItemRetorno() {
		return itemRetorno;
	}

	public void setItemRetorno(String itemRetorno) {
		this.itemRetorno = itemRetorno;
	}

	public String getRetornarPara() {
		return retornarPara;
	}

	public void setRetornarPara(String retornarPara) {
		this.retornarPara = retornarPara;
	}

	public String getObservacaoRetorno() {
		return observacaoRetorno;
	}

	public void setObservacaoRetorno(String observacaoRetorno) {
		this.observacaoRetorno = observacaoRetorno;
	}

	public String getPa() {
		return pa;
	}

	public void setPa(String pa) {
		this.pa = pa;
	}

	/**
	 * Returns the stored reference itself. Since BigDecimal is immutable, callers cannot alter the
	 * order's total through it.
	 */
	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public boolean isPossuiRetorno() {
		return possuiRetorno;
	}

	public void setPossuiRetorno(boolean possuiRetorno) {
		this.possuiRetorno = possuiRetorno;
	}

	public Long getCodigoPedidoEntrega() {
		return codigoPedidoEntrega;
	}

	public void setCodigoPedidoEntrega(Long codigoPedidoEntrega) {
		this.codigoPedidoEntrega = codigoPedidoEntrega;
	}

	public Long getCodigoEntidadeJuridica() {
		return codigoEntidadeJuridica;
	}

	public void setCodigoEntidadeJuridica(Long codigoEntidadeJuridica) {
		this.codigoEntidadeJuridica = codigoEntidadeJuridica;
	}

	public Long getCodigoClienteDelphi() {
		return codigoClienteDelphi;
	}

	public void setCodigoClienteDelphi(Long codigoClienteDelphi) {
		this.codigoClienteDelphi = codigoClienteDelphi;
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

	public boolean isOsMae() {
		return osMae;
	}

	public void setOsMae(boolean osMae) {
		this.osMae = osMae;
	}

	public Long getIdOsMae() {
		return idOsMae;
	}

	public void setIdOsMae(Long idOsMae) {
		this.idOsMae = idOsMae;
	}

	/**
	 * May return null. Unboxing the result into a long without a check throws
	 * NullPointerException.
	 */
	public Long getSituacao() {
		return situacao;
	}

	public void setSituacao(Long situacao) {
		this.situacao = situacao;
	}

	public String getDescricaoSituacao() {
		return descricaoSituacao;
	}

	public void setDescricaoSituacao(String descricaoSituacao) {
		this.descricaoSituacao = descricaoSituacao;
	}

	public Long getCodigoOsGerada() {
		return codigoOsGerada;
	}

	public void setCodigoOsGerada(Long codigoOsGerada) {
		this.codigoOsGerada = codigoOsGerada;
	}

	public String getCidadeClienteApanha() {
		return cidadeClienteApanha;
	}

	public void setCidadeClienteApanha(String cidadeClienteApanha) {
		this.cidadeClienteApanha = cidadeClienteApanha;
	}

	public String getUfClienteApanha() {
		return ufClienteApanha;
	}

	public void setUfClienteApanha(String ufClienteApanha) {
		this.ufClienteApanha = ufClienteApanha;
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

	/**
	 * Separate from codigoOsGerada. The class stores both and never derives one from the other.
	 */
	public Long getIdOsGerada() {
		return idOsGerada;
	}

	public void setIdOsGerada(Long idOsGerada) {
		this.idOsGerada = idOsGerada;
	}

	public String getNomeClienteRetorno() {
		return nomeClienteRetorno;
	}

	public void setNomeClienteRetorno(String nomeClienteRetorno) {
		this.nomeClienteRetorno = nomeClienteRetorno;
	}

	public String getTelefoneClienteRetorno() {
		return telefoneClienteRetorno;
	}

	public void setTelefoneClienteRetorno(String telefoneClienteRetorno) {
		this.telefoneClienteRetorno = telefoneClienteRetorno;
	}

	public String getLogradouroClienteRetorno() {
		return logradouroClienteRetorno;
	}

	public void setLogradouroClienteRetorno(String logradouroClienteRetorno) {
		this.logradouroClienteRetorno = logradouroClienteRetorno;
	}

	public String getNumeroClienteRetorno() {
		return numeroClienteRetorno;
	}

	public void setNumeroClienteRetorno(String numeroClienteRetorno) {
		this.numeroClienteRetorno = numeroClienteRetorno;
	}

	public String getComplementoClienteRetorno() {
		return complementoClienteRetorno;
	}

	public void setComplementoClienteRetorno(String complementoClienteRetorno) {
		this.complementoClienteRetorno = complementoClienteRetorno;
	}

	public String getReferenciaClienteRetorno() {
		return referenciaClienteRetorno;
	}

	public void setReferenciaClienteRetorno(String referenciaClienteRetorno) {
		this.referenciaClienteRetorno = referenciaClienteRetorno;
	}

	public String getBairroClienteRetorno() {
		return bairroClienteRetorno;
	}

	public void setBairroClienteRetorno(String bairroClienteRetorno) {
		this.bairroClienteRetorno = bairroClienteRetorno;
	}

	public String getCepClienteRetorno() {
		return cepClienteRetorno;
	}

	public void setCepClienteRetorno(String cepClienteRetorno) {
		this.cepClienteRetorno = cepClienteRetorno;
	}

	public String getCidadeClienteRetorno() {
		return cidadeClienteRetorno;
	}

	public void setCidadeClienteRetorno(String cidadeClienteRetorno) {
		this.cidadeClienteRetorno = cidadeClienteRetorno;
	}

	public String getUfClienteRetorno() {
		return ufClienteRetorno;
	}

	public void setUfClienteRetorno(String ufClienteRetorno) {
		this.ufClienteRetorno = ufClienteRetorno;
	}

	public String getCnpjClienteRetorno() {
		return cnpjClienteRetorno;
	}

	public void setCnpjClienteRetorno(String cnpjClienteRetorno) {
		this.cnpjClienteRetorno = cnpjClienteRetorno;
	}

	public String getPaApanha() {
		return paApanha;
	}

	public void setPaApanha(String paApanha) {
		this.paApanha = paApanha;
	}

	public String getPaRetorno() {
		return paRetorno;
	}

	public void setPaRetorno(String paRetorno) {
		this.paRetorno = paRetorno;
	}

	public String getServicos() {
		return servicos;
	}

	public void setServicos(String servicos) {
		this.servicos = servicos;
	}

	public Long getIdClientePagador() {
		return idClientePagador;
	}

	public void setIdClientePagador(Long idClientePagador) {
		this.idClientePagador = idClientePagador;
	}

	public String getNomeSolicitante() {
		return nomeSolicitante;
	}

	public void setNomeSolicitante(String nomeSolicitante) {
		this.nomeSolicitante = nomeSolicitante;
	}

	/**
	 * Returns the raw text exactly as it was set, with no parsing into a date or time.
	 */
	public String getDataHoraAgendamento() {
		return dataHoraAgendamento;
	}

	public void setDataHoraAgendamento(String dataHoraAgendamento) {
		this.dataHoraAgendamento = dataHoraAgendamento;
	}

	public boolean isOsAgendada() {
		return osAgendada;
	}

	/**
	 * Sets only the flag. dataHoraAgendamento and fretistaAgendamento are not touched, so callers
	 * must set each of them themselves.
	 */
	public void setOsAgendada(boolean osAgendada) {
		this.osAgendada = osAgendada;
	}
	
	
	/**
	 * Returns the same Usuario instance the order holds, not a copy, so changes made through the
	 * result affect this order as well.
	 */
	public Usuario getFretistaAgendamento() {
		return fretistaAgendamento;
	}

	public void setFretistaAgendamento(Usuario fretistaAgendamento) {
		this.fretistaAgendamento = fretistaAgendamento;
	}

	public Integer getOndeReceberPagamento() {
		return ondeReceberPagamento;
	}

	public void setOndeReceberPagamento(Integer ondeReceberPagamento) {
		this.ondeReceberPagamento = ondeReceberPagamento;
	}

	/**
	 * Shorter positional constructor: assigns oid through idOsGerada, 50 values in declaration
	 * order, and leaves the payer, return-address, scheduling and remaining fields at null or
	 * false. Many adjacent parameters share the type String or Long, so arguments passed in
	 * swapped positions compile without complaint and land in the wrong fields.
	 */
	public OrdemServicoConsumidor(	Long oid, 
		LocalDate data,
		LocalTime hora,
		LocalDateTime criadaEm,
		
		String nomeClienteApanha,
		String telefoneClienteApanha,
		String cnpjClienteApanha,
		String cepClienteApanha,
		String logradouroClienteApanha,
		String numeroClienteApanha,
		String complementoClienteApanha,
		String bairroClienteApanha,
		String cidadeClienteApanha,
		String ufClienteApanha,
		String referenciaClienteApanha,
		String itemApanha,
		String pessoaApanha,
		String observacaoApanha,
	
		String nomeClienteEntrega,
		String telefoneClienteEntrega,
		String cnpjClienteEntrega,
		String cepClienteEntrega,
		String logradouroClienteEntrega,
		String numeroClienteEntrega,
		String complementoClienteEntrega,
		String bairroClienteEntrega,
		String cidadeClienteEntrega,
		String ufClienteEntrega,
		String referenciaClienteEntrega,
		String itemEntrega,
		String pessoaEntrega,
		String observacaoEntrega,
		
		String itemRetorno,
		String retornarPara,
		String observacaoRetorno,
		String pa,
		boolean possuiRetorno,
		
		String codigoExterno,
		Long codigoPedidoEntrega,
		Long codigoEntidadeJuridica,
		Long codigoClienteDelphi,
		BigDecimal total,
		Long codigoCliente,
		Long codigoFornecedor,
		boolean osMae,
		Long idOsMae,
		Long situacao,
		String descricaoSituacao,
		Long codigoOsGerada,
		Long idOsGerada) {
		
		// Calls Object's constructor. The assignments that follow only copy references and
		// primitives, so null arguments are stored as null without error.
		super();
		this.oid = oid;
		this.data = data;
		this.hora = hora;
		this.criadaEm = criadaEm;
		
		this.nomeClienteApanha = nomeClienteApanha;
		this.telefoneClienteApanha = telefoneClienteApanha;
		this.cnpjClienteApanha = cnpjClienteApanha;
		this.cepClienteApanha = cepClienteApanha;
		this.logradouroClienteApanha = logradouroClienteApanha;
		this.numeroClienteApanha = numeroClienteApanha;
		this.complementoClienteApanha = complementoClienteApanha;
		this.bairroClienteApanha = bairroClienteApanha;
		this.cidadeClienteApanha = cidadeClienteApanha;
		this.ufClienteApanha = ufClienteApanha;
		this.referenciaClienteApanha = referenciaClienteApanha;
		this.itemApanha = itemApanha;
		this.pessoaApanha = pessoaApanha;
		this.observacaoApanha = observacaoApanha;
		
		this.nomeClienteEntrega = nomeClienteEntrega;
		this.telefoneClienteEntrega = telefoneClienteEntrega;
		this.cnpjClienteEntrega = cnpjClienteEntrega;
		this.cepClienteEntrega = cepClienteEntrega;
		this.logradouroClienteEntrega = logradouroClienteEntrega;
		this.numeroClienteEntrega = numeroClienteEntrega;
		this.complementoClienteEntrega = complementoClienteEntrega;
		this.bairroClienteEntrega = bairroClienteEntrega;
		this.cidadeClienteEntrega = cidadeClienteEntrega;
		this.ufClienteEntrega = ufClienteEntrega;
		this.referenciaClienteEntrega = referenciaClienteEntrega;
		this.itemEntrega = itemEntrega;
		this.pessoaEntrega = pessoaEntrega;
		this.observacaoEntrega = observacaoEntrega;
		
		this.itemRetorno = itemRetorno;
		this.retornarPara = retornarPara;
		this.observacaoRetorno = observacaoRetorno;
		this.pa = pa;
		this.possuiRetorno = possuiRetorno;
		
		this.codigoExterno = codigoExterno;
		this.codigoPedidoEntrega = codigoPedidoEntrega;
		this.codigoEntidadeJuridica = codigoEntidadeJuridica;
		this.codigoClienteDelphi = codigoClienteDelphi;
		this.total = total;
		this.codigoCliente = codigoCliente;
		this.codigoFornecedor = codigoFornecedor;
		this.osMae = osMae;
		this.idOsMae = idOsMae;
		this.situacao = situacao;
		this.descricaoSituacao = descricaoSituacao;
		this.codigoOsGerada = codigoOsGerada;
		
		this.idOsGerada = idOsGerada;
	}
	
	
	/**
	 * Longer constructor: takes the same first 50 arguments in the same order as the shorter one,
	 * then six payer values. These six follow a different order from the fields: idClientePagador
	 * comes last here although it is declared first among the payer fields, so a caller following
	 * the field list would shift every value.
	 */
	public OrdemServicoConsumidor(	Long oid, 
								LocalDate data,
								LocalTime hora,
								LocalDateTime criadaEm,
								
								String nomeClienteApanha,
								String telefoneClienteApanha,
								String cnpjClienteApanha,
								String cepClienteApanha,
								String logradouroClienteApanha,
								String numeroClienteApanha,
								String complementoClienteApanha,
								String bairroClienteApanha,
								String cidadeClienteApanha,
								String ufClienteApanha,
								String referenciaClienteApanha,
								String itemApanha,
								String pessoaApanha,
								String observacaoApanha,
							
								String nomeClienteEntrega,
								String telefoneClienteEntrega,
								String cnpjClienteEntrega,
								String cepClienteEntrega,
								String logradouroClienteEntrega,
								String numeroClienteEntrega,
								String complementoClienteEntrega,
								String bairroClienteEntrega,
								String cidadeClienteEntrega,
								String ufClienteEntrega,
								String referenciaClienteEntrega,
								String itemEntrega,
								String pessoaEntrega,
								String observacaoEntrega,
								
								String itemRetorno,
								String retornarPara,
								String observacaoRetorno,
								String pa,
								boolean possuiRetorno,
								
								String codigoExterno,
								Long codigoPedidoEntrega,
								Long codigoEntidadeJuridica,
								Long codigoClienteDelphi,
								BigDecimal total,
								Long codigoCliente,
								Long codigoFornecedor,
								boolean osMae,
								Long idOsMae,
								Long situacao,
								String descricaoSituacao,
								Long codigoOsGerada,
								Long idOsGerada,
								
								String nomeSolicitante,
								String clientePagador,
								String telefone,
								String cnpj,
								Long planoPagamento,
								Long idClientePagador) {
								
								// Repeats the shorter constructor's assignments line for line
								// instead of delegating with this(...). A field added to one
								// constructor therefore has to be added to the other by hand.
								super();
								this.oid = oid;
								this.data = data;
								this.hora = hora;
								this.criadaEm = criadaEm;
								
								this.nomeClienteApanha = nomeClienteApanha;
								this.telefoneClienteApanha = telefoneClienteApanha;
								this.cnpjClienteApanha = cnpjClienteApanha;
								this.cepClienteApanha = cepClienteApanha;
								this.logradouroClienteApanha = logradouroClienteApanha;
								this.numeroClienteApanha = numeroClienteApanha;
								this.complementoClienteApanha = complementoClienteApanha;
								this.bairroClienteApanha = bairroClienteApanha;
								this.cidadeClienteApanha = cidadeClienteApanha;
								this.ufClienteApanha = ufClienteApanha;
								this.referenciaClienteApanha = referenciaClienteApanha;
								this.itemApanha = itemApanha;
								this.pessoaApanha = pessoaApanha;
								this.observacaoApanha = observacaoApanha;
								
								this.nomeClienteEntrega = nomeClienteEntrega;
								this.telefoneClienteEntrega = telefoneClienteEntrega;
								this.cnpjClienteEntrega = cnpjClienteEntrega;
								this.cepClienteEntrega = cepClienteEntrega;
								this.logradouroClienteEntrega = logradouroClienteEntrega;
								this.numeroClienteEntrega = numeroClienteEntrega;
								this.complementoClienteEntrega = complementoClienteEntrega;
								this.bairroClienteEntrega = bairroClienteEntrega;
								this.cidadeClienteEntrega = cidadeClienteEntrega;
								this.ufClienteEntrega = ufClienteEntrega;
								this.referenciaClienteEntrega = referenciaClienteEntrega;
								this.itemEntrega = itemEntrega;
								this.pessoaEntrega = pessoaEntrega;
								this.observacaoEntrega = observacaoEntrega;
								
								this.itemRetorno = itemRetorno;
								this.retornarPara = retornarPara;
								this.observacaoRetorno = observacaoRetorno;
								this.pa = pa;
								this.possuiRetorno = possuiRetorno;
								
								this.codigoExterno = codigoExterno;
								this.codigoPedidoEntrega = codigoPedidoEntrega;
								this.codigoEntidadeJuridica = codigoEntidadeJuridica;
								this.codigoClienteDelphi = codigoClienteDelphi;
								this.total = total;
								this.codigoCliente = codigoCliente;
								this.codigoFornecedor = codigoFornecedor;
								this.osMae = osMae;
								this.idOsMae = idOsMae;
								this.situacao = situacao;
								this.descricaoSituacao = descricaoSituacao;
								this.codigoOsGerada = codigoOsGerada;
								
								this.idOsGerada = idOsGerada;
								
								// The only step that differs from the shorter constructor. Without
								// these six assignments the payer values passed in would be
								// dropped.
								this.nomeSolicitante = nomeSolicitante;
								this.clientePagador = clientePagador;
								this.telefone = telefone;
								this.cnpj = cnpj;
								this.planoPagamento = planoPagamento;
								this.idClientePagador = idClientePagador;
							}
	
	/**
	 * Leaves every field at its default, null for references and false for the three booleans, so
	 * an order built this way is filled entirely through setters. Reflective creation through
	 * Class.getDeclaredConstructor().newInstance() works through this constructor.
	 */
	public OrdemServicoConsumidor() {
		
	}
	
	
	@Override
	public int hashCode() {
		// Result starts at 1 and is multiplied by 31 before oid's hash is added, the usual shape
		// for a single-field hash.
		final int prime = 31;
		int result = 1;
		// Example: oid 5 has Long.hashCode 5, so the result is 31 * 1 + 5 = 36; a null oid
		// contributes 0 and yields 31. Because only oid is read, changing oid while the object is
		// in a HashSet or is a HashMap key leaves it filed under the old hash and unreachable by
		// lookup.
		result = prime * result + ((oid == null) ? 0 : oid.hashCode());
		return result;
	}

	/**
	 * Must agree with hashCode. Both use only oid, so two orders with the same oid are equal
	 * whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison rather than instanceof, so a subclass instance never equals an
		// OrdemServicoConsumidor, even with the same oid.
		if (getClass() != obj.getClass())
			return false;
		OrdemServicoConsumidor other = (OrdemServicoConsumidor) obj;
		// Null oids match each other: two orders both built without an oid compare equal, so a Set
		// keeps only one of them.
		if (oid == null) {
			if (other.oid != null)
				return false;
		} else if (!oid.equals(other.oid))
			return false;
		return true;
	}
	
}
