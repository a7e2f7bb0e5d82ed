/*
 * Links nodes to an image. The image is saved first, then each node gets its existing link record,
 * or a new one, pointed at that image, and all links are saved in one batch. findByNodo looks up
 * the link by node id, and the private helper reuses it, so a node that already has a link gets it
 * updated rather than a second one added.
 */
package com.brinovik.ftpos.impl.imagen.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.imagen.manager.INodoPorImagenManager;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorImagen;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.imagen.manager.IImagenManager;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class NodoPorImagenManager extends SimpleManager<NodoPorImagen> implements INodoPorImagenManager {

	@Autowired
	private IImagenManager imagenManager;
    
    public IImagenManager getImagenManager() {
        return imagenManager;
    }
    
    public void setImagenManager(IImagenManager imagenManager) {
        this.imagenManager = imagenManager;
    }

    public NodoPorImagenManager() {
        super(NodoPorImagen.class);
    }

    @Override
    public NodoPorImagen findByNodo(Nodo nodoFilter) {
        // Matches on the node's id alone; a null nodoFilter throws NullPointerException.
        return getDao().findUnique(
            map(
                "nodo.id", nodoFilter.getId()
            )
        );
    }

	@Override
	public void save(List<Nodo> nodos, Imagen imagen) throws ValidationException {
        // The image is saved before any link is built, so every link points at the saved image.
        imagenManager.save(imagen);
        List<NodoPorImagen> nodosImagen = new ArrayList<NodoPorImagen>();
        for (Nodo nodo : nodos) {
        	NodoPorImagen npi = getNodoPorImagen(nodo);
        	npi.setImagen(imagen);
        	nodosImagen.add(npi);
        }
        // Links are saved together after the loop, so a failure during lookup stops the method
        // before any link is written, though the image is already saved.
        super.save(nodosImagen);
	}

	private NodoPorImagen getNodoPorImagen(Nodo nodo) {
		NodoPorImagen nodoPorImagen = findByNodo(nodo);
		if (nodoPorImagen == null) {
			nodoPorImagen = new NodoPorImagen();
			nodoPorImagen.setNodo(nodo);
		}
		// Common data is applied to reused and new links alike before either is returned.
		CommonDataProvider.getInstance().setCommonData(nodoPorImagen);
		return nodoPorImagen;
	}
}
