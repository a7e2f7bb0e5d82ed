package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that declares no members of its own.
 */
public class NotaCreditoDeMandataria extends Anulador {

}
