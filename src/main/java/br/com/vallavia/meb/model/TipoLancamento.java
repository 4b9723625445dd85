/*
 * Two constants, CREDITO and DEBITO; ordinal() follows this declaration order.
 */
package br.com.vallavia.meb.model;

public enum TipoLancamento {
	CREDITO, DEBITO
}
