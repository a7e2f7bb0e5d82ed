/*
 * Deletion event keyed by an item number and a forced flag; the no-argument form, which the async
 * view publishes, passes neither.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorDelete extends OperacionPartChange<Short> {

  public ItemValorDelete() {}
  
  public ItemValorDelete(Short nroItem, boolean forced) {
    super(nroItem, forced);
  }

}
