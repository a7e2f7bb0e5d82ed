package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.valores.receta.modelo.Receta;

/**
 * Evento que indica que se agrega una receta a la operacion
 */
@Deprecated
public class RecetaAdd extends OperacionPartChange<Receta> {

	/**
	 * The added receta travels as the source of the operation change.
	 */
	public RecetaAdd(Receta receta){
		super(receta);
	}

}
