package com.brinovik.ftpos.domain.dao.imagen;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import java.util.List;

/**
 * Long-keyed mutable persistence for Imagen, plus the search by filter.
 */
public interface IImagenDAO extends BaseMutableDAO<Long, Imagen> {

	List<Imagen> findByCustomParams(Imagen imagenFilter, boolean setRange);
}
