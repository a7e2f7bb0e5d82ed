package com.brinovik.ftpos.spool;

/**
 * Fields of an interface are implicitly public, static and final, so implementing classes and
 * other code read these as constants.
 */
public interface Constantes {
	
	/**
	 * ITM_OK, ITM_ERR and ITM_NOIMP are distinct status codes. Compare results with these names,
	 * not with the literal values.
	 */
	public final int ITM_OK = 999990999;
	
	public final int ITM_ERR = -9990444;
	
	public final int ITM_NOIMP = 99990123;

	/**
	 * Serial port names: COM1–COM4 for Windows, /dev/tty* device paths for Linux.
	 */
	public final String Puerto_COM1 = "COM1";
	public final String Puerto_COM2 = "COM2";
	public final String Puerto_COM3 = "COM3";
	public final String Puerto_COM4 = "COM4";
	public final String Puerto_ttyS0 = "/dev/ttyS0";
	public final String Puerto_ttyS1 = "/dev/ttyS1";
	public final String Puerto_ttyS2 = "/dev/ttyS2";
	public final String Puerto_ttyS3 = "/dev/ttyS3";
	public final String Puerto_ttyS4 = "/dev/ttyS4";
	public final String Puerto_ttyUSB0 = "/dev/ttyUSB0";

	////////////////////////////////////////////////////////////////////////////
	// Hardcodeados de punto de venta
	////////////////////////////////////////////////////////////////////////////
	// Tipos de persona
	public static final String CONS_FINAL = "CF"; 					// Consumidor Final
	public static final String RESP_INSCRIPTO = "RI"; 				// Responsable Inscripto
	public static final String MONOTRIBUTO = "MON"; 				// 'Inscripto' exento del IVA por monotributo
	public static final String EXENTO = "EXE"; 						// 'Inscripto' exento del IVA

	// Tipos de comprobante
	public static final String TICKET = "TI"; 						// Ticket
	public static final String FACTURA = "FC"; 						// Factura
	public static final String RECIBO = "RE"; 						// Recibo
	public static final String NOTA_DEBITO = "ND"; 					// Nota de Débito
	public static final String NOTA_CREDITO = "NC"; 				// Nota de Crédito
	public static final String PRESUPUESTO = "PR";					// Presupuesto
	public static final String REMITO = "RM";						// Remito

	// Valores de TipoValor
	public static final int TIPO_VALOR_FACTURA = 16; 				// Factura Nro.

	
}
