/*
 * Adds no members and inherits all its behavior from AbstractValidadorOnlineRecetas unchanged.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

public class ValidadorOnlineAdesfa extends AbstractValidadorOnlineRecetas {
}
