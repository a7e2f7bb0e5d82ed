/*
 * Gallery-based product browser for the sales perspective. Clicking a group icon publishes
 * ProductoBrowserGrupoSeleccionado, which ProductoController answers by calling showChildGroups or
 * mostrarProductos. Product icons are remembered in gi2producto, so a later click on one publishes
 * ProductoBrowserProductoSeleccionado instead of being treated as a group. Deactivating the
 * perspective returns the browser to its default view, and every sales action callback here is
 * empty.
 */
package com.brinovik.ftpos.plugin.ventas.producto;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.producto.ProductoBrowserView;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.actions.IActionVentaListener;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoBrowserGrupoSeleccionado;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoBrowserProductoSeleccionado;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class VentasProductoBrowserView extends ProductoBrowserView implements IActionVentaListener {

	public static String ID = "com.brinovik.ftpos.plugin.ventas.producto.ventasproductobrowserview";

	/**
	 * Maps each product icon created by mostrarProductos to its product. This class only adds
	 * entries, so a lookup miss in selectGroup means the icon is not a product.
	 */
	protected Map<GalleryItem, Producto> gi2producto = new HashMap<GalleryItem, Producto>();
	
	public VentasProductoBrowserView() {
		
		addActionRequiredListener(new PerspectiveVentas() {
			
			public void onDeactivation() {
				showDefaultView(true);
			}
		});
	}
	
	public String getId() {
		
		return ID;
	}
	
	protected void fireGrupoSeleccionado(Grupo grupoSeleccionado) {
		
		Publisher.pushEvent(new ProductoBrowserGrupoSeleccionado(grupoSeleccionado));
	}

	/**
	 * Adds one icon per product to childrenGroup, using the stored thumbnail when the product has
	 * an image and the default product icon otherwise. It then selects the first icon added; an
	 * empty list adds nothing and leaves the selection unchanged.
	 */
	public void mostrarProductos(List<Producto> productos) {
		
		GalleryItem iconToSelect = null;
		for (Producto producto : productos) {
			
			Image image;
			if (producto.getNodoPorProductoImagen() != null) {
				
			    byte[] thumbnail = producto.getNodoPorProductoImagen().getImagen().getThumbnail();
			    // Display.getCurrent() returns null off the SWT UI thread, so this method must run
			    // on that thread.
			    image = ImageUtilsSWT.getSWTImage(Display.getCurrent(), thumbnail);
			}
			else {
			    	
			    image = GUIHelper.getImage("/icons/producto_thumbnail.png");
			}
			GalleryItem gi = createIcon(childrenGroup, image, producto.getNombreCorto());
			gi2producto.put(gi, producto);
			gallery.redraw();
			
			if (iconToSelect == null) {
				
				iconToSelect = gi;
			}
		}
		if (iconToSelect != null) {

			gallery.setSelection(new GalleryItem[] {iconToSelect});
		}	
	}
	
	/**
	 * Product icons publish a product selection; any icon missing from gi2producto falls back to
	 * the base group handling.
	 */
	@Override
	protected void selectGroup(GalleryItem icon) {
		
		Producto producto = gi2producto.get(icon);
		if (producto != null) {
			
			Publisher.pushEvent(new ProductoBrowserProductoSeleccionado(producto));
		}
		else {
			
			super.selectGroup(icon);
		}
	}

	public void onSkipExecution() {
		
	}

	public void onRescateOperacionTemporal() {
		
	}

	public void onChangeOrientation() {
		
	}

	public void onMoreDetail() {
		
	}

	public void onSaveTemporal() {
		
	}

	public void onSavePending() {
		
	}

	public void onConsultarComprobante() {
		
	}

	public void onOpenProduct() {
		
	}

	@Override
	public void onActivatePrototype() {
		
	}

	@Override
	public void onOpenVentaConcomitante() {
		
	}

	@Override
	public void onCreateReceiptClient() {
		
	}

	@Override
	public void onShowClientHistory() {
	}

	@Override
	public void onClientBalanceCheck() {
		
		
	}

	@Override
	public void onConsultarCobertura() {
	}

	@Override
	public void onShowProductEvolution() {
		
	}

	@Override
	public void onActivateValuePrototype() {
		
	}

}
