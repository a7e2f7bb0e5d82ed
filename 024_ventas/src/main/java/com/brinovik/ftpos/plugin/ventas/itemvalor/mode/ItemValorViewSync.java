package com.brinovik.ftpos.plugin.ventas.itemvalor.mode;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;
import com.brinovik.ftpos.valores.modelo.ItemValor;

/**
 * Sync-mode view whose only change is building ItemValorGridRowSync rows, which the sync
 * controller later marks confirmed.
 */
public class ItemValorViewSync extends ItemValorView {

  @Override
  protected ItemValorGridRow createRow(ItemValor item) {
    return new ItemValorGridRowSync(item);
  }
}
