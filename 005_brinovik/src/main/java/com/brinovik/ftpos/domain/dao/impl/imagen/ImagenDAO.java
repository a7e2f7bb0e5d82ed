/*
 * Loads Imagen records through a Hibernate Criteria query built from a filter object. It filters
 * on a name substring, the creation node, the modifying node's hierarchy and the image type, and
 * sorts by name. A null filter yields an empty list without running any query.
 */
package com.brinovik.ftpos.domain.dao.impl.imagen;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.imagen.IImagenDAO;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ImagenDAO extends BaseMutableDAOHibernate<Long, Imagen> implements IImagenDAO {

	@Override
	public Class<Imagen> getPersistentClass() {
		return Imagen.class;
	}

	public List<Imagen> findByCustomParams(Imagen imagenFilter, boolean setRange) {
		Criteria crit = createCriteria();
		if(imagenFilter != null){

			if (!Util.NullOrEmpty(imagenFilter.getNombre())) {
				crit.add(Restrictions.like("nombre", imagenFilter.getNombre(), MatchMode.ANYWHERE));
			}

			crit.setFetchMode("nodoCreacion", FetchMode.JOIN);
			// The left-join alias named nodoCreacion is what lets the else branch restrict on the
			// nodoCreacion.codigoJerarquico path.
			crit.createAlias("nodoCreacion", "nodoCreacion", Criteria.LEFT_JOIN);

			//Agrego el filtro por nodo creacion.
			if(imagenFilter.getNodoCreacion() != null){
				crit.add(Restrictions.eq("nodoCreacion", imagenFilter.getNodoCreacion()));
			}else{
				// With no creation node given, an image matches if its creation node's code starts
				// with the modifying node's code, or is one of that code's prefixes.
				String codigo = imagenFilter.getNodoModificacion().getCodigoJerarquico();
				List<String> prefijos = new ArrayList<>();
				// Prefix lengths run from 0 to the full length inclusive, so for code "ABC" the
				// list holds "", "A", "AB" and "ABC".
				for (int i = 0; i <= codigo.length(); i++) {
					prefijos.add(codigo.substring(0, i));
				}
				crit.add(Restrictions.or(
						Restrictions.like("nodoCreacion.codigoJerarquico", codigo, MatchMode.START),
						Restrictions.in("nodoCreacion.codigoJerarquico", prefijos)));
			}

			//Busco por tipo de imagen
			if(imagenFilter.getTipoImagen() != null){
				crit.add(Restrictions.eq("tipoImagen", imagenFilter.getTipoImagen()));
			}

			crit.addOrder(Order.asc("nombre"));
		}
		else{
			return new ArrayList<>();
		}

		return crit.list();
	}

}
