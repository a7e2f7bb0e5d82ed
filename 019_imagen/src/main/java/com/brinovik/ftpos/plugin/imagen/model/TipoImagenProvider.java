package com.brinovik.ftpos.plugin.imagen.model;

import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;

import java.util.List;

/**
 * Holds the image type ids to look up, and loads the matching TipoImagen list once, on first
 * request.
 */
public class TipoImagenProvider {

	/** Tipos de imagenes a buscar. */
	private List<Long> tipos;

	/** Colección de tipo imagen. */
	private List<TipoImagen> tipoImagenes;

	/** Variable "servicio local" de DataProvider de tipo imagen. */
	private ITipoBasicManager<TipoImagen> tipoImagenManager;

	/** Constructor de la clase. */
	private TipoImagenProvider() {

	}

	/**
	 * Obtiene los tipos de imagen.
	 * 
	 * @return Lista de tipos de imagenes.
	 */
	public List<TipoImagen> getTipoImagenes() {
		// Loads only once. Later calls to setTipos or setTipoImagenManager do not reload the list.
		// The manager and the ids must be set before the first call.
		if (tipoImagenes == null) {
			tipoImagenes = getTipoImagenManager().findByIds(getTipos(),
					"fechaCreacion");
		}
		return tipoImagenes;
	}

	/**
	 * Asigna el manager de tipos de imagenes.
	 * 
	 * @param tgMgr
	 *            Manager de tipos de imagenes.
	 */
	public void setTipoImagenManager(ITipoBasicManager<TipoImagen> tgMgr) {
		this.tipoImagenManager = tgMgr;
	}

	/**
	 * Obtiene el manager de tipos de imagenes.
	 * 
	 * @return the tipoImagenManager Manager de tipos de imagenes.
	 */
	public ITipoBasicManager<TipoImagen> getTipoImagenManager() {
		return tipoImagenManager;
	}

	/**
	 * Asigna los tipos de imagenes.
	 * 
	 * @param tipos
	 *            Los tipos de imagenes.
	 */
	public void setTipos(List<Long> tipos) {
		this.tipos = tipos;
	}

	/**
	 * Obtiene los tipos de imagenes.
	 * 
	 * @return Los tipos de imagenes.
	 */
	public List<Long> getTipos() {
		return tipos;
	}

}
