/*
 * Change event for a grid row whose per-unit convenio percentage was edited; despite its name, it
 * extends OperacionPartChange.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class ItemValorUnitarioACargoConvenioPorcentaje extends OperacionPartChange<ItemValorGridRow> {

  public ItemValorUnitarioACargoConvenioPorcentaje(ItemValorGridRow source) {
    super(source);
  }

}
