/*
 * JPA AttributeConverter for a String entity attribute stored in a BigDecimal column. Both methods
 * return null for every input value.
 */
package br.com.vallavia.meb.converter;

import java.math.BigDecimal;

import javax.persistence.AttributeConverter;

public class BigDecimalAttributeConverter implements AttributeConverter<String, BigDecimal> {

	@Override
	public BigDecimal convertToDatabaseColumn(String valor) {
		return null;
	}

	@Override
	public String convertToEntityAttribute(BigDecimal valor) {
		return null;
	}

}
