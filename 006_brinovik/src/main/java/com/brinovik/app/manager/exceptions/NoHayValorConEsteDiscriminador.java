/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.brinovik.app.manager.exceptions;

public class NoHayValorConEsteDiscriminador extends Exception {

}
