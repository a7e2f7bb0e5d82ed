/*
 * Declares entity lookups that take the concrete Entidad subclass as a Class argument, so one DAO
 * serves every subtype. The searches are paged by posicion and cantidad, and filter either by text
 * with a grouping entity id or by filter values with one or several TipoEntidad. Heavy loads work
 * by id or by a collection of ids.
 */
package com.brinovik.ftpos.domain.dao.entidad;

import com.brinovik.common.dao.BaseDAO;
import com.brinovik.ftpos.entidad.manager.EntitySearchCriteria;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IGenericEntidadDAO extends BaseDAO {

    <E extends Entidad> List<E> findForSearchs(Class<E> clazz, String filtro, String orden, Long idEntidadAgrupadora, int posicion, int cantidad);

    <E extends Entidad> List<E> findForSearchs(Class<E> clazz, String filtro, String orden, Map<String, Object> valoresFiltro, TipoEntidad filtroTipoEntidad, int posicion, int cantidad);

    <E extends Entidad> List<E> findForSearchs(Class<E> clazz, String filtro, String orden, Map<String, Object> valoresFiltro, Collection<TipoEntidad> filtroTiposEntidad, int posicion, int cantidad);

    <E extends Entidad> E findHeavyById(Class<E> clazz, Long id);

    <E extends Entidad> List<E> findHeavyByIds(Class<E> clazz, Collection<Long> ids);

    /**
     * Thin lookups take no class argument and always return EntidadThin, whatever the entity's
     * subtype.
     */
    EntidadThin findThinById(Long id);


    List<EntidadThin> findThinByIds(Collection<Long> ids);

    List<EntidadThin> findThin(Map<String, Object> valoresFiltro);

    /**
     * Returns only ids for one page, while countEntitiesByCriteria takes the same criteria without
     * pagination.
     */
    List<Long> findEntityIdsByCriteria(EntitySearchCriteria criteria, PaginationConstraints pageConstraints);

    Long countEntitiesByCriteria(EntitySearchCriteria criteria);
}
