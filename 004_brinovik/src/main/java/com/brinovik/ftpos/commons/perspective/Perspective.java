package com.brinovik.ftpos.commons.perspective;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.IActionListener;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.views.DefaultView;
import com.brinovik.ftpos.commons.views.IGenericHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

/**
 * Base class for a perspective that is also the command handler that opens it. Its id is always
 * the class's fully qualified name.
 */
public abstract class Perspective implements IPerspectiveFactory, IGenericHandler, IActionListener {

	protected final Logger logger = Logger.getLogger(this.getClass());
	protected static final Logger staticLogger = Logger.getLogger(Perspective.class);

	/**
	 * Perspectives whose id is here skip the loop in execute that waits for a context of the same
	 * id.
	 */
	public final static List<String> PERSPECTIVAS_SIN_KEYS = Collections.unmodifiableList(Arrays.asList(
			"com.brinovik.ftpos.plugin.browser.PerspectiveZweb",
			 "com.brinovik.ftpos.plugin.browser.PerspectiveWww",
			 "com.brinovik.ftpos.plugin.expedicion.PerspectiveExpedicion"
	));


	/** The help toolbar every perspective shows (frontend's ToolbarView), which takes no key. */
	private static final String BARRA_DE_HERRAMIENTAS = "com.brinovik.ftpos.help.toolbarview";

	private List<IHandlerListener> listeners = new ArrayList<IHandlerListener>();

	private boolean forceIdentify = false;
	protected void setForceIdentify(boolean forceIdentify) {
		this.forceIdentify = forceIdentify;
	}
	protected boolean isForceIdentify() {
		return forceIdentify;
	}


	/**
	 * getCurrentNewInstance relies on this to load the class from the active perspective's id.
	 */
	public Perspective() {
		this.setId(this.getClass().getName());
	}

	/**
	 * Returns false only when authorization is refused. Any exception while opening is logged, and
	 * true is still returned.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			// With forceIdentify set, the identify dialog is always shown. Otherwise it appears
			// only when needed.
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					event.getCommand().getDescription(),
					this.getId(), isForceIdentify() ? IdentifyController.SHOW_MODE.ALWAYS : IdentifyController.SHOW_MODE.WHEN_NEEDED) )
				return false;

			// reabre la perspectiva hasta que su contexto quede activo
			IWorkbenchPage iwp = RCPUtils.showPerspective(this.getId());
			IContextService ics = PlatformUI.getWorkbench().getService(IContextService.class);
			if (!PERSPECTIVAS_SIN_KEYS.contains(this.getId())){
				// Repeats with no limit until a context with this perspective's id becomes active.
				// It is skipped for PERSPECTIVAS_SIN_KEYS.
				while (!PlatformUI.getWorkbench().getService(IContextService.class).getActiveContextIds().contains(this.getId())){
					iwp.closePerspective(iwp.getPerspective(), true, true );
					RCPUtils.showPerspective(this.getId());
				}
			}
			enfocarLaPrimeraVista(iwp);
			hacerLasVistas(iwp);
			logger.trace("Ingresó a la Perspectiva "+ event.getCommand().getId());

		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}

		return true;
	}

	/**
	 * A switch can leave no control with the focus, or only the tabs of the part left active, the help toolbar the
	 * perspectives share, which takes no key; then no key of the perspective answers until a click: its first view
	 * that takes the focus takes them.
	 */
	static void enfocarLaPrimeraVista(IWorkbenchPage page) {
		for (IViewReference vista : page.getViewReferences()) {
			IWorkbenchPartReference activa = page.getActivePartReference();
			if (Display.getCurrent().getFocusControl() != null && (activa == null || !BARRA_DE_HERRAMIENTAS.equals(activa.getId()))) {
				return;
			}
			if (vista.getPart(false) != null) {
				page.activate(vista.getPart(false));
			}
		}
	}

	/**
	 * The views the perspective's controllers take as made (none here).
	 */
	protected String[] getVistasUsadas() {
		return new String[0];
	}

	/**
	 * A layout restored with a view zoomed (Ítems, Ctrl+I) leaves the views of the other stacks unmade: finding the
	 * views the controllers take as made makes them, and the zoom stays.
	 */
	public void hacerLasVistas(IWorkbenchPage page) {
		for (String id : getVistasUsadas()) {
			page.findView(id);
		}
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {

		String editorArea = layout.getEditorArea();

		// Editor area should be hidden on start-up
		layout.setEditorAreaVisible(false);

		// DefaultView is placed above the hidden editor area with a ratio of 0.65.
		layout.addView(DefaultView.ID, IPageLayout.TOP, 0.65f, editorArea);
	}

	protected void addToolBarLayout(IPageLayout layout) {
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		listeners.add(handlerListener);
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		listeners.remove(handlerListener);
	}

	@Override
	public void dispose() {
		listeners.clear();
		// After dispose, addHandlerListener and removeHandlerListener throw NullPointerException.
		listeners = null;
	}

	@Override
	public void onInsert() {
	}

	@Override
	public void onConfirm() {
		logger.debug("default Perspective onConfirm does nothing. Please override!");
	}

	@Override
	public void onCancel() {
	}

	@Override
	public boolean isDeletePossible() {
		return true;
	}

	@Override
	public boolean isInsertPossible() {
		return true;
	}

	@Override
	public void onDelete() {
	}

	@Override
	public void onSetDefaults() {
	}

	@Override
	public void onSetPrevious() {
	}

	@Override
	public void onArrowDown() {
	}

	@Override
	public void onActivation() {
	}

	@Override
	public void onDeactivation() {
	}

	public IActionListener getDefaultActionListener() {
		return null;
	}

	/**
	 * Builds a fresh instance of the active perspective's class through its no-argument
	 * constructor. Returns null and logs on any failure: no active window or page, class not
	 * found, or not a Perspective.
	 */
	public static Perspective getCurrentNewInstance(){
		try {
			IPerspectiveDescriptor perspective = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();

			@SuppressWarnings("unchecked")
			Class<? extends Perspective> perspectiveClass = (Class<? extends Perspective>) Perspective.class.getClassLoader().loadClass(perspective.getId());
			return perspectiveClass.newInstance();
		} catch (Exception e) {
			staticLogger.error(e);
			return null;
		}
	}

}
