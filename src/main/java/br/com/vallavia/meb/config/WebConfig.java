/*
 * Adds the MVC pieces the screens rely on: a view-only route for the login page, converters backed
 * by four services, and a Thymeleaf dialect bean. The services are injected lazily, so the
 * converters are built at startup with proxies and reach the real service beans only when a
 * conversion runs.
 */
package br.com.vallavia.meb.config;

import br.com.vallavia.meb.converter.AreaGeograficaIdToAreaGeograficaConverter;
import br.com.vallavia.meb.converter.ItemIdToItemAtendimentoConverter;
import br.com.vallavia.meb.converter.ProdutoIdToProdutoAtendimentoConverter;
import br.com.vallavia.meb.converter.UsuarioIdToUsuarioConverter;
import br.com.vallavia.meb.service.AreaGeograficaService;
import br.com.vallavia.meb.service.ItemAtendimentoService;
import br.com.vallavia.meb.service.ProdutoAtendimentoService;
import br.com.vallavia.meb.service.UsuarioService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class WebConfig extends WebMvcConfigurerAdapter {

	@Autowired
	@Lazy
	private AreaGeograficaService areaService;

	@Autowired
	@Lazy
	private UsuarioService usuarioService;

	@Autowired
	@Lazy
	private ItemAtendimentoService itemAtendimentoService;

	@Autowired
	@Lazy
	private ProdutoAtendimentoService produtoAtendimentoService;

	@Override
	public void addViewControllers(ViewControllerRegistry registry) {
		// Serves GET /login straight from the login template without a controller; this is the
		// page SecurityConfig names as its login page.
		registry.addViewController("/login").setViewName("login");
	}

	@Override
	public void addFormatters(FormatterRegistry registry) {
		// Each converter gets its service proxy here, so no service call happens until Spring
		// actually converts a request value with that converter.
		registry.addConverter(new AreaGeograficaIdToAreaGeograficaConverter(areaService));
		registry.addConverter(new UsuarioIdToUsuarioConverter(usuarioService));
		registry.addConverter(new ItemIdToItemAtendimentoConverter(itemAtendimentoService));
		registry.addConverter(new ProdutoIdToProdutoAtendimentoConverter(produtoAtendimentoService));
	}

	// Dialeto do MEB nas telas (meb:order)
	@org.springframework.context.annotation.Bean
	public br.com.vallavia.meb.thymeleaf.MebDialect mebDialect() {
		return new br.com.vallavia.meb.thymeleaf.MebDialect();
	}
}
