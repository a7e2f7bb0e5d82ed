/*
 * Adds no members and behaves exactly like ValidadorOnlineAdesfa under its own class name.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

public class ValidadorOnlineAdesfa3 extends ValidadorOnlineAdesfa {
}
