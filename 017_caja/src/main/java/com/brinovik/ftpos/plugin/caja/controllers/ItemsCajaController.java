/*
 * Listens for selection changes and fills the items view with the line items of every selected
 * voucher, headed by a synthetic totals row. `init` registers the handler, and `setItems` clears
 * the view, loads each voucher's items and their additional data through the operation manager,
 * and accumulates the totals. The totals row is added to the list first and filled in after the
 * loop, so it stays on top while carrying the final figures.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.caja.events.OperacionSelectionChangedEvent;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.ItemCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.ItemsCajaView;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class ItemsCajaController {
	private ItemsCajaView itemsCajaView;
	
	private ICoreManager coreManager;
	
	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public void setItemsCajaView(ItemsCajaView itemsCajaView) {
		this.itemsCajaView = itemsCajaView;
	}

	public ItemsCajaView getItemsCajaView() {
		return itemsCajaView;
	}

	public void init() {
		Publisher.addHandler(new EventHandler<OperacionSelectionChangedEvent>(OperacionSelectionChangedEvent.class) {
			@Override
			public void runEvent(OperacionSelectionChangedEvent evt) {
				setItems(evt.getSource());
			}
		});
	}
	
	private void setItems(List<ComprobanteCajaGridRow> operaciones) {
		// Clearing first means a null or empty selection leaves the view with no rows.
		itemsCajaView.setItemsRows(null);

		if(CollectionUtils.isEmpty(operaciones)) {
			return;
		}
		BigDecimal totalComprobantes = BigDecimal.ZERO;
		BigDecimal totalUnidades = BigDecimal.ZERO;
		List<ItemCajaGridRow> rows = new ArrayList<>();

		ItemCajaGridRow rowTotales = crearFilaTotales();
		rows.add(rowTotales);
		
		for(ComprobanteCajaGridRow comprobanteCajaGridRow: operaciones) {
			Valor comprobante = comprobanteCajaGridRow.getOperacion().getComprobante();
			// The `itemsLeidos` flag on the grid row records that the item collection was already
			// initialized, so reselecting the same voucher skips that call. The additional data of
			// each item is still initialized on every pass.
			if(!comprobanteCajaGridRow.itemsLeidos) {
				coreManager.getOperacionManager().initialize(comprobante, comprobante.getItemsValor());
				comprobanteCajaGridRow.itemsLeidos = true;
			}

			for(ItemValor item: comprobante.getItemsValor()) {
				// Each item's additional data, and then the detail set of each datum, is
				// initialized before the item becomes a row.
				coreManager.getOperacionManager().initialize(item, item.getDatosAdicionales());
				for(PrototipoDatoAdicionalItemValor pdaIV: item.getDatosAdicionales()) {
					Set<? extends PrototipoDatoAdicionalDetalle> detalleIV = pdaIV.getDetalle();
					coreManager.getOperacionManager().initialize(pdaIV, detalleIV);
				}
				// Sums item quantities across all selected vouchers. For example, quantities 2 and
				// 3.5 give 5.5, shown later as "Unidades 5" because `toBigInteger` drops the
				// fraction.
				totalUnidades = totalUnidades.add(item.getCantidad());
				ItemCajaGridRow r = new ItemCajaGridRow(item);
				rows.add(r);
			}
			// Counts selected vouchers, one per grid row, including vouchers that have no items.
			totalComprobantes = totalComprobantes.add(BigDecimal.ONE);
		}
		// The quantity column of the totals row holds the voucher count, while the unit total goes
		// into its `Valor` codification text.
		rowTotales.getItemValor().setCantidad(totalComprobantes);
		rowTotales.getItemValor().getValor().setCodificacion(new StringBuilder("Unidades ")
		.append(totalUnidades.toBigInteger().toString()).toString());
		
		itemsCajaView.setItemsRows(rows);
	}

	/**
	 * Builds a new `ItemValor` with a product named TOTALES and its own `Valor`, giving the totals
	 * row fields that `setItems` can fill in.
	 */
	private ItemCajaGridRow crearFilaTotales() {
		ItemValor total = new ItemValor();
		Producto producto = new Producto();
		producto.setNombre("TOTALES");
		total.setProducto(producto);
		Valor valor = new Valor();
		valor.setId(1L);
		total.setValor(valor);
		return new ItemCajaGridRow(total);
	}
}
