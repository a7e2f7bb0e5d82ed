/*
 * Looks up price lists, their items and supplier/group assignments that apply at a point of a node
 * hierarchy. A node applies when the given hierarchical code starts with the node's own code,
 * expressed in HQL as ":codigoJerarquico like n.codigoJerarquico || '%'". The match is by
 * characters, not dotted segments, so node "1.4" also matches code "1.47". Every method runs on
 * the session factory's current session and uses join fetch so the returned entities come with
 * their associations loaded. findByProveedorProducto narrows its result to one entry chosen by
 * priority.
 */
package com.brinovik.ftpos.domain.dao.impl.proveedor;

import com.brinovik.common.dao.impl.GenericDAOHibernateImpl;
import com.brinovik.ftpos.domain.dao.proveedor.INodoGrupoListaProveedorDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;

import java.util.Collection;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class NodoGrupoListaProveedorDAO extends GenericDAOHibernateImpl<NodoGrupoListaProveedor> implements INodoGrupoListaProveedorDAO {

	public NodoGrupoListaProveedorDAO() {
		super(NodoGrupoListaProveedor.class);
	}
	
	/**
	 * Returns the lowest-prioridad entry for the supplier and product, or null. Only entries whose
	 * purchase policy has a usable price qualify: policy 'S' needs a positive suggested price and
	 * policy 'C' a positive cost price.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public NodoGrupoListaProveedor findByProveedorProducto(long idProveedor,long idProducto,Collection<Long> idsGrupos, String codigoJerarquico) {
		
		logger.debug("findByProveedorProducto(idProveedor="+idProveedor+",idProducto="+idProducto+")");
		
		Session session = sessionFactory.getCurrentSession();
		// The group clause is chosen while the query text is built. For idsGrupos [3, 5] it is
		// "grupo.id in (:grupos)". For null or empty it is "grupo is null", and the left join
		// fetch on grupo keeps those ungrouped rows.
		Query query = session.createQuery(
		 "from NodoGrupoListaProveedor nglp " +
		 " join fetch nglp.nodoCondicionProveedor " +
		 " join fetch nglp.nodo n " +
		 " left join fetch nglp.grupo " +
		 " join fetch nglp.listaPrecio l " +
		 " join fetch l.itemListaPrecio il " +
		 " where nglp.entidad = :proveedor" +
		 (idsGrupos != null && !idsGrupos.isEmpty()? " and nglp.grupo.id in (:grupos) ":" and nglp.grupo is null ") +
		 " and il.producto.id = :producto " +
		 " and :codigoJerarquico like n.codigoJerarquico || '%' " +
		 " and ( (nglp.politicaCompra = 'S' and il.precioSugerido > 0) " +
		 " or (nglp.politicaCompra = 'C' and il.precioCosto > 0) ) " +
		 " order by nglp.prioridad")
		 .setLong("proveedor", idProveedor)
		 .setLong("producto", idProducto)
		 .setString("codigoJerarquico",codigoJerarquico)
		 .setMaxResults(1);
		 // This must use the same test as the clause above. If "grupos" is bound when the clause
		 // lacks it, or left unbound when the clause uses it, the query cannot run.
		 if (idsGrupos != null && !idsGrupos.isEmpty()) {
			 query.setParameterList("grupos",idsGrupos);
		 }
		 
		 List<NodoGrupoListaProveedor> list = query.list();
		
		// setMaxResults(1) caps the list at one row, so a non-empty list yields its only element.
		return list != null && list.size() == 1? list.get(0) : null;
	}

	/**
	 * Returns every entry for the product in the given groups, from any supplier, ordered by
	 * prioridad. The inner join fetch on grupo drops ungrouped entries. idsGrupos is bound
	 * directly, with no null or empty branch like the one in findByProveedorProducto.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NodoGrupoListaProveedor> findByProducto(long idProducto,Collection<Long> idsGrupos, String codigoJerarquico) {
		logger.debug("findByProducto(idProducto="+idProducto+",idsGrupos="+idsGrupos+")");
		Session session = sessionFactory.getCurrentSession();
		Query  query = session.createQuery(
		" from NodoGrupoListaProveedor nglp " +
		" join fetch nglp.nodoCondicionProveedor " +
		" join fetch nglp.entidad " +
		" join fetch nglp.nodo n " +
		" join fetch nglp.grupo " +
		" join fetch nglp.listaPrecio l " +
		" join fetch l.itemListaPrecio il " +
		" where nglp.grupo.id in (:grupos) " + 
		" and il.producto.id = :producto " +
		" and :codigoJerarquico like n.codigoJerarquico || '%' " + 
		" order by nglp.prioridad")
		.setParameterList("grupos", idsGrupos)
		.setLong("producto", idProducto)
		.setString("codigoJerarquico",codigoJerarquico);
		return query.list();
	}
	
	/**
	 * Returns the price lists from any supplier that contain the product and were created at a
	 * node whose code prefixes codigoJerarquico. Proveedor and the item collection are fetched
	 * with each list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ListaPrecio> findByProductoLista(long idProducto, String codigoJerarquico) {
		logger.debug("findByProductoLista(idProducto="+idProducto+",codigoJerarquico="+codigoJerarquico+")");
		Session session = sessionFactory.getCurrentSession();
		Query  query = session.createQuery(
		" from ListaPrecio l " + 
		" join fetch l.proveedor " +
		" join fetch l.nodoCreacion n " + 
		" join fetch l.itemListaPrecio il " +
		" where il.producto.id = :producto " +
		" and :codigoJerarquico like n.codigoJerarquico || '%' " )
		.setLong("producto", idProducto)
		.setString("codigoJerarquico",codigoJerarquico);
		return query.list();
	}

	/**
	 * Batch variant for several products and one supplier that returns items instead of lists.
	 * proveedor is dereferenced for both the log line and the id parameter, so it cannot be null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ItemListaPrecio> findByProductoLista(Collection<Long> idsProductos, Entidad proveedor, String codigoJerarquico) {
		logger.debug("findByProductoLista(idProducto="+idsProductos+",proveedor="+proveedor.getNombre()+",codigoJerarquico="+codigoJerarquico+")");
		Session session = sessionFactory.getCurrentSession();
		Query  query = session.createQuery(
		" from ItemListaPrecio il " +
		" join fetch il.listaPrecio l " +
		" join fetch l.proveedor " +
		" join fetch l.nodoCreacion n " + 
		" where il.producto.id in (:productos) " +
		" and l.proveedor.id = :idProveedor" +
		" and :codigoJerarquico like n.codigoJerarquico || '%' " )
		.setParameterList("productos", idsProductos)
		.setString("codigoJerarquico",codigoJerarquico)
		.setLong("idProveedor", proveedor.getId());
		return query.list();
	}

	/**
	 * Same item search as the overload above but across all suppliers. Ordering by item id gives
	 * the batch a stable order.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ItemListaPrecio> findItemsListaPrecioEnLote(Collection<Long> idsProductos, String codigoJerarquico) {
		Session session = sessionFactory.getCurrentSession();
		Query  query = session.createQuery(
		" from ItemListaPrecio il " +
		" join fetch il.listaPrecio l " +
		" join fetch l.proveedor " +
		" join fetch l.nodoCreacion n " + 
		" where il.producto.id in (:productos) " +
		" and :codigoJerarquico like n.codigoJerarquico || '%' " + 
		" order by il.id")
		.setParameterList("productos", idsProductos)
		.setString("codigoJerarquico",codigoJerarquico);
		return query.list();
	}

	/**
	 * Price lists containing the product, narrowed to one supplier id and to nodes that prefix
	 * codigoJerarquico.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ListaPrecio> findByProductoYProveedorLista(long idProducto,long idProveedor, String codigoJerarquico) {
		logger.debug("findByProductoYProveedorLista(idProducto="+idProducto+",idProveedor="+idProveedor+")");
		Session session = sessionFactory.getCurrentSession();
		Query  query = session.createQuery(
		" from ListaPrecio l " + 
		" join fetch l.proveedor " +
		" join fetch l.nodoCreacion n " + 
		" join fetch l.itemListaPrecio il " +
		" where il.producto.id = :producto " +
		" and l.proveedor.id = :proveedor "+
		" and :codigoJerarquico like n.codigoJerarquico || '%' " )
		.setLong("producto", idProducto)
		.setLong("proveedor", idProveedor)
		.setString("codigoJerarquico",codigoJerarquico);
		return query.list();
	}
}
