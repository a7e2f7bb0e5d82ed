/*
 * Fixes the numeric identifiers of the print types as long constants on a TipoBasic subclass, so
 * code can compare a print type id against a name instead of a bare number.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoImpresion extends TipoBasic {
	
	private static final long serialVersionUID = -5793300533036705759L;
	/**
	 * Ids run from 1 to 23, then 27 to 35, then 38. No constant here uses 24 to 26, 36 or 37, so
	 * reusing one of those numbers will not clash with a name below.
	 */
	public static final long TICKET = 1;
	public static final long TICKET_FACTURA = 2;
	public static final long SUMAR_COMPROBANTES = 3;
	public static final long CIERRE_FISCAL = 4;
	public static final long INFORMES = 5;
	public static final long TICKET_COPIA = 6;
	public static final long REPORTE = 7;
	public static final long NOTA_DE_CREDITO = 8;
	public static final long PRESUPUESTO = 9;
	public static final long VALE = 10;
	public static final long REMITO = 11;
	public static final long EVENTO = 12;
	public static final long TEMPORAL = 13;
	public static final long NOTA_DE_ANULACION = 14;
	public static final long CUPON_DE_CAMBIO = 15;
	public static final long TRANSFERENCIA_A_SUCURSAL = 16;
	public static final long RECIBO_A_CLIENTE = 17;
	public static final long TICKET_FACTURA_TEMPORAL = 18;
	public static final long NOTA_DE_CREDITO_TEMPORAL = 19;
	public static final long MOVIMIENTOS_DE_EFECTIVO = 20;
	public static final long CUPON_DE_BONO = 21;
	public static final long TODO = 22;
	public static final long CIERRE_CIEGO = 23;
	public static final long PREPARACION = 27;
	public static final long CUPON_CTACTE = 28;
	public static final long NOTA_DE_DEBITO = 29;
	public static final long NOTA_DE_DEBITO_TEMPORAL = 30;
	public static final long PREPARACION_1 = 31;
	public static final long PREPARACION_2 = 32;
	public static final long PREPARACION_3 = 33;
	public static final long ENCARGO = 34;
	public static final long RECETA = 35;
	
	public static final long HOJA_RUTA = 38;

}
