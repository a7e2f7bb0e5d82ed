/*
 * Gives NodoPorProducto entities the generic SimpleManager behaviour, adding nothing beyond
 * binding the entity class in the constructor.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;

public class NodoPorProductoManager extends SimpleManager<NodoPorProducto> implements INodoPorProductoManager {

    public NodoPorProductoManager() {
        super(NodoPorProducto.class);
    }

}
