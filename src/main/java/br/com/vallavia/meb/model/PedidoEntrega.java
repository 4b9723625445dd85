/*
 * Serializable bean holding a delivery request. It covers the recipient's name, postcode, number,
 * address, email and phone; the object and its quantity; a value and payment form; a status code;
 * a dispatched flag; and a position number. It also links the executing EntidadeJuridica, the
 * creating Usuario and a child OrdemServico. The client and the delivery package are held only as
 * ids, so callers must resolve them, while the other relations are full objects.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;

// Pedido de entrega (meb_pedidoentrega); cor, latitude e longitude não são gravadas
public class PedidoEntrega implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long oid;
	private EntidadeJuridica executora;
	private String objeto;
	private Long quantidade;
	private String codigo;
	/**
	 * Spring binds this from text in day/month/year and hours:minutes without seconds; text that
	 * carries seconds or lacks the time fails conversion and is reported as a binding error for
	 * this field.
	 */
	@DateTimeFormat(pattern="dd/MM/yyyy HH:mm")
	private LocalDateTime data;
	private String nome;
	private String cep;
	private String numero;
	private String email;
	private String endereco;
	private String telefone;
	/**
	 * status is a raw Long code, and this class gives no meaning to its values.
	 */
	private Long status;
	private Usuario usuario;
	/**
	 * Child order linked from this request; it stays null until a caller sets it.
	 */
	private OrdemServico ordemFilha;
	private Double valor;
	private String formapagamento;
	private String observacao;
	/**
	 * A Boolean wrapper with three states, true, false or null when never set; compare with
	 * Boolean.TRUE.equals to avoid an unboxing NullPointerException.
	 */
	private Boolean despachado;
	/**
	 * ordem is a plain Long with no uniqueness or range check here.
	 */
	private Long ordem;
	/**
	 * horaPedido is free text with no enforced format, and nothing keeps it in step with the data
	 * field.
	 */
	private String horaPedido;
	/**
	 * The client is referenced only by its id, whereas executora holds the full entity.
	 */
	private Long clienteId;
	private Long pacoteEntrega;
	private String cor;
	private String latitude;
	private String longitude;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public EntidadeJuridica getExecutora() {
		return executora;
	}

	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}

	public String getObjeto() {
		return objeto;
	}

	public void setObjeto(String objeto) {
		this.objeto = objeto;
	}

	public Long getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Long quantidade) {
		this.quantidade = quantidade;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public LocalDateTime getData() {
		return data;
	}

	public void setData(LocalDateTime data) {
		this.data = data;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public OrdemServico getOrdemFilha() {
		return ordemFilha;
	}

	public void setOrdemFilha(OrdemServico ordemFilha) {
		this.ordemFilha = ordemFilha;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public String getFormapagamento() {
		return formapagamento;
	}

	public void setFormapagamento(String formapagamento) {
		this.formapagamento = formapagamento;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Boolean getDespachado() {
		return despachado;
	}

	public void setDespachado(Boolean despachado) {
		this.despachado = despachado;
	}

	public Long getOrdem() {
		return ordem;
	}

	public void setOrdem(Long ordem) {
		this.ordem = ordem;
	}

	public String getHoraPedido() {
		return horaPedido;
	}

	public void setHoraPedido(String horaPedido) {
		this.horaPedido = horaPedido;
	}

	public Long getClienteId() {
		return clienteId;
	}

	public void setClienteId(Long clienteId) {
		this.clienteId = clienteId;
	}

	public Long getPacoteEntrega() {
		return pacoteEntrega;
	}

	public void setPacoteEntrega(Long pacoteEntrega) {
		this.pacoteEntrega = pacoteEntrega;
	}

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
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
}
