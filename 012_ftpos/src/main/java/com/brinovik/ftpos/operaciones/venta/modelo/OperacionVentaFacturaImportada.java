/*
 * Invoice subtype that adds nothing to OperacionVentaFactura's inherited rescue and perception
 * behaviour.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaFacturaImportada extends OperacionVentaFactura {

    private static final long serialVersionUID = -5406273982814546529L;

}
