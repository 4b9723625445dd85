/*
 * Thymeleaf element processor that turns a prefixed order tag into a th:block whose th:replace
 * calls the Ordenacao fragment with page, field and text. The page value is passed through as
 * written. Field and text are made into quoted literals unless they already look like expressions.
 */
package br.com.vallavia.meb.thymeleaf.processor;

import org.thymeleaf.context.ITemplateContext;
import org.thymeleaf.model.IModel;
import org.thymeleaf.model.IModelFactory;
import org.thymeleaf.model.IProcessableElementTag;
import org.thymeleaf.processor.element.AbstractElementTagProcessor;
import org.thymeleaf.processor.element.IElementTagStructureHandler;
import org.thymeleaf.templatemode.TemplateMode;

// <meb:order page="${pagina}" field="dataRegistro" text="Data"/>: cabeçalho de coluna que ordena a página
public class OrderElementTagProcessor extends AbstractElementTagProcessor {

	private static final String NOME_TAG = "order";
	private static final int PRECEDENCIA = 1000;

	public OrderElementTagProcessor(String dialectPrefix) {
		// With the element prefix on, the tag matches as dialectPrefix:order. The null attribute
		// name lets it match whatever attributes it has.
		super(TemplateMode.HTML, dialectPrefix, NOME_TAG, true, null, false, PRECEDENCIA);
	}

	@Override
	protected void doProcess(ITemplateContext context, IProcessableElementTag tag, IElementTagStructureHandler structureHandler) {
		IModelFactory modelFactory = context.getModelFactory();
		String page = tag.getAttributeValue("page");
		String field = literal(tag.getAttributeValue("field"));
		String text = literal(tag.getAttributeValue("text"));

		IModel model = modelFactory.createModel();
		model.add(modelFactory.createStandaloneElementTag("th:block", "th:replace",
				String.format("fragments/Ordenacao :: order (%s, %s, %s)", page, field, text)));
		// Passing true makes Thymeleaf process the new block, so its th:replace still runs.
		structureHandler.replaceWith(model, true);
	}

	// field e text são textos simples, salvo se já vierem como expressão
	private String literal(String valor) {
		if (valor == null) {
			// A missing attribute becomes the empty literal.
			return "''";
		}
		if (valor.startsWith("'") || valor.startsWith("${") || valor.startsWith("#{")) {
			return valor;
		}
		// Data becomes 'Data', and O'Brien becomes 'O\'Brien', so the fragment call stays valid.
		return "'" + valor.replace("'", "\\'") + "'";
	}
}
