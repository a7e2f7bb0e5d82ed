/*
 * Change event for a grid row whose per-unit convenio amount was edited, passing only the row to
 * listeners.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorUnitarioACargoConvenioMontoChange extends OperacionPartChange<ItemValorGridRow> {

  public ItemValorUnitarioACargoConvenioMontoChange(ItemValorGridRow source) {
    super(source);
  }

}
