/*
 * Event that hands listeners the grid row being deactivated, with no further data.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;

public class ItemValorDeactivate extends Event<ItemValorGridRow> {

  public ItemValorDeactivate(ItemValorGridRow row) {
    super(row);
  }

  /**
   * Always answers true to runSync.
   */
  public boolean runSync() {
    return true;
  }

}
