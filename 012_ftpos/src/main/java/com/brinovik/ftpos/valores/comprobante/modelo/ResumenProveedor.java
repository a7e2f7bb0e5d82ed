/*
 * ComprobanteLiquidacion subtype whose only behaviour is returning the fixed name
 * OperacionArmaPresPVD from getClassName.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;

/**
 * <p>Resumen de Proveedor</p>	
 * 
 * */
public class ResumenProveedor extends ComprobanteLiquidacion {

	private static final long serialVersionUID = -3409121269699038888L;
	
	public String getClassName() {
		return "OperacionArmaPresPVD";
	}

}
