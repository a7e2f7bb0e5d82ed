/*
 * Grid row for one line of a prescription's detail, shown as raw text in a single Item column;
 * ConsultaRecetasElectronicasDialog builds one per string in the detail's item list.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

@GridColumnOrder(order = {"item"})
public class ConsultaRecetasElectronicasItemGridRow extends AbstractBasicSearchGridRow<Basic> {

	String item;
	
	public ConsultaRecetasElectronicasItemGridRow(String item) {
		this.item=item;
	}
	
	@GridColumn(label = "Item", width = 600, sortable = true)
	public String getItem() {
		return item;
	}
	
	
}
