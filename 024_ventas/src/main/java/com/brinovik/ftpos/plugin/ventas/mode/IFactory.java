/*
 * Builds an item-valor controller and a matching view for the sales plugin.
 */
package com.brinovik.ftpos.plugin.ventas.mode;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorController;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;

public interface IFactory {
    public ItemValorController createItemValorController();

    public ItemValorView createItemValorView();
}
