/*
 * Declares an empty class with no fields, methods or annotations.
 */
package br.com.vallavia.meb.model;

public class DespachoAutomatico {


}
