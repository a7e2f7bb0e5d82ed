/*
 * Deprecated ticket subtype that declares only its own serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaTicketPendiente extends OperacionVentaTicket {

    private static final long serialVersionUID = -3395074976712081807L;

}
