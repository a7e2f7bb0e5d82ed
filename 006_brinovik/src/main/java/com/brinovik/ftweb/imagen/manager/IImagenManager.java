/*
 * Adds to the basic Imagen manager a search that takes an Imagen as its criteria, a fill step on a
 * given Imagen, and a getter for a TipoImagen manager.
 */
package com.brinovik.ftweb.imagen.manager;

import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IImagenManager extends IBasicManager<Imagen> {

	/**
	 * SUPPORTS joins the caller's transaction when one is active and otherwise runs without one.
	 */
	@Transactional (propagation = Propagation.SUPPORTS)
	public List<Imagen> findByCustomParams(Imagen imagen);
	
	public void fillImagenArchivo(Imagen imagen);
	
	public ITipoBasicManager<TipoImagen> getTipoImagenManager();
	
}
