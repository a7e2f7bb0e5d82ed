/*
 * Manages NodoPorGrupo records: single saves and deletes go straight to the injected
 * nodoPorGrupoDAO, lookups by id build a condition map and take the first row of an id-ordered
 * query, and paginated searches fetch the matching ids first and hand them to the inherited
 * getPage. The two id lookups differ only in the grupo.class condition, which is also added to
 * every paginated search.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.domain.dao.grupo.IGrupoDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupo;
import com.brinovik.ftweb.gestion.producto.INodoPorGrupoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class NodoPorGrupoManager extends SimpleManager<NodoPorGrupo> implements INodoPorGrupoManager {

    @Autowired
    private IGrupoDAO grupoDAO;
    /**
     * Backs every save, delete, find and id query in this class.
     */
    @Autowired
    private BaseMutableDAO<Long, NodoPorGrupo> nodoPorGrupoDAO;

    public NodoPorGrupoManager() {
        super(NodoPorGrupo.class);
    }

    private BaseMutableDAO<Long, Grupo> getGrupoDAO() {
        return grupoDAO;
    }

    public void saveAtNode(NodoPorGrupo nodoPorGrupo) {
        nodoPorGrupoDAO.save(nodoPorGrupo);
    }

    public void deleteAtNode(NodoPorGrupo nodoPorGrupo) {
        nodoPorGrupoDAO.delete(nodoPorGrupo);
    }

    /**
     * Restricts grupo.class to Grupo.SUBCLASES, so a record whose group fails that condition
     * yields null here while findGenericNodoPorGrupoById still finds it.
     */
    public NodoPorGrupo findNodoPorGrupoById(Long idNodoPorGrupo) {
        Map<String, Object> map = new HashMap<>();
        map.put("grupo.class", Grupo.SUBCLASES);
        map.put("id", idNodoPorGrupo);
        List<? extends NodoPorGrupo> list = findByConditions(map, "id", Boolean.TRUE);
        // Takes the first row of the id-ascending result, or null when the query returns null or
        // nothing.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    public NodoPorGrupo findGenericNodoPorGrupoById(Long idNodoPorGrupo) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", idNodoPorGrupo);
        List<? extends NodoPorGrupo> list = findByConditions(map, "id", Boolean.TRUE);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    private List<? extends NodoPorGrupo> findByConditions(Map<String, Object> map, String orderField, Boolean ascendingOrder) {
        List<? extends NodoPorGrupo> nodosPorGruposEncontrados = nodoPorGrupoDAO.find(map, orderField, ascendingOrder.booleanValue());

        return nodosPorGruposEncontrados;
    }

    public PaginatedResult<? extends NodoPorGrupo> findNodoPorGruposDeProductosPaginated(
            Map<String, Object> map, String orderFields, boolean ascendingOrders, int firstResult, int maxResults) {
        // Se agrega el filtro por subclases de Productos al map recibido
        Map<String, Object> map1 = map;
        // map1 is the caller's map, not a copy, so the caller's map keeps the grupo.class entry
        // afterwards and must accept puts.
        map1.put("grupo.class", Grupo.SUBCLASES);
        return findForSeaches(map1, orderFields, ascendingOrders, firstResult, maxResults);
    }

    /**
     * Two steps: the DAO returns every matching id in the requested order, then getPage receives
     * those ids with firstResult and maxResults to build the page from nodoPorGrupoDAO.
     */
    private PaginatedResult<? extends NodoPorGrupo> findForSeaches(Map<String, Object> map, String orderField,
            boolean ascendingOrder, int firstResult, int maxResults) {
        List<Long> idsElementosEncontrados
                = nodoPorGrupoDAO.findIdsByExpression(map, orderField, ascendingOrder);

        // Se obtiene la página correspondiente
        return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, nodoPorGrupoDAO);
    }
}
