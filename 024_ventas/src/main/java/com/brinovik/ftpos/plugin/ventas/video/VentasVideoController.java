/*
 * Listens on the shared Publisher for sales-screen events and maps each one to the video it should
 * trigger. Product and item selections pass their Producto, or null, to the inherited
 * mostrarVideo. Entity changes from the receipt, agreement and payment-method views pass their
 * Entidad instead. A reset or a confirmed operation calls mostrarVideoDefault. No handler exists
 * until init runs, so it must be called before these events are published, and every call to init
 * registers the seven handlers again.
 */
package com.brinovik.ftpos.plugin.ventas.video;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.video.VideoController;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewEntidadSelected;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoSelectionChange;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoEntidadSelected;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import org.apache.log4j.Logger;

public class VentasVideoController extends VideoController {

	/**
	 * Used only to trace the confirm handler below.
	 */
	private final Logger logger = Logger.getLogger(VentasVideoController.class);
	
	public VentasVideoController() {
		super();
	}
	
	public void init() {
		
		// A selection event may carry a null source, for example when the selection is cleared, so
		// the product is read only when a source exists.
		Publisher.addHandler(new EventHandler<ProductoSelectionChange>(ProductoSelectionChange.class) {
			@Override
			public void runEvent(ProductoSelectionChange e) {
				// A null source becomes a null Producto and is passed on unchanged, rather than
				// causing a NullPointerException on getProducto.
				Producto p = (e.getSource() == null) ? null : e.getSource().getProducto();
				mostrarVideo(p);
			}
		});
		
		
		Publisher.addHandler(new EventHandler<ItemValorSelectionChanged>(ItemValorSelectionChanged.class) {
			@Override
			public void runEvent(ItemValorSelectionChanged e) {
				Producto p = (e.getSource() == null) ? null : e.getSource().getProducto();
				mostrarVideo(p);
			}
		});
		
		Publisher.addHandler(new EventHandler<EntidadComprobanteChange>(EntidadComprobanteChange.class) {
			@Override
			public void runEvent(EntidadComprobanteChange e) {
				// The source is cast to Entidad, so publishing this event with any other source
				// type throws a ClassCastException here.
				mostrarVideo((Entidad)e.getSource());
			}
		});
		
		Publisher.addHandler(new EventHandler<ConvenioViewEntidadSelected>(ConvenioViewEntidadSelected.class) {
			@Override
			public void runEvent(ConvenioViewEntidadSelected e) {
				mostrarVideo(e.getSource());
			}
		});
		
		Publisher.addHandler(new EventHandler<TotalesFormaPagoEntidadSelected>(TotalesFormaPagoEntidadSelected.class) {
			@Override
			public void runEvent(TotalesFormaPagoEntidadSelected e) {
				mostrarVideo(e.getSource());
			}
		});
		
		// Unlike the selection handlers above, the reset and confirm handlers override postEvent
		// rather than runEvent.
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
			@Override
			public void postEvent(OperacionReset e) {
				mostrarVideoDefault();
			}
		});
		
		Publisher.addHandler(new EventHandler<OperacionConfirm>(OperacionConfirm.class) {
			@Override
			public void postEvent(OperacionConfirm evt) {
				logger.debug("POST Confirmar operacion");
				mostrarVideoDefault();
			}
			
		});
		
	}
}
