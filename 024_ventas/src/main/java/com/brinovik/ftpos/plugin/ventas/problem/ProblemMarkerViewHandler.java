/*
 * Command handler that opens the problems view with its zoom toggled, returning that view, or null
 * when it fails to open. Its execute matches ProblemMarkerView.execute except for the trace call.
 * Its listener methods and dispose do nothing.
 */
package com.brinovik.ftpos.plugin.ventas.problem;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

/**
 * Manejador para mostrar la vista de marcadores alternando el zoom.
 */
@Deprecated
public class ProblemMarkerViewHandler implements IHandler {
	
	private transient Logger logger = Logger.getLogger(ProblemMarkerViewHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IViewPart view = null;
		
		try {
			view = RCPUtils.showViewToggleZoom(ProblemMarkerView.ID);
			// An unzoomed result also brings up the sales perspective's default view.
			if (!RCPUtils.isZoomed(view))
				PerspectiveVentas.showDefaultView();
		} catch (PartInitException e) {
			logger.error(e.getMessage(), e);
		}
		return view;
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
		
	}

	public void dispose() {
		
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}
}
