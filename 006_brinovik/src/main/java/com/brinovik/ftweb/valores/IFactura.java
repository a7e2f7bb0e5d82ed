package com.brinovik.ftweb.valores;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

/**
 * Extends IValor, so every invoice also exposes the entity, client, secondary entity and payment
 * plan.
 */
public interface IFactura extends IValor {
	public static final String LETRA_FACTURA_A		= "A";
	public static final String LETRA_FACTURA_B		= "B";
	public static final String LETRA_FACTURA_C		= "C";
	/**
	 * Letters are compared as text: "A c/l" is its own value, so a check against LETRA_FACTURA_A
	 * alone does not match it.
	 */
	public static final String LETRA_FACTURA_A_CON_LEYENDA = "A c/l";
	public static final String LETRA_FACTURA_M 	= "M";
	public static final String LETRA_FACTURA_E 	= "E";
	
	
	String getLetraFactura();
	
	Long getCantCopias();			
	
	/**
	 * This is a thin entity reference, not a full commercial entity.
	 */
	EntidadThin getCentroEmision();	//En que sucursal se emitio
	/***********************************************************************************************************************
	 * Devuelvo el nro de comprobante con formato xxxxx-xxxxxxxx
	 ***********************************************************************************************************************/
	String getNroComprobanteOrigen();
	
	/***********************************************************************************************************************
	 * Viene con un documento para imprimir la guia de reparto, o si es receta el nro de la misma
	 * 
	 ***********************************************************************************************************************/
	Long getDocumentoClienteLong();
	
	/***********************************************************************
	 * Tipo de Documento con que lo informaremos a ARCA
	 ************************************************************************/
	String getTipoDocumentoInformadoArca();
	
	/***********************************************************************
	 * Nro de Documento con que lo informaremos a ARCA
	 ************************************************************************/
	Long getNumeroDocumentoInformadoArca();
}
