/*
 * Declares the manager for NodoPorProducto records, with only the operations inherited from
 * IBasicManager.
 */
package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;

public interface INodoPorProductoManager extends IBasicManager<NodoPorProducto> {

}
