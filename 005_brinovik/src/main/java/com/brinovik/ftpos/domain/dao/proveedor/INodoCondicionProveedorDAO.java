/*
 * Extends the generic mutable DAO for NodoCondicionProveedor with a search that takes a product
 * code and a node code as strings.
 */
package com.brinovik.ftpos.domain.dao.proveedor;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;

import java.util.List;

public interface INodoCondicionProveedorDAO  extends BaseMutableDAO<Long, NodoCondicionProveedor>{
    public List<NodoCondicionProveedor> findForSearch(String codigoProducto, String codigoNodo);
}
