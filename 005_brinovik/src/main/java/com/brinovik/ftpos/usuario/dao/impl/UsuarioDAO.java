/*
 * Implements the user DAO with HQL queries on the Hibernate session bound to the current context,
 * so each call needs a session already open, usually from a surrounding transaction. Aliases and
 * action names are upper-cased before matching. Hierarchical node codes are matched by prefix with
 * LIKE, so one code selects its whole subtree.
 */
package com.brinovik.ftpos.usuario.dao.impl;

import com.brinovik.ftpos.usuario.dao.IUsuarioDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegPermiso;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *  provides access to user info
 */
public class UsuarioDAO implements IUsuarioDAO
{
	/**
	 * Injected by Spring, and protected so subclasses can reuse it; getCurrentSession on it throws
	 * if no session is bound.
	 */
	@Autowired
	protected SessionFactory sessionFactory;

    @SuppressWarnings("unchecked")
    public List<SegPermiso> getPermisos(SegUsuario usuario, String accion)
    {
        Session session = sessionFactory.getCurrentSession();

        // There is no distinct, so a permission granted for the same action through several of the
        // user's groups appears once per group.
        Query q = session.createQuery(
        		"select p from SegGrupoAccionPermiso gap "
        		+" join gap.objGrupo as g "
        		+" join gap.objPermiso as p "
        		+" join gap.objAccion as a "
        		+" join g.objGrupoUsuario as gu "
        		+" where (gu.objUsuario=:u and gap.objAccion.alias = :a)");
        q.setEntity("u", usuario);
        // The stored action alias must be upper case to match; a null accion throws
        // NullPointerException before the query runs.
        q.setString("a", accion.toUpperCase());
        return q.list();
    }
    @SuppressWarnings("unchecked")
    public List<SegUsuario> getPersonas(String filter, String codigoJerarquico)
    {
        Session session = sessionFactory.getCurrentSession();

        Query q = session.createQuery(
        		"select un.objUsuario from SegUsuarioNodo un "
        		+" where un.objNodo.codigoJerarquico like :codigoJerarquico "
        		+" and un.objUsuario.alias like :alias "
        		+" order by un.objUsuario.alias");
        // Example: code "01.02" becomes "01.02%", which matches that node and every node whose
        // code starts with it.
        q.setString("codigoJerarquico", codigoJerarquico + "%");
        // An empty filter becomes "%", which returns every user linked under the subtree, ordered
        // by alias.
        q.setString("alias", filter.toUpperCase() + "%");
        return q.list();
    }
    @SuppressWarnings("unchecked")
    public List<SegGrupo> getGrupos(String filter, String codigoJerarquico)
    {
    	 Session session = sessionFactory.getCurrentSession();

         // Theta join linking each group to the node it was created in, so only groups created
         // within the subtree qualify.
         Query q = session.createQuery("select g "+  
         		 "from SegGrupo g, SegNodo n "+
         		 "where n.id = g.nodoCreacion.id and "+
         		 "n.codigoJerarquico like :codigoJerarquico and "+
         		 "g.alias like :alias");
         q.setString("codigoJerarquico", codigoJerarquico + "%");
         q.setString("alias", filter.toUpperCase() + "%");
         return q.list();
    }
	@Override
	public SegUsuario getUsuario(Long id) {
		Session session = sessionFactory.getCurrentSession();

        // uniqueResult returns null when no user has that id, and Hibernate throws if more than
        // one row matches.
        SegUsuario q=(SegUsuario) session.createQuery(
        		  "from SegUsuario where id = :id").setLong("id", id).uniqueResult();
      
        return q;
    }
    @SuppressWarnings("unchecked")
    public List<Nodo> getNodosRamaPermiso(Nodo nodoSesion, SegUsuario usuarioSesion) throws Exception {
        Session session = sessionFactory.getCurrentSession();

        // Matches both directions: descendants, whose code starts with the session code, and
        // ancestors, whose code is a prefix of it. Only nodes linked to the user count. Example:
        // for session "01.02", nodes "01.02.05", "01.02" and "01" come back in that order, because
        // the descending sort puts longer codes first.
        Query q = session.createQuery("select nodo from SegUsuarioNodo sun, Nodo nodo " +
                                      "where sun.objNodo.id = nodo.id " +
                                      "and (nodo.codigoJerarquico like :codigoJerarquico || '%' " +
                                      "or (:codigoJerarquico like nodo.codigoJerarquico || '%')) "+
                                      "and sun.objUsuario = :segUsuario " +
                                      " order by nodo.codigoJerarquico desc");
        q.setString("codigoJerarquico", nodoSesion.getCodigoJerarquico());
        q.setEntity("segUsuario", usuarioSesion);
        // Marks the result for Hibernate's query cache, so repeated calls with the same node and
        // user can be answered without hitting the database when that cache is enabled.
        q.setCacheable(true);
        return q.list();
    }

}
