/*
 * Ticket subtype that adds nothing to OperacionVentaTicket beyond a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaTicketFT extends OperacionVentaTicket {

    private static final long serialVersionUID = 3580473903483901550L;

}
