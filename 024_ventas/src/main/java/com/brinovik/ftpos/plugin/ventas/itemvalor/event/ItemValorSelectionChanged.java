package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;

/**
 * Event carrying the newly selected grid row; it always answers true to runSync.
 */
public class ItemValorSelectionChanged extends Event<ItemValorGridRow> {
  
  public ItemValorSelectionChanged(ItemValorGridRow source) {
    super(source);
  }

  public boolean runSync() {
    return true;
  }

}
