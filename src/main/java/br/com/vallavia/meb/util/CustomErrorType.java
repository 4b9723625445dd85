/*
 * Immutable holder for an error message, read through its single getter.
 */
package br.com.vallavia.meb.util;

public class CustomErrorType {

	private String errorMessage;

	public CustomErrorType(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
