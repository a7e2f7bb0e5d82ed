/*
 * Manages image entities through the generic simple manager, saving each image together with its
 * file record and offering a filter query through the image DAO. save writes the image through the
 * superclass and then its file through the separate file manager, while fillImagenArchivo loads
 * the file association of an image already fetched.
 */
package com.brinovik.ftpos.impl.imagen.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.domain.dao.imagen.IImagenDAO;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.imagen.modelo.ImagenArchivo;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;
import com.brinovik.ftweb.imagen.manager.IImagenManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ImagenManager extends SimpleManager<Imagen> implements IImagenManager {

	@Autowired
    protected IBasicManager<ImagenArchivo> imagenArchivoManager;

	@Autowired
	private ITipoBasicManager<TipoImagen> tipoImagenManager;

	public ImagenManager() {
		super(Imagen.class);
	}

	@Override
	public void save(Imagen imagen) throws ValidationException {
        // A ValidationException from the image save leaves the method before the file manager is
        // called.
        super.save(imagen);
        imagenArchivoManager.save(imagen.getImagenArchivo());
	}
	
    public List<Imagen> findByCustomParams(Imagen imagenFilter) {
        return getImagenDao().findByCustomParams(imagenFilter, false);
    }

    public IImagenDAO getImagenDao() {
        // The cast holds only if the DAO set up for Imagen implements IImagenDAO; otherwise it
        // throws ClassCastException.
        return (IImagenDAO) super.getDao();
    }

    @Override
    public void fillImagenArchivo(Imagen imagen) {
        // A null image is skipped rather than passed to initialize.
        if (imagen == null) {
            return;
        }    
        initialize(imagen, imagen.getImagenArchivo());
    }

	public ITipoBasicManager<TipoImagen> getTipoImagenManager() {
		return tipoImagenManager;
	}
}
