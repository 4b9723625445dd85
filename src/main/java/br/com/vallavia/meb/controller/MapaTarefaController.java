/*
 * An empty class with no annotations, fields or methods.
 */
package br.com.vallavia.meb.controller;

public class MapaTarefaController {

}
