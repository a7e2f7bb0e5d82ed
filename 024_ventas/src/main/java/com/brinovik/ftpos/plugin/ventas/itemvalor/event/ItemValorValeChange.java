/*
 * Change event for a grid row whose vale value was edited, passing only the row to listeners.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorValeChange extends OperacionPartChange<ItemValorGridRow> {

  public ItemValorValeChange(ItemValorGridRow source) {
    super(source);
  }

}
