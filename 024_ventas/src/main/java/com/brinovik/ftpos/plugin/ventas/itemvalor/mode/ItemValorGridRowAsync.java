/*
 * Async-mode grid row that adds nothing to the base row; the async view creates one for each item.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.mode;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.valores.modelo.ItemValor;

public class ItemValorGridRowAsync extends ItemValorGridRow {

  public ItemValorGridRowAsync(ItemValor itemValor) {
    super(itemValor);
  }
  
  
}
