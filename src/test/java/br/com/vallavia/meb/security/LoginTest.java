package br.com.vallavia.meb.security;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.hamcrest.Matchers.containsString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Loads the full application with MockMvc, so requests go through the real security filter chain.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public class LoginTest {

	@Autowired
	private MockMvc mvc;

	@Test
	public void loginComChaveDeAcessoChegaAPaginaInicial() throws Exception {
		// An anonymous request for the root must be redirected to the login page; the ant pattern
		// also accepts an absolute redirect URL ending in /login.
		mvc.perform(get("/")).andExpect(redirectedUrlPattern("**/login"));

		// csrf() adds a valid token, so the POST reaches authentication. The returned session
		// keeps the logged-in context for the next request.
		MockHttpSession sessao = (MockHttpSession) mvc.perform(post("/login").with(csrf())
				.param("login", "admin").param("senha", "admin").param("chaveAcesso", "1000"))
				.andExpect(authenticated().withUsername("admin"))
				.andExpect(redirectedUrl("/"))
				.andReturn().getRequest().getSession();

		mvc.perform(get("/principalatalhos").session(sessao))
				.andExpect(content().string(containsString("MEB - Atalhos")));
	}

	@Test
	public void loginComChaveDeAcessoErradaERecusado() throws Exception {
		// Same login and senha as the successful test; only chaveAcesso differs (999 instead of
		// 1000), so the refusal comes from chaveAcesso alone.
		mvc.perform(post("/login").with(csrf())
				.param("login", "admin").param("senha", "admin").param("chaveAcesso", "999"))
				.andExpect(unauthenticated())
				.andExpect(redirectedUrl("/login?error"));
	}
}
