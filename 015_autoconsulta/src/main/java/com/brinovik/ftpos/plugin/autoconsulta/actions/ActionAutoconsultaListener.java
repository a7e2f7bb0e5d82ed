/*
 * Supplies an action listener whose search-by-group callback accepts the call and does no work.
 */
package com.brinovik.ftpos.plugin.autoconsulta.actions;

import com.brinovik.ftpos.commons.actions.ActionListener;

public class ActionAutoconsultaListener extends ActionListener implements
                IActionAutoconsultaListener {

        @Override
        public void onSearchProductByGroup() {
        }

}
