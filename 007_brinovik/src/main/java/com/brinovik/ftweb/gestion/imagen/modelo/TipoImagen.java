/*
 * An image type that adds an optional maximum width and height, as nullable Shorts, to TipoBasic.
 * The TIPO_IMAGEN_*_ID constants are fixed type ids for code to compare against. The class only
 * stores these limits and does not check any Imagen against them.
 */
package com.brinovik.ftweb.gestion.imagen.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

@SuppressWarnings("serial")
public class TipoImagen extends TipoBasic {

    private static final long serialVersionUID = -8188069029634914539L;

    public static final Long TIPO_IMAGEN_PRODUCTO_ID      = 1L;
    public static final Long TIPO_IMAGEN_GRUPO_ID         = 2L;
    public static final Long TIPO_IMAGEN_NODO_ID          = 3L;
    public static final Long TIPO_IMAGEN_ETIQUETA_GONDOLA_ID      = 4L;
    
    private Short               altoMaximo;                   

    private Short           anchoMaximo;

    /**
     * Constructor vacío.
     */
    public TipoImagen() {
        super();
    }

    public Short getAnchoMaximo() {
        return anchoMaximo;
    }


    public void setAnchoMaximo(Short anchoMaximo) {
        this.anchoMaximo = anchoMaximo;
    }


    public Short getAltoMaximo() {
        return altoMaximo;
    }


    public void setAltoMaximo(Short altoMaximo) {
        this.altoMaximo = altoMaximo;
    }

}
