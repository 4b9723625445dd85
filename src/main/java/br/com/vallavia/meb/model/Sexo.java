/*
 * Enumeration with two constants; their ordinals are 0 and 1 in declaration order.
 */
package br.com.vallavia.meb.model;

public enum Sexo {
	MASCULINO, FEMININO
}
