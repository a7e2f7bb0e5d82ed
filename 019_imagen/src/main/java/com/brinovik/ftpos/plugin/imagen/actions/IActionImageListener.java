/*
 * Callbacks that the CHANGE_DIRECTORY and SEARCH_DATABASE actions invoke when executed.
 */
package com.brinovik.ftpos.plugin.imagen.actions;

import com.brinovik.ftpos.commons.actions.IActionListener;

public interface IActionImageListener extends IActionListener {
    
    public void onChangeDirectory();
    
    public void onSearchDatabase();
    
}
