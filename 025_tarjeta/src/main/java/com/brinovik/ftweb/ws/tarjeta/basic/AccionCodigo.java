/*
 * Declares integer action codes as public constants.
 */
package com.brinovik.ftweb.ws.tarjeta.basic;

/**
 * Códigos de acción para caracterizar los mensajes de Adesfa.
 * 
 *
 */
public class AccionCodigo {

	/**
	 * These are boxed Integers, so compare them with equals, because == tests identity and values
	 * outside -128..127 are not guaranteed to be cached.
	 */
	public static final Integer	ACCION_COMPRA_VENTA = 590020;
	public static final Integer	ACCION_ANULAR = 50010;
	public static final Integer	ACCION_ANULAR_DIRECTA = 50210;
	public static final Integer	ACCION_CONSULTAR_SALDO = 590420;
	public static final Integer	ACCION_RECIBO = 590120;
	public static final Integer	ACCION_ANULAR_RECIBO = 50110;
	public static final Integer	ACCION_IMPUTAR_FALTANTE_CAJA = 590520;

	
}
