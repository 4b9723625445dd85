/*
 * Plain holder for applying one set of execution data to a batch of delivery orders: the orders,
 * an execution date and time, a driver user, a payment plan and a value. Nothing here copies these
 * fields onto the orders or checks them; it only carries them between callers.
 */
package br.com.vallavia.meb.map;

import br.com.vallavia.meb.model.PedidoEntrega;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.Usuario;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

public class PedidoEntregaMap {

	/**
	 * Holds the caller's list by reference; the setter's parameter name differs, but it writes
	 * this field.
	 */
	private List<PedidoEntrega> pedidoEntregaList;
	
	private LocalDate dataExecucao;
	
	private LocalTime horaExecucao;
	
	private Usuario fretista;
	
	private PlanoPagamento plano;
	
	/**
	 * A Double wrapper, so it stays null until set, unlike a primitive that would default to 0.0.
	 */
	private Double valor;

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public PlanoPagamento getPlano() {
		return plano;
	}

	public void setPlano(PlanoPagamento plano) {
		this.plano = plano;
	}

	public LocalDate getDataExecucao() {
		return dataExecucao;
	}

	public void setDataExecucao(LocalDate dataExecucao) {
		this.dataExecucao = dataExecucao;
	}

	public LocalTime getHoraExecucao() {
		return horaExecucao;
	}

	public void setHoraExecucao(LocalTime horaExecucao) {
		this.horaExecucao = horaExecucao;
	}

	public Usuario getFretista() {
		return fretista;
	}

	public void setFretista(Usuario fretista) {
		this.fretista = fretista;
	}

	public List<PedidoEntrega> getPedidoEntregaList() {
		return pedidoEntregaList;
	}

	public void setPedidoEntregaList(List<PedidoEntrega> pedidos) {
		this.pedidoEntregaList = pedidos;
	}
	
}
