/*
 * Spring Security user lookup that needs three things: the given login, a numeric access key read
 * from the current HTTP request, and an active user matching both in UsuarioRepository. The
 * Usuario found is wrapped in UsuarioSistema with one authority built from its profile title. The
 * framework then checks the typed password against the stored one returned here.
 */
package br.com.vallavia.meb.security;

import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.UsuarioRepository;

import java.util.Collections;
import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

// Login pelo usuário, senha e chave de acesso da entidade (campo chaveAcesso do formulário de login)
@Service
public class AppUserDetailsService implements UserDetailsService {

	@Autowired
	private UsuarioRepository usuarioRepository;

	@Override
	public UserDetails loadUserByUsername(String login) throws UsernameNotFoundException {
		// currentRequestAttributes throws IllegalStateException when no request is bound to the
		// thread, so this lookup works only while a web request, such as the login post, is being
		// handled.
		String chave = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getParameter("chaveAcesso");
		// isDigits is false for null, empty, signed or decimal text, so a missing or malformed key
		// is turned away before Long.valueOf. The message is the same one used for an unknown
		// user, so the reply doesn't show which part failed.
		if (!NumberUtils.isDigits(chave)) {
			throw new UsernameNotFoundException("Usuário e/ou senha incorretos");
		}
		Optional<Usuario> usuarioOptional = usuarioRepository.porLoginEAtivoEChave(login, Long.valueOf(chave));
		Usuario usuario = usuarioOptional.orElseThrow(() -> new UsernameNotFoundException("Usuário e/ou senha incorretos"));
		// A profile titled admin yields the single authority ROLE_ADMIN, the form that
		// hasRole("ADMIN") matches.
		return new UsuarioSistema(usuario, Collections.singletonList(new SimpleGrantedAuthority("ROLE_" + usuario.getPerfil().getTitulo().toUpperCase())));
	}
}
