package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.producto.modelo.GrupoProductoBase;

/**
 * Manager para grupospos de productos. Solo se usa para obtener los filtros de grupos
 * @param <T> La entidad con la que se relaciona el grupo (productopos, productofantasia)
 */
public interface IGrupoProductoManager<T extends GrupoProductoBase> extends IBasicManager<T> {


}
