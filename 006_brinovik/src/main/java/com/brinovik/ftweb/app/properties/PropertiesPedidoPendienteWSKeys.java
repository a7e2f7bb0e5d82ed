/*
 * Holds one property key, naming the log directory for the pending-order web service.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesPedidoPendienteWSKeys {

    String PEDIDO_PENDIENTE_LOG_LOG_DIR = "pedidoPendienteWSLogDir";

}
