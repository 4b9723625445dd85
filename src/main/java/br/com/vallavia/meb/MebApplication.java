/*
 * Starts the Spring Boot application, either standalone through main or inside an external servlet
 * container, which calls configure to register this class as the configuration source.
 * Asynchronous method execution is enabled, and a RequestContextListener bean binds each incoming
 * request to the thread that handles it.
 */
package br.com.vallavia.meb;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.context.request.RequestContextListener;

@SpringBootApplication
@EnableAsync

public class MebApplication extends SpringBootServletInitializer {

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(MebApplication.class);
	}
	
	public static void main(String[] args) {
		SpringApplication.run(MebApplication.class, args);
		
	}
	
	@Bean
	public RequestContextListener requestContextListener() {
		return new RequestContextListener();
	}

}
