/*
 * Confirm event that fixes the closing form to PENDIENTE and always passes true for
 * guardarEventosAInformar.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

@SuppressWarnings("javadoc")
public class OperacionSavePending extends OperacionConfirm {

	public OperacionSavePending(OperacionModel source) {
		super(source, true, TipoOperacion.FormaCierre.PENDIENTE);
	}
	
}
