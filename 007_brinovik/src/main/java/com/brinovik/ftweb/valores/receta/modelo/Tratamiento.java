/*
 * Holds one treatment's settings: its type, entity, entity type, norm, status, number of lines,
 * units and an order that lets Ordenador sort it. Its only behaviour is building an audit string
 * from the names of four related objects without forcing a lazy load.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.math.BigDecimal;

import org.hibernate.Hibernate;

public class Tratamiento extends Basic implements IOrdenable
{
	private static final long serialVersionUID = -874286367022385447L;

    protected TipoTratamiento tipoTratamiento;
    public TipoTratamiento getTipoTratamiento() {
        return this.tipoTratamiento;
    }
    public void setTipoTratamiento(TipoTratamiento tipoTratamiento) {
        this.tipoTratamiento = tipoTratamiento;
    }
 
    
    protected Entidad entidad;
    public Entidad getEntidad() {
        return this.entidad;
    }
    public void setEntidad(Entidad entidad) {
        this.entidad = entidad;
    }
    
    protected Short cantidadRenglones;
    public Short getCantidadRenglones()
    {
    	return cantidadRenglones;
    }
    public void setCantidadRenglones(Short cantidadRenglones)
    {
    	this.cantidadRenglones = cantidadRenglones;
    }
    
    protected BigDecimal cantidadUnidades;
    public BigDecimal getCantidadUnidades()
    {
    	return cantidadUnidades;
    }
    public void setCantidadUnidades(BigDecimal cantidadUnidades)
    {
    	this.cantidadUnidades = cantidadUnidades;
    }
    
    protected Short orden;
    public Short getOrden()
    {
    	return orden;
    }
    public void setOrden(Short orden)
    {
    	this.orden = orden;
    }
    
	private Estado estado;
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	
	protected Norma norma;
    public Norma getNorma() {
        return this.norma;
    }
    public void setNorma(Norma norma) {
        this.norma = norma;
    }
    
	protected TipoEntidad tipoEntidad;
	public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}
	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}
    
	/**
	 * Each of tipoTratamiento, entidad, tipoEntidad and norma is added as "field=name" only when
	 * it is initialized, non-null and has a non-null name. Entries are joined by ", " only once
	 * the string is non-empty, so with just entidad "A" and norma "B" the result is "entidad=A,
	 * norma=B". Lines, units, order and status are never included.
	 */
	@Override
	public String valorParaAuditar()	{
		//Metodo que debe ser implementado por las instancias.
		//No debe ser utilizado el toString para la generación del registro de auditoría.
		String toString = new String();

		// The isInitialized check comes first so an unloaded proxy is skipped rather than fetched.
		// It returns true for null and for plain objects, so the null check must still follow it.
		if (Hibernate.isInitialized(getTipoTratamiento()) && getTipoTratamiento() != null && getTipoTratamiento().getNombre() != null)
			toString += "tipoTratamiento=" + getTipoTratamiento().getNombre();

		if (Hibernate.isInitialized(getEntidad()) && getEntidad() != null && getEntidad().getNombre() != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "entidad=" + getEntidad().getNombre();
		}

		if (Hibernate.isInitialized(getTipoEntidad()) && getTipoEntidad() != null && getTipoEntidad().getNombre() != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "tipoEntidad=" + getTipoEntidad().getNombre();
		}

		if (Hibernate.isInitialized(getNorma()) && getNorma() != null && getNorma().getNombre() != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "norma=" + getNorma().getNombre();
		}

		return formatearValorParaAuditar(toString);
	}

}
