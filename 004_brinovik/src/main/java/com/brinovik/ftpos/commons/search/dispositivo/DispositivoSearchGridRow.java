/*
 * Wraps a Dispositivo as a grid row with one "Nombre" column. Both the id and the name are read
 * from the entity held by the EntidadBaseSearchGridRow base.
 */
package com.brinovik.ftpos.commons.search.dispositivo;

import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

/**
 * Fila del control de Busqueda de dispositivos
 */
public class DispositivoSearchGridRow extends EntidadBaseSearchGridRow<Dispositivo> {

    public DispositivoSearchGridRow(Dispositivo dispositivo) {
        super(dispositivo);
    }

    /**
     * Reports the wrapped device's id instead of keeping a separate row field.
     */
    @Override
    public Long getId() {
        return getDispositivo().getId();
    }

    @GridColumn(label = "Nombre", width = 250)
    public String getNombre() {
        return getDispositivo().getNombre();
    }

    public Dispositivo getDispositivo() {
       return super.getBaseEntity();
    }
}
