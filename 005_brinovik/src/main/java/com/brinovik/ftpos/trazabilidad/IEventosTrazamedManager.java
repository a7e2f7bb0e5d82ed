/*
 * Gives read-only access to EventosTrazamed records, plus a lookup that returns a stock movement
 * code string for a Long.
 */
package com.brinovik.ftpos.trazabilidad;

import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventosTrazamed;

@SuppressWarnings("unused")
public interface IEventosTrazamedManager extends IBasicReadOnlyManager<EventosTrazamed>
{
    String findCodMovStock(Long aLong);
}
