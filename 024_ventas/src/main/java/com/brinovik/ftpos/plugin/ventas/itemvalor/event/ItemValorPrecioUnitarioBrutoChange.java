/*
 * Change event for a grid row whose gross unit price was edited, passing only the row to
 * listeners.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorPrecioUnitarioBrutoChange extends OperacionPartChange<ItemValorGridRow> {

  public ItemValorPrecioUnitarioBrutoChange(ItemValorGridRow source) {
    super(source);
  }

}
