package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoOpen;

/**
 * Product-open event whose source is the grid row with the changed product name; being a
 * ProductoOpen subclass, it is also a ProductoOpen.
 */
public class ItemValorNombreProductoChange extends ProductoOpen {

  public ItemValorNombreProductoChange(ItemValorGridRow source) {
    super(source);
  }

}
