/*
 * Extends MebTest with helpers for the cadastro tests. Each helper that sends a request acts as
 * the admin user, and each POST carries a CSRF token.
 */
package br.com.vallavia.meb.cadastro;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.EntidadeJuridicaRepository;
import br.com.vallavia.meb.repository.PerfilDeAcessoRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

// Apoio dos testes de cadastros: um fretista da entidade 1, o POST de um formulário e o 404 dos endpoints JSON
public abstract class CadastroTest extends MebTest {

	@Autowired
	protected EntidadeJuridicaRepository entidadeRepository;

	@Autowired
	private PerfilDeAcessoRepository perfilRepository;

	/**
	 * Saves an active user of entity 1 with access profile 4 and matricula 1. The login is the
	 * lowercased name with spaces turned into dots, so "Caio Fretista" gives "caio.fretista".
	 * saveAndFlush writes at once, so later requests in the same test see the user.
	 */
	protected Usuario fretista(String nome) {
		Usuario u = new Usuario();
		u.setNome(nome);
		u.setLogin(nome.toLowerCase().replace(' ', '.'));
		u.setAtivo(true);
		u.setMatricula(1);
		u.setEntidade(entidadeRepository.findOne(1L));
		u.setPerfil(perfilRepository.findOne(4L));
		return usuarioRepository.saveAndFlush(u);
	}

	// POST do formulário com pares nome, valor
	protected ResultActions postar(String url, String... campos) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder req = post(url).with(admin()).with(csrf());
		// Reads the values two at a time as name and value. An odd count makes campos[i + 1] throw
		// ArrayIndexOutOfBoundsException; three values fail on the second pair.
		for (int i = 0; i < campos.length; i += 2) {
			req.param(campos[i], campos[i + 1]);
		}
		return mvc.perform(req);
	}

	protected void listaMostra(String url, String... textos) throws Exception {
		// Requires HTTP 200, then requires every given text somewhere in the body. One missing
		// text fails the test.
		ResultActions r = mvc.perform(get(url).with(admin())).andExpect(status().isOk());
		for (String t : textos) {
			r.andExpect(content().string(containsString(t)));
		}
	}

	/**
	 * Appends /obter/999999 to the base path and expects a 404 whose errorMessage contains that
	 * id.
	 */
	protected void naoEncontrado(String base) throws Exception {
		mvc.perform(get(base + "/obter/999999").with(admin()))
				.andExpect(status().isNotFound())
				.andExpect(jsonPath("$.errorMessage", containsString("999999")));
	}
}
