/*
 * Loads the biometric records of users whose state id is in a fixed set, limited to records
 * created at the given nodes, with one HQL query on the current Hibernate session.
 */
package com.brinovik.ftpos.domain.dao.impl.security;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.security.ISegUsuarioBiometricDAO;
import com.brinovik.ftpos.seguridad.modelo.SegUsuarioBiometric;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class SegUsuarioBiometricDAO extends BaseMutableDAOHibernate<Long, SegUsuarioBiometric> implements ISegUsuarioBiometricDAO  {

    @Override
    public Class<SegUsuarioBiometric> getPersistentClass() {
        return SegUsuarioBiometric.class;
    }

    @Override
    public List<SegUsuarioBiometric> getUsuariosActivos(Collection<Nodo> parentNodes) {
        Session session = sessionFactory.getCurrentSession();
        // The join fetch loads each record's objUsuario in the same query, so callers can read the
        // user without another select. The accepted state ids are bound as a fixed list below.
        String sql = "select b from SegUsuarioBiometric b join fetch b.objUsuario where b.nodoCreacion in (:nodos) and b.objUsuario.objEstado.id in (:estados)";

        Query query = session.createQuery(sql);
        query.setParameterList("nodos", parentNodes);
        query.setParameterList("estados", Arrays.asList(1L, 4L));
        return query.list();
    }
}
