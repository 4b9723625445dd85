/*
 * Holds the optional criteria for a CreditoEntidade search;
 * CreditoEntidadeRepositoryImpl.adicionarFiltro turns each set field into one query restriction
 * and skips the rest. A null entidade, executora, usuario or date leaves that criterion out, so an
 * empty filter matches every record.
 */
package br.com.vallavia.meb.repository.filter;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;

import java.time.LocalDate;

import org.springframework.format.annotation.DateTimeFormat;

public class CreditoEntidadeFilter {
	private EntidadeJuridica entidade;
	private EntidadeJuridica executora;
	private Usuario usuario;
	/**
	 * Only true narrows the search; false adds no restriction, so it behaves the same as not
	 * filtering on confirmation at all.
	 */
	private boolean confirmado;
	
	@DateTimeFormat(pattern="dd/MM/yyyy")
	private LocalDate dataCreditoInicio;
	
	@DateTimeFormat(pattern="dd/MM/yyyy")
	private LocalDate dataCreditoFinal;
	

	public EntidadeJuridica getEntidade() {
		return entidade;
	}
	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}
	public EntidadeJuridica getExecutora() {
		return executora;
	}
	public void setExecutora(EntidadeJuridica executora) {
		this.executora = executora;
	}
	public Usuario getUsuario() {
		return usuario;
	}
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	public LocalDate getDataCreditoInicio() {
		return dataCreditoInicio;
	}
	public void setDataCreditoInicio(LocalDate dataCreditoInicio) {
		this.dataCreditoInicio = dataCreditoInicio;
	}
	public LocalDate getDataCreditoFinal() {
		return dataCreditoFinal;
	}
	public void setDataCreditoFinal(LocalDate dataCreditoFinal) {
		this.dataCreditoFinal = dataCreditoFinal;
	}
	public boolean isConfirmado() {
		return confirmado;
	}
	public void setConfirmado(boolean confirmado) {
		this.confirmado = confirmado;
	}
}
