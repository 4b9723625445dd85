/*
 * Publishes one JDBC Connection, opened from the DataSource when the bean is created, as a
 * singleton bean that other components can inject.
 */
package br.com.vallavia.meb.config;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JasperConfig {
	  @Bean
	    public Connection connection(DataSource dataSource) throws SQLException {
	        return dataSource.getConnection();
	  }
}
