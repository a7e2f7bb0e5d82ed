/*
 * Sync-mode grid row that, on top of the base rules, locks product code and price editing once the
 * row is confirmed.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.mode;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.valores.modelo.ItemValor;

public class ItemValorGridRowSync extends ItemValorGridRow {

  /**
   * Set true by the sync controller after a successful confirmation; only setConfirmed(false)
   * clears it.
   */
  private boolean confirmed =false;
  
  public ItemValorGridRowSync(ItemValor itemValor) {
    super(itemValor);
  }

  @Override
  protected boolean getProductoIngresadoEditable() {
    // ¿puede escribir codigo de producto?
    if (super.getProductoIngresadoEditable() && !confirmed) {
      return true;
    } 
    return false;
  }
  
  @Override
  protected boolean getPrecioEditable() {
    // ¿puede modificar el precio?
    if (super.getPrecioEditable() && !confirmed) {
      return true;
    } 
    return false;
  }
  
  public void setConfirmed(boolean confirmed) {
    this.confirmed = confirmed;
  }
}
