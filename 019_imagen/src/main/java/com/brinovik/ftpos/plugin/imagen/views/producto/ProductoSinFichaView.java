/*
 * Product viewer for the image perspective that hides the "view file" button and follows product
 * selections published elsewhere. The constructor attaches the perspective's default action
 * executor. create() builds the inherited widgets first and then subscribes to
 * ProductoSelectedEvent, passing each event's source to selectionChanged.
 */
package com.brinovik.ftpos.plugin.imagen.views.producto;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.plugin.imagen.PerspectiveImagen;
import com.brinovik.ftpos.plugin.imagen.event.ProductoSelectedEvent;

import org.eclipse.swt.widgets.Composite;

public class ProductoSinFichaView extends ProductoViewer { 
    public static String ID = "com.brinovik.ftpos.plugin.imagen.views.productosinfichaview";

    public ProductoSinFichaView() {
    	super();
    	addActionRequiredListener(PerspectiveImagen.getDefaultActionExecutor());
    }
    
    public String getId() {
    	return ID;
    }
    
    /**
     * El id de esta vista es fijo; el valor recibido se ignora.
     */
    public void setId(String id) {
    }

	protected int getLabelDefaultWidth() {
		return 100;
	}

  	@Override
  	public void create(Composite parent) {  		
        super.create(parent);
        // Subscribing after super.create means selection events arrive only once the inherited
        // widgets exist.
        addPublisherHandlers();
    }
    
    private void addPublisherHandlers() {
        Publisher.addHandler(new EventHandler<ProductoSelectedEvent>(ProductoSelectedEvent.class) {
            @Override
            public void runEvent(ProductoSelectedEvent e) {
            	selectionChanged(e.getSource());
            }
        });
    }

	/**
	 * Returning false keeps the base viewer from offering the "view file" button.
	 */
	protected boolean mostrarBotonVerFicha() {
    	return false;
    }
}
