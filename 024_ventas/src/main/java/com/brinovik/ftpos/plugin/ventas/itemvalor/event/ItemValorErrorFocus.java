/*
 * Data-free signal event whose source is always null.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ItemValorErrorFocus extends Event<Object> {

  public ItemValorErrorFocus() {
    super(null);
  }

}
