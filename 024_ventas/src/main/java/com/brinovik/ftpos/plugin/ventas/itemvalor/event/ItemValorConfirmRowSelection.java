/*
 * Event carrying the grid row whose selection is being confirmed.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;

public class ItemValorConfirmRowSelection extends Event<ItemValorGridRow> {

  public ItemValorConfirmRowSelection(ItemValorGridRow source) {
    super(source);
  }

  /**
   * Always answers true to runSync, like several other events in this package.
   */
  public boolean runSync() {
    return true;
  }
  
}
