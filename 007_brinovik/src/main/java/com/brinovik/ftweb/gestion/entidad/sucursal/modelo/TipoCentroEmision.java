/*
 * Lists the kinds of issuing centre as a TipoBasic subtype, giving each kind both a one-letter
 * code and a numeric id.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoCentroEmision extends TipoBasic{
	
	private static final long serialVersionUID = 4841409222807687368L;

	/**
	 * Letter codes; each has a matching id below in the same order, e.g. the manual kind is "M"
	 * and 1.
	 */
	public static final String TIPO_CENTRO_EMISION_MANUAL = "M";
	public static final String TIPO_CENTRO_EMISION_CONTROLADORA = "C";
	public static final String TIPO_CENTRO_EMISION_REGISTRADORA = "R";
	public static final String TIPO_CENTRO_EMISION_ELECTRONICA = "E";
	public static final String TIPO_CENTRO_EMISION_ELECTRONICA_ANTICIPADA = "A";
	
	/**
	 * Ids 1 to 5 follow the order of the codes above; nothing in this class links a code to its
	 * id, so both lists must be kept in step by hand.
	 */
	public static final Long TIPO_CENTRO_EMISION_MANUAL_ID = 1l;
	public static final Long TIPO_CENTRO_EMISION_CONTROLADORA_ID = 2l;
	public static final Long TIPO_CENTRO_EMISION_REGISTRADORA_ID = 3l;
	public static final Long TIPO_CENTRO_EMISION_ELECTRONICA_ID = 4l;
	public static final Long TIPO_CENTRO_EMISION_ELECTRONICA_ANTICIPADA_ID = 5l;
	

}
