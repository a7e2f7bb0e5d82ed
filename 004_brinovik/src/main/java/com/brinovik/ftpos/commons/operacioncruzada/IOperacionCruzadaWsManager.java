/*
 * Contract for running the cross-node web service call events still pending for this node.
 */
package com.brinovik.ftpos.commons.operacioncruzada;

public interface IOperacionCruzadaWsManager {

	public void invocarWSOperacionesCruzadasPendientes();

}
