/*
 * Sales perspective that lays out the item, totals, news, problem and lookup views and handles the
 * sale actions. Actions such as confirm, save, cancel or rescue become events pushed to Publisher.
 * Confirm and the two saves first go through a pre-confirm event that other modules can cancel
 * before the real event is sent. Confirm, rescue and receipt lookup are dropped with a warning
 * while Publisher has pending events. A static display key filter maps the help key to the insert
 * command, and a lazily built static instance serves as the default action executor.
 */
package com.brinovik.ftpos.plugin.ventas;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.IActionListener;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.ventas.actions.IActionVentaListener;
import com.brinovik.ftpos.plugin.ventas.cliente.VentasClienteView;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioView;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorInsert;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.noticia.NoticiaView;
import com.brinovik.ftpos.plugin.ventas.operacion.OperacionController;
import com.brinovik.ftpos.plugin.ventas.operacion.event.AbrirVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConsultarComprobante;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionSavePending;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionSaveTemporal;
import com.brinovik.ftpos.plugin.ventas.operacion.event.RescateOperacionTemporal;
import com.brinovik.ftpos.plugin.ventas.problem.ProblemMarkerView;
import com.brinovik.ftpos.plugin.ventas.producto.VentasProductoBrowserView;
import com.brinovik.ftpos.plugin.ventas.producto.VentasProductoView;
import com.brinovik.ftpos.plugin.ventas.totales.TotalesView;
import com.brinovik.ftpos.plugin.ventas.turnero.VentasTurnosBrowserView;
import com.brinovik.ftpos.plugin.ventas.video.VentasVideoView;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class PerspectiveVentas extends Perspective implements IActionVentaListener {

	public static final String ID = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas";

	private static final transient Logger logger = Logger.getLogger(PerspectiveVentas.class);

	/**
	 * Created on the first call to getDefaultActionExecutor; it is a separate object from any
	 * instance the workbench builds to create the layout.
	 */
	private static IActionVentaListener listenerInstance;

	/**
	 * Kept static so a later layout creation can find and remove the previous filter, leaving one
	 * filter on the display.
	 */
	private static Listener helpKeyFilter;

	@Override
	public String getId() {
		return PerspectiveVentas.ID;
	}
	
	/**
	 * The id is fixed: values passed here are discarded and getId keeps returning ID.
	 */
	@Override
	public void setId(String id) {
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		addToolBarLayout(layout);

		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);

		// Each ratio is the share the left or top side keeps of the reference space. producto
		// takes the left 65%, derecha-superior gets the right 20% of what remains, and each BOTTOM
		// folder gets the lower 45% of its reference.
		IFolderLayout producto = layout.createFolder("producto", IPageLayout.LEFT, 0.65f, editorArea);
		// A ':*' placeholder lets further instances of the view, opened with any secondary id,
		// land in this folder.
		producto.addPlaceholder(ItemValorView.ID + ":*");
		producto.addView(ItemValorView.ID);
		
		IFolderLayout folder3 = layout.createFolder("derecha-superior", IPageLayout.RIGHT, 0.80f, editorArea);
		folder3.addPlaceholder(TotalesView.ID + ":*");
		folder3.addView(TotalesView.ID);

		IFolderLayout folder2 = layout.createFolder("derecha-inferior", IPageLayout.BOTTOM, 0.55f, "derecha-superior");
		folder2.addPlaceholder(NoticiaView.ID + ":*");
		folder2.addView(NoticiaView.ID);
		folder2.addPlaceholder(ProblemMarkerView.ID + ":*");
		folder2.addView(ProblemMarkerView.ID);
		// This map view has a placeholder only, so it appears in this folder when opened but is
		// not shown at first.
		folder2.addPlaceholder("com.brinovik.ftpos.plugin.ventas.cliente.ventasmapview:*");
		
		IFolderLayout folder1 = layout.createFolder("inferior-centro", IPageLayout.BOTTOM, 0.55f, "producto");
		folder1.addPlaceholder(VentasProductoView.ID + ":*");
		folder1.addView(VentasProductoView.ID);
		folder1.addPlaceholder(VentasProductoBrowserView.ID + ":*");
		folder1.addView(VentasProductoBrowserView.ID);
		// The turnos browser and video views have placeholders only and open in this folder on
		// demand.
		folder1.addPlaceholder(VentasTurnosBrowserView.ID + ":*");
		folder1.addView(VentasClienteView.ID);
		folder1.addPlaceholder(VentasClienteView.ID + ":*");
		folder1.addView(ConvenioView.ID);
		folder1.addPlaceholder(ConvenioView.ID + ":*");
		folder1.addPlaceholder(VentasVideoView.ID + ":*");
		
		// These four views cannot be closed from their tabs.
		layout.getViewLayout(ItemValorView.ID).setCloseable(false);
		layout.getViewLayout(TotalesView.ID).setCloseable(false);
		layout.getViewLayout(NoticiaView.ID).setCloseable(false);
		layout.getViewLayout(ConvenioView.ID).setCloseable(false);
		
		
		// A filter left from an earlier layout is removed first; otherwise one help key press
		// would run the insert command once per filter.
		if (null != helpKeyFilter) {
			Display.getCurrent().removeFilter(SWT.KeyDown, helpKeyFilter);
		}
		helpKeyFilter = new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				handleHelpKeyEvent(event);
			}
		};
		// A display filter sees KeyDown events before any widget does, so the help key works
		// whichever control has focus.
		Display.getCurrent().addFilter(SWT.KeyDown, helpKeyFilter);
	}

	private void handleHelpKeyEvent(Event evt) {
		// Only SWT.HELP triggers the command. Other keys pass through untouched, because the
		// filter never changes event.doit.
		if (SWT.HELP == evt.keyCode) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IHandlerService s = window.getService(IHandlerService.class);
			try {
				s.executeCommand("com.brinovik.ftpos.plugin.ventas.insert", null);
			} catch (Exception e) {
				logger.error("Imposible ejecutar el comando de insertar", e);
			}
		}
	}

	public static void showDefaultView() {
		showDefaultView(true);
	}

	/**
	 * With addNewItem false the item view is only shown. With true, pending UI work is processed
	 * and then an ItemValorInsert(false) is pushed.
	 */
	public static void showDefaultView(boolean addNewItem) {
		try {
			String defaultViewId = ItemValorView.ID;
			IViewPart view = RCPUtils.findView(defaultViewId);
			// This runs before showing, so a view maximized in the previous step does not keep
			// covering the item view.
			ensurePreviousViewIsZoomedOut();
			if (null != view) {
				// Nothing is shown unless the view is a ControlledView whose controls are already
				// created, so an early call does nothing.
				if (view instanceof ControlledView && ((ControlledView) view).isCreated()) {
					RCPUtils.showView(defaultViewId);
					if (addNewItem) {
						// Lets pending UI work, such as the view activation, finish before the
						// insert event is pushed.
						RCPUtils.doEvents();
						Publisher.pushEvent(new ItemValorInsert(false));	
					}
				}
			}
		} catch (PartInitException e) {
			logger.error("Imposible mostrar vista por default", e);
		}
	}

	private static void ensurePreviousViewIsZoomedOut() {
		IWorkbenchPart activeView = RCPUtils.getActiveView();
		if (null != activeView) {
			RCPUtils.zoomOut(activeView);
		}
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The parent handler runs first, and its result is returned unchanged after the steps
		// below.
		Object ret = super.execute(event);

		mostrarLaVenta(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());

		// Agregar nuevo item de venta cada vez que se reactiva esta perspective
		Publisher.pushEvent(new ItemValorInsert(true));

		return ret;
	}

	/**
	 * A layout restored with a view zoomed (the customer's, F6) leaves the payments view unmade, and the sale starts
	 * as it is made (OperacionReset): the zoom is undone.
	 */
	static void mostrarLaVenta(IWorkbenchPage page) {
		IViewReference pagos = page.findViewReference(TotalesView.ID);
		// getPart(false) does not create the part, so null here means the totals view has not been
		// built in this page.
		if (pagos == null || pagos.getPart(false) == null) {
			for (IViewReference vista : page.getViewReferences()) {
				if (page.getPartState(vista) == IWorkbenchPage.STATE_MAXIMIZED) {
					page.setPartState(vista, IWorkbenchPage.STATE_RESTORED);
				}
			}
		}
	}

	@Override
	public IActionListener getDefaultActionListener() {
		return getDefaultActionExecutor();
	}

	/**
	 * Creates the instance on first use and returns that same instance on every later call.
	 */
	public static IActionVentaListener getDefaultActionExecutor() {
		if (null == listenerInstance) {
			listenerInstance = new PerspectiveVentas();
		}
		return listenerInstance;
	}

	@Override
	public void onConfirm() {
		// A confirm made while events are still queued is skipped, and the queue is logged.
		if (!Publisher.hasPendingEvents()) {
			OperacionModel model = OperacionController.getInstance().getModelFacturador();
			// The model comes from OperacionController, so the pre-confirm and the confirm carry
			// the same OperacionModel.
			confirmarEnDosFases(new OperacionConfirm(model, true));
		} else {
			logger.warn("Ignoring OperacionConfirm event due to pending events");
			Publisher.logPendingEvents();
		}
	}

	@Override
	public void onCancel() {
		Publisher.pushEvent(new OperacionReset());
	}

	@Override
	public void onInsert() {
		Publisher.pushEvent(new ItemValorInsert(true));
	}

	/**
	 * Unlike onConfirm, both save actions enter the two-phase path without a pending-events check.
	 */
	@Override
	public void onSaveTemporal() {
		OperacionModel model = OperacionController.getInstance().getModelFacturador();
		confirmarEnDosFases(new OperacionSaveTemporal(model));
	}
	
	@Override
	public void onSavePending() {
		OperacionModel model = OperacionController.getInstance().getModelFacturador();
		confirmarEnDosFases(new OperacionSavePending(model));
	}

	/**
	 * Antes de confirmar, se publica un evento OperacionPreConfirm para que otros
	 * módulos tengan oportunidad de realizar cualquier acción relacionada al
	 * momento de registrar la venta. Si la preparación queda cancelada, entonces
	 * la confirmación no se publica.
	 * 
	 * @param grabado
	 */
	private void confirmarEnDosFases(OperacionConfirm grabado) {
		// OperacionSaveTemporal and OperacionSavePending are passed here too, so they are
		// OperacionConfirm subtypes. The pre-confirm wraps that exact event for its listeners.
		OperacionPreConfirm preparacion = OperacionPreConfirm.para(grabado, true);
		// A false return means Publisher dropped the event. The user is warned and nothing is
		// saved.
		if (!Publisher.pushEvent(preparacion)) {
			logger.error("El Publisher descartó la preparación por haber otro evento de la misma clase en curso.");
			NotifierDialog.notify("@@ConfirmarOperacion", "@@ItIsNotPossibleToConfirmWhenAValidationIsInProgress", NotificationType.WARN);
		} else {
			// cancelado() is read once pushEvent has returned, so only cancellations made by then
			// stop the save.
			if (!preparacion.cancelado()) {
				Publisher.pushEvent(grabado);
			}
		}
	}

	@Override
	public void onDeactivation() {
		// Leaving the perspective brings back the item view and adds a new item.
		showDefaultView();
	}

	@Override
	public void onSkipExecution() {
	}

	@Override
	public void onRescateOperacionTemporal() {
		if (!Publisher.hasPendingEvents()) {
			Publisher.pushEvent(new RescateOperacionTemporal());
		} else {
			logger.warn("Ignoring onRescateOperacionTemporal event due to pending events");
			Publisher.logPendingEvents();
		}	
	}

	@Override
	public void onChangeOrientation() {
	}

	@Override
	public void onMoreDetail() {
	}
	
	@Override
	public void onActivatePrototype() {
	}
	
	@Override
	public void onConsultarComprobante() {
		if (!Publisher.hasPendingEvents()) {
			Publisher.pushEvent(new OperacionConsultarComprobante());
		} else {
			logger.warn("Ignoring onConsultarComprobante event due to pending events");
			Publisher.logPendingEvents();
		}	
	}

	@Override
	public void onOpenProduct() {
	}

	@Override
	public void onCreateReceiptClient() {
	}

	@Override
	public void onOpenVentaConcomitante() {
		// Procesar los eventos pendientes de la UI antes de abrir la venta concomitante
		while (PlatformUI.getWorkbench().getDisplay().readAndDispatch()) {
			Thread.yield();
		}
		
		Publisher.pushEvent(new AbrirVendaConcomitanteEvent(false));
	}

	@Override
	public void onShowClientHistory() {
	}

	@Override
	public void onClientBalanceCheck() {
	}

	@Override
	public void onConsultarCobertura() {
	}

	@Override
	public void onShowProductEvolution() {
	}

	@Override
	public void onActivateValuePrototype() {
	}

}
