/*
 * Flattens an EnteValidador, in its full or EntidadThin form, into a JSON object. Both
 * constructors copy name, code, external code and observation. The entity type id and type name
 * are final constants shared by every instance.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;

public class SimpleEnteValidadorJS extends BasicIdJS  {

    private       String        nombre;
    private       String        codigo;
    private       String        codigoExterno;
    private       String          observacion;
    /**
     * Fixed for every instance, with no setter, so a value read from input cannot change it.
     */
    private final Long          tipoEntidad = 21L;
    private final String        tipoEntidadNombre = "EnteValidador";

    protected SimpleEnteValidadorJS()
    {
        super();
    }

    /**
     * Copies the same four fields as the EntidadThin constructor, so both source types produce
     * identical JSON shapes.
     */
    public SimpleEnteValidadorJS( EnteValidador enteValidador )
    {
        super(enteValidador);
	this.nombre           = enteValidador.getNombre();
        this.codigoExterno    = enteValidador.getCodigoExterno();
        this.codigo           = enteValidador.getCodigo();
        this.observacion      = enteValidador.getObservacion();
    }
    
    public SimpleEnteValidadorJS( EntidadThin enteValidador )
    {
        super(enteValidador);
	this.nombre           = enteValidador.getNombre();
        this.codigoExterno    = enteValidador.getCodigoExterno();
        this.codigo           = enteValidador.getCodigo();
        this.observacion      = enteValidador.getObservacion();
    }
    
    
    public String getNombre() {
        return nombre;
    }

    protected void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCodigo() {
        return codigo;
    }

    protected void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigoExterno() {
        return codigoExterno;
    }

    protected void setCodigoExterno(String codigoExterno) {
        this.codigoExterno = codigoExterno;
    }

    public String getObservacion() {
        return observacion;
    }

    protected void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public Long getTipoEntidad() {
        return tipoEntidad;
    }
    /**
     * Protected, unlike the public getTipoEntidad, so only code in this package or a subclass can
     * read the name.
     */
    protected String getTipoEntidadNombre() {
        return tipoEntidadNombre;
    }

}
