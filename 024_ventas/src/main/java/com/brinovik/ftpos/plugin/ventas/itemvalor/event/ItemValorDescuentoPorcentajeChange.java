/*
 * Change event for a grid row whose discount percentage was edited, passing only the row to
 * listeners.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorDescuentoPorcentajeChange extends OperacionPartChange<ItemValorGridRow> {

  public ItemValorDescuentoPorcentajeChange(ItemValorGridRow source) {
    super(source);
  }

}
