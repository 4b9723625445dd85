/*
 * Two fixed constants, CREDITO and OS; ordinal() follows this declaration order.
 */
package br.com.vallavia.meb.model;

public enum OrigemCredito {
	CREDITO, OS
}
