/*
 * Runs the security module's queries against a Session supplied by the caller; it opens, flushes
 * and closes nothing itself. The node hierarchy rests on string prefixes of codigoJerarquico: a
 * node's descendants carry its code as a prefix, and its ancestors' codes are prefixes of its own.
 * Most queries are HQL over the mapped Seg* entities, while server checks, group copying and group
 * assignment use native SQL on tables and database functions. Several queries are marked
 * cacheable.
 */
package com.brinovik.seguridadHiber.manager;

import com.brinovik.app.manager.HibernateUtil;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupoAccionPermiso;
import com.brinovik.seguridadHiber.model.SegNodo;
import com.brinovik.seguridadHiber.model.SegServidor;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.zweb.services.helpers.NodoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.springframework.stereotype.Repository;

@Repository
public class SeguridadDAOImpl
{

    public List<SegNodo> getAncestrosPorNodo(Session s, String _codigoJerarquico) throws Exception
    {
        // The parameter is the left operand, so a node matches when its own code is a prefix of
        // the given one: for 0102, nodes 01 and 0102 match and 0103 does not. Descending order
        // puts 0102 before 01, deepest ancestor first, because a prefix sorts before any longer
        // code that extends it.
        Query q = s.createQuery("select sn from SegNodo sn  where (? like sn.codigoJerarquico || '%') "
                + " order by sn.codigoJerarquico desc");
        q.setParameters(new Object[] { _codigoJerarquico }, new Type[] { StringType.INSTANCE });
        return q.list();
    }
    
    public List<String> getCodJerarquicoAncestrosPorNodo(Session s, String _codigoJerarquico) throws Exception
    {
        // Uses the same prefix test as getAncestrosPorNodo but returns only the codes.
        Query q = s.createQuery("select sn.codigoJerarquico from SegNodo sn  where (? like sn.codigoJerarquico || '%') "
                + " order by sn.codigoJerarquico desc");
        q.setParameters(new Object[] { _codigoJerarquico }, new Type[] { StringType.INSTANCE });
        return q.list();
    }

    public SegUsuario getUsuario(Session s, String aliasUsuario, String claveUsuario, String aliasEmpresa)
            throws Exception
    {
        // The clave condition is appended only when a password is given, so a null claveUsuario
        // finds the user by alias, company and state alone. Ordering by creation-node code
        // descending decides which matching user is returned first.
        String query = "select su from SegUsuario su  join su.objUsuarioNodo as un  join un.objNodo as n  join su.objEstado as e " + " where (su.alias=:alias)" + ((claveUsuario != null) ? " and (su.clave=:clave)" : "") + " and (n.nombre=:empresa)" + " and (e.id=:estado)"
                + " order by su.nodoCreacion.codigoJerarquico desc";
        Query q = s.createQuery(query);
        // Alias and company are matched in upper case, so both must be non-null; the password is
        // compared exactly as passed.
        q.setString("alias", aliasUsuario.toUpperCase());
        if(claveUsuario != null)
        q.setString("clave", claveUsuario);
        q.setString("empresa", aliasEmpresa.toUpperCase());
        // Only users whose state id is 1 are found.
        q.setLong("estado", 1);
        List<SegUsuario> l = q.list();
        // Returns null, not an exception, when nothing matches.
        return (l.size() == 0) ? null : l.get(0);
    }
    
    
    public SegUsuario getUsuario(Session s, Long idUsuario) throws Exception
    {
        String query = "select su from SegUsuario su where (su.id=:idUsuario)";
        Query q = s.createQuery(query);
        // idUsuario must not be null, since longValue is called on it.
        q.setLong("idUsuario", idUsuario.longValue());
        List<SegUsuario> l = q.list();
        return (l.size() == 0) ? null : l.get(0);
    }

    public SegNodo getObjNodo(Session s, String aliasEmpresa, Long id) throws Exception
    {
        // Finds the node named by the upper-cased company alias that the user is linked to through
        // a user-node row; the first match, or null, is returned.
        Query q = s.createQuery("select sn from SegNodo sn  " + "join sn.objUsuarioNodo as un  " + "join un.objUsuario as u  "
                + "where (sn.nombre=?) and (u.id=?)");
        q.setParameters(new Object[] { aliasEmpresa.toUpperCase(), id }, new Type[] { StringType.INSTANCE,
                LongType.INSTANCE });
        List<SegNodo> l = q.list();
        return (l.size() == 0) ? null : l.get(0);
    }

    public List<SegGrupoAccionPermiso> getAccionesPermiso(Session s, SegUsuario usuario) throws Exception
    {
        Query q = s.createQuery("select gap from SegGrupoAccionPermiso gap  " + "join gap.objGrupo as g  "
                + "join g.objGrupoUsuario as gu  " + "join gap.objAccion as a  "
                + "where (gu.objUsuario=?)");
        q.setParameters(new Object[] { usuario }, new Type[] { HibernateUtil.entity(s, SegUsuario.class) });
        // setCacheable lets Hibernate's query cache answer repeat calls when that cache is
        // enabled.
        q.setCacheable(true);
        return q.list();
    }

    public List<String> getAccionesPermiso(Session s, SegUsuario usuario, String accion) throws Exception
    {
        // Selects permission aliases for one action alias; with no distinct, an alias granted
        // through two groups comes back twice.
        Query q = s.createQuery("select gap.objPermiso.alias from SegGrupoAccionPermiso gap  "
                + "join gap.objGrupo as g  " + "join g.objGrupoUsuario as gu  " + "join gap.objAccion as a  "
                + "where (gu.objUsuario=? and gap.objAccion.alias = ?)");
        q.setParameters(new Object[] { usuario, accion }, new Type[] { HibernateUtil.entity(s, SegUsuario.class), StringType.INSTANCE });
        q.setCacheable(true);
        return q.list();
    }

    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(Session s, SegUsuario usuario, String accion) throws Exception
    {
        // Returns whole rows for the action; the extra inner join on objPermiso drops rows that
        // have no permission.
        Query q = s.createQuery("select gap from SegGrupoAccionPermiso gap  "
                + "join gap.objGrupo as g  " + "join g.objGrupoUsuario as gu  " + "join gap.objAccion as a  join gap.objPermiso as p  "
                + "where (gu.objUsuario=? and gap.objAccion.alias = ?)");
        q.setParameters(new Object[] { usuario, accion }, new Type[] { HibernateUtil.entity(s, SegUsuario.class), StringType.INSTANCE });
        q.setCacheable(true);
        return q.list();
    }

    public List<SegNodo> getNodosHijos(Session s, String _codigoJerarquico) throws Exception
    {
        // Matches the node itself and every node whose code extends it: for 01, codes 01, 0102 and
        // 010203 all match. Descending order gives 010203, 0102, 01, so children come before their
        // parent.
        Query q = s.createQuery("select sn from SegNodo sn  "
                + "where sn.codigoJerarquico like ? || '%' order by sn.codigoJerarquico desc");
        q.setParameters(new Object[] { _codigoJerarquico }, new Type[] { StringType.INSTANCE });
        q.setCacheable(true);
        return q.list();
    }

    public List<SegNodo> getNodosHijosOrdenAsc(Session s, String _codigoJerarquico) throws Exception
    {
        // Returns the same set in ascending order, so each parent precedes its descendants.
        Query q = s.createQuery("select sn from SegNodo sn  "
                + "where sn.codigoJerarquico like ? || '%' order by sn.codigoJerarquico asc");
        q.setParameters(new Object[] { _codigoJerarquico }, new Type[] { StringType.INSTANCE });
        q.setCacheable(true);
        return q.list();
    }

    public List<SegNodo> getNodosRama(Session s, String _codigoJerarquico) throws Exception
    {
        // Combines both prefix tests on the one named parameter, giving the descendants and
        // ancestors of the given code plus the node itself once.
        Query q = s.createQuery("select sn from SegNodo sn  where sn.codigoJerarquico like :codigoJerarquico || '%' "
                + "or (:codigoJerarquico like sn.codigoJerarquico || '%') "
                + " order by sn.codigoJerarquico desc");
        q.setString("codigoJerarquico", _codigoJerarquico);
        q.setCacheable(true);
        return q.list();
    }

    public SegServidor getServidorActual(Session s)
    {

        StringBuilder sb = new StringBuilder();
        sb.append("select s.*");
        sb.append(" from servidor s");
        sb.append(" inner join sym_node_identity as sni");
        sb.append(" on sni.node_id = s.sym_node_id");

        // Native SQL mapped onto SegServidor: the current server is the row whose sym_node_id
        // equals the node_id in sym_node_identity. uniqueResult gives null for no row and throws
        // if more than one row matches.
        Query q = s.createSQLQuery(sb.toString()).addEntity(SegServidor.class);

        return (SegServidor)q.uniqueResult();
    }

    public Boolean isUsuarioHabilitadoServidorActual(Session s, long idUsuario)
    {

        StringBuilder sb = new StringBuilder();
        sb.append("select 1");
        sb.append(" from servidor");
        sb.append(" inner join seg_usuario_servidor as sus");
        sb.append(" on sus.servidor = servidor.id");
        sb.append(" inner join sym_node_identity as sni");
        sb.append(" on sni.node_id = servidor.sym_node_id");
        // The id is a long and is appended as a number.
        sb.append(" where sus.usuario = ");
        sb.append(idUsuario);

        Query q = s.createSQLQuery(sb.toString());

        // A null result means the user is not linked to the current server, which gives false;
        // more than one matching row makes uniqueResult throw instead.
        Object result = q.uniqueResult();

        if(result != null)
        {
            return true;
        }

        return false;
    }

    public List<SegServidor> getServidoresPorUsuario(Session s, String aliasUsuario)
    {
        return new ArrayList<SegServidor>();
    }

	public void copiarSegGrupos(Session s, Nodo nodo)
	{

		// Both database functions take the node id; the first runs before the second, and list()
		// is what makes each select execute.
		String query = new StringBuilder("select aux_copia_gruposftw_a_nodo(").append(nodo.getId()).append(");").toString();
		Query q = s.createSQLQuery(query);
		q.list();

		query = new StringBuilder("select aux_copia_grupostys_a_nodo(").append(nodo.getId()).append(")").toString();
		q = s.createSQLQuery(query);
		q.list();

	}
    
    public void asignarSegGrupos(Session s, Nodo nodo, SegUsuario usuario)
    {

		// Inserts one seg_grupo_usuario row for the user per seg_grupo created at the node, each
		// with a new key from seg_grupo_usuario_sq; executeUpdate runs it at once.
		String query = new StringBuilder("insert into seg_grupo_usuario (grupo_usuario, usuario, grupo) (select nextval('seg_grupo_usuario_sq'), ").append(usuario.getId()).append(", grupo")
				.append(" from seg_grupo where nodo_creacion = ").append(nodo.getId()).append(");").toString();
		Query q = s.createSQLQuery(query);
		q.executeUpdate();

	}

	
	
	public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermisoPorNodo(Session s, SegNodo nodo, Vector<Long> accion, Long segGrupoID)
	{

		// Any null argument or an empty action list yields an empty list, which also keeps an
		// empty IN clause out of the query.
		if(s != null && nodo != null && !CollectionUtils.isEmpty(accion) && segGrupoID != null)
		{
			// Finds permission rows of the other groups created at the same node, excluding group
			// segGrupoID, whose action id is in the list.
			Query q = s.createQuery("select sgap from SegGrupoAccionPermiso sgap  " + "join sgap.objGrupo sg  " + "join sgap.objAccion as a  " + "where sg.nodoCreacion = :nodoCreacionSegGrupo "
					+ " and sg.id <> :IDsegGrupo " + " and a.id in (:acciones) ");
			q.setEntity("nodoCreacionSegGrupo", nodo);
			q.setLong("IDsegGrupo", segGrupoID);
			q.setParameterList("acciones", accion);
			q.setCacheable(true);
			return q.list();
		}

		return Collections.emptyList();

	}

    public List<SegUsuario> findUsuariosConAccion(Session session, String accionAlias, Nodo nodo, Integer maxNumberOfUsers)
    {

        // A group's creation node must have a code in the list NodoHelper builds from the node's
        // code.
        Vector<String> codJers = NodoHelper.getVectorNodosPadres(nodo.getCodigoJerarquico());

        Criteria criteria = session.createCriteria(SegUsuario.class, "usr")
                                   .createAlias("objGrupoUsuario", "grp_usr")
                                   .createAlias("grp_usr.objGrupo", "grp")
                                   .createAlias("usr.objUsuarioNodo", "usr_nodo")
                                   .createAlias("grp.objGrupoAccionPermiso", "grp_acc_per")
                                   .createAlias("grp_acc_per.objAccion", "acc")
                                   .createAlias("grp.nodoCreacion", "grp_nodo")
                                   .add(Restrictions.in("grp_nodo.codigoJerarquico", codJers))
                                   .add(Restrictions.eq("usr_nodo.objNodo.id", nodo.getId()))
                                   .add(Restrictions.ilike("acc.alias", accionAlias, MatchMode.EXACT));

        // A null limit returns all matches. No distinct-root transformer is set, so a user reached
        // through several joined rows can repeat, and the limit counts rows.
        if(maxNumberOfUsers != null)
        {
            criteria.setMaxResults(maxNumberOfUsers);
        }
        return criteria.list();

    }

    public List<SegUsuario> getUsuarioByNodo(Session s, Nodo nodo) throws Exception
    {

        // Returns users linked to the node, leaving out those whose creation node has id 1.
        String query = "select sun.objUsuario from SegUsuarioNodo sun " + "where sun.objNodo = :n " + "AND sun.objUsuario.nodoCreacion.id <> 1";

        Query q = s.createQuery(query);

        q.setEntity("n", nodo);
        return q.list();
    }
}
