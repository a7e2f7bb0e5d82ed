/*
 * Empleado is a commercial entity that reports entity type 28.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public class Empleado extends EntidadComercial {

    public static final Long TIPO_ENTIDAD = new Long(28L);

    @Override
    public Long getIdTipoEntidad() {
        return TIPO_ENTIDAD;
    }

}
