/*
 * Print template with a name, description and text content, linked to sets of device-type and
 * value-type associations, an optional ImpresionRaw, a version number and the node where it was
 * created. It extends Basic and overrides the base accessors for the modifying user and the
 * creation node. Its text form is the name, and its audit value records only the name.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

public class Plantilla extends Basic implements Serializable {

	private static final long serialVersionUID = -3519383374443620804L;

	private String contenido;
	private String nombre;
	private String descripcion;
	/**
	 * Both sets start as empty HashSets, so a new template returns an empty set rather than null;
	 * the setters store the set passed in.
	 */
	private Set<TipoDispositivoPlantilla> tipoDispositivoPlantilla = new HashSet<TipoDispositivoPlantilla>();
	private Set<TipoValorPlantilla> tipoValorPlantilla = new HashSet<TipoValorPlantilla>();
	private ImpresionRaw impresionRaw;
	private Integer version;
	private Nodo nodoCreacion;
	

	/**
	 * getobjUsuarioModificacion, spelled with a lower-case o, only forwards to the inherited
	 * getter, so both names return the same user.
	 */
	public SegUsuario getobjUsuarioModificacion() {
		return super.getObjUsuarioModificacion();
	}
	/**
	 * Delegates straight to Basic; the override adds no behaviour.
	 */
	@Override
	public void setObjUsuarioModificacion(SegUsuario _objUsuarioModificacion) {
		super.setObjUsuarioModificacion(_objUsuarioModificacion);
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	
	public void setContenido(String contenido) {
		this.contenido = contenido;
	}
	public String getContenido() {
		return contenido;
	}
	
	
	public Set<TipoDispositivoPlantilla> getTipoDispositivoPlantilla() {
		return tipoDispositivoPlantilla;
	}
	public void setTipoDispositivoPlantilla(Set<TipoDispositivoPlantilla> tipoDispositivoPlantilla) {
		this.tipoDispositivoPlantilla = tipoDispositivoPlantilla;
	}
	
	
	public Set<TipoValorPlantilla> getTipoValorPlantilla() {
		return tipoValorPlantilla;
	}
	public void setTipoValorPlantilla(Set<TipoValorPlantilla> tipoValorPlantilla) {
		this.tipoValorPlantilla = tipoValorPlantilla;
	}
	
	
	public ImpresionRaw getImpresionRaw() {
		return impresionRaw;
	}
	public void setImpresionRaw(ImpresionRaw impresionRaw) {
		this.impresionRaw = impresionRaw;
	}
	
	
	public String toString() {
	    // Returns the name as is, so a template without a name prints as null.
	    return getNombre();
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Only nombre goes into the audit text; an unnamed template passes an empty string to
		// formatearValorParaAuditar.
		if (nombre != null) {
			toString += "nombre=" + nombre;
		}
		return formatearValorParaAuditar(toString);
	}
	
    public Integer getVersion() {
        return version;
    }
    
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * The annotations on this getter map nodoCreacion as a many-to-one link through a non-null
     * nodo_creacion join column, so a template needs a creation node before it is stored.
     */
    @Override
    @ManyToOne
    @JoinColumn(name="nodo_creacion",nullable=false)
    public Nodo getNodoCreacion() {
        return nodoCreacion;
    }

    @Override
    public void setNodoCreacion(Nodo nodoCreacion) {
        this.nodoCreacion = nodoCreacion;
    }
	
}
