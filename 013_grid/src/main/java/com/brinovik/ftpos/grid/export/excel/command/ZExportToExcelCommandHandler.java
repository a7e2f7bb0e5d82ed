package com.brinovik.ftpos.grid.export.excel.command;

import org.eclipse.nebula.widgets.nattable.export.command.ExportCommandHandler;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

/**
 * Handles the export command on the grid layer, writing the grid through the exporter registered
 * in the configuration (the Excel exporter of the grid's export bindings).
 */
public class ZExportToExcelCommandHandler extends ExportCommandHandler {

	public ZExportToExcelCommandHandler(ILayer layer) {
		super(layer);
	}

}
