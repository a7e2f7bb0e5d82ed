/*
 * Financier entity that inherits every Entidad property and XML mapping unchanged.
 */
package com.brinovik.ft.adesfa.modelo;

public class Financiador extends Entidad {

}
