/*
 * Declares the listener contract, adding one search-products-by-group callback to the inherited
 * action callbacks.
 */
package com.brinovik.ftpos.plugin.autoconsulta.actions;

import com.brinovik.ftpos.commons.actions.IActionListener;

public interface IActionAutoconsultaListener extends IActionListener {

        public void onSearchProductByGroup();
}
