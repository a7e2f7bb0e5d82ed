/*
 * Queries suppliers, stored as EntidadThin rows whose tipoEntidad is Proveedor.TIPO_ENTIDAD.
 * findByCustomParams delegates its filters to the overridden addRestriccionesDatosEntidad and
 * returns nothing unless at least one filter was added. getProveedorPreferido picks the supplier
 * of the best-priority nodo_grupo_proveedor row through a native SQL restriction on the criteria
 * root.
 */
package com.brinovik.ftpos.domain.dao.impl.proveedor;

import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.domain.dao.impl.entidad.EntidadDAO;
import com.brinovik.ftpos.domain.dao.proveedor.IProveedorDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ProveedorDAO extends EntidadDAO<EntidadThin> implements IProveedorDAO {

	public ProveedorDAO() {
		super(EntidadThin.class);
	}
	
	@Override
	public List<EntidadThin> findByCustomParams(EntidadThin proveedorFilter, boolean setRange) {
		Criteria crit = createCriteria();
		crit.add(Restrictions.eq("tipoEntidad.id", Proveedor.TIPO_ENTIDAD));
		boolean hasFilter = addRestriccionesDatosEntidad(crit, proveedorFilter);
		if (!hasFilter) {
			return new ArrayList<EntidadThin>();//para no traer el catalogo completo
		}
		// The fetch joins can repeat a root row, and DISTINCT_ROOT_ENTITY keeps each supplier once
		// before sorting by name.
		crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return list(crit.addOrder(Order.asc("nombre")),setRange);
	}

	@Override
	public EntidadThin getProveedorPreferido(List<Long> idsGrupos, String codigoJerarquico) {
		// "this_" refers to the criteria root in the generated SQL. Group ids are joined straight
		// into the text, so [2, 9] gives "and grupo in (2,9) ", while null or empty gives "and
		// grupo is null ". The only bound value is the "?" holding codigoJerarquico. "limit 1"
		// after ordering by prioridad keeps the subquery to a single id.
		String filtro = new StringBuilder("this_.id = ")
				.append("(select entidad from nodo_grupo_proveedor ngp inner join nodo n on ngp.nodo = n.id where ? like n.codigo_jerarquico || '%' ")
				.append(idsGrupos != null && !idsGrupos.isEmpty() ? new StringBuilder("and grupo in (").append(join(",", idsGrupos.toArray())).append(") ").toString() : "and grupo is null ")
				.append("order by prioridad limit 1)")
				.toString();
		Criteria crit = findBySQLRestrictionCriteriaDefault(filtro, new Object[] {codigoJerarquico});
		List<EntidadThin> list = list(crit, true);
		return list != null && list.size() == 1 ? list.get(0): null;
	}

	@Override
	protected boolean addRestriccionesDatosEntidad(Criteria criteria, Entidad datosEntidad) {
		boolean hasFilter = false;
		if (datosEntidad != null && datosEntidad instanceof Proveedor) {
			Proveedor datosProveedor = (Proveedor)datosEntidad;
			if (!Util.NullOrEmpty(datosProveedor.getNombre())) {
				criteria.add(Restrictions.like("nombre", datosProveedor.getNombre().toUpperCase(), MatchMode.START));
				hasFilter = true;
			}
			if (!Util.NullOrEmpty(datosProveedor.getNombreCorto())) {
				criteria.add(Restrictions.like("nombreCorto", datosProveedor.getNombreCorto().toUpperCase(), MatchMode.START));
				hasFilter = true;
			}
			if (!Util.NullOrEmpty(datosProveedor.getCodigo())) {
				criteria.add(Restrictions.like("codigo", datosProveedor.getCodigo().toUpperCase(), MatchMode.START));
				hasFilter = true;
			}
		}
		return hasFilter;
	}
}
