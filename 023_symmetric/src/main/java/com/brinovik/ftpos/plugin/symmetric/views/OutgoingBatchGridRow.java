/*
 * Wraps an OutgoingBatch object as a grid row with four 300-wide columns (id, node, status and
 * creation time), each getter delegating to the wrapped batch.
 */
package com.brinovik.ftpos.plugin.symmetric.views;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.symmetric.OutgoingBatch;

import java.util.Calendar;

@Grid
@GridColumnOrder(order = { "id", "node", "status", "createTime" } )
public class OutgoingBatchGridRow {
	private final OutgoingBatch outgoingBatch;
	
	public OutgoingBatchGridRow(OutgoingBatch outgoingBatch) {
		this.outgoingBatch = outgoingBatch;
	}
	
	@GridColumn(label = "Id", width = 300)
	public String getId() {
		return outgoingBatch.getId();
	}

	@GridColumn(label = "Nodo", width = 300)
	public String getNode() {
		return outgoingBatch.getNode();
	}
	
	@GridColumn(label = "Estado", width = 300)
	public String getStatus() {
		return outgoingBatch.getStatus();
	}
	
	@GridColumn(label = "Fecha Creacion", width = 300)
	public Calendar getCreateTime() {
		return outgoingBatch.getCreateTime();
	}
}
