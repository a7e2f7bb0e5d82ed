/*
 * Queries Nodo entities keyed by a hierarchical code, codigoJerarquico. Subtree lookups match
 * codes that start with a given code, and ancestor lookups reverse the test by matching the given
 * code against each stored code plus '%'. Name searches replace runs of spaces with SQL wildcards
 * and match from the start of the name. findIdsByNameIlike can also add a native SQL condition on
 * the parameter value inherited from the nearest node up the hierarchy. Other queries restrict
 * nodes by group membership or by a shared creation node.
 */
package com.brinovik.ftpos.domain.dao.impl.nodo;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.domain.dao.nodo.INodoDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.GrupoNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

public class NodoDAO extends BaseMutableDAOHibernate<Long, Nodo> implements INodoDAO {

    @Override
    public Class<Nodo> getPersistentClass() {
        return Nodo.class;
    }

    /**
     * Returns an empty list unless at least one filter field is set, so a null or blank filter
     * never lists every node.
     */
    public List<Nodo> findByCustomParams(Nodo nodoFilter, boolean setRange) {
        //Fijamos parametros de paginado y ordenado.
        Criteria crit = createCriteria();
        boolean empty = true;
        if (nodoFilter != null) {
            if (!Util.NullOrEmpty(nodoFilter.getNombre())) {
                Pattern patron = Pattern.compile("[ ]+");
                Matcher matcher = patron.matcher(nodoFilter.getNombre().toUpperCase());
                // Example: "san  juan" is uppercased and its space run becomes one '%', giving
                // "SAN%JUAN"; MatchMode.START then appends '%', so the pattern is "SAN%JUAN%".
                String resultado = matcher.replaceAll("%");
                crit.add(Restrictions.like("nombre", resultado, MatchMode.START));
                empty = false;
            }
            if (nodoFilter.getNodoCreacion() != null) {
                Pattern patron = Pattern.compile("[ ]+");
                // The creation node's getCodigoPadre() value, with spaces replaced the same way,
                // becomes a prefix that codigoJerarquico must start with.
                Matcher matcher = patron.matcher(nodoFilter.getNodoCreacion().getCodigoPadre().toUpperCase());
                String resultado = matcher.replaceAll("%");
                crit.add(Restrictions.like("codigoJerarquico", resultado, MatchMode.START));
                empty = false;
            }
        }
        if (empty) {
            return new ArrayList<>();
        } else {
            // Results are sorted by hierarchy code first and then by name; setRange is handed on
            // to the base class list.
            addOrder(crit, "codigoJerarquico");
            addOrder(crit, "nombre");

            return list(crit, setRange);
        }
    }

    @Override
    public List<Long> findIdsByNameIlike(String nombre, Map<String, Object> map, String orderField, boolean ascendingOrder) {
        // Both values are optional; the extra condition is added only when both are non-blank.
        String paramName = (String) map.get("paramName");
        String paramValue = (String) map.get("paramValue");

        Criteria criteria = findIdsByNameIlikeCriteria(nombre);

        if (!StringUtils.isBlank(paramName) && !StringUtils.isBlank(paramValue)) {

            Type[] types = {StringType.INSTANCE,
                    StringType.INSTANCE};
            // The order follows the placeholders: the first ? is paramValue, on the left of ilike,
            // and the second ? is the key compared with tp.clave.
            String[] values = {paramValue,
                    paramName};


            String queryCabeza = "? ilike (select p.valor from parametro p " +
                    "          join tipo_parametro tp on tp.id = p.tipo_parametro " +
                    "          join nodo np on np.id = p.nodo " +
                    "          where tp.clave = ? " +
                    "          and this_.codigo_jerarquico like np.codigo_jerarquico || '%' " +
                    "      order by np.codigo_jerarquico DESC " +
                    "      limit 1 " +
                    "         ) ";
            criteria.add(Restrictions.sqlRestriction(queryCabeza, values, types));

            // The keys are removed so the map passed to findIds no longer carries them; this also
            // changes the caller's map.
            map.remove("paramName");
            map.remove("paramValue");
        }

        return findIds(criteria, map, orderField, ascendingOrder);
    }

    @Override
    public List<Nodo> getNodosHijosEnGrupos(List<Long> idNodosAsociadores, String codigosGerarquico, Map<TipoGrupoDeEntidades, Set<Long>> idGruposPorTipo) {

        Session session = sessionFactory.getCurrentSession();

        // The alias "n" lets each subquery's eqProperty refer to the outer node.
        Criteria nodosCriteria = session.createCriteria(Nodo.class, "n");

        // Each group type adds one EXISTS subquery, and the subqueries are ANDed. A node must
        // therefore be linked to a group of every type through an associating node in
        // idNodosAsociadores. An empty map adds no subqueries.
        for (Map.Entry<TipoGrupoDeEntidades, Set<Long>> entrada : idGruposPorTipo.entrySet()) {

            DetachedCriteria grupoCrit = DetachedCriteria.forClass(GrupoNodo.class, "grupoNod");
            grupoCrit.add(Restrictions.in("grupo.id", entrada.getValue()));
            grupoCrit.add(Restrictions.in("nodo.id", idNodosAsociadores));
            grupoCrit.add(Restrictions.eqProperty("entidad.id", "n.id"));
            grupoCrit.setProjection(Projections.property("grupo.id"));

            nodosCriteria.add(Subqueries.exists(grupoCrit));
        }

        // The ilike START match keeps only codes that start with codigosGerarquico, ignoring case.
        nodosCriteria.add(Restrictions.ilike("codigoJerarquico", codigosGerarquico, MatchMode.START));

        return nodosCriteria.list();
    }

    /**
     * Returns the node and every node whose code is a prefix of its code, deepest first. For
     * example, "ABC" matches stored codes "A", "AB" and "ABC".
     */
    public List<Nodo> getParentNodes(Nodo nodo) {
        Query queryObject = sessionFactory.getCurrentSession().createQuery("from Nodo where :nodo like codigoJerarquico||'%' order by codigoJerarquico desc");
        queryObject.setString("nodo", nodo.getCodigoJerarquico());

        return queryObject.list();
    }

    public List<Nodo> getChildrenNodes(Nodo nodo) {
        Criteria criteria = createCriteria();
        // Matches the node itself and every code that extends it; tipoNodo is fetched in the same
        // query through a join.
        criteria.add(Restrictions.like("codigoJerarquico", nodo.getCodigoJerarquico(), MatchMode.START));
        criteria.addOrder(Order.desc("codigoJerarquico"));
        criteria.setFetchMode("tipoNodo", FetchMode.JOIN);
        return criteria.list();
    }

    @Override
    public List<Long> findIdsByCustomizedParams(Nodo nodoFilter, boolean setRange, List<Long> idsNodos) {
        //Fijamos parametros de paginado y ordenado.
        Criteria criteria = createCriteria();
        // The name and short-name conditions are ORed inside this disjunction, and the id list is
        // ANDed with them.
        Disjunction disjunction = Restrictions.disjunction();
        boolean empty = true;
        if (nodoFilter != null) {
            if (!Util.NullOrEmpty(nodoFilter.getNombre())) {
                Pattern patron = Pattern.compile("[ ]+");
                Matcher matcher = patron.matcher(nodoFilter.getNombre().toUpperCase());
                String resultado = matcher.replaceAll("%");
                disjunction.add(Restrictions.ilike("nombre", resultado, MatchMode.START));
                empty = false;
            }
            if (!Util.NullOrEmpty(nodoFilter.getNombreCorto())) {
                Pattern patron = Pattern.compile("[ ]+");
                Matcher matcher = patron.matcher(nodoFilter.getNombreCorto().toUpperCase());
                String resultado = matcher.replaceAll("%");
                disjunction.add(Restrictions.ilike("nombreCortoNodo", resultado, MatchMode.START));
                empty = false;
            }
            criteria.add(Restrictions.in("id", idsNodos));
            // Any non-null filter clears empty here, so only a null filter returns an empty list.
            empty = false;
        }
        if (empty) {
            return new ArrayList<>();
        } else {
            criteria.add(disjunction);
            // The projection makes the query return ids rather than entities, still sorted by code
            // and then by name.
            criteria.setProjection(Projections.property("id"));
            addOrder(criteria, "codigoJerarquico");
            addOrder(criteria, "nombre");

            return list(criteria, setRange);
        }
    }

    @Override
    public List<Nodo> getNodosSucursales(Nodo nodo) {

        Session s = this.sessionFactory.getCurrentSession();

        // Native SQL returns the nodo rows whose entidad shares nodo_creacion with the given
        // node's entidad, sorted by name. addEntity maps each row back to a Nodo.
        Query q = s.createSQLQuery(
                        "SELECT nh.* FROM nodo nh INNER JOIN entidad e ON e.id = nh.id WHERE e.nodo_creacion = " +
                                "(SELECT n.nodo_creacion FROM entidad n WHERE n.id =:nodoId) ORDER BY nh.nombre")
                .addEntity(Nodo.class);
        q.setLong("nodoId", nodo.getId());

        return q.list();
    }

}
