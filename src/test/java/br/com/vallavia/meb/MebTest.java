/*
 * Shared base for integration tests that injects MockMvc and the user repository. It builds
 * request post-processors that run a request as an authenticated UsuarioSistema with the single
 * authority ROLE_USUARIO. admin loads user 1 and logado loads any user by oid, so that user must
 * already exist when the test runs.
 */
package br.com.vallavia.meb;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;

import br.com.vallavia.meb.repository.UsuarioRepository;
import br.com.vallavia.meb.security.UsuarioSistema;

import java.util.Collections;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.transaction.annotation.Transactional;

// Base dos testes: contexto completo sobre o PostgreSQL, cada teste desfeito ao final
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
public abstract class MebTest {

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected UsuarioRepository usuarioRepository;

	// O administrador da primeira entidade (data.sql), logado
	protected RequestPostProcessor admin() {
		return logado(1L);
	}

	/**
	 * Each call reads the user afresh through the repository, inside the test's transaction, so a
	 * user saved earlier in the same test can be used.
	 */
	protected RequestPostProcessor logado(Long oidUsuario) {
		return user(new UsuarioSistema(usuarioRepository.findOne(oidUsuario), Collections.singletonList(new SimpleGrantedAuthority("ROLE_USUARIO"))));
	}
}
