/*
 * Small projection of a user carrying only oid, nome and matricula; unlike most of the classes
 * here, it does not implement Serializable.
 */
package br.com.vallavia.meb.model.dto;

public class UsuarioPorNomeDto {

	private Long oid;
	private String nome;
	private Integer matricula;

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

	public Integer getMatricula() {
		return matricula;
	}

	public void setMatricula(Integer matricula) {
		this.matricula = matricula;
	}

}
