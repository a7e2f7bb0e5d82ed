/*
 * Read-only manager contract for NodoCondicionProveedor entities. It adds a search by code and
 * name that joins a caller's transaction if one exists.
 */
package com.brinovik.ftpos.gestion.manager;

import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface INodoCondicionProveedorManager extends IBasicReadOnlyManager<NodoCondicionProveedor>  {

    @Transactional(propagation = Propagation.SUPPORTS)
    List<NodoCondicionProveedor> findForSearch(String codigo, String nombre);

}
