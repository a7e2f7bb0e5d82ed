/*
 * Change event whose source is the configured sale price type entity; it always answers true to
 * runSync.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class TipoPrecioVentaConfiguradoChange extends OperacionPartChange<Entidad> {

  public TipoPrecioVentaConfiguradoChange(Entidad precioVentaConfigurado) {
    super(precioVentaConfigurado);
  }
  
  public boolean runSync() {
    return true;
  }

}
