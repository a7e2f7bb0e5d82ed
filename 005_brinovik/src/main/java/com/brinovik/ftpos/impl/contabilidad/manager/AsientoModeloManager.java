/*
 * Looks up the entry template for an operation type, entity and node by delegating to the DAO bean
 * qualified as contabilidadDAO and casting the result to AsientoModelo.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.brinovik.ftpos.contabilidad.modelo.AsientoModelo;
import com.brinovik.ftweb.contabilidad.IAsientoModeloDAO;
import com.brinovik.ftweb.contabilidad.IAsientoModeloManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class AsientoModeloManager implements IAsientoModeloManager<AsientoModelo> {

    @Autowired
    @Qualifier("contabilidadDAO")
    private IAsientoModeloDAO dao;

    @Override
    public AsientoModelo obtenerAsientoModelo(TipoOperacionBase tipoOperacion, Entidad entidad, Nodo nodo) throws com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException, Exception {
        // The cast throws ClassCastException if the DAO returns a different template type, and a
        // null result passes through unchanged.
        return (AsientoModelo) dao.obtenerAsientoModelo(tipoOperacion, entidad, nodo);
    }
}
