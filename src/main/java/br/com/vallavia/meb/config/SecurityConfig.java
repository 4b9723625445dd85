/*
 * Sets the web security rules. Static files under css, js and images skip the security filters.
 * Three request groups that are used without a session are open to everyone and exempt from CSRF
 * checks. Every other request needs a login through the custom form page, and passwords are
 * checked with BCrypt through the encoder bean.
 */
package br.com.vallavia.meb.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@EnableWebSecurity
public class SecurityConfig extends WebSecurityConfigurerAdapter {

	@Override
	public void configure(WebSecurity web) throws Exception {
		// Ignored paths bypass the whole filter chain, so neither authentication nor CSRF applies
		// to them.
		web.ignoring().antMatchers("/css/**", "/js/**", "/images/**");
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		// The form posts fields named login and senha instead of Spring's defaults. Each open path
		// is listed both in permitAll and in the CSRF exemptions, because a POST without a token
		// would otherwise be refused.
		http
			.authorizeRequests()
				// chamados pelo aplicativo dos fretistas, sem sessão
				.antMatchers("/api/**", "/os/espera/**").permitAll()
				// pedidos de entrega enviados por clientes externos (REST)
				.antMatchers("/pedidoentrega/inserir").permitAll()
				.anyRequest().authenticated()
				.and()
			.formLogin()
				.loginPage("/login")
				.usernameParameter("login")
				.passwordParameter("senha")
				.permitAll()
				.and()
			.logout()
				.logoutSuccessUrl("/login?logout")
				.permitAll()
				.and()
			.csrf()
				.ignoringAntMatchers("/api/**", "/os/espera/**")
				.ignoringAntMatchers("/pedidoentrega/inserir");
	}

	@Bean
	public PasswordEncoder passwordEncoder() {
		return new BCryptPasswordEncoder();
	}
}
