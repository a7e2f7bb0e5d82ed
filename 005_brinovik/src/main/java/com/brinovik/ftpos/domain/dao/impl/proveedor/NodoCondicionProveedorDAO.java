/*
 * Finds active supplier condition nodes whose name contains a filter and whose node lies on the
 * path from the root to a given hierarchical code. findForSearch expands the dotted code into all
 * of its prefixes and passes them as an HQL IN list, so a condition defined at any ancestor node
 * matches.
 */
package com.brinovik.ftpos.domain.dao.impl.proveedor;

import com.brinovik.common.dao.impl.GenericDAOHibernateImpl;
import com.brinovik.ftpos.domain.dao.proveedor.INodoCondicionProveedorDAO;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.hibernate.Query;
import org.hibernate.Session;

public class NodoCondicionProveedorDAO extends GenericDAOHibernateImpl<NodoCondicionProveedor> 
				implements INodoCondicionProveedorDAO {

	public NodoCondicionProveedorDAO() {
		super(NodoCondicionProveedor.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodoCondicionProveedor> findForSearch(String filtro,String codigoJerarquico) {
		Session session = sessionFactory.getCurrentSession();
		List<String> nodos = new ArrayList<String>();
		// Each token is appended to the previous prefix, so "1.4.7" yields "1", "1.4" and "1.4.7",
		// the exact codes of the node and all its ancestors.
		final StringTokenizer tk = new StringTokenizer(codigoJerarquico, ".");
		int pos = 0;
		while (tk.hasMoreTokens()) {
		    String nodo = tk.nextToken();
		    if (pos>0) {
		    	nodo = nodos.get(pos-1) + "." + nodo;
		    }
		    nodos.add(nodo);
		    pos++;
		}
		String hqlString = "FROM NodoCondicionProveedor ncp "+
				"WHERE ncp.estado.id = "+Estado.ACTIVO+" "+
				"AND ncp.nombre LIKE :filtro " +
				"AND ncp.nodo.codigoJerarquico in (:nodos)";
		Query q = session.createQuery(hqlString);
		// The filter is uppercased and wrapped in % on both sides, so "abc" becomes "%ABC%" and
		// matches anywhere in the name.
		q.setString("filtro", "%"+filtro.toUpperCase()+"%");
		q.setParameterList("nodos",nodos);
		return q.list();
	}

}
