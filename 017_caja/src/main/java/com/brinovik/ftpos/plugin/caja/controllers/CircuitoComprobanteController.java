/*
 * Fills the circuit view from the voucher rows selected in the cash desk. init registers a handler
 * for OperacionSelectionChangedEvent. For each selected row, the controller turns every
 * OperacionValor of the row's voucher into a circuit row and hands the combined list to the view.
 * The circuit rows are built once per voucher row and stored on it, so selecting the row again
 * reuses them instead of reading the voucher.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.plugin.caja.events.OperacionSelectionChangedEvent;
import com.brinovik.ftpos.plugin.caja.views.CircuitoCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.CircuitoComprobanteView;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CircuitoComprobanteController {

	private CircuitoComprobanteView circuitoComprobanteView;
	private ICoreManager coreManager;

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public void setCircuitoComprobanteView(
			CircuitoComprobanteView circuitoComprobanteView) {
		this.circuitoComprobanteView = circuitoComprobanteView;
	}

	public CircuitoComprobanteView getCircuitoComprobanteView() {
		return circuitoComprobanteView;
	}

	public void init() {
		Publisher.addHandler(new EventHandler<OperacionSelectionChangedEvent>(OperacionSelectionChangedEvent.class) {

			@SuppressWarnings("unchecked")
			public void runEvent(OperacionSelectionChangedEvent evt) {
				CircuitoComprobanteController.this.setCircuitoComprobante(evt.getSource());
			}

		});
	}


	@SuppressWarnings("unchecked")
	private void setCircuitoComprobante(List<ComprobanteCajaGridRow> list) {
		// A null or empty selection clears the view by passing null.
		if (list != null && list.size() > 0) {
			List<CircuitoCajaGridRow> rowsCircuitos;
			List<CircuitoCajaGridRow> todosRowsCircuitos = new ArrayList<CircuitoCajaGridRow>();
			for (ComprobanteCajaGridRow comprobanteCajaGridRow : list) {
				rowsCircuitos = comprobanteCajaGridRow.getCircuitos();
				// Rows without stored circuits build and store them first. Rows that already have
				// circuits add the stored list as it is.
				if ( rowsCircuitos == null) {
					// Los circuitos se arman una sola vez y quedan guardados en la fila
					final Valor comprobante = comprobanteCajaGridRow.getOperacion().getComprobante();
					final Set<OperacionValor> operacionesValor = comprobante.getOperacionesValor();
					CircuitoCajaGridRow r;
					rowsCircuitos = new ArrayList<CircuitoCajaGridRow>();
					for (OperacionValor ov : operacionesValor) {
						r = new CircuitoCajaGridRow(ov);
						rowsCircuitos.add(r);
					}
					comprobanteCajaGridRow.setCircuitos(rowsCircuitos);
					todosRowsCircuitos.addAll(rowsCircuitos);
				} else {
					todosRowsCircuitos.addAll(rowsCircuitos);
				}

				// The view gets the list accumulated so far after every row, so the last call
				// carries all rows. For example, two selected vouchers with 3 and 2 value links
				// give 3 and then 5 circuit rows.
				circuitoComprobanteView.setCircuitoRows(todosRowsCircuitos);
			}
		} else {
			circuitoComprobanteView.setCircuitoRows(null);
		}
	}
}
