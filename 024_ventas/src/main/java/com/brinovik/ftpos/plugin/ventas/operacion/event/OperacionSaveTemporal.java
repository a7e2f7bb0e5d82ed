/*
 * Confirm event that fixes the closing form to TEMPORAL and always passes true for
 * guardarEventosAInformar.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

@SuppressWarnings("javadoc")
public class OperacionSaveTemporal extends OperacionConfirm {

	public OperacionSaveTemporal(OperacionModel source) {
		super(source, true, TipoOperacion.FormaCierre.TEMPORAL);
	}
	
}
