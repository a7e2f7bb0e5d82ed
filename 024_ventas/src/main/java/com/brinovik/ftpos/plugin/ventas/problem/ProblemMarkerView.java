/*
 * Problems view built on Eclipse marker support for the sales marker generator; the same class
 * also serves as a command handler. As a view, it passes actions from handleAction through its
 * action provider to the sales perspective's default executor. That executor is added in
 * createPartControl and removed in dispose. As a handler, execute toggles the view's zoom and
 * shows the default view when the view ends up unzoomed.
 */
package com.brinovik.ftpos.plugin.ventas.problem;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.actions.ActionProvider;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.actions.IActionHandler;
import com.brinovik.ftpos.commons.actions.IActionProvider;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.markers.MarkerSupportView;

/**
 * 
 * ProblemMarker Vista
 *
 */
public class ProblemMarkerView extends MarkerSupportView implements IActionHandler<Action<?>>, IHandler {
	
	/** ID de la Vista */
	public static String ID = "com.brinovik.ftpos.plugin.ventas.problem.problemmarkerview";
	
	private transient Logger logger = Logger.getLogger(ProblemMarkerView.class);
	
	private static String MARKER = "com.brinovik.ftpos.plugin.ventas.markers.markerGenerator";
	
	/**
	 * Fires each action given to handleAction to the listeners registered on it.
	 */
	private final IActionProvider actionProvider = new ActionProvider(this.getClass());
	
	/**
	 * Constructor
	 */
	public ProblemMarkerView() {
		super(MARKER);
	}
	
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		this.actionProvider.addActionRequiredListener(PerspectiveVentas.getDefaultActionExecutor());
	}
	
	public void handleAction(Action action) {
		this.actionProvider.fireActionRequired(action);
	}
	
	public void dispose() {
		// Removal runs unconditionally, so it also runs for handler instances, where
		// createPartControl never added the listener.
		this.actionProvider.removeActionRequiredListener(PerspectiveVentas.getDefaultActionExecutor());
		// The handler that plugin.xml makes of this class was never opened as a view.
		if (getSite() != null) super.dispose();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		FTPosAbstractHandler.trace(event, this.getClass());
		
		IViewPart view = null;
		
		try {
			view = RCPUtils.showViewToggleZoom(ID);
			// When the view is left unzoomed, the perspective's default view is shown as well.
			if (!RCPUtils.isZoomed(view))
				PerspectiveVentas.showDefaultView();
		} catch (PartInitException e) {
			logger.error(e.getMessage(), e);
		}
		// Null when the view could not be opened; the error is only logged.
		return view;
	}
	
	/**
	 * Listener registration does nothing, and isEnabled and isHandled always return true, so the
	 * command is always available.
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {
		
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
