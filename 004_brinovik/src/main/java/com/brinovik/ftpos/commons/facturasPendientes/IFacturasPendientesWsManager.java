/*
 * Declares no methods; each class in this package implements it.
 */
package com.brinovik.ftpos.commons.facturasPendientes;

public interface IFacturasPendientesWsManager {
}
