/*
 * Hibernate DAO for Contrato that answers contract, agreement, product and group lookups over a
 * list of nodes. Most queries are delegated to ContratoDAOHelper with the current session. The
 * exception is the name or code search, which builds its own Criteria here and hands it to the
 * inherited findIds.
 */
package com.brinovik.ftpos.contrato.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.contrato.manager.ContratoFiltro;
import com.brinovik.ftpos.dao.contrato.IContratoDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.contrato.modelo.TipoContratoEnum;
import com.brinovik.ftweb.gestion.contrato.ContratoDAOHelper;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.util.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

/**
 * Tiene los metodos basicos para buscar los contratos y los datos de convenios y contratos. Estas busquedas se pueden
 * hacer sobre un nodo o una lista de nodos.
 */

public class ContratoDAO extends BaseMutableDAOHibernate<Long, Contrato> implements IContratoDAO {

    /**
     * Declares Contrato as this DAO's persistent class.
     */
    @Override
    public Class<Contrato> getPersistentClass() {
        return Contrato.class;
    }

    @Override
    public List<ContratoConvenio> getListContratoConvenioVigente(Collection<? extends Entidad> entidades, Calendar fecha,
                                                                 List<Nodo> nodos) {
        // Uses the session bound to the current context, so callers need an open contextual
        // session, typically inside a transaction. The other delegating methods rely on the same
        // session.
        Session session = sessionFactory.getCurrentSession();
        // Unlike the other lookups, this one passes the nodes through Util.basicToINvec as a raw
        // list. It also fixes the contract types to a single id, COB_DTOS_TOUCH_AND_SALE's. A null
        // nodos throws NullPointerException at the iterator call.
        return ContratoDAOHelper.getListContratoConvenioVigente(entidades, fecha, (List) Util.basicToINvec(nodos.iterator()),
                Arrays.asList(new Long[]{TipoContratoEnum.COB_DTOS_TOUCH_AND_SALE.getId()}), session);
    }

    @Override
    public List<ContratoProducto> getListContratoProducto(Collection<Contrato> contratos, Collection<Producto> productos,
                                                          List<Nodo> nodos) {
        Session session = sessionFactory.getCurrentSession();
        return ContratoDAOHelper.getListContratoProducto(contratos, productos, nodos, session);
    }

    @Override
    public List<ContratoGrupo> getListContratoGrupo(Collection<Contrato> contratos, Collection<Grupo> grupos, List<Nodo> nodos) {
        Session session = sessionFactory.getCurrentSession();
        return ContratoDAOHelper.getListContratoGrupo(contratos, grupos, nodos, session);
    }

    /**
     * Only counts rows for a single contract; the counting itself is done by ContratoDAOHelper.
     */
    @Override
    public long getCountContratoProducto(Contrato contrato, List<Nodo> nodos) {
        Session session = sessionFactory.getCurrentSession();
        return ContratoDAOHelper.getCountContratoProducto(contrato, nodos, session);
    }

    @Override
    public long getCountContratoGrupo(Contrato contrato, List<Nodo> nodos) {
        Session session = sessionFactory.getCurrentSession();
        return ContratoDAOHelper.getCountContratoGrupo(contrato, nodos, session);
    }

    /**
     * Delegates to ContratoDAOHelper like the list variant, but returns results grouped into lists
     * under Long keys.
     */
    @Override
    public Map<Long, List<ContratoProducto>> getMapContratoProducto(Collection<Contrato> contratos, Collection<Producto> productos,
                                                                    List<Nodo> nodos) {
        Session session = sessionFactory.getCurrentSession();
        return ContratoDAOHelper.getMapContratoProducto(contratos, productos, nodos, session);
    }

    @Override
    public Map<Long, List<ContratoGrupo>> getMapContratoGrupo(Collection<Contrato> contratos, Collection<Grupo> grupos, List<Nodo> nodos) {
        Session session = sessionFactory.getCurrentSession();
        return ContratoDAOHelper.getMapContratoGrupo(contratos, grupos, nodos, session);
    }

    /**
     * Builds the filter criteria first, then lets the inherited findIds apply the properties,
     * order field and direction and return only ids.
     */
    @Override
    public List<Long> findIdsByNombreOrCodigoIlike(ContratoFiltro condition, Map<String, Object> properties, String orderBy,
            boolean ascending) {
        Criteria criteria = findIdsByNombreOrCodigoIlikeCriteria(condition);
        return findIds(criteria, properties, orderBy, ascending);
    }

    /**
     * A null condition adds no restriction, so the criteria select every Contrato.
     */
    protected Criteria findIdsByNombreOrCodigoIlikeCriteria(ContratoFiltro condition) throws HibernateException {
        Criteria criteria = createCriteria();
        if (condition != null) {
            Disjunction disjunction = Restrictions.disjunction();

            if (StringUtils.isNotBlank(condition.getNombre())) {
                // Builds a case-insensitive prefix match: nombre "abc" becomes "abc%", which
                // matches "ABCDE". The text is not trimmed, so " ab" becomes " ab%".
                String filter = new StringBuilder(condition.getNombre()).append("%").toString();
                disjunction.add(Restrictions.ilike("nombre", filter));
            }

            if (StringUtils.isNotBlank(condition.getCodigo())) {
                String filter = new StringBuilder(condition.getCodigo()).append("%").toString();
                disjunction.add(Restrictions.ilike("codigo", filter));
            }

            // The name and code conditions are ORed, so a contract matching either one is
            // returned.
            criteria.add(disjunction);
        }
        return criteria;
    }
}
