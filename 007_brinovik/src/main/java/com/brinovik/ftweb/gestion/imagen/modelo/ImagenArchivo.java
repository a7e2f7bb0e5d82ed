package com.brinovik.ftweb.gestion.imagen.modelo;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * File content of an Imagen, kept apart so that listing images does not load their bytes.
 */
public class ImagenArchivo extends Basic {

    private static final long serialVersionUID = -2945380117261870663L;

    private Imagen imagen;

    /**
     * Held as given, so the constructor, setter and getter share the same array.
     */
    private byte[] archivo;

    /**
     * Constructor vacío.
     */
    public ImagenArchivo() {
        super();
    }

    public ImagenArchivo(Imagen imagen, byte[] archivo) {
        super();
        this.imagen = imagen;
        this.archivo = archivo;
    }

    public Imagen getImagen() {
        return imagen;
    }

    public void setImagen(Imagen imagen) {
        this.imagen = imagen;
    }

    public byte[] getArchivo() {
        return archivo;
    }

    public void setArchivo(byte[] archivo) {
        this.archivo = archivo;
    }
}
