/*
 * Data-free signal event whose source is always null.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ItemValorExecuteReport extends Event<Object> {

  public ItemValorExecuteReport() {
    super(null);
  }

}
