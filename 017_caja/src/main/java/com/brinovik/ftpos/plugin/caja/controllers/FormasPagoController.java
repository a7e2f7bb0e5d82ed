/*
 * Listens for changes to the selected cash-register operations and fills the payment-methods view
 * with one row per payment value of the selected rows. `init` registers an anonymous handler with
 * `Publisher`. Each `OperacionSelectionChangedEvent` passes its selected-row list to
 * `setFormasPago`, which builds the rows and hands them to the view. Both the view and the core
 * manager must be set before any event arrives, because `setFormasPago` uses them directly.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.plugin.caja.events.OperacionSelectionChangedEvent;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.FormasPagoCajaView;
import com.brinovik.ftpos.plugin.caja.views.OpValorCajaGridRow;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;

import java.util.ArrayList;
import java.util.List;

public class FormasPagoController {
	private FormasPagoCajaView formasPagoCajaView;
	
	private ICoreManager coreManager;

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public void setFormasPagoCajaView(FormasPagoCajaView formasPagoCajaView) {
		this.formasPagoCajaView = formasPagoCajaView;
	}

	public FormasPagoCajaView getFormasPagoCajaView() {
		return formasPagoCajaView;
	}
	
	/**
	 * Must be called once after the setters; each call adds another handler, so repeated calls
	 * would rebuild the rows once per registration.
	 */
	public void init() {
		Publisher.addHandler(new EventHandler<OperacionSelectionChangedEvent>(OperacionSelectionChangedEvent.class) {
			@Override
			public void runEvent(OperacionSelectionChangedEvent evt) {
				setFormasPago(evt.getSource());
			}
		});
	}
	
	/**
	 * Flattens the payment values of every selected row into a single list, keeping the order of
	 * the selection and then of each row's payment values.
	 */
	private void setFormasPago(List<ComprobanteCajaGridRow> operaciones) {
		if(operaciones != null && operaciones.size() > 0) {
			List<OpValorCajaGridRow> rows = new ArrayList<>();
			for(ComprobanteCajaGridRow comprobanteCajaGridRow: operaciones) {
				for(OperacionValor ov: comprobanteCajaGridRow.getFormasDePago()) {
					// Cancelled values are skipped only when the operation is a credit note;
					// cancelled values on any other operation still get a row.
					if(ov.getValor().isAnulado() && comprobanteCajaGridRow.getOperacion() instanceof OperacionVentaNotaCredito) {
						continue;
					}
					// For card-installment values, the value manager initializes the installment's
					// `TarjetaCuota`, then that object's card and payment plan. This is skipped
					// when no `TarjetaCuota` is attached.
					if(ov.getValor() instanceof CuotaTarjeta) {
						CuotaTarjeta cuotaTarjeta = (CuotaTarjeta)ov.getValor();
						TarjetaCuota tarjeta = cuotaTarjeta.getTarjetaCuota();
						if(tarjeta != null) {
							coreManager.getValorManager().initialize(cuotaTarjeta, tarjeta);
							coreManager.getValorManager().initialize(tarjeta, tarjeta.getTarjeta());
							coreManager.getValorManager().initialize(tarjeta, tarjeta.getCuotaPlanPago());
						}
					}					
					OpValorCajaGridRow r = new OpValorCajaGridRow(ov);
					rows.add(r);
				}					
			}
			formasPagoCajaView.setFormasPagoRows(rows);
		} else {
			// A null or empty selection clears the view by passing null rather than an empty list.
			formasPagoCajaView.setFormasPagoRows(null);
		}
	}	
}
