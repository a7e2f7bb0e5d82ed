/*
 * Concrete OperacionTesoreria subclass that adds nothing, so it can be instantiated with the
 * inherited behaviour.
 */
package com.brinovik.ftpos.operaciones.tesoreria.cobro;

import com.brinovik.ftpos.operaciones.tesoreria.OperacionTesoreria;

public class OperacionCobro extends OperacionTesoreria {


}
