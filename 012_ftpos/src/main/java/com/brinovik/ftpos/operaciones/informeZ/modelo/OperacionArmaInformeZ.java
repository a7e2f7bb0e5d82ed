/*
 * OperacionVenta subtype whose getTipoOperacion writes its own type id into the parent before
 * delegating. Each call therefore overwrites any id set earlier.
 */
package com.brinovik.ftpos.operaciones.informeZ.modelo;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;

public class OperacionArmaInformeZ extends OperacionVenta {
	private static final long serialVersionUID = 123789123L;

	/**
	 * Boxed id stored by getTipoOperacion on every call.
	 */
	public static final Long TIPO_OPERACION = new Long(77L);
	
	@Override
	public TipoOperacion getTipoOperacion() {
		super.setIdTipoOperacion(TIPO_OPERACION);
		return super.getTipoOperacion();
	}
		
}
