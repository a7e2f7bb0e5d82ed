/*
 * ComprobanteLiquidacion subtype that only adds getClassName, which returns
 * OperacionArmaResPVDGastosVarios for every instance.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;

/**
 * <p>Resumen de OrdenCompra para Gastos Varios</p>	
 * 
 * */
public class ResumenProveedorGastosVarios extends ComprobanteLiquidacion {

	private static final long serialVersionUID = -6098270355412005093L;
	
	public String getClassName() {
		return "OperacionArmaResPVDGastosVarios";
	}

}
