package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Source-less event that always answers true to runSync.
 */
public class ItemValorOnLastRowInsert extends Event<Object> {

  public ItemValorOnLastRowInsert() {
    super(null);
  }

  public boolean runSync() {
    return true;
  }
}
