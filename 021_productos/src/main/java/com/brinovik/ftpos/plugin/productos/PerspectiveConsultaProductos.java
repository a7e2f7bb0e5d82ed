/*
 * Eclipse perspective for the product query screen: the product list on top, a detail folder to
 * its right and a browser folder below that detail folder, with the editor area hidden. Each
 * folder takes any secondary-id instance of its view through a ":*" placeholder.
 */
package com.brinovik.ftpos.plugin.productos;

import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoView;
import com.brinovik.ftpos.plugin.productos.views.ProductosView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PerspectiveConsultaProductos extends Perspective {

	/**
	 * getId always returns this value; setId ignores its argument, so the id cannot be changed
	 * through the setter.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.productos.PerspectiveConsultaProductos";
	
	@Override
	public String getId() {
		return ID;
	}
	
	@Override
	public void setId(String id) {

	}
	
	
	
	@Override
    public void createInitialLayout(IPageLayout layout) {
        addToolBarLayout(layout);//Es necesario para los toolBars!!!
        
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);       
                
        // A TOP split gives the list 65% of the editor area's space and leaves the hidden editor
        // area the rest.
        layout.addView(ProductosView.ID, IPageLayout.TOP, 0.65f, editorArea);
        
        // A RIGHT split with ratio 0.6 leaves 60% of the list's width to the list and 40% to this
        // folder. The folder id "productoView" is the reference the lower folder is placed
        // against.
        IFolderLayout folderProductoView = layout.createFolder("productoView", IPageLayout.RIGHT, 0.6f, ProductosView.ID);
        // The ":*" suffix lets views with this primary id and any secondary id open in this folder
        // instead of elsewhere.
        String viewPlaceHolder = ConsultaProductoView.ID + ":*";
        folderProductoView.addPlaceholder(viewPlaceHolder);
        folderProductoView.addView(ConsultaProductoView.ID);
        
        // A BOTTOM split with ratio 0.60 keeps 60% of the detail folder's height on top and gives
        // the browser folder the lower 40%.
        IFolderLayout folderBrowserView = layout.createFolder("derecha-inferior", IPageLayout.BOTTOM, 0.60f, "productoView");
        String BrowserViewHolder = ConsultaProductoBrowserView.ID + ":*";
        folderBrowserView.addPlaceholder(BrowserViewHolder);
        folderBrowserView.addView(ConsultaProductoBrowserView.ID);
    }
	
}
