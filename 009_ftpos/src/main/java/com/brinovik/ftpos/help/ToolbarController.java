package com.brinovik.ftpos.help;

import com.brinovik.ftpos.commons.views.ICreateViewPartListener;

import java.util.Set;

import org.eclipse.core.commands.contexts.ContextManagerEvent;
import org.eclipse.core.commands.contexts.IContextManagerListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs the command picked in the toolbar view and reloads the toolbar when the perspective's key
 * context changes.
 */
public class ToolbarController implements HelpEventListener
{
	private HelpModel model;
	private ToolbarView view;

	private static final String KEY_BINDING_CONTEXT="org.eclipse.ui.actionSet.keyBindings";
	private String lastPerspectiveKeyContext;

	/**
	 * Obtiene el modelo
	 *
	 * @return
	 */
	public HelpModel getModel() {
		return this.model;
	}

	/**
	 * Define el modelo
	 *
	 * @param model
	 */
	public void setModel(final HelpModel model) {
		this.model = model;
	}

	/**
	 * Obtiene la vista
	 *
	 * @return
	 */
	public ToolbarView getView() {
		return this.view;
	}

	/**
	 * Define la vista
	 *
	 * @param view
	 */
	public void setView(final ToolbarView view) {
		this.view = view;
	}

	/**
	 * Inicializador
	 */
	public void init() {
		// The view must be set before init is called.
		this.view.addHelpEventListener(this);

		this.view.addCreationListener(new ICreateViewPartListener<ToolbarView>() {

			@Override
			public void viewCreated(final ToolbarView viewPart) {
				handleContextEvents();
			}
		});
	}

	private boolean contextListenerAdded=false;

	/**
	 * Agrega un listener al context manager para identificar el contexto activo de la perspectiva
	 */
	private void handleContextEvents() {
		// The context listener is registered at most once, even if viewCreated fires several
		// times.
		if (this.contextListenerAdded) {
			return;
		}
		this.contextListenerAdded=true;

		final IContextService contextService = PlatformUI.getWorkbench().getService(IContextService.class);
		contextService.addContextManagerListener(new IContextManagerListener() {

			@Override
			public void contextManagerChanged(final ContextManagerEvent contextManagerEvent) {
				final Set<String> activeContextIds = contextManagerEvent.getContextManager().getActiveContextIds();
				// Reacts only while the key-binding action-set context is active.
				if (activeContextIds.contains(KEY_BINDING_CONTEXT)) {
					final String perspectiveContext = searchPerspectiveContext(activeContextIds);
					// Reloads only when a perspective context is found and differs from the last
					// one seen.
					if (perspectiveContext!=null && !perspectiveContext.equals(ToolbarController.this.lastPerspectiveKeyContext)) {
						ToolbarController.this.lastPerspectiveKeyContext=perspectiveContext;
						ToolbarController.this.view.reloadToolBar();
					}
				}
			}
		});
	}

	/**
	 * Identifica el contexto de perspectiva más largo
	 * @param contexts
	 */
	private String searchPerspectiveContext(final Set<String> contexts) {
		// Picks the longest id containing "Perspective". For example, "a.Perspective.edit" beats
		// "a.Perspective". On equal length the first one met in the set's iteration order stays.
		String contextFound=null;
		for (final String c:contexts) {
			if (c!=null && !c.isEmpty() && c.contains("Perspective")) {
				if (contextFound==null) {
					contextFound=c;
				} else if (c.length()>contextFound.length()) {
					contextFound=c;
				}
			}
		}
		return contextFound;
	}

	/**
	 * Cuando se captura un objeto help con comando este se procesa a través del handlerService
	 * @param event evento con el comando a ejecutar
	 */
	@Override
	public void helpSelect(final HelpEvent event) {
		if (event.getCommandId()!=null) {
			final IWorkbenchWindow activeWindow = this.view.getSite().getPage().getWorkbenchWindow();
			// Pending UI events are dispatched before the command runs.
			while (activeWindow.getShell().getDisplay().readAndDispatch()) {}
			try {
				final IHandlerService service = activeWindow.getService(IHandlerService.class);
				// Failures while executing the command are ignored, and events without commandId
				// do nothing.
				service.executeCommand(event.getCommandId(), null);
			}catch(final Exception e){}
		}
	}

}
