/*
 * Card operations through LaPos: availability, sale, void, batch close, and cancelling a pending
 * wait.
 */
package com.brinovik.ftpos.commons.lapos;

import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

public interface ILaPosManager {

	public boolean isEnabled(OperacionValor ov);

	public boolean venta(OperacionValor v);

	public boolean anulacion(OperacionValor v);

	public boolean cierre(Object syncRoot);

	public void cancelar(OperacionValor valor);

}
