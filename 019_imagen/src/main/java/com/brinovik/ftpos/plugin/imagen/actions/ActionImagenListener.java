/*
 * Image action listener whose two callbacks are empty, so dispatching either action to it does
 * nothing.
 */
package com.brinovik.ftpos.plugin.imagen.actions;

import com.brinovik.ftpos.commons.actions.ActionListener;

public class ActionImagenListener extends ActionListener implements IActionImageListener {

    @Override
    public void onChangeDirectory() {
        
    }

    @Override
    public void onSearchDatabase() {
        
    }
}
