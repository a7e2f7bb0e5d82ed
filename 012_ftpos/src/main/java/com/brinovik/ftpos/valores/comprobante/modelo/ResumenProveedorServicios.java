/*
 * ComprobanteLiquidacion subtype that only adds getClassName, which returns
 * OperacionArmaResPVDServicios for every instance.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;

/**
 * <p>Resumen de OrdenCompra para Servicios</p>	
 * 
 * */
public class ResumenProveedorServicios extends ComprobanteLiquidacion {

	private static final long serialVersionUID = 7847547134241174262L;
	
	public String getClassName() {
		return "OperacionArmaResPVDServicios";
	}

}
