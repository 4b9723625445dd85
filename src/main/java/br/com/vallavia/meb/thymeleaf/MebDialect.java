package br.com.vallavia.meb.thymeleaf;

import br.com.vallavia.meb.thymeleaf.processor.OrderElementTagProcessor;

import java.util.HashSet;
import java.util.Set;

import org.thymeleaf.dialect.AbstractProcessorDialect;
import org.thymeleaf.processor.IProcessor;

public class MebDialect extends AbstractProcessorDialect {

	/**
	 * Processors are matched under the "meb" prefix, e.g. meb:order.
	 */
	public MebDialect() {
		//Seta o nome, o prefixo e a precedência
		super("MotoExpressoBrasil", "meb", 1000);
	}

	//Define todos os processadores para utilização
	@Override
	public Set<IProcessor> getProcessors(final String dialectPrefix) {
		final Set<IProcessor> processadores = new HashSet<>();
		// The configured prefix is passed on, so the processor matches whatever prefix the dialect
		// is registered with.
		processadores.add(new OrderElementTagProcessor(dialectPrefix));
		return processadores;
	}
}
