/*
 * Builds and runs Hibernate HQL queries over contract rules: product and group entries of
 * contracts, their counts, and the contract agreements in force for given entities. Each query is
 * limited to the given creation nodes and ordered by prioridad. An optional filter is added to the
 * query text only when its argument is present, and the matching parameter is bound afterwards
 * under the same test, so text and bindings stay in step. The map methods group list results by
 * contract id, and both count methods share one private query template.
 */
package com.brinovik.ftweb.gestion.contrato;

import com.brinovik.ftweb.app.AbstractDAOHelper;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class ContratoDAOHelper extends AbstractDAOHelper {

    protected static Logger logger = Logger.getLogger(ContratoDAOHelper.class);

    public ContratoDAOHelper() {
        super();
    }

    public static List <ContratoProducto> getListContratoProducto(Collection <Contrato> contratos, Collection <? extends ProductoBase> productos,
            List <Nodo> nodos, Session session) throws HibernateException {

        // A non-null but empty product or contract collection can match nothing, so an empty list
        // is returned without querying; null means no filter on that column.
        if ((productos != null && productos.isEmpty()) || (contratos != null && contratos.isEmpty())) {
            return new ArrayList <ContratoProducto>();
        }

        logger.debug("getListContratoProducto(" + (contratos != null ? contratos.size() : 0) + " contratos, " + (productos != null ? productos.size() : 0) + " productos, ...)");

        boolean hayContratos = contratos != null && !contratos.isEmpty();
        boolean hayProductos = productos != null && !productos.isEmpty();

        // For example, with contracts and no products the text becomes the node filter, then "and
        // cp.idContrato in (:contratos)", then "order by cp.prioridad".
        Query query = session.createQuery(new StringBuilder("from ContratoProducto cp where cp.nodoCreacion in (:nodos) ").append(hayContratos ? " and cp.idContrato in (:contratos) " : "")
                .append(hayProductos ? " and cp.producto in (:productos) " : "").append(" order by cp.prioridad ").toString());

        // The node list is bound unchecked; only the filters chosen above get parameters, since
        // Hibernate raises an error when binding a name the query text lacks.
        query.setParameterList("nodos", nodos);
        if (hayContratos) {
            query.setParameterList("contratos", getIds(contratos));
        }
        if (productos != null && !productos.isEmpty()) {
            query.setParameterList("productos", productos);
        }

        return query.list();
    }

    public static List <ContratoGrupo> getListContratoGrupo(Collection <Contrato> contratos, Collection <? extends GrupoBase> grupos, List <Nodo> nodos, Session session)
            throws HibernateException {

        // Only an empty group collection short-circuits here; an empty contract collection just
        // drops the contract filter, unlike in the product version.
        if (grupos != null && grupos.size() == 0) {
            return new ArrayList <ContratoGrupo>();
        }

        logger.debug("getListContratoGrupo(" + (contratos != null ? contratos.size() : 0) + " contratos, " + (grupos != null ? grupos.size() : 0) + " grupos, ...)");

        boolean hayContratos = contratos != null && !contratos.isEmpty();
        boolean hayGrupos = grupos != null && !grupos.isEmpty();

        Query query = session.createQuery(
                new StringBuilder("from ContratoGrupo cg where cg.nodoCreacion in (:nodos) ").append(hayContratos ? " and cg.idContrato in (:contratos) " : "")
                        .append(hayGrupos ? " and cg.grupo in (:grupos) " : "").append(" order by cg.prioridad ").toString());

        query.setParameterList("nodos", nodos);
        if (hayContratos) {
            query.setParameterList("contratos", getIds(contratos));
        }
        if (grupos != null && !grupos.isEmpty()) {
            query.setParameterList("grupos", grupos);
        }

        return query.list();

    }

    /**
     * Counts the product entries of one contract within the given nodes.
     */
    public static long getCountContratoProducto(Contrato contrato, List <Nodo> nodos, Session session) throws HibernateException {
        return getCountContrato(contrato, "ContratoProducto", nodos, session);
    }

    public static long getCountContratoGrupo(Contrato contrato, List <Nodo> nodos, Session session) throws HibernateException {
        return getCountContrato(contrato, "ContratoGrupo", nodos, session);
    }

    /**
     * coleccion is concatenated into the query as the entity name; the two callers above pass
     * ContratoProducto and ContratoGrupo.
     */
    private static long getCountContrato(Contrato contrato, String coleccion, List <Nodo> nodos, Session session) throws HibernateException {

        logger.debug("getCountContrato(contrato=" + contrato + ", coleccion=" + coleccion + ", ...)");

        List <Object> ret = session.createQuery("select count(*)  ".concat(" from ").concat(coleccion).concat(" where contrato = :c").concat(" and nodoCreacion in (:nodos)"))
                .setEntity("c", contrato).setParameterList("nodos", nodos).list();

        if (ret != null && !ret.isEmpty()) {
            // Hibernate returns count(*) as a Long in a single-row list; an empty or null result
            // gives 0.
            return (Long)ret.get(0);
        }

        return 0;
    }

    public static Map <Long, List <ContratoProducto>> getMapContratoProducto(Collection <Contrato> contratos, Collection <? extends ProductoBase> productos, List <Nodo> nodos,
            Session session) {

        Map <Long, List <ContratoProducto>> map = new HashMap <Long, List <ContratoProducto>>();

        // All three inputs must be non-empty; otherwise an empty map is returned without any
        // query.
        if ((contratos == null || contratos.isEmpty()) || (productos == null || productos.isEmpty()) || (nodos == null || nodos.isEmpty())) {
            return map;
        }

        List <ContratoProducto> allCP = getListContratoProducto(contratos, productos, nodos, session);

        // Rows are grouped by contract id in query order, so each list stays sorted by prioridad;
        // rows for contracts 7, 3, 7 give {7: [first, third], 3: [second]}.
        for (ContratoProducto cp : allCP) {
            List <ContratoProducto> listContrato = map.get(cp.getIdContrato());
            if (listContrato == null) {
                map.put(cp.getIdContrato(), listContrato = new ArrayList <ContratoProducto>());
            }
            listContrato.add(cp);
        }

        return map;
    }

    public static Map <Long, List <ContratoGrupo>> getMapContratoGrupo(Collection <Contrato> contratos, Collection <? extends GrupoBase> grupos, List <Nodo> nodos, Session session) {

        Map <Long, List <ContratoGrupo>> map = new HashMap <Long, List <ContratoGrupo>>();

        if (contratos == null || contratos.isEmpty() || grupos == null || grupos.isEmpty() || nodos == null || nodos.isEmpty()) {
            return map;
        }

        List <ContratoGrupo> allCG = getListContratoGrupo(contratos, grupos, nodos, session);

        // Same grouping as the product map, keyed by contract id and keeping prioridad order
        // within each list.
        for (ContratoGrupo cg : allCG) {
            List <ContratoGrupo> listContrato = map.get(cg.getIdContrato());
            if (listContrato == null) {
                map.put(cg.getIdContrato(), listContrato = new ArrayList <ContratoGrupo>());
            }
            listContrato.add(cg);
        }

        return map;
    }

    public static List <ContratoConvenio> getListContratoConvenioVigente(Collection <? extends Entidad> entidades, Calendar fechaVenta, List <Nodo> nodos, Session session) {
        // Uses no contract-type filter and the id-based entity match.
        return getListContratoConvenioVigente(entidades, fechaVenta, nodos, null, session);
    }

    public static List <ContratoConvenio> getListContratoConvenioVigente(Collection <? extends Entidad> entidades, Calendar fechaVenta, List <Nodo> nodos,
            List <Long> idsTipoContrato, Session session) {

        return getListContratoConvenioVigente(entidades, fechaVenta, nodos, idsTipoContrato, false, session);
    }

    /**
     * isZWeb matches the entities themselves against cc.entidad instead of their ids against
     * cc.idEntidad. A null sale date drops the inclusive vigencia range check, and a null type
     * list drops the contract-type filter. The join fetch loads each agreement's contract in the
     * same query.
     */
    public static List <ContratoConvenio> getListContratoConvenioVigente(Collection <? extends Entidad> entidades, Calendar fechaVenta, List <Nodo> nodos,
            List <Long> idsTipoContrato, boolean isZWeb, Session session) {

        // Vigente: la fecha de venta esta entre la vigencia desde y hasta
        String sql = new StringBuilder("select cc  ").append("from ContratoConvenio cc  join fetch cc.contrato c ")
                .append(isZWeb ? " where cc.entidad in (:entidades) " : "where cc.idEntidad in (:entidades) ")
                .append(fechaVenta != null ? "  and cc.fechaVigenciaDesde <= :fecha and cc.fechaVigenciaHasta >= :fecha " : "")
                .append(idsTipoContrato != null ? " and c.tipoContrato in (:idsTipoContrato) " : "").append(" and cc.nodoCreacion.id in (:nodos) ").append(" order by cc.prioridad ").toString();

        List <Long> idsEntidades = getIds(entidades);
        // An empty id list returns null rather than an empty list, so callers must handle null.
        if (idsEntidades.isEmpty()) {
            return null;
        }

        logger.debug("getListContratoConvenioVigente(" + entidades.size() + " entidades, ...)");

        // The entity value bound here must match the form that isZWeb chose in the query text
        // above.
        Query query = session.createQuery(sql).setParameterList("entidades", isZWeb ? entidades : idsEntidades).setParameterList("nodos", nodos);
        if (fechaVenta != null) {
            query.setCalendar("fecha", fechaVenta);
        }
        if (idsTipoContrato != null) {
            query.setParameterList("idsTipoContrato", idsTipoContrato);
        }

        return query.list();
    }
}
