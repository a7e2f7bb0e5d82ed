/*
 * Marker interface that adds nothing beyond the retention manager contract it extends.
 */
package com.brinovik.ftpos.operaciones.tesoreria.pago.manager;

import com.brinovik.ftweb.operaciones.tesoreria.pago.IRetencionManager;

public interface IRetencionPercepcionManager extends IRetencionManager{

}
