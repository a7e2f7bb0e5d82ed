/*
 * Deprecated ticket subtype that inherits all of OperacionVentaTicket's behaviour unchanged.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaTicketEnvioDomicilio extends OperacionVentaTicket {

    private static final long serialVersionUID = -9167977897935067668L;
}
