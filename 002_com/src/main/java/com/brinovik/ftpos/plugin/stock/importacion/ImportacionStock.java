/*
 * Asks the user for a stock import file through an SWT file dialog over the active workbench
 * window, starting in the node's getPathMensajeIda() folder when that path is set.
 */
package com.brinovik.ftpos.plugin.stock.importacion;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class ImportacionStock implements IImportacionStock 
{
	protected final Logger logger = Logger.getLogger(this.getClass());
	

	public String getArchivoAProcesar(NodoPorEntidad nodo) 
	{
		FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		fd.setText("Seleccione archivo para importación de Stock");
		if (nodo.getPathMensajeIda() != null) 
		{
			fd.setFilterPath(nodo.getPathMensajeIda());
		}
		String res = fd.open();
		if (res != null) 
		{
			// open() gives the full path, or null on cancel, but only the bare file name is
			// returned here.
			return fd.getFileName();
		}
		return null;
	}
}
