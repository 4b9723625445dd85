/*
 * Integration tests for registering, editing, searching and re-passwording users, run through
 * MockMvc as the admin() user from MebTest, using its shared usuarioRepository. formulario builds
 * the registration POST shared by every test, and porLogin reads the stored user back so tests
 * check the database, not only the rendered page. Each test registers users under its own login,
 * so lookups by login are unambiguous.
 */
package br.com.vallavia.meb.usuario;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.EntidadeJuridicaRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class UsuarioTest extends MebTest {

	@Autowired
	private PasswordEncoder passwordEncoder;

	@Autowired
	private EntidadeJuridicaRepository entidadeRepository;

	/**
	 * Entity 1, profile 4 and active true are fixed. An empty nome also sends an empty matricula,
	 * so one call triggers both field errors; any other name sends matricula 7. No senha is sent
	 * here: callers add it, and leaving it out on an edit is how the stored password is checked to
	 * survive.
	 */
	private MockHttpServletRequestBuilder formulario(String url, String nome, String login) {
		return post(url).with(admin()).with(csrf()).param("nome", nome).param("login", login)
				.param("entidade", "1").param("perfil", "4").param("ativo", "true").param("matricula", nome.isEmpty() ? "" : "7");
	}

	/**
	 * Optional.get() throws when no user has that login, so a missing record fails the test at
	 * this lookup.
	 */
	private Usuario porLogin(String login) {
		return usuarioRepository.findByLogin(login).get();
	}

	@Test
	public void cadastroGuardaSenhaCodificadaEEdicaoMantemASenha() throws Exception {
		// Besides the success message, the reshown form must still list entity 1 as MEB in its
		// entity options.
		mvc.perform(formulario("/usuario", "Fretista Teste", "fretista.teste").param("senha", "segredo"))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")))
				.andExpect(content().string(containsString("<option value=\"1\">MEB</option>")));
		Usuario novo = porLogin("fretista.teste");
		// The stored value must verify against "segredo" through the encoder, so it is the encoded
		// form rather than the plain text.
		assertTrue(passwordEncoder.matches("segredo", novo.getSenha()));
		String senha = novo.getSenha();

		// The edit sends the oid but no senha parameter, and the encoded password kept above must
		// come back unchanged.
		mvc.perform(formulario("/usuario", "Fretista Editado", "fretista.teste").param("oid", novo.getOid().toString()))
				.andExpect(content().string(containsString("Cadastro salvo com sucesso!")));
		assertEquals(senha, porLogin("fretista.teste").getSenha());

		// "FRETISTA ed" finds "Fretista Editado", so the name search ignores case and matches part
		// of the name.
		mvc.perform(get("/usuario/pesquisar").param("nome", "FRETISTA ed").with(admin()))
				.andExpect(content().string(containsString("Fretista Editado")));
		// The JSON filter picks the entry whose login is fretista.teste. The whole body must not
		// contain "senha", so the password field is not serialised.
		mvc.perform(get("/usuario/fretistas").param("inputText", "1").with(admin()))
				.andExpect(jsonPath("$[?(@.login == 'fretista.teste')].nome").value("Fretista Editado"))
				.andExpect(content().string(not(containsString("senha"))));
	}

	@Test
	public void nomeEMatriculaVaziosVoltamAoFormularioComOsErros() throws Exception {
		// An empty name and matricula bring back the registration view with errors on both fields.
		// Profile 4 stays selected as Fretista.
		mvc.perform(formulario("/usuario", "", "sem.nome").param("senha", "x"))
				.andExpect(view().name("usuario/CadastroUsuario"))
				.andExpect(model().attributeHasFieldErrors("usuario", "nome", "matricula"))
				.andExpect(content().string(containsString("may not be null")))
				.andExpect(content().string(containsString("<option value=\"4\" selected=\"selected\">Fretista</option>")));
		// The failed submission must not have stored the user.
		assertFalse(usuarioRepository.findByLogin("sem.nome").isPresent());
	}

	@Test
	public void novaSenhaPermiteEntrarEErroVoltaAoFormularioDeSenha() throws Exception {
		// No expectations here: the setup is confirmed by porLogin finding the user.
		mvc.perform(formulario("/usuario", "Operador Teste", "operador.teste").param("senha", "antiga"));
		Usuario usuario = porLogin("operador.teste");

		// The password form for this oid must carry entity 1 in its entidade field.
		mvc.perform(get("/usuario/senha/" + usuario.getOid()).with(admin()))
				.andExpect(content().string(containsString("name=\"entidade\" value=\"1\"")));
		// The empty name fails validation and returns to the password view, not the registration
		// view.
		mvc.perform(formulario("/usuario/modificarsenha", "", "operador.teste").param("oid", usuario.getOid().toString()).param("senha", "nova"))
				.andExpect(view().name("usuario/ModificarSenha"));
		mvc.perform(formulario("/usuario/modificarsenha", "Operador Teste", "operador.teste").param("oid", usuario.getOid().toString()).param("senha", "nova"))
				.andExpect(content().string(containsString("A Senha do usuário foi modificada com sucesso!")));

		// Logging in with "nova" and key 1000 proves the new password was stored in a form the
		// login check accepts.
		mvc.perform(post("/login").with(csrf()).param("login", "operador.teste").param("senha", "nova").param("chaveAcesso", "1000"))
				.andExpect(authenticated().withUsername("operador.teste"));
	}

	@Test
	public void pesquisaPorNomeAchaSoOsUsuariosDaEntidadeLogada() throws Exception {
		// A second entity managed by entity 1, so its users belong to another entity than the
		// admin's.
		EntidadeJuridica parceiro = new EntidadeJuridica();
		parceiro.setNome("Parceiro Teste");
		parceiro.setEntidadeGestora(entidadeRepository.findOne(1L));
		parceiro = entidadeRepository.saveAndFlush(parceiro);
		// Saved straight through the repository, without a password, so only its name matters to
		// the searches below.
		Usuario doParceiro = new Usuario();
		doParceiro.setNome("Zuleica do Parceiro");
		doParceiro.setLogin("zuleica.parceiro");
		doParceiro.setMatricula(8);
		doParceiro.setEntidade(parceiro);
		usuarioRepository.saveAndFlush(doParceiro);
		// A second "Zuleica" registered through the form under entity 1, the same entity as the
		// admin.
		mvc.perform(formulario("/usuario", "Zuleica da Matriz", "zuleica.matriz").param("senha", "x"));

		// A search for "zuleica" matches both users by name, yet must show only the one from the
		// admin's own entity.
		mvc.perform(get("/usuario/pesquisar").param("nome", "zuleica").with(admin()))
				.andExpect(content().string(containsString("Zuleica da Matriz")))
				.andExpect(content().string(not(containsString("Zuleica do Parceiro"))));
		// With no nome parameter the search still returns results, and the page must contain
		// "Administrador".
		mvc.perform(get("/usuario/pesquisar").with(admin()))
				.andExpect(content().string(containsString("Administrador")));
		// a matriz (tipo 1) lista os usuários das entidades que ela gere
		mvc.perform(get("/usuario/consultar").with(admin()))
				.andExpect(content().string(containsString("Zuleica do Parceiro")));
	}
}
