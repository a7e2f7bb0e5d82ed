/*
 * Change event whose source is a convenio operation adapter, optionally paired with a list of
 * product rows to insert; it always answers true to runSync.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.convenio.ConsultaRecetaElectronicaDrogaGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

import java.util.List;

public class ItemValorInsertProducts extends OperacionPartChange<OperacionValorAdapterConvenio> {

  /**
   * Stays null when the one-argument constructor is used, so getProductos callers must handle
   * null; the list is kept as passed, not copied.
   */
  private List<ConsultaRecetaElectronicaDrogaGridRow> productos;

  public ItemValorInsertProducts(OperacionValorAdapterConvenio ovaConvenio) {
    super(ovaConvenio);
  }

  public ItemValorInsertProducts(OperacionValorAdapterConvenio ovaConvenio, List<ConsultaRecetaElectronicaDrogaGridRow> productos) {
    super(ovaConvenio);
    this.productos = productos;
  }

  public List<ConsultaRecetaElectronicaDrogaGridRow> getProductos() {
    return productos;
  }

  public boolean runSync() {
    return true;
  }
}
