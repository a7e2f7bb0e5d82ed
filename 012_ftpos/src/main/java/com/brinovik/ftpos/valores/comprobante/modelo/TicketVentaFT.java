package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Modela un Ticket a un cliente, puede ser anónima.
 * @see Nodo
 * @see Valor
 * @see ItemTicket
 * 
 *
 */
public class TicketVentaFT  extends TicketVenta{
	

	/**
	 * Hides TicketVenta.TIPO_VALOR (196); reading it through TicketVentaFT gives 7.
	 */
	public static final Long TIPO_VALOR = new Long(7);

	
}
