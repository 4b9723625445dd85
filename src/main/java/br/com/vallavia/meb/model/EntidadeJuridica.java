/*
 * Maps a legal entity to meb_entidadejuridica with identity, contact, address and coordinates,
 * access key, plan and due day, and many-to-one links to areaGeografica, ramoAtividade,
 * tipoEntidade, entidadeGestora, situacao and regra. Because @Id sits on a field, Hibernate reads
 * and writes fields directly, which is how the computed saldoCredito gets its value with no
 * setter. The balance is evaluated only when the entity is loaded, so new credit movements show up
 * in saldoCredito only after a reload.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Formula;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.format.annotation.DateTimeFormat;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
@Table(name = "meb_entidadejuridica")
public class EntidadeJuridica implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY leaves oid null until insert; the saldo subquery keys on this oid, so a freshly
	 * saved entity has no saldoCredito until it is loaded again.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	@NotBlank
	private String nome;

	@Column(name = "razaosocial")
	private String razaoSocial;

	private String cnpj;

	private String email;

	private String telefone;

	private String celular;

	private String responsavel;

	private String cep;

	private String logradouro;

	private String numero;

	private String complemento;

	private String bairro;

	private String cidade;

	private String uf;

	private String referencia;

	private String latitude;

	private String longitude;

	@DateTimeFormat(pattern = "dd/MM/yyyy")
	private LocalDate fundacao;

	@JsonIgnore
	@Column(name = "chaveacesso")
	private Long chaveAcesso;

	/**
	 * plano and diaVencimento are bare Long columns, not links to other entities.
	 */
	private Long plano;

	@Column(name = "diavencimento")
	private Long diaVencimento;

	@ManyToOne
	@JoinColumn(name = "areageografica")
	private AreaGeografica areaGeografica;

	@ManyToOne
	@JoinColumn(name = "ramoatividade")
	private RamoAtividade ramoAtividade;

	@ManyToOne
	@JoinColumn(name = "tipoentidade")
	private TipoEntidade tipoEntidade;

	/**
	 * Self-reference: the managing entity is another EntidadeJuridica, which can have its own
	 * manager, and the eager default follows that chain when loading.
	 */
	@ManyToOne
	@JoinColumn(name = "entidadegestora")
	private EntidadeJuridica entidadeGestora;

	@ManyToOne
	@JoinColumn(name = "situacao")
	private SituacaoCliente situacao;

	@ManyToOne
	@JoinColumn(name = "regra")
	private RegraPreco regra;

	// Saldo: créditos menos débitos do movimento de crédito da entidade
	@Formula("(select coalesce(sum(case when mc.tipo_lancamento = 'DEBITO' then -mc.valor else mc.valor end), 0) from meb_movimento_credito mc where mc.entidade = oid)")
	private BigDecimal saldoCredito;

	/**
	 * Primitive boolean, so it reads false until set and can never be null.
	 */
	@Column(name = "gravanomecliente")
	private boolean gravaNomeCliente;

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(String responsavel) {
		this.responsavel = responsavel;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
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

	public LocalDate getFundacao() {
		return fundacao;
	}

	public void setFundacao(LocalDate fundacao) {
		this.fundacao = fundacao;
	}

	public Long getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(Long chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public Long getPlano() {
		return plano;
	}

	public void setPlano(Long plano) {
		this.plano = plano;
	}

	public Long getDiaVencimento() {
		return diaVencimento;
	}

	public void setDiaVencimento(Long diaVencimento) {
		this.diaVencimento = diaVencimento;
	}

	public AreaGeografica getAreaGeografica() {
		return areaGeografica;
	}

	public void setAreaGeografica(AreaGeografica areaGeografica) {
		this.areaGeografica = areaGeografica;
	}

	public RamoAtividade getRamoAtividade() {
		return ramoAtividade;
	}

	public void setRamoAtividade(RamoAtividade ramoAtividade) {
		this.ramoAtividade = ramoAtividade;
	}

	public TipoEntidade getTipoEntidade() {
		return tipoEntidade;
	}

	public void setTipoEntidade(TipoEntidade tipoEntidade) {
		this.tipoEntidade = tipoEntidade;
	}

	public EntidadeJuridica getEntidadeGestora() {
		return entidadeGestora;
	}

	public void setEntidadeGestora(EntidadeJuridica entidadeGestora) {
		this.entidadeGestora = entidadeGestora;
	}

	public SituacaoCliente getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoCliente situacao) {
		this.situacao = situacao;
	}

	public RegraPreco getRegra() {
		return regra;
	}

	public void setRegra(RegraPreco regra) {
		this.regra = regra;
	}

	/**
	 * No setter: the value comes only from the formula subquery at load time, summing valor with
	 * DEBITO rows negated and returning 0 through coalesce when there are no movements. With
	 * credits of 100 and 50 and a debit of 30 the result is 100 + 50 - 30 = 120; any
	 * tipo_lancamento other than DEBITO counts as a credit.
	 */
	public BigDecimal getSaldoCredito() {
		return saldoCredito;
	}

	public boolean isGravaNomeCliente() {
		return gravaNomeCliente;
	}

	public void setGravaNomeCliente(boolean gravaNomeCliente) {
		this.gravaNomeCliente = gravaNomeCliente;
	}
}
