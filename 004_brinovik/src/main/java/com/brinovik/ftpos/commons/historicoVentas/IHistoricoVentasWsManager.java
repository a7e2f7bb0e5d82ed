/*
 * Interface with no methods, implemented by HistoricoVentasWsClient and HistoricoVentasWsManager.
 */
package com.brinovik.ftpos.commons.historicoVentas;

public interface IHistoricoVentasWsManager {

}
