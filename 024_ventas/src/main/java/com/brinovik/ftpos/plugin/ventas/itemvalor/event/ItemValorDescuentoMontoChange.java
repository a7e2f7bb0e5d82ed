/*
 * Change event for a grid row whose discount amount was edited, passing only the row to listeners.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorDescuentoMontoChange extends OperacionPartChange<ItemValorGridRow> {

  public ItemValorDescuentoMontoChange(ItemValorGridRow source) {
    super(source);
  }
  
}
