package com.brinovik.ftpos.imagen.manager;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Loads products together with their groups, and builds composite images from several source
 * images.
 */
public interface IGrupoImagenManager {
  
	Producto getProductWithGroupsById( Long id, Nodo node );
	/**
	 * Crea una imagen con 4 cuadrantes para colocar las imagenes que pasamos en la lista images.
	 * No se ajustan las imagenes para que entren en el cuadrante (solo se recortan si quedan afuera)
	 */
	BufferedImage combineImages( List<BufferedImage> images, final Integer bigImageWidth, final Integer bigImageHeight );
}
