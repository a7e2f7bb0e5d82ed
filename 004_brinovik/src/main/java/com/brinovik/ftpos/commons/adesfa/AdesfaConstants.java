/*
 * Holds four public string constants, each equal to its own capitalized name, for shared use.
 */
package com.brinovik.ftpos.commons.adesfa;

public class AdesfaConstants {
	public static final String VALIDADOR = "Validador";
	public static final String CREDENCIAL = "Credencial";
	public static final String FINANCIADOR = "Financiador";
	public static final String PLAN = "Plan";
}
