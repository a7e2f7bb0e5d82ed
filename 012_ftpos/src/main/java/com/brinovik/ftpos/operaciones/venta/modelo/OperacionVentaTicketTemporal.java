/*
 * Deprecated ticket subtype whose only member is a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaTicketTemporal extends OperacionVentaTicket {

    private static final long serialVersionUID = -620539841545537251L;

}
