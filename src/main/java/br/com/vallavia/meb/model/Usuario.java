/*
 * JPA entity for a user row in meb_usuario, linked many-to-one to an EntidadeJuridica and a
 * PerfilDeAcesso. Bean validation requires a non-blank nome and login and a non-null matricula.
 * The contact and document fields are optional strings. The entity is also serialized to JSON,
 * with the password left out.
 */
package br.com.vallavia.meb.model;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.format.annotation.DateTimeFormat;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
@Table(name = "meb_usuario")
public class Usuario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long oid;

	@NotBlank
	private String nome;

	@NotBlank
	private String login;

	/**
	 * JsonIgnore only hides the password from JSON output; the password is still persisted and
	 * still returned by getSenha.
	 */
	@JsonIgnore
	private String senha;

	@NotNull
	private Integer matricula;

	private String cpf;

	private String rg;

	private String cnh;

	private String endereco;

	private String telefone;

	private String celular;

	private String email;

	/**
	 * Primitive boolean, so a new user starts inactive (false) unless setAtivo(true) is called.
	 */
	private boolean ativo;

	/**
	 * Form and request binding read this value from day/month/year text with a four-digit year;
	 * the column name differs from the field name.
	 */
	@DateTimeFormat(pattern = "dd/MM/yyyy")
	@Column(name = "datanascimento")
	private LocalDate dataNascimento;

	/**
	 * Stored as the constant's name, so renaming a Sexo constant stops existing rows from loading.
	 */
	@Enumerated(EnumType.STRING)
	private Sexo sexo;

	/**
	 * ManyToOne loads eagerly by default, so reading a user also loads its entidade.
	 */
	@ManyToOne
	@JoinColumn(name = "entidade")
	private EntidadeJuridica entidade;

	/**
	 * No validation requires a profile. MonitoramentoEquipeRepositoryImpl selects fretistas by
	 * this column holding 4.
	 */
	@ManyToOne
	@JoinColumn(name = "perfil")
	private PerfilDeAcesso perfil;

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

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public Integer getMatricula() {
		return matricula;
	}

	public void setMatricula(Integer matricula) {
		this.matricula = matricula;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public String getCnh() {
		return cnh;
	}

	public void setCnh(String cnh) {
		this.cnh = cnh;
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

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public LocalDate getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(LocalDate dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public Sexo getSexo() {
		return sexo;
	}

	public void setSexo(Sexo sexo) {
		this.sexo = sexo;
	}

	public EntidadeJuridica getEntidade() {
		return entidade;
	}

	public void setEntidade(EntidadeJuridica entidade) {
		this.entidade = entidade;
	}

	public PerfilDeAcesso getPerfil() {
		return perfil;
	}

	public void setPerfil(PerfilDeAcesso perfil) {
		this.perfil = perfil;
	}
}
