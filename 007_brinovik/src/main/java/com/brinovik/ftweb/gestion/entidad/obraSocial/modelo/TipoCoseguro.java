/*
 * Catalogue type extending TipoBasic, with four fixed numeric ids for coseguro calculation kinds,
 * numbered 1 to 4.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoCoseguro extends TipoBasic
{
	private static final long serialVersionUID = 6049744438825203611L;
	public static final long TIPO_COSEGURO_SALDO = 1L;
	public static final long TIPO_COSEGURO_BRUTO = 2L;
	public static final long TIPO_COSEGURO_COBERTURA_ANTERIOR = 3L;
	public static final long TIPO_COSEGURO_COBERTURA_ACUMULADA = 4L;
}
