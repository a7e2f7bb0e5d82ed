/*
 * Change event for a grid row whose per-unit convenio units were edited, passing only the row to
 * listeners.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorUnitarioACargoConvenioUnidadesChange extends OperacionPartChange<ItemValorGridRow> {

  public ItemValorUnitarioACargoConvenioUnidadesChange(ItemValorGridRow source) {
    super(source);
  }

}
