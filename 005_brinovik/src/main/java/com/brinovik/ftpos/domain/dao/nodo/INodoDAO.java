/*
 * Declares data access for Nodo entities on top of the generic mutable DAO with Long keys. It
 * offers lookups filtered by an example node and an enabled flag, an id-only variant that can
 * exclude given entity ids, a lookup constrained by group-type id sets, and navigation from a node
 * to its parents, children and branch nodes.
 */
package com.brinovik.ftpos.domain.dao.nodo;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface INodoDAO extends BaseMutableDAO<Long, Nodo> {
    public Class<Nodo> getPersistentClass();

    public List<Nodo> findByCustomParams(Nodo nodo, boolean habilitado);

    public List<Long> findIdsByCustomizedParams(Nodo nodo, boolean habilitado, List<Long> idEntidadesExcluidas);

    public List<Nodo> getNodosHijosEnGrupos(List<Long> ids, String nombre, Map<TipoGrupoDeEntidades, Set<Long>> gruposEntidades);

    List<Nodo> getParentNodes(Nodo nodoActual);

    public List<Nodo> getChildrenNodes(Nodo nodoActual);

    public List<Nodo> getNodosSucursales(Nodo nodoActual);
    
    
}
