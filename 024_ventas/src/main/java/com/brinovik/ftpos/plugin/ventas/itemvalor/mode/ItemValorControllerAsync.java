/*
 * Async-mode item controller that supplies its own context id and builds the async view, whose
 * rows are ItemValorGridRowAsync.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.mode;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorController;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;

public class ItemValorControllerAsync extends ItemValorController {

  @Override
  public String getContextId() {
    return "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.AsyncMode";
  }
  
  @Override
  public ItemValorView createView() {
    return new ItemValorViewAsync();
  }
}
