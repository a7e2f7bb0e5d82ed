package com.brinovik.ftpos.commons.search.producto;

/**
 * Determina las acciones de filtro que se pueden realizar para la búsqueda de productos.
 * 
 */
public enum ProductoSearchAccion {
    /**
     * Indica que deseo realizar una búsqueda avanzada (algunas veces es llamada "por categorías")
     */
    BUSQUEDA_PLENA{ 
        // Before confirming, this opens the advanced panel if it is hidden, filters by groups and
        // refocuses the text. After confirming, it restores the previous text and reruns the
        // filter.
        public boolean prepareAction(IProductoSearchDialog dialog) {
            if (!dialog.isConfirm()) {
                if (!dialog.isAdvancedSearchVisible()) {
                    dialog.toggleAdvancedSearchState();
                }
                dialog.filtrarPorGrupos();
                dialog.getFilter().forceFocus();
            } else {
            	dialog.restoreLastFilterText ();
                dialog.refilter();
            }
            return false; // busqueda plena no cierra el dialogo
        }
    },
    
    /**
     * Indica que solo deseo buscar por el texto ingresado
     */
    FILTRO_RAPIDO{
        public boolean prepareAction(IProductoSearchDialog dialog) {
            return false;
        }
    }
    ;
    /**
     * Returns whether the action closes the dialog. Both constants return false.
     */
    public abstract boolean prepareAction(IProductoSearchDialog dialog);
}
