/*
 * Manager for GrupoProducto that takes all its storage and query behaviour from SimpleManager,
 * only binding it to the entity class.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.producto.IGrupoProductoManager;

public class GrupoProductoManager
    extends SimpleManager<GrupoProducto>
    implements IGrupoProductoManager<GrupoProducto>
{

    public GrupoProductoManager()
    {
        super(GrupoProducto.class);
    }
}
