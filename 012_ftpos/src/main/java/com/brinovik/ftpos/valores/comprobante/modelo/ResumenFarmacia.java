/*
 * ComprobanteLiquidacion subtype with no state or behaviour beyond its serialization id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;

/**
 * Modela un Resumen a Farmacia.
 * */
public class ResumenFarmacia extends ComprobanteLiquidacion {

	private static final long serialVersionUID = 5092205169638198327L;

}
