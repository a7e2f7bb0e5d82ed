/*
 * Handles NatTable inline-edit events by converting the event's coordinates into the local space
 * of gridLayer and, when that works, passing the cell at those positions to
 * ZInlineCellEditController with the event's parent, initial value and config registry.
 */
package com.brinovik.ftpos.grid.edit.event;

import com.brinovik.ftpos.grid.edit.ZInlineCellEditController;

import org.eclipse.nebula.widgets.nattable.edit.event.InlineCellEditEvent;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEventHandler;

@Deprecated
public class ZInlineCellEditEventHandler implements ILayerEventHandler<InlineCellEditEvent> {

    /**
     * Layer whose coordinate space the event positions are converted into before the cell lookup.
     */
    private final ILayer gridLayer;

    public ZInlineCellEditEventHandler(ILayer gridLayer) {
        this.gridLayer = gridLayer;
    }

    public Class<InlineCellEditEvent> getLayerEventClass() {
        return InlineCellEditEvent.class;
    }

    public void handleLayerEvent(InlineCellEditEvent event) {
        // A false result means the position does not map onto gridLayer, so no editor is opened.
        if (event.convertToLocal(this.gridLayer)) {
            ILayerCell cell = this.gridLayer.getCellByPosition(event.getColumnPosition(), event.getRowPosition());
            ZInlineCellEditController.editCell(cell, event.getParent(), event.getInitialValue(),
                    event.getConfigRegistry());
        }
    }
}
