package com.brinovik.ftweb.ws.tarjeta.cliente;

/**
 * El código de respuesta adicional puede acompañar al codigo de respuesta en el
 * encabezado del mensaje de respuesta. Puede darse o no (su ausencia puede ser
 * correcta depende de la operación relizada).
 * 
 */
public enum CodigoRtaAdicional {
	/**
	 * ConsultaDeSaldo.stringView prints these in declaration order, with OPERACION_ANTERIOR moved
	 * to the end.
	 */
	SALDO_DISPONIBLE_MENSUAL , OPERACION_ANTERIOR, SALDO_PENDIENTE
}
