/*
 * Async-mode view that builds async grid rows and, on delete, publishes an ItemValorDelete with no
 * item number or forced flag.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.mode;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorDelete;
import com.brinovik.ftpos.valores.modelo.ItemValor;

public class ItemValorViewAsync extends ItemValorView {

  @Override
  protected ItemValorGridRow createRow(ItemValor item) {
    return new ItemValorGridRowAsync(item);
  }
  
   public void onDelete() {
    // Publishes without reading any selection, so the event names no item.
    Publisher.pushEvent(new ItemValorDelete());
  }
  
}
