/*
 * Carries one summary row per fretista: identifier, matricula, name, order count and total value.
 * A row is filled either through setters or all at once through the five-argument constructor.
 */
package br.com.vallavia.meb.model.dto;

public class IncentivoFretistaDto {  
	
	private Long oidFretista;
	private Long matricula; 
	private String nomeFretista;
	private Long quantidadeOs;
	/**
	 * valorTotal is a primitive double, so an unset total reads 0.0, while quantidadeOs, being a
	 * boxed Long, reads null.
	 */
	private double valorTotal;

	public IncentivoFretistaDto() {}
	
	/**
	 * Parameters map positionally to oidFretista, matricula, nomeFretista, quantidadeOs and
	 * valorTotal. Their names differ from the fields, so keep this order when calling.
	 */
	public IncentivoFretistaDto(Long oid, Long matriculaMotoboy, String nome, Long quantidade, double valor) {
		super();
		this.oidFretista = oid;
		this.matricula = matriculaMotoboy;
		this.nomeFretista = nome;
		this.quantidadeOs = quantidade;
		this.valorTotal = valor;
	}

	public Long getOidFretista() {
		return oidFretista;
	}

	public void setOidFretista(Long oidFretista) {
		this.oidFretista = oidFretista;
	}

	public Long getMatricula() {
		return matricula;
	}

	public void setMatricula(Long matricula) {
		this.matricula = matricula;
	}

	public String getNomeFretista() {
		return nomeFretista;
	}

	public void setNomeFretista(String nomeFretista) {
		this.nomeFretista = nomeFretista;
	}

	public Long getQuantidadeOs() {
		return quantidadeOs;
	}

	public void setQuantidadeOs(Long quantidadeOs) {
		this.quantidadeOs = quantidadeOs;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

}
