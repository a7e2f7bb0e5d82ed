/*
 * Publisher event carrying the list of selected voucher rows. Both caja controllers read it
 * through `getSource`, and they treat a null or empty list as no selection.
 */
package com.brinovik.ftpos.plugin.caja.events;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;

import java.util.List;

public class OperacionSelectionChangedEvent extends Event<List<ComprobanteCajaGridRow>> {
	public OperacionSelectionChangedEvent(List<ComprobanteCajaGridRow> selectedRows) {
		super(selectedRows);
	}

}
