/*
 * Connects the tools view to a dialog and runs the commands chosen in it. init publishes this
 * object as a static singleton, listens to the view and subscribes a handler that opens a QR
 * connection dialog. showHerramientas opens the dialog over the active window, and
 * herramientasSelect closes it and runs one of three commands: save design, restore design or
 * reset perspective. Saving writes the window bounds and the active perspective's layout as JSON
 * into the sales point's perspectiva field and persists it. Restoring parses that JSON and applies
 * the bounds and layout. init must run before show or restaurarDisenoAlIniciar.
 */
package com.brinovik.ftpos.herramientas;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.plugin.event.MostrarConexionQRNodo;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class HerramientasController implements HerramientasEventListener {

    private static final String TITULO_DISENO = "Diseño";
    private static final String CLAVE_TITULO_DISENO = "@@Design";
    /**
     * Unknown JSON properties are ignored, so stored designs with extra fields still parse.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Logger LOGGER = Logger.getLogger(HerramientasController.class);

    private HerramientasView view;
    private IHerramientasManager herramientasManager;
    private IPuestoVentaManager puestoVentaManager;
    private ILocalSession localSession;
    /**
     * Set by showHerramientas or restaurarDisenoDelPuesto. Later save and restore calls use
     * whichever window was stored last.
     */
    private IWorkbenchWindow activeWindow;
    private HerramientasDialog dialog;
    /**
     * volatile, so threads other than the one running init see the published instance.
     */
    private static volatile HerramientasController instance;

    public HerramientasView getView() {
        return view;
    }

    public void setView(HerramientasView view) {
        this.view = view;
    }

    public IHerramientasManager getHerramientasManager() {
        return herramientasManager;
    }

    public void setHerramientasManager(IHerramientasManager herramientasManager) {
        this.herramientasManager = herramientasManager;
    }

    public IPuestoVentaManager getPuestoVentaManager() {
        return puestoVentaManager;
    }

    public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
        this.puestoVentaManager = puestoVentaManager;
    }

    public ILocalSession getLocalSession() {
        return localSession;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    public void init() {
        setInstance(this);
        view.addHerramientasEventListener(this);
        addHandlerForMostrarConexionQRNodo();
    }

    /**
     * If init has not run, getInstance returns null and this call throws a NullPointerException.
     */
    public static void show(ExecutionEvent event) {
        getInstance().showHerramientas(event);
    }

    public void showHerramientas(ExecutionEvent event) {
        activeWindow = HandlerUtil.getActiveWorkbenchWindow(event);
        dialog = new HerramientasDialog(activeWindow.getShell());
        dialog.setHerramientasView(view);
        dialog.open();
    }

    @Override
    public void herramientasSelect(HerramientasEvent event) {
        event.getCharacter();
        // Character 27 only closes the dialog and runs no command.
        if (event.getCharacter() == 27) {
            dialog.close();
        }
        else {
            // An event with neither character 27 nor a command id does nothing.
            if (event.getCommandId() != null) {
                dialog.close();
                while (activeWindow.getShell().getDisplay().readAndDispatch()) ;
                if (event.getCommandId().equalsIgnoreCase("GuardarDisenoUsuario")) {
                    // With a null display, BusyIndicator uses the current display and shows a busy
                    // cursor while the runnable runs on this thread.
                    BusyIndicator.showWhile(null, new Runnable() {
                        @Override
                        public void run() {
                            guardarDisenoUsuario();
                        }
                    });
                }
                else if (event.getCommandId().equalsIgnoreCase("RestaurarDisenoUsuario")) {
                    BusyIndicator.showWhile(null, new Runnable() {
                        @Override
                        public void run() {
                            restaurarDisenoUsuario();
                        }
                    });
                }
                else if (event.getCommandId().equalsIgnoreCase("RestaurarDisenoBrinovik")) {
                    // Uses the workbench's currently active window rather than the stored
                    // activeWindow.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().resetPerspective();
                }
            }
        }

    }

    private void guardarDisenoUsuario() {
        if (!OptionDialog.openConfirm(TITULO_DISENO, "¿Desea guardar el diseño?")) return;
        try {
            PuestoVentaThin puestoVenta = getPuestoVentaDeLaSesion();
            if (puestoVenta == null) {
                OptionDialog.openError(TITULO_DISENO, "No hay un puesto de venta activo en la sesión.");
                return;
            }
            DisenoPerspectivaHelper helper = new DisenoPerspectivaHelper(activeWindow);
            MPerspective perspective = helper.getPerspectivaActiva();
            if (perspective == null) {
                OptionDialog.openError(TITULO_DISENO, "No se pudo determinar la perspectiva activa.");
                return;
            }
            // Starts from the stored design, or an empty one, so layouts of other perspectives are
            // kept. If the stored JSON has layouts for perspectives A and B and B is active, only
            // B's entry and the window bounds are replaced.
            DisenoUsuario diseno = parseDiseno(puestoVenta.getPerspectiva(), new DisenoUsuario());
            Rectangle bounds = activeWindow.getShell().getBounds();
            diseno.x = bounds.x;
            diseno.y = bounds.y;
            diseno.width = bounds.width;
            diseno.height = bounds.height;
            diseno.layoutsPorPerspectiva.put(perspective.getElementId(), helper.capturarLayout(perspective));
            puestoVenta.setPerspectiva(OBJECT_MAPPER.writeValueAsString(diseno));
            // Nothing is persisted if any earlier step throws; the catch below logs the error and
            // shows it.
            getPuestoVentaManager().save(puestoVenta);
            LOGGER.info("Diseño de usuario guardado correctamente (HerramientasController)");
            NotifierDialog.notify(CLAVE_TITULO_DISENO, "@@TheDesignHasBeenSuccessfullySaved", NotificationType.SUCCESS);
        } catch (Exception e) {
            LOGGER.error("No se pudo guardar el diseño de usuario: " + e.getMessage(), e);
            OptionDialog.openError("Imposible guardar diseño", e.toString());
        }
    }

    private void restaurarDisenoUsuario() {
        if (OptionDialog.openConfirm(TITULO_DISENO, "¿Desea restaurar el diseño guardado?")) {
            restaurarDiseno(true);
        }
    }

    /**
     * Restaura el diseño del puesto de venta sin preguntar al usuario.
     */
    public static void restaurarDisenoAlIniciar() {
        HerramientasController controller = getInstance();
        if (controller == null) {
            LOGGER.warn("HerramientasController todavía no está inicializado: no se restaura el diseño al iniciar");
            return;
        }
        controller.restaurarDisenoDelPuesto();
    }

    private void restaurarDisenoDelPuesto() {
        // There is no execution event at startup, so the workbench's active window is used and
        // replaces the stored activeWindow.
        activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWindow == null) {
            LOGGER.warn("No hay ventana activa: no se restaura el diseño al iniciar");
            return;
        }
        restaurarDiseno(false);
    }

    /**
     * interactivo decides whether problems are shown to the user or only logged. The final success
     * or partial-restore notification is shown in both modes.
     */
    private void restaurarDiseno(boolean interactivo) {
        try {
            PuestoVentaThin puestoVenta = getPuestoVentaDeLaSesion();
            // A missing sales point, or a stored value that is empty or unparseable, yields null
            // here because the fallback is null.
            DisenoUsuario diseno = puestoVenta == null ? null : parseDiseno(puestoVenta.getPerspectiva(), null);
            if (diseno == null) {
                LOGGER.warn("No hay diseño de usuario guardado (HerramientasController)");
                if (interactivo) {
                    NotifierDialog.notify(CLAVE_TITULO_DISENO, "@@NoUserDesignSaved", NotificationType.WARN);
                }
                return;
            }
            DisenoPerspectivaHelper helper = new DisenoPerspectivaHelper(activeWindow);
            MPerspective perspective = helper.getPerspectivaActiva();
            if (perspective == null) {
                LOGGER.warn("No se pudo determinar la perspectiva activa: no se restaura el diseño");
                if (interactivo) {
                    OptionDialog.openError(TITULO_DISENO, "No se pudo determinar la perspectiva activa.");
                }
                return;
            }
            // The window bounds are applied before the layout lookup, so they are restored even
            // when the active perspective has no saved layout.
            restaurarBoundsDeLaVentana(diseno);
            DisenoUsuario.PerspectivaLayout layout = diseno.layoutsPorPerspectiva.get(perspective.getElementId());
            if (layout == null) {
                LOGGER.info("El diseño guardado no incluye la perspectiva " + perspective.getElementId());
                if (interactivo) {
                    NotifierDialog.notify(CLAVE_TITULO_DISENO, "@@NoUserDesignSavedForThisModule", NotificationType.WARN);
                }
                return;
            }
            // Any positive count from restaurarLayout marks the restore as partial and sends a
            // WARN notification. For example, 2 gives WARN and 0 gives SUCCESS.
            boolean restauracionParcial = helper.restaurarLayout(perspective, layout) > 0;
            LOGGER.info("Diseño de usuario restaurado correctamente (HerramientasController)");
            NotifierDialog.notify(CLAVE_TITULO_DISENO,
                    restauracionParcial ? "@@TheDesignHasBeenPartiallyRestored" : "@@TheDesignHasBeenSuccessfullyRestored",
                    restauracionParcial ? NotificationType.WARN : NotificationType.SUCCESS);
        } catch (Exception e) {
            LOGGER.error("No se pudo restaurar el diseño de usuario: " + e.getMessage(), e);
            if (interactivo) {
                OptionDialog.openError("Imposible restaurar diseño", e.toString());
            }
        }
    }

    private void restaurarBoundsDeLaVentana(DisenoUsuario diseno) {
        // Passes the saved rectangle, the display bounds and the shell's current bounds to
        // ajustarAPantalla, then applies whatever rectangle it returns.
        Rectangle boundsRestaurados = DisenoPerspectivaHelper.ajustarAPantalla(
                new Rectangle(diseno.x, diseno.y, diseno.width, diseno.height),
                activeWindow.getShell().getDisplay().getBounds(),
                activeWindow.getShell().getBounds());
        activeWindow.getShell().setBounds(boundsRestaurados);
    }

    private PuestoVentaThin getPuestoVentaDeLaSesion() {
        // With no local session there is no sales point, and callers treat that as nothing to save
        // or restore.
        return getLocalSession() == null ? null : getLocalSession().getPuestoVenta();
    }

    /**
     * Returns fallback for null or blank input, for JSON that reads as null, or for text that
     * fails to parse. For example, "   " returns fallback without calling Jackson. Otherwise it
     * guarantees a non-null layout map, so callers can get from it and put into it directly.
     */
    private DisenoUsuario parseDiseno(String disenoGuardado, DisenoUsuario fallback) {
        if (disenoGuardado == null || disenoGuardado.trim().isEmpty()) {
            return fallback;
        }
        try {
            DisenoUsuario diseno = OBJECT_MAPPER.readValue(disenoGuardado, DisenoUsuario.class);
            if (diseno == null) {
                return fallback;
            }
            if (diseno.layoutsPorPerspectiva == null) {
                diseno.layoutsPorPerspectiva = new HashMap<>();
            }
            return diseno;
        } catch (IOException e) {
            LOGGER.warn("El diseño de usuario guardado no tiene un formato reconocido: " + e.getMessage());
            return fallback;
        }
    }

    /**
     * Replaces any earlier instance; show and restaurarDisenoAlIniciar use whichever was set last.
     */
    public static void setInstance(HerramientasController instance) {
        HerramientasController.instance = instance;
    }

    public static HerramientasController getInstance() {
        return instance;
    }

    protected void addHandlerForMostrarConexionQRNodo() {
        Publisher.addHandler(new EventHandler<MostrarConexionQRNodo>(MostrarConexionQRNodo.class) {
            @Override
            public void runEvent(MostrarConexionQRNodo e) {
                // The shell and node manager are looked up when the event arrives, not when the
                // handler is registered.
                ConexionQRDialog dialog = new ConexionQRDialog(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        puestoVentaManager.getNodoManager());
                dialog.open();
            }
        });
    }

}
