/*
 * A code type that extends TipoBasic with a multiple flag and a last-update timestamp, and holds
 * the fixed ids of six known code types as constants.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.Calendar;

public class TipoCodigo extends TipoBasic {

    private static final long serialVersionUID = -3932455467035628230L;
    
    public static final Long ID_BARRAS = 1L;	
    public static final Long ID_TROQUEL = 2L;
    public static final Long ID_ALFABETA = 3L;
    public static final Long ID_KAIROS = 4L;
    public static final Long ID_CODIGO_EXTERNO = 6L;
    public static final Long ID_DDS = 10L;
    
    private Calendar fechaActualizacion;
    
    private Boolean multiple;

	public Boolean getMultiple() {
		return multiple;
	}

	/**
	 * Both setters are protected, so only subclasses and classes in this package can change these
	 * fields; other code can only read them.
	 */
	protected void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}
	
	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}


}
