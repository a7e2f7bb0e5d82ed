/*
 * Adapts one outgoing-batch result row, an Object array, to a grid row. It has the same shape as
 * the incoming row but adds a failData column at index 5, which moves count through firstBatch to
 * indexes 6 to 9. The array therefore needs at least ten elements.
 */
package com.brinovik.ftpos.plugin.symmetric.views;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

@Grid
@GridColumnOrder(order = { "id", "node", "status", "error", "sqlMessage", "failData", "count", "min", "max", "firstBatch" } )
public class OutgoingBatchGroupGridRow {
	private final Object [] outgoingBatch;
	
	public OutgoingBatchGroupGridRow(Object [] outgoingBatch) {
		this.outgoingBatch = outgoingBatch;
	}
	
	@GridColumn(label = "Id", width = 60)
	public String getId() {
		return toString(outgoingBatch[0]);
	}

	@GridColumn(label = "Nodo", width = 80)
	public String getNode() {
		return toString(outgoingBatch[1]);
	}
	
	@GridColumn(label = "Estado", width = 60)
	public String getStatus() {
		return toString(outgoingBatch[2]);
	}
	
	@GridColumn(label = "Error", width = 60)
	public String getError() {
		return toString(outgoingBatch[3]);
	}
	
	@GridColumn(label = "Mensaje de Error", width = 100)
	public String getSqlMessage() {
		return toString(outgoingBatch[4]);
	}
	
	@GridColumn(label = "Dato Fallido", width = 60)
	public String getFailData() {
		return toString(outgoingBatch[5]);
	}
	
	@GridColumn(label = "Cantidad", width = 60)
	public String getCount() {
		return toString(outgoingBatch[6]);
	}
	
	@GridColumn(label = "Primero", width = 60)
	public String getMin() {
		return toString(outgoingBatch[7]);
	}
	
	@GridColumn(label = "Ultimo", width = 60)
	public String getMax() {
		return toString(outgoingBatch[8]);
	}
	
	@GridColumn(label = "Ultima Fecha", width = 80)
	public String getFirstBatch() {
		return toString(outgoingBatch[9]);
	}
	
	// A null cell becomes an empty string, so it shows as an empty cell.
	private String toString(Object o) {
		return o != null ? o.toString() : "";
	}

}
