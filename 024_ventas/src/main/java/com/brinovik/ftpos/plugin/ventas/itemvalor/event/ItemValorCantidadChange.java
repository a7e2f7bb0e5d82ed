/*
 * Change event for a grid row's quantity that also keeps the value the quantity held before the
 * edit.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

import java.math.BigDecimal;

public class ItemValorCantidadChange extends OperacionPartChange<ItemValorGridRow> {
  
  /**
   * Prior quantity, stored exactly as passed, so it may be null.
   */
  private final BigDecimal oldValue;

  public ItemValorCantidadChange(ItemValorGridRow source, BigDecimal oldValue) {
    super(source);
    this.oldValue = oldValue;
  }

  public BigDecimal getOldValue() {
    return oldValue;
  }
  
}
