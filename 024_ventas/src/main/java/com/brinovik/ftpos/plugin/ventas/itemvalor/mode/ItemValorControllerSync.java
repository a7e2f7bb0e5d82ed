/*
 * Sync-mode item controller that builds the sync view and, once the base confirmation succeeds,
 * marks the row confirmed so that its product code and price lock.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.mode;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorController;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;

public class ItemValorControllerSync extends ItemValorController {

  @Override
  public String getContextId() {
    return "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.SyncMode";
  }
  

  @Override
  public ItemValorView createView() {
    return new ItemValorViewSync();
  }
  
  @Override
  protected boolean confirmRow(ItemValorGridRow selected) {
    boolean ok = super.confirmRow(selected);
    if (ok) {
      // The cast relies on the row coming from ItemValorViewSync, whose createRow builds
      // ItemValorGridRowSync; any other row type would throw ClassCastException.
      ItemValorGridRowSync r = (ItemValorGridRowSync) selected;
      r.setConfirmed(true);
    }
    
    return ok;
  }
}
