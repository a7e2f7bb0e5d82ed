package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

//se usa para avisar cambios en el tipo de operacion
public class TipoOperacionChanged extends OperacionPartChange<TipoOperacion> {

	/**
	 * The source is the operation type; built without the forced flag.
	 */
	public TipoOperacionChanged(TipoOperacion tipoOperacion) {
		super(tipoOperacion);
	}
		
}
