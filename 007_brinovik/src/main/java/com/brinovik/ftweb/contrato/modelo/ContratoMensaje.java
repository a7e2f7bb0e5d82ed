/*
 * Models a message attached to a contract context: a TipoMensaje, free-text descripcion, a
 * TipoEntidad, and an Entidad held both as an object and as a separate idEntidad. valorParaAuditar
 * builds the audit text from tipoMensaje, descripcion, tipoEntidad and entidad, in that order. It
 * leaves idEntidad out.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import org.hibernate.Hibernate;

public class ContratoMensaje extends Basic {

	private static final long serialVersionUID = -7905705946299174532L;
	private Entidad    entidad;
    /**
     * Set on its own through setIdEntidad; nothing here keeps it in step with entidad.
     */
    private Long       idEntidad;        //Atributo idEntidad tipo Long
    private TipoMensaje     tipoMensaje;
    private	String	   descripcion;
    private TipoEntidad tipoEntidad;
    
    /**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}
	/**
	 * @param descripcion the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	/**
	 * @return the tipoMensaje
	 */
	public TipoMensaje getTipoMensaje() {
		return tipoMensaje;
	}
	/**
	 * @param tipoMensaje the tipoMensaje to set
	 */
	public void setTipoMensaje(TipoMensaje tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	}
	public Entidad getEntidad() {
		return entidad;
	}
	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}
	public Long getIdEntidad() {
		return idEntidad;
	}
	public void setIdEntidad(Long idEntidad) {
		this.idEntidad = idEntidad;
	}
	public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}
	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}
	
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Related objects are read only when Hibernate reports them initialized and their nombre
		// is non-null, so lazy proxies are never loaded. With tipoMensaje named X and descripcion
		// "hola", the text is "tipoMensaje=X, descripcion=hola".
		if (Hibernate.isInitialized(getTipoMensaje()) && getTipoMensaje()!=null && getTipoMensaje().getNombre()!=null) {
		    toString += "tipoMensaje="+this.getTipoMensaje().getNombre();
		}
		if (descripcion!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "descripcion="+descripcion;
		}
		if (Hibernate.isInitialized(getTipoEntidad()) && getTipoEntidad()!=null && getTipoEntidad().getNombre()!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "tipoEntidad="+this.getTipoEntidad().getNombre();
		}
		if (Hibernate.isInitialized(getEntidad()) && getEntidad()!=null && getEntidad().getNombre()!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "entidad="+getEntidad().getNombre();
		}
		// Inherited formatter turns the assembled text into the final audit value.
		return formatearValorParaAuditar(toString);
	}

	
    
}
