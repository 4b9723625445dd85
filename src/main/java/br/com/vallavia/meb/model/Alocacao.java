/*
 * JPA entity, stored in table MEB_ENTIDADE_FRETISTA, that links a legal entity, a driver user and
 * a service type together. It also holds the allocation's date range, daily load and interval,
 * per-kilometre figures, an overtime rate and a weekly schedule. The weekly schedule is kept as
 * seven weekday flags plus a start/end time pair for each day. The class only stores values;
 * nothing here relates a flag to its times, checks that a start comes before its end, or checks
 * the date range.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "MEB_ENTIDADE_FRETISTA")
public class Alocacao implements Serializable {

	/**
	 * Fixed serialization version; change it only when the serialized form must stop being
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from sequence alocacao_seq; allocationSize 1 means each insert takes the next
	 * sequence value with no preallocated block, so ids match the sequence one to one.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "alocacao_id")
	@SequenceGenerator(name = "alocacao_id", sequenceName = "alocacao_seq", allocationSize = 1)
	private Long oid;

	/**
	 * NotNull is enforced by Bean Validation when the entity is validated; the foreign key is
	 * stored in column "entidade".
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "entidade")
	private EntidadeJuridica entidade;
	
	/**
	 * Required reference to the driver user, joined through column "fretista".
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "fretista")
	private Usuario fretista;
	
	/**
	 * Required reference to the service type, joined through column "tipoatendimento".
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "tipoatendimento")
	private TipoAtendimento tipoAtendimento;
	
	/**
	 * No Column annotation, so the column name follows the field name; as a primitive it holds 0.0
	 * when never set and cannot represent null.
	 */
	private double intervalo;
	
	@Column(name = "cargahoraria")
	private double cargaHoraria;
	
	/**
	 * The pattern governs Spring form binding and formatting of this date as day/month/year text;
	 * it does not change how JPA stores the value.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy")
	@Column(name = "datainicio")
	private LocalDate dataInicio;
	
	@DateTimeFormat(pattern = "dd/MM/yyyy")
	@Column(name = "datafim")
	private LocalDate dataFim;
	
	/**
	 * Primitive boolean, so an allocation defaults to false until set.
	 */
	@Column(name = "precisabau")
	private boolean precisaBau;
	
	/**
	 * This and the km fields below are BigDecimal wrappers, so they may be null; this also keeps
	 * decimal values exact.
	 */
	@Column(name = "valorhoraextra")
	private BigDecimal valorHoraExtra;
	
	@Column(name = "kmlitro")
	private BigDecimal kmLitro;
	
	@Column(name = "kmmes")
	private BigDecimal kmMes;
	
	@Column(name = "kmtotal")
	private BigDecimal kmTotal;
	
	@Column(name = "kmexcedido")
	private BigDecimal kmExcedido;
	
	/**
	 * Weekday flags mapped to columns named after the fields; each flag has a matching ini/fim
	 * time pair further down.
	 */
	private boolean domingo;
	
	private boolean segunda;
	
	private boolean terca;
	
	private boolean quarta;
	
	private boolean quinta;
	
	private boolean sexta;
	
	private boolean sabado;
	
	/**
	 * Times are bound from "HH:mm" text, e.g. "08:30" becomes 08:30; seconds are not accepted by
	 * this pattern.
	 */
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "inidomingo")
	private LocalTime iniDomingo;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "fimdomingo")
	private LocalTime fimDomingo;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "inisegunda")
	private LocalTime iniSegunda;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "fimsegunda")
	private LocalTime fimSegunda;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "initerca")
	private LocalTime iniTerca;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "fimterca")
	private LocalTime fimTerca;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "iniquarta")
	private LocalTime iniQuarta;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "fimquarta")
	private LocalTime fimQuarta;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "iniquinta")
	private LocalTime iniQuinta;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "fimquinta")
	private LocalTime fimQuinta;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "inisexta")
	private LocalTime iniSexta;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "fimsexta")
	private LocalTime fimSexta;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "inisabado")
	private LocalTime iniSabado;
	
	@DateTimeFormat(pattern = "HH:mm")
	@Column(name = "fimsabado")
	private LocalTime fimSabado;

	/**
	 * The accessors below only read and write their fields with no checks or conversion.
	 */
	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public EntidadeJuridica getEntidade() {
		return entidade;
	}

	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public TipoAtendimento getTipoAtendimento() {
		return tipoAtendimento;
	}

	public void setTipoAtendimento(TipoAtendimento tipoAtendimento) {
		this.tipoAtendimento = tipoAtendimento;
	}
	
	public double getIntervalo() {
		return intervalo;
	}

	public void setIntervalo(double intervalo) {
		this.intervalo = intervalo;
	}

	public double getCargaHoraria() {
		return cargaHoraria;
	}

	public void setCargaHoraria(double cargaHoraria) {
		this.cargaHoraria = cargaHoraria;
	}

	public LocalDate getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(LocalDate dataInicio) {
		this.dataInicio = dataInicio;
	}

	public LocalDate getDataFim() {
		return dataFim;
	}

	public void setDataFim(LocalDate dataFim) {
		this.dataFim = dataFim;
	}

	public boolean isPrecisaBau() {
		return precisaBau;
	}

	public void setPrecisaBau(boolean precisaBau) {
		this.precisaBau = precisaBau;
	}

	public BigDecimal getValorHoraExtra() {
		return valorHoraExtra;
	}

	public void setValorHoraExtra(BigDecimal valorHoraExtra) {
		this.valorHoraExtra = valorHoraExtra;
	}

	public BigDecimal getKmLitro() {
		return kmLitro;
	}

	public void setKmLitro(BigDecimal kmLitro) {
		this.kmLitro = kmLitro;
	}

	public BigDecimal getKmMes() {
		return kmMes;
	}

	public void setKmMes(BigDecimal kmMes) {
		this.kmMes = kmMes;
	}

	public BigDecimal getKmTotal() {
		return kmTotal;
	}

	public void setKmTotal(BigDecimal kmTotal) {
		this.kmTotal = kmTotal;
	}

	public BigDecimal getKmExcedido() {
		return kmExcedido;
	}

	public void setKmExcedido(BigDecimal kmExcedido) {
		this.kmExcedido = kmExcedido;
	}

	/**
	 * Primitive booleans use the "is" prefix, which JavaBeans-based binding such as Spring's
	 * recognises as the property getter.
	 */
	public boolean isDomingo() {
		return domingo;
	}

	public void setDomingo(boolean domingo) {
		this.domingo = domingo;
	}

	public boolean isSegunda() {
		return segunda;
	}

	public void setSegunda(boolean segunda) {
		this.segunda = segunda;
	}

	public boolean isTerca() {
		return terca;
	}

	public void setTerca(boolean terca) {
		this.terca = terca;
	}

	public boolean isQuarta() {
		return quarta;
	}

	public void setQuarta(boolean quarta) {
		this.quarta = quarta;
	}

	public boolean isQuinta() {
		return quinta;
	}

	public void setQuinta(boolean quinta) {
		this.quinta = quinta;
	}

	public boolean isSexta() {
		return sexta;
	}

	public void setSexta(boolean sexta) {
		this.sexta = sexta;
	}

	public boolean isSabado() {
		return sabado;
	}

	public void setSabado(boolean sabado) {
		this.sabado = sabado;
	}

	public LocalTime getIniDomingo() {
		return iniDomingo;
	}

	public void setIniDomingo(LocalTime iniDomingo) {
		this.iniDomingo = iniDomingo;
	}

	public LocalTime getFimDomingo() {
		return fimDomingo;
	}

	public void setFimDomingo(LocalTime fimDomingo) {
		this.fimDomingo = fimDomingo;
	}

	public LocalTime getIniSegunda() {
		return iniSegunda;
	}

	public void setIniSegunda(LocalTime iniSegunda) {
		this.iniSegunda = iniSegunda;
	}

	public LocalTime getFimSegunda() {
		return fimSegunda;
	}

	public void setFimSegunda(LocalTime fimSegunda) {
		this.fimSegunda = fimSegunda;
	}

	public LocalTime getIniTerca() {
		return iniTerca;
	}

	public void setIniTerca(LocalTime iniTerca) {
		this.iniTerca = iniTerca;
	}

	public LocalTime getFimTerca() {
		return fimTerca;
	}

	public void setFimTerca(LocalTime fimTerca) {
		this.fimTerca = fimTerca;
	}

	public LocalTime getIniQuarta() {
		return iniQuarta;
	}

	public void setIniQuarta(LocalTime iniQuarta) {
		this.iniQuarta = iniQuarta;
	}

	public LocalTime getFimQuarta() {
		return fimQuarta;
	}

	public void setFimQuarta(LocalTime fimQuarta) {
		this.fimQuarta = fimQuarta;
	}

	public LocalTime getIniQuinta() {
		return iniQuinta;
	}

	public void setIniQuinta(LocalTime iniQuinta) {
		this.iniQuinta = iniQuinta;
	}

	public LocalTime getFimQuinta() {
		return fimQuinta;
	}

	public void setFimQuinta(LocalTime fimQuinta) {
		this.fimQuinta = fimQuinta;
	}

	public LocalTime getIniSexta() {
		return iniSexta;
	}

	public void setIniSexta(LocalTime iniSexta) {
		this.iniSexta = iniSexta;
	}

	public LocalTime getFimSexta() {
		return fimSexta;
	}

	public void setFimSexta(LocalTime fimSexta) {
		this.fimSexta = fimSexta;
	}

	public LocalTime getIniSabado() {
		return iniSabado;
	}

	public void setIniSabado(LocalTime iniSabado) {
		this.iniSabado = iniSabado;
	}

	public LocalTime getFimSabado() {
		return fimSabado;
	}

	public void setFimSabado(LocalTime fimSabado) {
		this.fimSabado = fimSabado;
	}
	
}
