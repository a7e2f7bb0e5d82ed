/*
 * Declares read-only lookups for PrototipoOperacionValor, filtered by operation type, value
 * subtype, nodes and optionally source entities, groups and an enabled flag. It exposes the
 * persistent class but, unlike most DAOs here, does not extend the generic mutable DAO, so it
 * declares no save or delete.
 */
package com.brinovik.ftpos.domain.dao.prototipo;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoOperacionValor;

import java.util.Collection;
import java.util.List;

public interface IPrototipoOperacionValorDAO {

    Class<PrototipoOperacionValor> getPersistentClass();

    /**
     * habilitado is a boxed Boolean, so callers can pass null, unlike the primitive enabled flags
     * used elsewhere in these DAOs.
     */
    List<PrototipoOperacionValor> find(
            TipoOperacion tipoOperacion,
            SubTipoValor subTipoValor,
            Collection<Entidad> entidadesOrigen,
            Collection<Grupo> grupos,
            Collection<Nodo> nodos,
            Boolean habilitado
    );

    /**
     * findActivos takes no enabled flag; instead it accepts collections of operation type ids and
     * value subtype ids alongside the single TipoOperacion and SubTipoValor.
     */
    List<PrototipoOperacionValor> findActivos(
            TipoOperacion tipoOperacion,
            SubTipoValor subTipoValor,
            Collection<Nodo> nodos,
            Collection<Long> idsTiposOperacion,
            Collection<Long> idsSubtiposValor
    );

}
