/*
 * Tests the legal-entity screens through MockMvc, reading results through the JPA repositories and
 * JdbcTemplate. formulario builds the complete save request, and the save and validation tests
 * vary only its name and plan. Tests cover saving with a payment plan, editing that clears the
 * plan, searching, rejecting a blank name, and which entity types are offered depending on the
 * logged-in user's entity.
 */
package br.com.vallavia.meb.entidade;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.EntidadeJuridicaRepository;
import br.com.vallavia.meb.repository.TipoEntidadeRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class EntidadeJuridicaTest extends MebTest {

	@Autowired
	private EntidadeJuridicaRepository entidadeRepository;

	@Autowired
	private TipoEntidadeRepository tipoRepository;

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Fills every field with fixed ids, namely type 2, managing entity 1 and access key 2000, so
	 * callers vary only the name and the plan. An empty plan string is sent as is.
	 */
	private MockHttpServletRequestBuilder formulario(String nome, String plano) {
		return post("/entidadejuridica").with(admin()).with(csrf()).param("nome", nome).param("tipoEntidade", "2")
				.param("entidadeGestora", "1").param("ramoAtividade", "1").param("areaGeografica", "1")
				.param("situacao", "1").param("regra", "1").param("plano", plano).param("chaveAcesso", "2000");
	}

	/**
	 * Scans all entities for an exact name match. get() throws NoSuchElementException when no
	 * entity has the name, which fails the test.
	 */
	private EntidadeJuridica porNome(String nome) {
		return entidadeRepository.findAll().stream().filter(e -> nome.equals(e.getNome())).findFirst().get();
	}

	@Test
	public void cadastroComPlanoEdicaoEPesquisa() throws Exception {
		// The plan is inserted by SQL and must then appear among the form's options and again on
		// the page after saving.
		Long plano = jdbc.queryForObject("insert into meb_planopagamento (titulo, executora) values ('Plano Teste', 1) returning oid", Long.class);
		mvc.perform(get("/entidadejuridica").with(admin()))
				.andExpect(content().string(containsString("Plano Teste")));

		mvc.perform(formulario("Parceira Teste", plano.toString()))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")))
				.andExpect(content().string(containsString("Plano Teste")));
		EntidadeJuridica salva = porNome("Parceira Teste");
		// The stored plan is compared as a plain id, while area, type and managing entity are
		// associations compared by their oid.
		assertEquals(plano, salva.getPlano());
		assertEquals(Long.valueOf(1), salva.getAreaGeografica().getOid());
		assertEquals(Long.valueOf(2), salva.getTipoEntidade().getOid());
		assertEquals(Long.valueOf(1), salva.getEntidadeGestora().getOid());

		// The edit form must show the saved access key back in its input.
		mvc.perform(get("/entidadejuridica/editar/" + salva.getOid()).with(admin()))
				.andExpect(content().string(containsString("value=\"2000\"")));
		// Resubmitting with the oid updates the same row, and the empty plan is stored as null.
		mvc.perform(formulario("Parceira Editada", "").param("oid", salva.getOid().toString()))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		EntidadeJuridica editada = entidadeRepository.findOne(salva.getOid());
		assertEquals("Parceira Editada", editada.getNome());
		assertEquals(null, editada.getPlano());

		// A lowercase part of the name finds "Parceira Editada", so the match ignores case and
		// accepts part of the name. With no name at all the search lists every entity, this one
		// included.
		mvc.perform(get("/entidadejuridica/pesquisar").param("nome", "editada").with(admin()))
				.andExpect(content().string(containsString("Parceira Editada")));
		mvc.perform(get("/entidadejuridica/pesquisar").with(admin()))
				.andExpect(content().string(containsString("Parceira Editada")));
	}

	@Test
	public void nomeVazioVoltaAoFormularioComOErro() throws Exception {
		// With a blank name the save form view comes back with a field error on nome.
		mvc.perform(formulario("", ""))
				.andExpect(view().name("entidade_juridica/CadastroEntidadeJuridica"))
				.andExpect(model().attributeHasFieldErrors("entidadeJuridica", "nome"));
	}

	@Test
	public void tiposOferecidosSeguemOTipoDaEntidadeLogada() throws Exception {
		// Hamcrest contains demands exactly this list in this order, so the admin is offered type
		// 2 and nothing else.
		mvc.perform(get("/entidadejuridica").with(admin()))
				.andExpect(model().attribute("tipos", contains(hasProperty("oid", is(2L)))));

		// Creates a new entity of type 2 and a user belonging to it. saveAndFlush writes both rows
		// before the request looks the user up.
		EntidadeJuridica parceiro = new EntidadeJuridica();
		parceiro.setNome("Parceiro Teste");
		parceiro.setTipoEntidade(tipoRepository.findOne(2L));
		parceiro = entidadeRepository.saveAndFlush(parceiro);
		Usuario usuario = new Usuario();
		usuario.setNome("Gerente Parceiro");
		usuario.setLogin("gerente.parceiro");
		usuario.setSenha("x");
		usuario.setMatricula(1);
		usuario.setEntidade(parceiro);
		usuario = usuarioRepository.saveAndFlush(usuario);

		// Logged in as that user, the offer becomes exactly types 3 and 4. The list therefore
		// follows the logged-in user's entity type rather than being a fixed set.
		mvc.perform(get("/entidadejuridica").with(logado(usuario.getOid())))
				.andExpect(model().attribute("tipos", contains(hasProperty("oid", is(3L)), hasProperty("oid", is(4L)))));
	}
}
