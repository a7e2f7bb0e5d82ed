/*
 * Turns an emission centre, in either its full CentroEmision or its EntidadThin form, into a flat
 * JSON object. Both constructors copy name, short name, code and observation, and set tipoEntidad
 * when one is available. The type name is the same fixed text for every instance.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;

public class SimpleCentroEmisionJS extends BasicIdJS
{
    private String       nombre;
    private String       nombreCorto;
    private String       codigo;
    private String       observacion;
    private Long        tipoEntidad;
    private final String tipoEntidadNombre = "Centro de Emisi\u00f3n";

    // Contructor vacio
    public SimpleCentroEmisionJS()
    {
        super();
    }
    
    // Contructor parametrizado (CentroEmision)
    public SimpleCentroEmisionJS(CentroEmision centroEmision)
    {
        super(centroEmision);
        this.nombre = centroEmision.getNombre();
        this.nombreCorto = centroEmision.getNombreCorto();
        this.codigo = centroEmision.getCodigo();
        this.observacion = centroEmision.getObservacion();
        // In this constructor tipoEntidad is filled only when getTipoCentroEmision() is non-null,
        // and its value is taken from getTipoEntidad().getId(); otherwise it stays null.
        if(centroEmision.getTipoCentroEmision() != null)
            this.tipoEntidad = centroEmision.getTipoEntidad().getId();
    }
    
    // Contructor parametrizado (EntidadThin)
    public SimpleCentroEmisionJS(EntidadThin centroEmision)
    {
        super(centroEmision);
        this.nombre = centroEmision.getNombre();
        this.nombreCorto = centroEmision.getNombreCorto();
        this.codigo = centroEmision.getCodigo();
        this.observacion = centroEmision.getObservacion();
        // The thin form already carries the type id, so it is copied directly; null leaves
        // tipoEntidad null.
        if(centroEmision.getIdTipoEntidad() != null)
            this.tipoEntidad = centroEmision.getIdTipoEntidad();
    }
    
    /* SETTERS Y GETTERS */
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreCorto() {
        return nombreCorto;
    }

    public void setNombreCorto(String nombreCorto) {
        this.nombreCorto = nombreCorto;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public Long getTipoEntidad() {
        return tipoEntidad;
    }

    public void setTipoEntidad(Long tipoEntidad) {
        this.tipoEntidad = tipoEntidad;
    }

    public String getTipoEntidadNombre() {
        return tipoEntidadNombre;
    }

    
}
