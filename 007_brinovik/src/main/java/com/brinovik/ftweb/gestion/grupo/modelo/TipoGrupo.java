/*
 * A group type whose name and description can be overridden by a linked NodoPorTipoGrupo. When
 * that link is set, getNombre and getDescripcion read from it; otherwise they return the values
 * inherited from AbstractTipoGrupo. The ID_ constants are fixed type ids for code to compare
 * against.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TipoGrupo extends AbstractTipoGrupo implements Serializable {

	private static final long serialVersionUID = 3416986860399397344L;

	public static final Long ID_RUBRO                   = 2L;
	public static final Long ID_FABRICANTE              = 3L;
	public static final Long ID_DROGA_PRESENTACION      = 8L;
	public static final Long ID_DROGA                   = 9L;
	public static final Long ID_UBICACION               = 178L;				

	/**
	 * The field is transient, so Java serialization drops it and a deserialized copy falls back to
	 * the inherited name and description.
	 */
	transient NodoPorTipoGrupo nodoPorTipoGrupo;
	
	public TipoGrupo() {
		super();
	}
	
	public NodoPorTipoGrupo getNodoPorTipoGrupo() {
        return nodoPorTipoGrupo;
    }

    public void setNodoPorTipoGrupo(NodoPorTipoGrupo nodoPorTipoGrupo) {
        this.nodoPorTipoGrupo = nodoPorTipoGrupo;
    }
    
    @Override
    public String getNombre() {
        if (nodoPorTipoGrupo!=null)
            return nodoPorTipoGrupo.getNombre();
        else
            return super.getNombre();
    }
    
    @Override
    public String getDescripcion() {
        if (nodoPorTipoGrupo!=null)
            return nodoPorTipoGrupo.getDescripcion();
        else
            return super.getDescripcion();
    }
}
