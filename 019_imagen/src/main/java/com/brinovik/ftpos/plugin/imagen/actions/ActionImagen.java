/*
 * Named actions dispatched to an image action listener: CHANGE_DIRECTORY and SEARCH_DATABASE
 * override execute to call the matching callback on the listener passed in.
 */
package com.brinovik.ftpos.plugin.imagen.actions;

import com.brinovik.ftpos.commons.actions.Action;

public class ActionImagen extends Action<IActionImageListener>{

    public ActionImagen( String name ) {
        super(name);
    }

    public static final ActionImagen CHANGE_DIRECTORY = new ActionImagen("CHANGE_DIRECTORY"){
        @Override
        public void execute( IActionImageListener listener ) {
            listener.onChangeDirectory();
        }
    };
    
    /**
     * Keeps the inherited execute, so no IActionImageListener callback is called for this action.
     */
    public static final ActionImagen REFRESH_DIRECTORY = new ActionImagen("REFRESH_DIRECTORY");
    
    public static final ActionImagen SEARCH_DATABASE = new ActionImagen("SEARCH_DATABASE") {
        @Override
        public void execute( IActionImageListener listener ) {
            listener.onSearchDatabase();
        }
    };
}
