/*
 * OperacionVenta subtype pinned to type id 78. getTipoOperacion stores that id before delegating,
 * overriding any earlier value.
 */
package com.brinovik.ftpos.operaciones.informeZ.modelo;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;

public class OperacionConfirmaInformeZ extends OperacionVenta {
	public static final Long TIPO_OPERACION = new Long(78L);
	
	@Override
	public TipoOperacion getTipoOperacion() {
		super.setIdTipoOperacion(TIPO_OPERACION);
		return super.getTipoOperacion();
	}
}
