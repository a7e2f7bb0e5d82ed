/*
 * Asks the user, on the UI thread, whether to run an approximate product search after a search
 * finds nothing. On yes it shows a non-blocking wait notification, and the answer is returned to
 * the calling thread.
 */
package com.brinovik.ftpos.commons.search.producto;

import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import org.eclipse.swt.widgets.Display;

public class ProductoSearchSimilarityHelper
	{
	public static boolean showMessage(final String textToSearch)
		{
		// The one-element array lets the anonymous Runnable write the answer. syncExec blocks
		// until run() finishes, so ret[0] is set before it is returned.
		final boolean [] ret = new boolean[1]; 
		
		Display.getDefault().syncExec(new Runnable()
			{
			public void run() 
				{
				if (OptionDialog.openQuestion("No se encontraron productos", "¿Desea realizar una búsqueda por aproximación para \"" + textToSearch + "\" ?", 1))
					{
					NotifierDialog.notify("Búsqueda especial de productos", 
							"Se realizará una búsqueda por aproximación para \"" + textToSearch + "\". Por favor, espere...", 
							NotificationType.WARN, false);
							
					ret[0] = true;
					}
				else ret[0] = false;
				}
			});
		
		return ret[0];
		}
	}
