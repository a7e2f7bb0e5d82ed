/*
 * Package-private holder of Short constants and two non-final public static String codes, both
 * "1", for use within this package.
 */
package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

class EAFlags {
	
	protected final static Short INFORMAR_SALDO_MENSUAL = 0x0001;
	protected final static Short INFORMAR_SALDO_PENDIENTE = 0x0002;
	protected final static Short VALIDAR_SIEMPRE = 0x0001;
	protected final static Short PERMITIR_NOTA_DE_CREDITO_MAYOR_A_LIMITE_MENSUAL = 0x0004;
	protected final static Short CREDITO_MENSUAL_CONSIDERA_RESUMENES = 0x0008;
	protected final static Short PERMITE_RECIBOS_POR_COMPROBANTE = 0x0010;
	public static String CENTRALIZADA = "1";
	public static String CONSULTA_DE_SALDO_HABILITADA = "1";
}
