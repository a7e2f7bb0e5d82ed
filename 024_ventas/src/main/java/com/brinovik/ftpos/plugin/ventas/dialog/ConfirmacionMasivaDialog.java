/*
 * Builds a maximized dialog that takes a batch of sale operations and turns each one into a
 * definitive operation model. The operator reviews totals, changes payment methods and runs online
 * validations, then confirms the whole batch. The constructors prepare the models (prices, cash
 * payment, IIBB perceptions and, on one path, agreements) and register three Publisher handlers.
 * createDialogAreaControls adds preconfigured agreements and forced current account, then fills
 * three grids: payment methods grouped by description, an amount summary and one row per ticket.
 * Online validations run as Eclipse Jobs started from ValidacionConfMasivaOnlineRequest events,
 * and each updates the EstadoValidacionOnline of its grid rows. Confirming runs a pre-flight over
 * every model, then takes models off the front of listModel one at a time on a CompletableFuture
 * chain, publishes OperacionConfirm for each, and records results in a TandaDeConfirmacion that
 * finalizarTanda saves and summarizes.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.event.ValidationExecutor;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchDialog;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchGridRow;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.entidad.TipoEntidadSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.planpago.PlanPagoSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.valor.SubTipoValorSearchDialog;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionAdapterPreciosPatagonicos;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.dialog.event.CambioFormaDePagoGridRowAdd;
import com.brinovik.ftpos.plugin.ventas.dialog.event.ValidacionConfMasivaOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.PermisosDeTanda;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.OperacionController;
import com.brinovik.ftpos.plugin.ventas.operacion.OperacionParaConfirmar;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.validaciononline.IValidadorOnline;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ReemplazadorFormaDePagoTarjeta;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidacionOnlineController;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorICard;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.SkipExecution;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidacionLocalRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidationJobFactory;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.ICuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.josql.JoSQL;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConfirmacionMasivaDialog extends AbstractOkCancelOnlyFTPosDialog
{

    /**
     * Message key used as the window title and as the title of most notifications this dialog
     * raises, so all of them share one heading.
     */
    private static final String MASS_CONFIRMATION = "@@MassConfirmation";

    protected final Logger logger = Logger.getLogger(this.getClass());

    private final ICoreManager coreManager;

    /**
     * One model per operation given to a constructor, in the same order. Grids, the summary and
     * the dialogs read it until confirmation starts. From then on confirmNext removes entries from
     * the front under synchronized (listModel), so after a full batch the list is empty. Code that
     * reads listModel.get(0), such as the subtype and client searches, works on whatever model is
     * first at that moment.
     */
    private final List<OperacionModel> listModel;

    /**
     * Payment-method rows. Each row groups agreement adapters that share a description, and
     * fillGrids rebuilds it whole on every refill.
     */
    private GridAnnotatedBuilder<CambioFormaDePagoGridRow> gridCambioFdP;
    /**
     * Summary rows built by crearResumenMontos: exempt, taxed by rate, prescription, amount to pay
     * and total.
     */
    private GridAnnotatedBuilder<ConfirmacionMasivaResumenGridRow> gridResumenMontos;
    /**
     * One row per model, created in fillGrids from each model's operation adapter.
     */
    private GridAnnotatedBuilder<TicketsGridRows> gridComprobantes;

    /**
     * Property name of the last cell selected in the payment grid. The confirm-key listener opens
     * payment selection only when this equals "descripcion".
     */
    private String lastSelectedColNameCFDP;

    private final ValidacionOnlineController validacionOnlineController;

    /**
     * Collects the outcome of each model confirmed in the current batch. iniciarTanda replaces it,
     * so each batch starts with no registered models and no warnings.
     */
    private TandaDeConfirmacion tanda = new TandaDeConfirmacion();

    /**
     * True from iniciarTanda until finalizeConfirmation. It is volatile because okPressed reads it
     * on the UI thread, while finalizeConfirmation may clear it from a CompletableFuture worker
     * thread at the end of confirmNext.
     */
    private volatile boolean tandaEnVuelo;

    /**
     * Set to the model then at the front of listModel each time an authorization or reversal
     * result is recorded. It is also passed to ValidacionLocalRequest after a reversal job ends,
     * and enviar prefers it over listModel.get(0).
     */
    private OperacionModel primerModeloDeLaTanda;

    /**
     * Whether ejecutarPreVuelo has passed for the batch being prepared. While it is true, a second
     * OK press, needed after pending validations were started, skips the pre-flight.
     * finalizeConfirmation resets it to false.
     */
    private volatile boolean preVueloResuelto;

    /**
     * Re-entry guard. It is true while confirmar runs on the UI thread and while the summary
     * dialog is open. okPressed and the confirm-key listener return at once while it is set.
     */
    private boolean confirmacionEnCurso;

    /**
     * Online validation job currently scheduled, or null. Each job's done listener sets it back to
     * null, and confirmar refuses to request another validation while it is non-null.
     */
    private Job job;

    /**
     * Set to false when an authorize or revert request arrives. While false, close() refuses to
     * close if every row is AUTORIZANDO or every row is AUTORIZADO.
     */
    private Boolean canClose;

    /**
     * Counts passes of processCuotaEntidadSearchV2. After five passes a further call gives up with
     * an error notification, and selectFormaDePago sets it back to zero after each plan search.
     */
    private Integer retryCounter = 0;

    /**
     * One-shot flag: a successful pass sets it so that the recursive call made right after clears
     * it and returns.
     */
    private Boolean isAllValidated = false;

    /**
     * Blocks a second selectFormaDePago while one is running. It is set inside the busy block and
     * cleared after that block returns.
     */
    private Boolean isSelectingPaymentMethod;

    /**
     * Each handler is created and registered in init and removed in close, so the dialog reacts to
     * Publisher events only while it is open.
     */
    private EventHandler<ValidacionConfMasivaOnlineRequest> valCMTOnlineReqHandler;

    private EventHandler<CambioFormaDePagoGridRowAdd> cambioFdPGrRowAddHandler;

    private EventHandler<SkipExecution> skipExecutionHandler;

    /**
     * Builds models from temporary operations. For each one it resolves the definitive operation
     * type, asks the operation manager for a copy under that type (no cloning, no UT copy) and
     * initializes item prices without updating them. It then marks the copy as a temporary rescue
     * whose rescued operation is the temporary one. Local validation flags and IIBB perceptions
     * follow. Unlike the other constructor, this path does not validate agreements or recalculate
     * concepts before init.
     */
    public ConfirmacionMasivaDialog(Shell parentShell,
            List<? extends Operacion> operaciones,
            ICoreManager coreManager,
            TipoOperacionVentaProvider tipoOperacionProvider,
            ValidacionOnlineController validacionOnlineController)
            throws Exception
    {
        super(parentShell);
        setWindowTitle(MASS_CONFIRMATION);
        canClose = true;
        isSelectingPaymentMethod = false;
        setForceMaximizedWindow(true);
        this.validacionOnlineController = validacionOnlineController;

        listModel = new ArrayList<>(operaciones.size());
        for (Operacion opTemporal : operaciones)
        {
            TipoOperacion tipoOpDef = tipoOperacionProvider.getTipoOperacionDefinitiva(opTemporal
                    .getTipoOperacion()
                    .getId());
            boolean debeClonar = false;
            boolean copiarUT = false;
            Operacion opDef = coreManager.getOperacionManager().obtenerCopiaOperacion(opTemporal, tipoOpDef,
                    opTemporal.getComprobante(), true, true, debeClonar, copiarUT);
            boolean actualizarPrecios = false;
            coreManager.getItemValorManager().inicializarPrecios(opDef.getComprobante().getItemsValor(), actualizarPrecios);
            coreManager.getOperacionManager().getFormaDePagoEfectivo(opDef);
            opDef.setRescateTemporal(true);
            OperacionModel model = new OperacionModel();
            model.setCoreManager(coreManager);
            model.setOperacion(opDef);
            model.setOperacionesRescatadas(Arrays.asList(opTemporal));
            model.setProcessingFromConfirmacionMasiva(true);
            model.getOperacionAdapter();
            listModel.add(model);
        }
        // Assigned after the loop but before the helper calls, because aplicarPercepcionIIBB reads
        // this field rather than the parameter, so moving this line below them would make those
        // calls read a null field.
        this.coreManager = coreManager;
        prenderValidacionLocalEnFormasDePago();
        // Runs the IIBB perception step for every model with a non-null operation. Each call
        // reports its own errors through notifications, so one failing model does not stop the
        // others.
        aplicarPercepcionesIIBB(listModel, this::aplicarPercepcionIIBB);
        init();
    }

    /**
     * Builds models from operations that are already prepared. It uses getOperacionAConfirmar
     * directly, without copying, and lets configurarRescate decide what is rescued.
     * prepararConceptosDefinitivos then applies perceptions, validates agreements where required
     * and recalculates concepts before the handlers are registered.
     */
    public ConfirmacionMasivaDialog(Shell parentShell,
            List<OperacionParaConfirmar> operacionesPreparadas,
            ICoreManager coreManager,
            ValidacionOnlineController validacionOnlineController)
            throws Exception
    {
        super(parentShell);
        setWindowTitle(MASS_CONFIRMATION);
        canClose = true;
        isSelectingPaymentMethod = false;
        setForceMaximizedWindow(true);
        this.validacionOnlineController = validacionOnlineController;

        listModel = new ArrayList<>(operacionesPreparadas.size());
        for (OperacionParaConfirmar preparada : operacionesPreparadas)
        {
            Operacion opDef = preparada.getOperacionAConfirmar();
            coreManager.getItemValorManager().inicializarPrecios(opDef.getComprobante().getItemsValor(), false);
            coreManager.getOperacionManager().getFormaDePagoEfectivo(opDef);
            opDef.setRescateTemporal(true);
            OperacionModel model = new OperacionModel();
            model.setCoreManager(coreManager);
            model.setOperacion(opDef);
            configurarRescate(model, preparada);
            model.setProcessingFromConfirmacionMasiva(true);
            listModel.add(model);
        }
        // Same ordering rule as the other constructor: the method references passed below call
        // debeValidarConvenios, validarConvenios and aplicarPercepcionIIBB, and all three read
        // this field.
        this.coreManager = coreManager;
        prenderValidacionLocalEnFormasDePago();
        prepararConceptosDefinitivos(listModel,
                this::aplicarPercepcionIIBB,
                this::debeValidarConvenios,
                this::validarConvenios);
        init();
    }

    /**
     * The three steps arrive as functions, so the order can be driven without a dialog instance.
     * Perceptions run over every model first, then agreement validation over every model, and only
     * then are concepts recalculated per model. A validation that changes amounts is therefore
     * reflected before the default payment method is recomputed.
     */
    static void prepararConceptosDefinitivos(List<OperacionModel> modelos,
            Consumer<Operacion> aplicadorDePercepciones,
            Predicate<OperacionAdapter> debeValidarConvenios,
            Consumer<OperacionAdapter> validadorDeConvenios)
    {
        // Percepciones, luego convenios y por último el recálculo de conceptos
        aplicarPercepcionesIIBB(modelos, aplicadorDePercepciones);
        validarConveniosSiCorresponde(modelos, debeValidarConvenios, validadorDeConvenios);
        for (OperacionModel model : modelos)
        {
            OperacionAdapter operacionAdapter = model.getOperacionAdapter();
            // Concepts are computed, then the default payment method is recalculated from them,
            // then concepts are computed again so they include the new payment amount. The same
            // three-call sequence appears wherever a payment or agreement changes in this dialog.
            operacionAdapter.calcularValoresConcepto();
            operacionAdapter.recalcularFormaDePagoDefault();
            operacionAdapter.calcularValoresConcepto();
        }
    }

    /**
     * Passes each model's operation to the given function and skips models whose operation is
     * null.
     */
    static void aplicarPercepcionesIIBB(List<OperacionModel> modelos,
            Consumer<Operacion> aplicador)
    {
        for (OperacionModel model : modelos)
        {
            if (model.getOperacion() != null)
            {
                aplicador.accept(model.getOperacion());
            }
        }
    }

    /**
     * For each model, the predicate decides from the operation adapter whether agreements must be
     * validated, and only then is the validator called. Any result the validator produces is not
     * collected here.
     */
    static void validarConveniosSiCorresponde(List<OperacionModel> modelos,
            Predicate<OperacionAdapter> debeValidarConvenios,
            Consumer<OperacionAdapter> validadorDeConvenios)
    {
        for (OperacionModel model : modelos)
        {
            OperacionAdapter operacionAdapter = model.getOperacionAdapter();
            if (debeValidarConvenios.test(operacionAdapter))
            {
                validadorDeConvenios.accept(operacionAdapter);
            }
        }
    }

    /**
     * Asks the agreement manager whether agreements and promotions must be validated for this
     * operation; used as the predicate in the agreement passes.
     */
    private boolean debeValidarConvenios(OperacionAdapter operacionAdapter)
    {
        return coreManager.getOperacionManager().getConvenioManager()
                .debeValidarConveniosYPromociones(operacionAdapter);
    }

    /**
     * Runs agreement validation through the manager and discards the returned Respuesta.
     * postOperacionPartChangeActions is the path that shows those messages.
     */
    private void validarConvenios(OperacionAdapter operacionAdapter)
    {
        coreManager.getOperacionManager().getConvenioManager()
                .validarConvenios(operacionAdapter);
    }

    /**
     * When the preparation has no operation from getOriginal, the model's rescued operations are
     * left unset. Otherwise a modifiable list holding that operation is stored, unlike the
     * fixed-size Arrays.asList list used by the first constructor. The model is also told to
     * ignore that operation when isIgnorarOriginal is true.
     */
    static void configurarRescate(OperacionModel model, OperacionParaConfirmar preparada)
    {
        if (preparada.getOriginal() == null)
        {
            return;
        }
        model.setOperacionesRescatadas(new ArrayList<>(Arrays.asList(preparada.getOriginal())));
        if (preparada.isIgnorarOriginal())
        {
            model.setIgnorarOperacionRescatada(true);
        }
    }

    /**
     * Registers the three Publisher handlers. Each block first removes the handler held in its
     * field, if any, so calling init again replaces handlers instead of stacking duplicates. The
     * fields are null when the constructors call it.
     */
    private void init()
    {
        if (valCMTOnlineReqHandler != null)
        {
            Publisher.removeHandler(valCMTOnlineReqHandler);
        }
        valCMTOnlineReqHandler = new EventHandler<ValidacionConfMasivaOnlineRequest>(
                ValidacionConfMasivaOnlineRequest.class)
        {
            @Override
            public void runEvent(ValidacionConfMasivaOnlineRequest e)
            {
                EstadoValidacionOnline estado = e.getEstado();
                // Only authorize and revert requests are handled. Setting canClose to false before
                // dispatching keeps close() from shutting the dialog while the resulting job may
                // be running.
                if (estado.isAutorizar() || estado.isRevertir())
                {
                    canClose = false;
                    chooseConfMasiva(e.getSource(), e.getSameValidatorRows(), estado);
                }
            }

            @Override
            public void postEvent(ValidacionConfMasivaOnlineRequest e)
            {
                // Runs after runEvent, so the grid shows the state chooseConfMasiva has just
                // stored in the row.
                gridCambioFdP.refresh();
            }
        };
        Publisher.addHandler(valCMTOnlineReqHandler);

        if (cambioFdPGrRowAddHandler != null)
        {
            Publisher.removeHandler(cambioFdPGrRowAddHandler);
        }
        // Sets the first validation state of a payment row when it is added. With a validator and
        // no validation yet: FORZADO if coverage is forced, else IGNORADO if execution is skipped,
        // else AUTORIZAR. With a validator and an existing validation: AUTORIZADO. Without a
        // validator but validated: AUTORIZADO. Without either: FORZADO or INDEFINIDO, with local
        // validation forced.
        cambioFdPGrRowAddHandler = new EventHandler<CambioFormaDePagoGridRowAdd>(
                CambioFormaDePagoGridRowAdd.class)
        {
            @Override
            public void runEvent(CambioFormaDePagoGridRowAdd e)
            {

                CambioFormaDePagoGridRow row = e.getSource();
                OperacionValorAdapter ova = row.getOperacionValor();

                OperacionModel model = row.getFirstModel();

                IValidadorOnline validador = validacionOnlineController
                        .getValidador(ova);

                boolean hasValidation = ova.hasValidation();
                boolean coberturaForzada = false;
                boolean skipExecution = false;
                if (ova instanceof OperacionValorAdapterConvenio)
                {
                    OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
                    // Coverage counts as forced only when it is forced and the adapter does not
                    // send the coverage percentage. For example, forced coverage that also sends
                    // its percentage still leads to AUTORIZAR rather than FORZADO.
                    coberturaForzada = ovaC.isCoberturaForzada() && !ovaC.enviarPorcentajeCobertura();
                    skipExecution = ovaC.isSkipExecution();
                    Entidad entidad = ova.getValorUnico().getEntidad();
                    boolean soloValidaOnline = debeValidarOnline(model, ova);
                    // Card payments that have no validation yet may be validated locally unless
                    // debeValidarOnline requires online validation for this model and adapter.
                    if (!hasValidation && entidad.isTipoEntidadTarjeta())
                    {
                        ovaC.setPuedeValidarLocal(!soloValidaOnline);
                    }
                    // Payment-method adapters always get local validation forced, whatever state
                    // the row ends in.
                    if (ovaC.isFormaDePago())
                    {
                        ovaC.setForceLocalValidation(true);
                    }
                }
                // The two flags split the validator case by whether a validation already exists;
                // at most one of them can be true.
                boolean needExecution = validador != null && !hasValidation;
                boolean executedButton = validador != null && hasValidation;

                if (executedButton || needExecution)
                {
                    row.setNeedExecution(needExecution);
                    if (needExecution)
                    {
                        row.setEstadoValidacionOnline(
                                coberturaForzada
                                        ? EstadoValidacionOnline.FORZADO
                                        : skipExecution ? EstadoValidacionOnline.IGNORADO : EstadoValidacionOnline.AUTORIZAR);
                        // An ignored row is never sent online, so local validation is forced on
                        // its adapter instead.
                        if (row.getEstadoValidacionOnline().isIgnorado() && ova instanceof OperacionValorAdapterConvenio)
                        {
                            ((OperacionValorAdapterConvenio) ova).setForceLocalValidation(true);
                        }
                    }
                    else
                    {
                        row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZADO);
                    }
                }
                else
                {
                    if (validador == null && hasValidation)
                    {
                        row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZADO);
                    }
                    else
                    {
                        row.setEstadoValidacionOnline(
                                coberturaForzada
                                        ? EstadoValidacionOnline.FORZADO
                                        : EstadoValidacionOnline.INDEFINIDO);
                    }
                    // A row that will not be executed online has local validation forced whether
                    // it ended AUTORIZADO, FORZADO or INDEFINIDO.
                    if (ova instanceof OperacionValorAdapterConvenio)
                    {
                        ((OperacionValorAdapterConvenio) ova).setForceLocalValidation(true);
                    }
                }
            }

        };
        Publisher.addHandler(cambioFdPGrRowAddHandler);

        if (skipExecutionHandler != null)
        {
            Publisher.removeHandler(skipExecutionHandler);
        }
        // Handles a skip request before the event runs. Without a source row the event is
        // cancelled. A card row may be skipped only when debeValidarOnline is false; otherwise the
        // method returns and the event is neither cancelled nor applied. A skipped row becomes
        // IGNORADO, its adapter forces local validation and marks execution skipped, and every
        // value of every grouped adapter is marked as validated locally.
        skipExecutionHandler = new EventHandler<SkipExecution>(
                SkipExecution.class)
        {
            @Override
            public void preEvent(SkipExecution e)
            {
                CambioFormaDePagoGridRow row = null;
                OperacionModel model = e.getModel();

                if (e.getSource() != null)
                {
                    row = (CambioFormaDePagoGridRow) e.getSource();
                }
                if (row != null)
                {
                    boolean canSkipThis = true;
                    if (row.getOperacionValor().getValorUnico().getEntidad().isTipoEntidadTarjeta())
                    {
                        canSkipThis = !debeValidarOnline(model, row.getOperacionValor());
                    }
                    if (canSkipThis)
                    {
                        row.setEstadoValidacionOnline(EstadoValidacionOnline.IGNORADO);
                        // The row's adapter is cast to OperacionValorAdapterConvenio, so this path
                        // expects skip requests only for agreement-backed rows.
                        OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) row.getOperacionValor();
                        ovaC.setForceLocalValidation(true);
                        ovaC.setSkipExecution(true);
                        for (OperacionValorAdapterConvenio ovac : row.getOperacionesValorAdapterConvenio())
                        {
                            for (OperacionValor ov : ovac.getOperacionesValor())
                            {
                                ((Convenio) ov.getValor()).setValidadoLocal(true);
                            }
                        }
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    e.cancelar();
                }
            }
        };
        Publisher.addHandler(skipExecutionHandler);

    }

    protected IGenericEntidadManager getGenericEntidadManager()
    {
        return coreManager.getGenericEntidadManager();
    }

    /**
     * Lays out a horizontal sash holding the payment grid and the summary grid, with the ticket
     * grid below it. All three grids are built before agreements and forced current account are
     * applied, because fillGrids, which runs right after, writes rows into them.
     */
    @Override
    protected void createDialogAreaControls(Composite composite)
    {
        SashForm sashFdPResumen = new SashForm(composite, SWT.HORIZONTAL);
        sashFdPResumen.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sashFdPResumen.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
        sashFdPResumen.setSashWidth(5);
        gridCambioFdP = new GridAnnotatedBuilder<>(sashFdPResumen,
                CambioFormaDePagoGridRow.class);
        gridCambioFdP.build();

        gridResumenMontos = new GridAnnotatedBuilder<>(sashFdPResumen,
                ConfirmacionMasivaResumenGridRow.class);
        gridResumenMontos.build();

        // Weights 2 and 1 give the payment grid two thirds of the sash width. They are set after
        // both grids exist, because SashForm needs one weight per child.
        sashFdPResumen.setWeights(new int[] { 2, 1 });

        gridComprobantes = new GridAnnotatedBuilder<>(composite,
                TicketsGridRows.class);
        gridComprobantes.build();

        // Los convenios preconfigurados y la Cuenta Corriente forzada se aplican antes de
        // llenar las grillas, para que ya aparezcan en ellas
        agregarConveniosPreconfigurados();
        forzarCuentaCorrienteSiCorresponde();

        fillGrids();
    }

    /**
     * Rebuilds all three grids from listModel. Agreements with a zero main amount or whose first
     * value is not a payment method are skipped. Each already-validated agreement gets its own
     * row, marked AUTORIZADO and with no models. The rest are grouped by description across all
     * models. For example, cash of 100 on one ticket and cash of 50 on another become one "cash"
     * row with two adapters and both models.
     */
    private void fillGrids()
    {

        Map<String, List<OperacionValorAdapterConvenio>> formasPago = new HashMap<>();
        Map<String, List<OperacionModel>> moldels = new HashMap<>();
        Map<String, BigDecimal> formasPagoImportes = new HashMap<>();
        List<TicketsGridRows> rowsTk = new ArrayList<>();
        List<Map<String, List<OperacionValorAdapterConvenio>>> listFPValidadas = new ArrayList<>();
        for (OperacionModel model : listModel)
        {
            OperacionAdapter oa = model.getOperacionAdapter();
            for (OperacionValorAdapterConvenio ovac : oa.getConvenios())
            {
                if (BigDecimalUtils.zero(ovac.getMontoPrincipal()) || !(ovac.getPrimerValor() instanceof AbstractFormaDePago))
                    continue;
                String descripcion = getDescripcionFormaDePago(model, ovac);
                List<OperacionValorAdapterConvenio> listOV = formasPago.get(descripcion);
                List<OperacionModel> listOM = moldels.get(descripcion);
                BigDecimal importe = formasPagoImportes.get(descripcion);

                // A validated adapter never joins a group: a fresh single-entry map is made for it
                // alone, so two validated cards with the same description still produce two rows.
                if (ovac.hasValidation())
                {
                    Map<String, List<OperacionValorAdapterConvenio>> formasPagoVal = new HashMap<>();
                    listOV = new ArrayList<>();
                    importe = BigDecimal.ZERO;
                    formasPagoVal.put(descripcion, listOV);
                    listFPValidadas.add(formasPagoVal);
                    listOV.add(ovac);
                    formasPagoImportes.put(descripcion, importe.add(ovac.getMontoPrincipal()));
                }
                else
                {

                    // The first unvalidated adapter with a given description creates both the
                    // adapter list and the model list for that description.
                    if (listOV == null)
                    {
                        listOV = new ArrayList<>();
                        importe = BigDecimal.ZERO;
                        formasPago.put(descripcion, listOV);
                        listOM = new ArrayList<>();
                        moldels.put(descripcion, listOM);
                    }
                    // A model is listed once per description, even when it holds several adapters
                    // with that description.
                    if (!listOM.contains(model))
                    {
                        listOM.add(model);
                    }
                    listOV.add(ovac);
                    formasPagoImportes.put(descripcion, importe.add(ovac.getMontoPrincipal()));
                }
            }
            rowsTk.add(new TicketsGridRows(oa));
        }
        // Validated rows come first, in the order they were found. Grouped rows follow in HashMap
        // key order, which is not tied to the order of the tickets.
        List<CambioFormaDePagoGridRow> rows = new ArrayList<>();
        for (Map<String, List<OperacionValorAdapterConvenio>> mapFP : listFPValidadas)
        {
            for (String desc : mapFP.keySet())
            {
                CambioFormaDePagoGridRow row = new CambioFormaDePagoGridRow(desc, mapFP.get(desc),
                        null);
                row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZADO);
                rows.add(row);
            }

        }
        for (String desc : formasPago.keySet())
        {
            rows.add(new CambioFormaDePagoGridRow(desc, formasPago.get(desc),
                    moldels.get(desc)));
        }

        gridCambioFdP.setGridRows(rows);
        gridResumenMontos.setGridRows(crearResumenMontos());
        gridComprobantes.setGridRows(rowsTk);

        // Every refill publishes the item-selection events again and moves focus back to the first
        // payment cell.
        postOperacionLoadActions();
    }

    /**
     * A current-account payment on an operation that requires only current account gets a fixed
     * label. All such adapters then share one row, whatever their own concept description says.
     */
    private String getDescripcionFormaDePago(OperacionModel model, OperacionValorAdapterConvenio ovac)
    {
        if (esCuentaCorrienteSiempre(model, ovac))
        {
            return "CUENTA CORRIENTE (SIEMPRE)";
        }
        return ovac.getDescripcionConcepto(false);
    }

    /**
     * True only when the adapter and model are present, the first value is a CuentaCorriente, and
     * the operation manager says the operation requires only current account.
     */
    private boolean esCuentaCorrienteSiempre(OperacionModel model, OperacionValorAdapterConvenio ovac)
    {
        if (ovac != null
                && ovac.getPrimerValor() instanceof CuentaCorriente
                && model != null
                && coreManager.getOperacionManager().requiereSoloCuentaCorriente(model.getOperacion()))
        {
            return true;
        }
        return false;
    }

    /**
     * Agrega a cada comprobante los convenios preconfigurados y, si se agregó alguno, los valida
     * y recalcula los conceptos del comprobante.
     */
    private void agregarConveniosPreconfigurados()
    {
        IConvenioManager convenioManager = coreManager.getOperacionManager().getConvenioManager();
        for (OperacionModel model : listModel)
        {
            OperacionAdapter operacionAdapter = model.getOperacionAdapter();
            // No se aplica a las anulaciones de comprobante
            if (operacionAdapter.isAnulacionDeComprobante())
            {
                // Annulments of a voucher keep their agreements as they are.
                continue;
            }
            // Starts empty so the catch block can iterate safely even when agregarConvenios itself
            // throws before returning a list.
            List<OperacionValorAdapterConvenio> conveniosAgregados = Collections.emptyList();
            try
            {
                conveniosAgregados = convenioManager.agregarConvenios(operacionAdapter);
                if (CollectionUtils.isEmpty(conveniosAgregados))
                {
                    // No agreements were added, so there is nothing to validate or recalculate for
                    // this model.
                    continue;
                }
                convenioManager.validarConvenios(operacionAdapter);
                operacionAdapter.calcularValoresConcepto();
                operacionAdapter.recalcularFormaDePagoDefault();
                operacionAdapter.calcularValoresConcepto();
            }
            catch (Exception e)
            {
                // Si algo falla, se quitan los convenios recién agregados
                for (OperacionValorAdapterConvenio ovac : conveniosAgregados)
                {
                    operacionAdapter.removeOperacionValorAdapter(ovac);
                }
                logger.error("No se pudieron agregar los convenios de "
                        + descripcionComprobante(model)
                        + "; se revirtieron los que se habían agregado", e);
            }
        }
    }

    /**
     * First collects the models that need current account forced, so the query for all plan
     * installments runs only when at least one needs it and only once for all of them. Each model
     * is then forced on its own: a failure is logged and shown to the operator, and the loop goes
     * on with the next model.
     */
    private void forzarCuentaCorrienteSiCorresponde()
    {
        List<OperacionModel> aForzar = new ArrayList<>();
        for (OperacionModel model : listModel)
        {
            if (requiereForzarCuentaCorriente(model))
            {
                aForzar.add(model);
            }
        }
        if (aForzar.isEmpty())
        {
            return;
        }
        // Las cuotas se cargan una sola vez para todos los comprobantes que lo necesiten
        List<CuotaPlanPago> entidadCuotas = buscarTodasLasCuotasDePlanPago();
        for (OperacionModel model : aForzar)
        {
            try
            {
                forzarCuentaCorriente(model, entidadCuotas);
            }
            catch (Exception e)
            {
                logger.error("Falló el forzado de Cuenta Corriente en "
                        + descripcionComprobante(model)
                        + ": la forma de pago original ya se había quitado, así que el comprobante"
                        + " puede haber quedado sin forma de pago válida y no debería confirmarse"
                        + " sin revisarlo", e);
                NotifierDialog.notify(MASS_CONFIRMATION, "No se pudo forzar la Cuenta Corriente en "
                        + descripcionComprobante(model)
                        + ". Revise su forma de pago antes de confirmar.",
                        NotificationType.ERROR);
            }
        }
    }

    /**
     * Forcing applies only when the operation requires only current account and no CuentaCorriente
     * adapter is present yet, so a model that already has one is left alone.
     */
    private boolean requiereForzarCuentaCorriente(OperacionModel model)
    {
        if (coreManager.getOperacionManager().requiereSoloCuentaCorriente(model.getOperacion())
                && model.getOperacionAdapter().find(CuentaCorriente.TIPO_VALOR) == null)
        {
            return true;
        }
        return false;
    }

    /**
     * Loads every CuotaPlanPago matching the "%" pattern after setting first row and max rows on
     * the manager. Callers narrow the result to one plan with filtrarYOrdenarCuotas.
     */
    private List<CuotaPlanPago> buscarTodasLasCuotasDePlanPago()
    {
        getGenericEntidadManager().setFirstRow(0);
        getGenericEntidadManager().setMaxRows(0);
        return getGenericEntidadManager().findForSearchs(CuotaPlanPago.class, "%");
    }

    private void logNoSeFuerza(OperacionModel model, String motivo)
    {
        logger.debug("No se fuerza Cuenta Corriente en "
                + descripcionComprobante(model)
                + ": " + motivo);
    }

    /**
     * Quita las formas de pago con importe del comprobante y crea en su lugar las cuotas de
     * Cuenta Corriente del primer plan de pago del cliente. No se fuerza nada si no hay un único
     * subtipo de Cuenta Corriente, si el cliente no tiene planes de pago o si el plan no tiene
     * cuotas.
     */
    private void forzarCuentaCorriente(OperacionModel model, List<CuotaPlanPago> entidadCuotas)
    {
        Operacion operacion = model.getOperacion();
        OperacionAdapter operacionAdapter = model.getOperacionAdapter();
        List<OperacionValorAdapterConvenio> formasDePago = formasDePagoAConvertir(
                operacionAdapter.getConvenios());
        Entidad entidad = operacion.getComprobante().getEntidadHeavy();
        // Every check runs before anything is removed, so each early return leaves the operation's
        // payments exactly as they were.
        if (formasDePago.isEmpty() || entidad == null)
        {
            logNoSeFuerza(model, "no hay forma de pago con importe, o el comprobante no resuelve su entidad");
            return;
        }
        SubTipoValor subTipoValor = resolverSubTipoCuentaCorriente(model, entidad);
        if (subTipoValor == null)
        {
            logNoSeFuerza(model, "no hay un único subtipo de Cuenta Corriente disponible");
            return;
        }
        PlanPago planPago = elegirPlanPago(
                getGenericEntidadManager().getPlanesPago(entidad, entidadCuotas));
        if (planPago == null)
        {
            logNoSeFuerza(model, "el cliente no tiene planes de pago configurados");
            return;
        }
        List<CuotaPlanPago> cuotasACrear = filtrarYOrdenarCuotas(entidadCuotas, planPago);
        if (cuotasACrear.isEmpty())
        {
            logNoSeFuerza(model, "el plan de pago " + planPago.getNombre() + " no tiene cuotas");
            return;
        }
        // From here on the current payments are already gone. Cash is zeroed and the others are
        // removed, so a failure while creating or applying installments leaves the operation
        // without its previous payment method. That is why the caller's error message asks the
        // operator to check it.
        eliminarFormaDePagoActual(formasDePago);
        // One installment adapter is created for each converted payment, in the same order, and
        // each goes through the full payment-change cycle.
        for (OperacionValorAdapter nuevaFdP : crearCuotasSiempre(
                formasDePago, cuotasACrear, entidad, subTipoValor, planPago))
        {
            aplicarFormaDePagoForzada(model, nuevaFdP);
        }
    }

    /**
     * Re-aplica el ciclo de cambio de forma de pago (el mismo que usa
     * {@link #selectFormaDePago(java.util.Collection)}) sobre la cuota recién creada, para que el
     * monto quede cargado y las reglas de convenios/cálculos se vuelvan a evaluar.
     */
    private void aplicarFormaDePagoForzada(OperacionModel model, OperacionValorAdapter nuevaFdP)
    {
        // Exactly one adapter ends with the zero-balance autocalculated flag: it is cleared on
        // every adapter, then set only on nuevaFdP. Every other payment-method adapter is marked
        // as a user-forced amount, while nuevaFdP is not, before the amount is assigned.
        OperacionAdapter operacionAdapter = nuevaFdP.getOperacionAdapter();
        desmarcarFormaDePagoSaldoCeroMontoAutocalculado(operacionAdapter);
        marcarMontoForzadoTodasMenosEsta(nuevaFdP);
        nuevaFdP.setFormaDePagoSaldoCeroMontoAutocalculado(true);
        operacionAdapter.asignarImporteANuevaFormaDePago(nuevaFdP);
        prenderFlagValidacionLocalSiCorresponde(operacionAdapter);
        operacionAdapter.calcularValoresConcepto();
        operacionAdapter.recalcularFormaDePagoDefault();
        operacionAdapter.calcularValoresConcepto();
        postOperacionPartChangeActions(model, nuevaFdP);
    }

    /**
     * More than one current-account subtype leaves the choice to the operator, and none gives
     * null; only a single subtype is returned. For example, subtypes [CC-A] give CC-A, while
     * [CC-A, CC-B] give null with a warning.
     */
    private SubTipoValor resolverSubTipoCuentaCorriente(OperacionModel model, Entidad entidad)
    {
        List<SubTipoValor> subTiposCC = subTiposValorCuentaCorriente(model.getSubTiposValorFormaPago());
        if (subTiposCC.size() > 1)
        {
            logger.warn("El cliente " + entidad.getNombre()
                    + " tiene más de un subtipo de Cuenta Corriente:"
                    + " no se fuerza la forma de pago, la elige el operador");
            return null;
        }
        return subTiposCC.isEmpty() ? null : subTiposCC.get(0);
    }

    /**
     * Uses the same test fillGrids applies when building rows: first value is a payment method and
     * the main amount is not zero. Only the payments the operator sees are converted.
     */
    static List<OperacionValorAdapterConvenio> formasDePagoAConvertir(
            List<OperacionValorAdapterConvenio> convenios)
    {
        List<OperacionValorAdapterConvenio> formasDePago = new ArrayList<>();
        for (OperacionValorAdapterConvenio ovac : convenios)
        {
            if (ovac.getPrimerValor() instanceof AbstractFormaDePago
                    && !BigDecimalUtils.zero(ovac.getMontoPrincipal()))
            {
                formasDePago.add(ovac);
            }
        }
        return formasDePago;
    }

    /**
     * Keeps the subtypes whose value type id equals CuentaCorriente.TIPO_VALOR, in their given
     * order.
     */
    static List<SubTipoValor> subTiposValorCuentaCorriente(List<SubTipoValor> subTiposValorFormaPago)
    {
        List<SubTipoValor> subTiposCC = new ArrayList<>();
        for (SubTipoValor subTipoValor : subTiposValorFormaPago)
        {
            if (CuentaCorriente.TIPO_VALOR.equals(subTipoValor.getTipoValor().getId()))
            {
                subTiposCC.add(subTipoValor);
            }
        }
        return subTiposCC;
    }

    /**
     * Takes the first plan in the order getPlanesPago returned, or null when the list is empty.
     */
    static PlanPago elegirPlanPago(List<PlanPago> planesPago)
    {
        return planesPago.isEmpty() ? null : planesPago.get(0);
    }

    /**
     * Adds up every item of every model. The total is the signed net amount. For ItemFacturaVenta,
     * the amount to pay is the affiliate's part and the prescription amount is the coverage; other
     * items pay their whole total. For example, an item of 121 at 21% with 60.50 covered adds
     * 60.50 to "GRAVADO 21%" and to the amount to pay, 60.50 to the prescription total, and 121 to
     * the total.
     */
    private List<ConfirmacionMasivaResumenGridRow> crearResumenMontos()
    {
        BigDecimal exentos = BigDecimal.ZERO;
        BigDecimal receta = BigDecimal.ZERO;
        BigDecimal importeAbonar = BigDecimal.ZERO;
        BigDecimal importeTotal = BigDecimal.ZERO;
        List<ResumenDetalleItem> exentosDetalle = new ArrayList<>();
        List<ResumenDetalleItem> recetaDetalle = new ArrayList<>();

        // LinkedHashMap preserva el orden de inserción de las alícuotas
        Map<String, BigDecimal> gravadosPorAlicuota = new LinkedHashMap<>();
        Map<String, List<ResumenDetalleItem>> gravadosPorAlicuotaDetalle = new LinkedHashMap<>();
        Map<String, ResumenDetalleItem> importeAbonarDetalle = new LinkedHashMap<>();
        Map<String, ResumenDetalleItem> importeTotalDetalle = new LinkedHashMap<>();

        for (OperacionModel model : listModel)
        {
            Valor comprobante = model.getComprobante();
            for (ItemValor item : comprobante.getItemsValor())
            {
                // Amounts on annulling vouchers are negated, so a credit note lowers every total
                // instead of raising it.
                BigDecimal totalItem = aplicarSignoComprobante(item.getTotalNeto(), comprobante);
                BigDecimal abonarItem = totalItem;
                BigDecimal recetaItem = BigDecimal.ZERO;
                if (item instanceof ItemFacturaVenta)
                {
                    ItemFacturaVenta itemFacturaVenta = (ItemFacturaVenta) item;
                    abonarItem = aplicarSignoComprobante(itemFacturaVenta.getTotalACargoAfiliado(), comprobante);
                    recetaItem = aplicarSignoComprobante(itemFacturaVenta.getTotalCoberturas(), comprobante);
                }

                // Exempt items go to one EXENTO total. Every other item is grouped under its rate
                // label, and an item with no rate is grouped under the empty label.
                if (esMedicamento(item))
                {
                    exentos = exentos.add(abonarItem);
                    exentosDetalle.add(new ResumenDetalleItem(comprobante, item, abonarItem));
                }
                else
                {
                    String alicuotaLabel = getAlicuotaLabel(item);
                    // merge creates the entry on the first item of a rate and adds to it
                    // afterwards; the LinkedHashMap keeps rates in the order they first appeared.
                    gravadosPorAlicuota.merge(alicuotaLabel, abonarItem, BigDecimal::add);
                    gravadosPorAlicuotaDetalle.computeIfAbsent(alicuotaLabel, k -> new ArrayList<>())
                            .add(new ResumenDetalleItem(comprobante, item, abonarItem));
                }
                receta = receta.add(recetaItem);
                importeAbonar = importeAbonar.add(abonarItem);
                importeTotal = importeTotal.add(totalItem);
                // Only items with prescription coverage appear in the prescription detail; items
                // that only have an amount to pay are left out of it.
                if (BigDecimalUtils.nonZero(recetaItem))
                {
                    recetaDetalle.add(new ResumenDetalleItem(comprobante, item, recetaItem));
                }
                // Besides the per-item detail, the amount to pay and the total are also summed per
                // voucher for their tooltips.
                acumularDetallePorComprobante(importeAbonarDetalle, comprobante, abonarItem);
                acumularDetallePorComprobante(importeTotalDetalle, comprobante, totalItem);
            }
        }

        // A rate is counted only if its total is not zero. Rates at 21% with 100 and at 10.5% with
        // a sum of 0 count as one, so no "TOTAL GRAVADO" row is added.
        boolean hayReceta = BigDecimalUtils.nonZero(receta);
        int alicuotasConImporte = 0;
        for (BigDecimal v : gravadosPorAlicuota.values())
        {
            if (BigDecimalUtils.nonZero(v))
            {
                alicuotasConImporte++;
            }
        }
        boolean multipleAlicuotas = alicuotasConImporte > 1;

        // Indentación para filas subordinadas a "Sin receta"
        String prefix = hayReceta ? "\u00a0\u00a0" : "";

        List<ConfirmacionMasivaResumenGridRow> rows = new ArrayList<>();

        // Solo se muestra "Sin receta:" si hay importes con receta
        if (hayReceta)
        {
            rows.add(new ConfirmacionMasivaResumenGridRow("Sin receta:", null, null));
        }

        // An exempt row is added only when its sum is not zero; rates are handled the same way in
        // the next loop, so zero-sum lines never appear.
        if (BigDecimalUtils.nonZero(exentos))
        {
            rows.add(new ConfirmacionMasivaResumenGridRow(
                    prefix + "EXENTO",
                    exentos,
                    formatDetalleResumenProductos(exentosDetalle)));
        }

        BigDecimal totalGravado = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> entry : gravadosPorAlicuota.entrySet())
        {
            if (BigDecimalUtils.nonZero(entry.getValue()))
            {
                rows.add(new ConfirmacionMasivaResumenGridRow(
                        prefix + "GRAVADO " + entry.getKey(),
                        entry.getValue(),
                        formatDetalleResumenProductos(gravadosPorAlicuotaDetalle.get(entry.getKey()))));
                totalGravado = totalGravado.add(entry.getValue());
            }
        }

        // Solo se muestra "TOTAL GRAVADO" si hay más de una alícuota con importe
        if (multipleAlicuotas)
        {
            rows.add(new ConfirmacionMasivaResumenGridRow(
                    prefix + "TOTAL GRAVADO",
                    totalGravado,
                    null));
        }

        if (hayReceta)
        {
            rows.add(new ConfirmacionMasivaResumenGridRow("RECETA", receta, formatDetalleResumenProductos(recetaDetalle)));
        }
        // The amount-to-pay and total rows are always present, even when every amount is zero. The
        // amount to pay is highlighted in light green.
        rows.add(new ConfirmacionMasivaResumenGridRow(
                "IMPORTE A ABONAR",
                importeAbonar,
                formatDetalleResumenComprobantes(new ArrayList<>(importeAbonarDetalle.values())),
                GUIHelper.COLOR_LIGHT_GREEN));
        rows.add(new ConfirmacionMasivaResumenGridRow(
                "IMPORTE TOTAL",
                importeTotal,
                formatDetalleResumenComprobantes(new ArrayList<>(importeTotalDetalle.values()))));
        return rows;
    }

    /**
     * stripTrailingZeros followed by toPlainString removes trailing zeros without switching to
     * exponent form. For example, 10.00 becomes "10%" instead of the "1E+1" that toString would
     * give, and 10.50 becomes "10.5%". A null rate gives an empty label.
     */
    private String getAlicuotaLabel(ItemValor item)
    {
        BigDecimal alicuota = item.getAlicuota();
        if (alicuota == null)
        {
            return "";
        }
        // Sin ceros finales: 10.00 se muestra como 10%
        return alicuota.stripTrailingZeros().toPlainString() + "%";
    }

    /**
     * Keeps one running total per voucher key. Each addition replaces the stored entry with a new
     * one holding the sum, with no item, so the detail line shows the voucher code and no product.
     */
    private void acumularDetallePorComprobante(Map<String, ResumenDetalleItem> detallePorComprobante, Valor comprobante, BigDecimal importe)
    {
        String key = getResumenDetalleKey(comprobante);
        ResumenDetalleItem existente = detallePorComprobante.get(key);
        if (existente == null)
        {
            detallePorComprobante.put(key, new ResumenDetalleItem(comprobante, null, importe));
        }
        else
        {
            detallePorComprobante.put(key, new ResumenDetalleItem(comprobante, null, existente.getImporteItem().add(importe)));
        }
    }

    /**
     * Key is the VAT code and the codification joined by "|". A null codification becomes empty,
     * so two vouchers of the same type that both lack a codification share one entry.
     */
    private String getResumenDetalleKey(Valor comprobante)
    {
        String cod = comprobante.getCodificacion();
        return comprobante.getTipoValor().getCodigoIva() + "|" + (cod != null ? cod : "");
    }

    /**
     * Lays out one line per entry in three columns. Codes and product names are right-padded to
     * their longest value, and amounts are left-padded so they line up on the right. For example,
     * codes "FA 1" and "FA 10" are both padded to five characters. An empty list gives null, so
     * the row shows no detail.
     */
    private String formatDetalleResumenProductos(List<ResumenDetalleItem> rows)
    {
        if (rows.isEmpty())
        {
            return null;
        }
        int maxLengthCmp = 0;
        int maxLengthProd = 0;
        int maxLengthMonto = 0;
        for (ResumenDetalleItem row : rows)
        {
            maxLengthCmp = Integer.max(maxLengthCmp, row.getCodigoComprobante().length());
            maxLengthProd = Integer.max(maxLengthProd, row.getDescripcionProducto().length());
            maxLengthMonto = Integer.max(maxLengthMonto, row.getImporteFormateado().length());
        }
        StringBuilder sb = new StringBuilder();
        for (ResumenDetalleItem row : rows)
        {
            if (sb.length() > 0)
            {
                sb.append("\n");
            }
            sb.append(StringUtils.rightPad(row.getCodigoComprobante(), maxLengthCmp));
            sb.append("  ");
            sb.append(StringUtils.rightPad(row.getDescripcionProducto(), maxLengthProd));
            sb.append("  $ ");
            sb.append(StringUtils.leftPad(row.getImporteFormateado(), maxLengthMonto));
        }
        return sb.toString();
    }

    /**
     * Same alignment as the product detail, with only the voucher code and amount columns.
     */
    private String formatDetalleResumenComprobantes(List<ResumenDetalleItem> rows)
    {
        if (rows.isEmpty())
        {
            return null;
        }
        int maxLengthCmp = 0;
        int maxLengthMonto = 0;
        for (ResumenDetalleItem row : rows)
        {
            maxLengthCmp = Integer.max(maxLengthCmp, row.getCodigoComprobante().length());
            maxLengthMonto = Integer.max(maxLengthMonto, row.getImporteFormateado().length());
        }
        StringBuilder sb = new StringBuilder();
        for (ResumenDetalleItem row : rows)
        {
            if (sb.length() > 0)
            {
                sb.append("\n");
            }
            sb.append(StringUtils.rightPad(row.getCodigoComprobante(), maxLengthCmp));
            sb.append("  $ ");
            sb.append(StringUtils.leftPad(row.getImporteFormateado(), maxLengthMonto));
        }
        return sb.toString();
    }

    /**
     * Los ítems con alícuota de IVA exenta se suman como exentos.
     */
    private boolean esMedicamento(ItemValor item)
    {
        // A null rate type counts as not exempt, so such items are summed under their rate label.
        TipoAlicuotaIva tipoAlicuotaIva = item.getTipoAlicuotaIva();
        if (tipoAlicuotaIva != null && tipoAlicuotaIva.isExento())
        {
            return true;
        }
        return false;
    }

    /**
     * A null amount counts as zero. On an annulling voucher only positive amounts are negated: 50
     * becomes -50, while -50 and 0 stay as they are.
     */
    private BigDecimal aplicarSignoComprobante(BigDecimal monto, Valor comprobante)
    {
        if (monto == null)
        {
            return BigDecimal.ZERO;
        }
        if (comprobante != null
                && comprobante.isAnulador()
                && BigDecimalUtils.positive(monto))
        {
            return monto.negate();
        }
        return monto;
    }

    /**
     * Immutable tuple for one summary detail line. The item is null for per-voucher totals, which
     * makes getDescripcionProducto return an empty string.
     */
    private static class ResumenDetalleItem
    {
        private final Valor comprobante;
        private final ItemValor item;
        private final BigDecimal importeItem;

        private ResumenDetalleItem(Valor comprobante, ItemValor item, BigDecimal importeItem)
        {
            this.comprobante = comprobante;
            this.item = item;
            this.importeItem = importeItem;
        }

        /**
         * Display form of the voucher, with a space between code and codification, unlike the "|"
         * in the grouping key.
         */
        private String getCodigoComprobante()
        {
            String cod = comprobante.getCodificacion();
            return comprobante.getTipoValor().getCodigoIva() + " " + (cod != null ? cod : "");
        }

        private String getDescripcionProducto()
        {
            return item != null && item.getProducto() != null
                    ? StringUtils.trimToEmpty(item.getProducto().getDescripcion()) : "";
        }

        private String getImporteFormateado()
        {
            return ApplicationConfigurationsFormatters.formatDecimal(importeItem);
        }

        private BigDecimal getImporteItem()
        {
            return importeItem;
        }
    }

    /**
     * For each valid item, publishes PrototipoItemValorSelection with the quantity covered by a
     * voucher. When the item is linked to a voucher sale item, that linked item is published
     * instead. Items with a positive quantity are collected, and for linked ones the voucher-side
     * item is also kept in itemsCompOriginal. Afterwards one TrazabilidadLoteItemValorSelection is
     * published per collected item, carrying both lists.
     */
    private void postOperacionLoadActions()
    {
        for (OperacionModel model : listModel)
        {
            Operacion operacion = model.getOperacionAdapter().getOperacion();
            Valor comprobante = operacion.getComprobante();
            boolean soloInvalidos = true;
            List<ItemValor> items = new ArrayList<>();
            List<ItemValor> itemsCompOriginal = new ArrayList<>();
            for (ItemValor iv : comprobante.getItemsValor())
            {
                if (coreManager.getItemValorManager().isValid(iv))
                {
                    ItemValor ivVta = coreManager.getItemValorManager()
                            .obtenerItemComprobanteVale(iv);
                    if (ivVta != null)
                    {
                        int cantConVale = coreManager.getItemValorManager()
                                .calcularCantidadConVale(iv)
                                .intValue();
                        Publisher.pushEvent(new PrototipoItemValorSelection(ivVta,
                                cantConVale, false, soloInvalidos, operacion));
                        // Only linked items with a positive voucher quantity add an entry to
                        // itemsCompOriginal, so that list can be shorter than items.
                        if (cantConVale > 0)
                        {
                            items.add(ivVta);
                            itemsCompOriginal.add(iv);
                        }
                    }
                    else
                    {
                        int cantConVale = coreManager.getItemValorManager()
                                .calcularCantidadConVale(iv)
                                .intValue();
                        Publisher.pushEvent(new PrototipoItemValorSelection(iv,
                                cantConVale, false, soloInvalidos, operacion));
                        if (cantConVale > 0)
                        {
                            items.add(iv);
                        }
                    }
                }
            }
            if (items.size() > 0)
            {
                for (ItemValor item : items)
                {
                    Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(operacion, item,
                            null, items, itemsCompOriginal, true, false));
                }
            }
        }

        setFocusFirstCell();
    }

    /**
     * The selection listener records the column of the last selected cell, and the confirm-key
     * listener uses it to act only on the description column.
     */
    @Override
    protected void addListeners()
    {
        gridCambioFdP.addGridCellSelectionEventListener(event -> lastSelectedColNameCFDP = event.getPropertyName());

        ConfirmRowSelectionKeyEventListener<CambioFormaDePagoGridRow> confListenerCFDP = event ->
        {
            // Checks run in this order, and the first one that applies shows its warning and
            // stops: confirmation running, row already authorized, charge in progress or
            // validation request queued, row blocked. Only when none apply does payment selection
            // open.
            if (confirmacionEnCurso) // hay una confirmación en curso
                return;
            if ("descripcion".equals(lastSelectedColNameCFDP))
            {
                if (event.getRow().getEstadoValidacionOnline().isAutorizado())
                {
                    NotifierDialog.notify(MASS_CONFIRMATION,
                            "La forma de pago ya fue validada y no puede modificarse desde esta pantalla.",
                            NotificationType.WARN);
                    return;
                }

                if (event.getRow().tieneCobroEnCurso()
                        || hayPedidoDeValidacionPendiente())
                {
                    NotifierDialog.notify(MASS_CONFIRMATION,
                            "Hay una validación de pago en curso: la forma de pago no puede modificarse hasta que termine.",
                            NotificationType.WARN);
                    return;
                }
                if (event.getRow().isBloqueada())
                {
                    NotifierDialog.notify(MASS_CONFIRMATION, event.getRow().getMotivoBloqueo(),
                            NotificationType.WARN);
                    return;
                }
                selectFormaDePago(event.getRow().getOperacionesValorAdapterConvenio());
            }
        };
        gridCambioFdP.addConfirmRowSelectionKeyEventListener(confListenerCFDP);
    }

    /**
     * Lets the operator pick a subtype, then an entity type. For Tarjeta or Cliente types outside
     * retention certificates it creates plan installments through processCuotaEntidadSearchV2.
     * Otherwise it searches one entity and creates one payment per replaced adapter. Each new
     * payment then goes through the same flag and recalculation cycle as
     * aplicarFormaDePagoForzada, plus agreement validation, a PrototipoValorSelection event and
     * postOperacionPartChangeActions. Finally agreements are validated again and all grids are
     * rebuilt.
     */
    public void selectFormaDePago(Collection<OperacionValorAdapterConvenio> listCambiarFdP)
    {
        enableButtons(false);
        if (isSelectingPaymentMethod) // Está ejecutando.
            return;

        // The return statements inside this lambda leave only the BusyIndicator runnable, so the
        // flag reset and enableButtons(true) after it still run when the operator cancels any
        // dialog.
        BusyIndicator.showWhile(Display.getCurrent(), () ->
        {

            isSelectingPaymentMethod = true;

            // isExecuting is true only when every row is AUTORIZANDO, so a single row still
            // running does not block selection here.
            if (isExecuting()) // Está ejecutando.
                return;

            SubTipoValor subTipoValor = openSubTipoValorSearchDialog();
            if (subTipoValor == null)
                return;

            TipoEntidad tipoEntidad = TipoEntidadSearchDialog.open(
                    coreManager.getValorManager().getTiposEntidad(subTipoValor.getTipoValor()));
            if (tipoEntidad == null)
                return;

            // Stays null for retention certificates and for entity types other than Tarjeta and
            // Cliente; those take the single-entity branch.
            Class<? extends Entidad> claseEntidadCuota = null;
            if (!TipoValorBase.isTipoValorCertificadoRetencion(subTipoValor.getTipoValor().getId()))
            {
                if (Tarjeta.TIPO_ENTIDAD.equals(tipoEntidad.getId()))
                {
                    claseEntidadCuota = Tarjeta.class;
                }
                else if (Cliente.TIPO_ENTIDAD.equals(tipoEntidad.getId()))
                {
                    claseEntidadCuota = Cliente.class;
                }
            }

            Collection<OperacionValorAdapter> nuevasFdP = new ArrayList<>();
            if (claseEntidadCuota != null)
            {
                Entidad entidadDeCuota = searchEntidad(claseEntidadCuota, "", true);
                if (entidadDeCuota != null)
                {
                    processCuotaEntidadSearchV2(nuevasFdP, listCambiarFdP, entidadDeCuota, subTipoValor);
                    // Reset after each plan search, so the next selection starts counting passes
                    // from zero.
                    retryCounter = 0;
                }
            }
            else
            {
                Entidad entidad = openEntidadSearchDialog(tipoEntidad);
                if (entidad == null)
                    return;

                // Current payments are removed only after an entity was chosen, so cancelling the
                // search leaves the row as it was.
                eliminarFormaDePagoActual(listCambiarFdP);
                nuevasFdP.addAll(crearFormaDePago(listCambiarFdP, subTipoValor, entidad));
            }
            for (OperacionValorAdapter nuevaFdP : nuevasFdP)
            {
                OperacionAdapter operacionAdapter = nuevaFdP.getOperacionAdapter();
                desmarcarFormaDePagoSaldoCeroMontoAutocalculado(operacionAdapter);
                marcarMontoForzadoTodasMenosEsta(nuevaFdP);
                nuevaFdP.setFormaDePagoSaldoCeroMontoAutocalculado(true);
                operacionAdapter.asignarImporteANuevaFormaDePago(nuevaFdP);
                prenderFlagValidacionLocalSiCorresponde(nuevaFdP.getOperacionAdapter());
                operacionAdapter.calcularValoresConcepto();
                operacionAdapter.recalcularFormaDePagoDefault();
                operacionAdapter.calcularValoresConcepto();
                if (debeValidarConvenios(operacionAdapter))
                {
                    validarConvenios(operacionAdapter);
                }

                // The model is found by voucher identity and is null if no model in listModel
                // holds this voucher.
                OperacionModel model = buscarModel(operacionAdapter);
                Publisher.pushEvent(new PrototipoValorSelection(model, nuevaFdP));

                RCPUtils.doEvents();
                postOperacionPartChangeActions(model, nuevaFdP);
                RCPUtils.doEvents();
            }
            // Re-validates agreements on every model, not only the changed ones, before fillGrids
            // rebuilds all grids from the new state.
            recalcularConceptosOperacionesDefinitivas();
            fillGrids();
        });
        isSelectingPaymentMethod = false;
        enableButtons(true);

    }

    /**
     * Each pass opens the plan dialog through cuotaEntidadSearchV2 and checks every new value
     * against the state circuit. If any value fails or throws, all values from that pass are
     * discarded and the search runs again. Successful passes also recurse once, only so the next
     * call can clear isAllValidated and return. retryCounter counts successful passes too, but
     * the closing call returns before the limit of 5 is checked. The caller resets it afterwards.
     */
    private void processCuotaEntidadSearchV2(Collection<OperacionValorAdapter> nuevasFdP, Collection<OperacionValorAdapterConvenio> listCambiarFdP, Entidad entidadDeCuota,
            SubTipoValor subTipoValor)
    {
        if (isAllValidated)
        {
            isAllValidated = false;
            return;
        }

        if (retryCounter >= 5)
        {
            NotifierDialog.notify(MASS_CONFIRMATION, "Error insalvable al generar la forma de pago", NotificationType.ERROR);
            return;
        }

        // Called with preguntar false, so the plan list offers no synthetic "no current account"
        // entry. A null result means no installments were created: no entity, dialog cancelled or
        // plan without installments. The current payments are removed inside that call only once
        // installments are about to be created.
        Collection<OperacionValorAdapter> newFdpToAdd = cuotaEntidadSearchV2(listCambiarFdP, entidadDeCuota, subTipoValor, false);
        if (newFdpToAdd == null)
        {
            return;
        }

        boolean validationFailed = false;
        for (OperacionValorAdapter ovac : newFdpToAdd)
        {
            // Every value of every new adapter must pass the state-circuit check for the operation
            // type. A false result or an exception both count as failure and stop checking this
            // pass.
            for (OperacionValor ov : ovac.getOperacionesValor())
            {
                try
                {
                    if (!coreManager.getCircuitoEstadoManager().validaNoModificaCambioDeEstado(ov,
                            ovac.getOperacion().getTipoOperacion()))
                    {
                        validationFailed = true;
                        break;
                    }

                }
                catch (Exception e)
                {
                    validationFailed = true;
                    break;
                }
            }
            if (validationFailed)
            {
                break;
            }
            // Adapters are added as they pass, so on failure the ones already added from this pass
            // have to be taken back out below.
            nuevasFdP.add(ovac);
        }

        if (validationFailed)
        {
            // Removes every adapter of the failed pass, including those that had passed, before
            // searching again.
            nuevasFdP.removeAll(newFdpToAdd);
            retryCounter++;
            processCuotaEntidadSearchV2(nuevasFdP, listCambiarFdP, entidadDeCuota, subTipoValor);
        }
        else
        {
            isAllValidated = true;
            retryCounter++;
            processCuotaEntidadSearchV2(nuevasFdP, listCambiarFdP, entidadDeCuota, subTipoValor);
        }
    }

    /**
     * Prende la validación local en las formas de pago de cada comprobante.
     */
    private void prenderValidacionLocalEnFormasDePago()
    {
        // The helper forces local validation on every payment method, so this pass turns it on for
        // all payment methods of every model. Agreements that are not payment methods are left to
        // the other overload.
        for (OperacionModel model : listModel)
        {
            for (OperacionValorAdapterConvenio ovaC : model.getOperacionAdapter().getConvenios())
            {
                if (ovaC.isFormaDePago())
                {
                    prenderFlagValidacionLocalSiCorresponde(ovaC);
                }
            }
        }
    }

    /**
     * Applies the per-adapter rule to every agreement adapter of one operation, payment methods
     * and plain agreements alike.
     */
    private void prenderFlagValidacionLocalSiCorresponde(OperacionAdapter operacionAdapter)
    {
        for (OperacionValorAdapterConvenio ovaC : operacionAdapter.getConvenios())
        {
            prenderFlagValidacionLocalSiCorresponde(ovaC);
        }
    }

    /**
     * Fuerza la validación local en las formas de pago y en los convenios sin validador online o
     * que omiten la ejecución.
     */
    private void prenderFlagValidacionLocalSiCorresponde(OperacionValorAdapter ova)
    {
        // Only agreement adapters carry the local-validation flag; any other adapter is left
        // unchanged.
        if (!(ova instanceof OperacionValorAdapterConvenio))
        {
            return;
        }
        OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
        // Payment methods are handled before the validator lookup, so they always get local
        // validation forced even when an online validator exists.
        if (ovaC.isFormaDePago())
        {
            ovaC.setForceLocalValidation(true);
            return;
        }

        IValidadorOnline validador = validacionOnlineController.getValidador(ova);
        boolean skipExecution = ovaC.isSkipExecution();
        if (validador == null || skipExecution)
        {
            ovaC.setForceLocalValidation(true);
        }
    }

    /**
     * Toggles both inherited dialog buttons together; selectFormaDePago disables them around its
     * work.
     */
    public void enableButtons(boolean enable)
    {
        confirmButton.setEnabled(enable);
        cancelButton.setEnabled(enable);
    }

    /**
     * Runs only the agreement-validation pass over every model; concepts are not recalculated
     * here.
     */
    private void recalcularConceptosOperacionesDefinitivas()
    {
        validarConveniosSiCorresponde(listModel, this::debeValidarConvenios, this::validarConvenios);
    }

    /**
     * Matches by voucher identity. It returns null once the voucher's model has left listModel,
     * which confirmNext does during a batch.
     */
    private OperacionModel buscarModel(OperacionAdapter operacionAdapter)
    {
        for (OperacionModel model : listModel)
        {
            if (model.getComprobante() == operacionAdapter.getComprobante())
            {
                return model;
            }
        }
        return null;
    }

    private void desmarcarFormaDePagoFinalNoEditable(OperacionAdapter operacionAdapter)
    {
        OperacionValorAdapterConvenio ova = operacionAdapter.getFormaDePagoFinalNoEditable();
        if (ova == null)
            return;
        ova.setFormaDePagoFinalNoEditable(false);
    }

    /**
     * Clears the zero-balance autocalculated flag on every adapter of the operation, not only on
     * payment methods.
     */
    private void desmarcarFormaDePagoSaldoCeroMontoAutocalculado(OperacionAdapter operacionAdapter)
    {
        for (OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter())
        {
            if (ova.isFormaDePagoSaldoCeroMontoAutocalculado())
                ova.setFormaDePagoSaldoCeroMontoAutocalculado(false);
        }
    }

    /**
     * Every payment-method adapter except the given one is marked as a user-forced amount, and the
     * given one is explicitly marked as not forced. Adapters that are not payment methods keep
     * their flag.
     */
    private void marcarMontoForzadoTodasMenosEsta(OperacionValorAdapter ovaNoForzada)
    {
        for (OperacionValorAdapter ova : ovaNoForzada.getOperacionAdapter().getOperacionesValorAdapter())
        {
            if (ova instanceof OperacionValorAdapterConvenio
                    && ((OperacionValorAdapterConvenio) ova).isFormaDePago())
            {
                ova.setMontoForzadoPorUsuario((ova != ovaNoForzada));
            }
        }
    }

    /**
     * Runs under a busy indicator. It validates agreements when required and shows the errors,
     * then the warnings, in one dialog. It then applies IIBB perceptions and clones the model's
     * operation while ignoring the previous temporary one. After that it finds the new payment
     * again, refreshes local-validation flags, recalculates concepts and recalculates item
     * amounts.
     */
    protected void postOperacionPartChangeActions(OperacionModel model,
            OperacionValorAdapter nuevaFdP)
    {

        BusyIndicator.showWhile(Display.getCurrent(), () ->
        {
            OperacionAdapter operacionAdapter = model.getOperacionAdapter();

            IConvenioManager convenioManager = coreManager.getOperacionManager().getConvenioManager();
            if (convenioManager.debeValidarConveniosYPromociones(operacionAdapter))
            {
                Respuesta respuesta = convenioManager.validarConvenios(operacionAdapter);
                StringBuffer messages = new StringBuffer();
                for (Respuesta.Mensaje m : respuesta.getError())
                {
                    appendMessage(messages, m, "* ");
                }
                for (Respuesta.Mensaje m : respuesta.getWarning())
                {
                    appendMessage(messages, m, "* ");
                }
                // The warning dialog opens only when at least one error or warning was collected;
                // a clean validation shows nothing.
                if (messages.toString().length() > 0)
                {
                    OptionDialog.openWarning(getShell(),
                            "Validación de Convenios",
                            messages.toString());
                }
            }

            aplicarPercepcionIIBB(operacionAdapter.getOperacion());

            OperacionController.getInstance().clonarOperacionIgnorandoTemporalAnterior(model);
            // The adapter is read again from the model after cloning. The payment is then located
            // by similarity rather than identity, so later steps work on whatever adapter the
            // model holds after the clone.
            operacionAdapter = model.getOperacionAdapter();
            OperacionValorAdapter ova = operacionAdapter.findConvenioSimilar(nuevaFdP);
            // If no similar payment is found, a warning is logged and the local flags are not
            // refreshed, but concepts are still recalculated.
            if (ova == null)
            {
                logger.warn("No se encontró la forma de pago " + nuevaFdP);
            }
            else
            {
                prenderFlagValidacionLocalSiCorresponde(ova.getOperacionAdapter());
            }

            operacionAdapter.calcularValoresConcepto();
            operacionAdapter.recalcularFormaDePagoDefault();
            operacionAdapter.calcularValoresConcepto();

            operacionAdapter.getComprobante().recalcularMontosItems();
        });

    }

    /**
     * Fills the operation's IIBB situation, initializes the client with its addresses and asks the
     * manager to apply perceptions. Error messages on the result are shown together with the
     * default rates used. Any exception is logged and shown but not rethrown, so constructors and
     * payment changes continue without perceptions.
     */
    protected void aplicarPercepcionIIBB(Operacion operacion)
    {
        EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();
        try
        {
            coreManager.fillSituacionIIBBparaNodo(operacion);
            if (cliente != null)
            {
                coreManager.getClienteManager().initialize(cliente, cliente.getDirecciones());
            }
            AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercepcionIIBBParaJurisdiccionesAplicadas = coreManager
                    .getRetencionPercepcionManager().aplicarPercepcionesIIBB(operacion);

            if (alicuotasPercepcionIIBBParaJurisdiccionesAplicadas != null
                    && StringUtils.isNotBlank(alicuotasPercepcionIIBBParaJurisdiccionesAplicadas
                            .getErrorMessagesAsString()))
            {

                NotifierDialog.notify("@@ServiceError",
                        MessagesManager.tra("@@DefaultAliquotTryAgain",
                                alicuotasPercepcionIIBBParaJurisdiccionesAplicadas
                                        .getErrorMessagesAsString(),
                                alicuotasPercepcionIIBBParaJurisdiccionesAplicadas
                                        .getAlicuotasByDefaultPorErrorAsString()),
                        NotificationType.ERROR);
            }
        }
        catch (Exception e)
        {
            logger.error("¡Error en servicio ARBA! No se pudo obtener la alícuota de Percepción de IIBB.");
            NotifierDialog.notify("@@ErrorInServiceARBA", "@@ErrorWhenObtainingThePerceptionAliquotOfIIBB",
                    NotificationType.ERROR);
        }
    }

    /**
     * Offers the payment subtypes of the first model in listModel, filtered for that model's
     * entity. The subtype chosen is then applied to every adapter of the selected row, even
     * adapters from other tickets.
     */
    protected SubTipoValor openSubTipoValorSearchDialog()
    {
        // Se ofrecen los SubTipos de forma de pago del primer comprobante,
        // filtrados según su entidad
        OperacionModel model = listModel.get(0);
        OperacionAdapter primeraOA = model.getOperacionAdapter();

        List<SubTipoValor> subTiposValorNoComprobanteSinDefault = model.getSubTiposValorFormaPago();
        Entidad entidad = primeraOA.getComprobante().getEntidadHeavy();
        List<SubTipoValor> subTipoValorFiltrada = getGenericEntidadManager()
                .filtrarFormasDePagoCC(entidad,
                        subTiposValorNoComprobanteSinDefault);
        return SubTipoValorSearchDialog.open(subTipoValorFiltrada, true);
    }

    /**
     * For Cliente, a non-default client on the first model's voucher is returned without any
     * dialog; otherwise the client search opens. Any other class uses the generic entity search,
     * which confirms automatically when it finds exactly one result. Both return null when the
     * operator cancels.
     */
    private <E extends Entidad> E searchEntidad(Class<E> claseEntidad, String nombreEntidad, boolean openWhenNoResults)
    {
        if (Cliente.class.equals(claseEntidad))
        {
            OperacionAdapter primeraOA = listModel.get(0).getOperacionAdapter();

            Entidad clienteComprobante = primeraOA.getComprobante().getEntidadHeavy();
            if (clienteComprobante != null
                    && !coreManager.getClienteManager().isEntidadDefault(clienteComprobante))
                return (E) clienteComprobante;
            ClienteSearchDialog clienteSearchDialog = new ClienteSearchDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    coreManager.getClienteManager(), 3, "");
            clienteSearchDialog.setOpenWhenNoResults(openWhenNoResults);
            ClienteSearchGridRow clienteRow = clienteSearchDialog.show();
            if (clienteRow != null)
            {
                Cliente cliente = clienteRow.getCliente();
                return (E) (cliente);
            }
            else
            {
                return null;
            }
        }
        else
        {
            EntidadSearchDialog dialog = new EntidadSearchDialog(
                    claseEntidad,
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    getGenericEntidadManager(),
                    nombreEntidad,
                    claseEntidad.getSimpleName());
            dialog.setConfirmWhenUniqueResult(true);
            dialog.setOpenWhenNoResults(openWhenNoResults);
            EntidadSearchGridRow entRow = dialog.show();
            E entidad = null;
            if (entRow != null)
            {
                entidad = (E) entRow.getEntidad();
            }
            return entidad;
        }
    }

    /**
     * Loads all installments and the entity's plans. With preguntar set, it adds a synthetic "no
     * current account" plan with id -1 at the top. After the operator picks a plan, the current
     * payments are removed and one installment adapter is returned for each of them. It returns
     * null when the entity is null, the dialog is cancelled, or the plan has no installments, and
     * in those cases the current payments stay untouched.
     */
    private Collection<OperacionValorAdapter> cuotaEntidadSearchV2(
            Collection<OperacionValorAdapterConvenio> listOvaCrear, Entidad entidad, SubTipoValor subTipoValor, boolean preguntar)
    {
        if (entidad == null)
        {
            return null;
        }
        getGenericEntidadManager().setFirstRow(0);
        getGenericEntidadManager().setMaxRows(0);
        List<CuotaPlanPago> entidadCuotas = getGenericEntidadManager().findForSearchs(CuotaPlanPago.class, "%");
        List<PlanPago> planesPago = getGenericEntidadManager().getPlanesPago(entidad, entidadCuotas);
        final Long ID_SIN_CC = -1L;
        if (preguntar)
        {
            PlanPago ppSinCtaCte = new PlanPago();
            ppSinCtaCte.setId(ID_SIN_CC);
            ppSinCtaCte
                    .setNombre(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.sinCuentaCorriente"));
            ppSinCtaCte.setDescripcion(ppSinCtaCte.getNombre());
            planesPago.add(0, ppSinCtaCte);
        }
        PlanPago planPago = PlanPagoSearchDialog.search(planesPago);
        if (planPago == null || ID_SIN_CC.equals(planPago.getCuotas()))
        {
            return null;
        }
        List<CuotaPlanPago> cuotasACrear = filtrarYOrdenarCuotas(entidadCuotas, planPago);
        if (cuotasACrear.isEmpty())
        {
            return null;
        }
        eliminarFormaDePagoActual(listOvaCrear);
        return crearCuotasSiempre(listOvaCrear, cuotasACrear, entidad, subTipoValor, planPago);
    }

    /**
     * Filters through JoSQL with the plan id as the only positional parameter, then sorts that
     * result in place with the CuotaPlanPago comparator and returns it.
     */
    private <C extends ICuotaPlanPago> List<C> filtrarYOrdenarCuotas(Collection<C> entidadCuotas, PlanPago planPago)
    {
        List<C> cuotasACrear = JoSQL.filter(entidadCuotas, "cuotaPlanPago.planPago.id = ?",
                new Object[] { planPago.getId() });
        Collections.sort(cuotasACrear, CuotaPlanPago.getComparator());
        return cuotasACrear;
    }

    /**
     * Resolves the entity class for the chosen type. It returns null when the type has no class or
     * when the search is cancelled.
     */
    private Entidad openEntidadSearchDialog(TipoEntidad tipoEntidad)
    {
        Class<? extends Entidad> claseEntidad = getGenericEntidadManager().getTipoEntidadManager().getClaseEntidad(tipoEntidad);
        if (claseEntidad == null)
            return null;
        Entidad entidad = searchEntidad(claseEntidad, "", true);
        if (entidad != null)
        {
            return entidad;
        }
        else
        {
            return null;
        }
    }

    /**
     * Cash is kept but zeroed: main amount, general discount, covered total, affiliate discount,
     * and coverage and discount percentages. Any other payment is removed from its own operation
     * adapter. Cash keeps its place so crearFormaDePago can reuse it when cash is chosen again.
     */
    private void eliminarFormaDePagoActual(Collection<OperacionValorAdapterConvenio> listOvac)
    {
        // El efectivo se deja en cero; las demás formas de pago se quitan
        for (OperacionValorAdapterConvenio ovac : listOvac)
        {
            if (ovac.getPrimerConvenio() instanceof Billete)
            {
                ovac.setMontoPrincipal(BigDecimal.ZERO);
                ovac.setDescuentoGeneral(BigDecimal.ZERO);
                ovac.resetearMontoTotalCubierto();
                ovac.resetearDescuentoAfiliado();
                ovac.resetearPorcentajeCobertura();
                ovac.resetearPorcentajeDescuento();
            }
            else
            {
                ovac.getOperacionAdapter().removeOperacionValorAdapter(ovac);
            }
        }
    }

    private Collection<OperacionValorAdapter> crearCuotas(Collection<OperacionValorAdapterConvenio> listOvac,
            List<CuotaPlanPago> cuotasACrear, Entidad entidad, SubTipoValor subTipoValor, PlanPago planPago)
    {
        Collection<OperacionValorAdapter> nuevasFdP = new ArrayList<>();
        for (OperacionValorAdapterConvenio ovac : listOvac)
        {
            nuevasFdP.add(crearCuota(ovac, cuotasACrear, entidad, subTipoValor, planPago));
        }
        return nuevasFdP;
    }

    /**
     * Returns one new adapter per input adapter, in input order, each created in the operation of
     * its input adapter.
     */
    private Collection<OperacionValorAdapter> crearCuotasSiempre(
            Collection<OperacionValorAdapterConvenio> listOvac, List<CuotaPlanPago> cuotasACrear, Entidad entidad,
            SubTipoValor subTipoValor, PlanPago planPago)
    {
        Collection<OperacionValorAdapter> nuevasFdP = new ArrayList<>();
        for (OperacionValorAdapterConvenio ovac : listOvac)
        {
            nuevasFdP.add(crearCuotaSiempre(ovac, cuotasACrear, entidad, subTipoValor, planPago));
        }
        return nuevasFdP;
    }

    /**
     * Reuses an existing card-installment adapter for this entity when it already uses the same
     * plan. An adapter on another plan is removed first. Otherwise it adds an adapter and creates
     * one value per installment, all with the same order number. For example, three installments
     * with next order 4 give three values, each with order "4". An empty installment list returns
     * null.
     */
    private OperacionValorAdapter crearCuota(OperacionValorAdapter ova,
            List<CuotaPlanPago> cuotasACrear, Entidad entidad,
            SubTipoValor subTipoValor, PlanPago planPago)
    {
        OperacionAdapter operacionAdapter = ova.getOperacionAdapter();
        Operacion operacion = operacionAdapter.getOperacion();
        if (cuotasACrear.isEmpty())
        {
            return null;
        }
        OperacionValorAdapter ovaTarjeta = operacionAdapter.find(TipoValor.ID_CUOTA_TARJETA,
                entidad, null);
        if (ovaTarjeta != null && planPago.equals(ovaTarjeta.getPlanPago()))
        {
            return ovaTarjeta;
        }
        else if (ovaTarjeta != null)
        {
            operacionAdapter.removeOperacionValorAdapter(ovaTarjeta);
        }
        OperacionValorAdapter fpdCuotas = operacionAdapter.addOperacionValorAdapter(coreManager,
                entidad, planPago);
        // Todas las cuotas comparten el siguiente orden de valor de la operación
        String orden = coreManager.getOperacionManager().getSiguienteOrdenValor(operacion)
                .toString();
        for (CuotaPlanPago cpp : cuotasACrear)
        {
            OperacionValor ovCuota = coreManager.getOperacionManager().crearValorEnOperacion(
                    operacion, subTipoValor, entidad, orden);
            coreManager.getGenericEntidadManager().setEntidadSecundariaValor(ovCuota.getValor(),
                    cpp);
            fpdCuotas.addOperacionValor(ovCuota);
        }
        return fpdCuotas;
    }

    /**
     * Same as crearCuota except that any existing card-installment adapter for this entity is
     * always removed, even on the same plan, so fresh values are created every time.
     */
    private OperacionValorAdapter crearCuotaSiempre(
            OperacionValorAdapter ova, List<CuotaPlanPago> cuotasACrear, Entidad entidad,
            SubTipoValor subTipoValor, PlanPago planPago)
    {
        OperacionAdapter operacionAdapter = ova.getOperacionAdapter();
        Operacion operacion = operacionAdapter.getOperacion();
        if (cuotasACrear.isEmpty())
        {
            return null;
        }
        OperacionValorAdapter ovaTarjeta = operacionAdapter.find(TipoValor.ID_CUOTA_TARJETA,
                entidad, null);
        if (ovaTarjeta != null)
        {
            operacionAdapter.removeOperacionValorAdapter(ovaTarjeta);
        }
        OperacionValorAdapter fpdCuotas = operacionAdapter.addOperacionValorAdapter(coreManager,
                entidad, planPago);
        // Todas las cuotas comparten el siguiente orden de valor de la operación
        String orden = coreManager.getOperacionManager().getSiguienteOrdenValor(operacion)
                .toString();
        for (CuotaPlanPago cpp : cuotasACrear)
        {
            OperacionValor ovCuota = coreManager.getOperacionManager().crearValorEnOperacion(
                    operacion, subTipoValor, entidad, orden);
            coreManager.getGenericEntidadManager().setEntidadSecundariaValor(ovCuota.getValor(),
                    cpp);
            fpdCuotas.addOperacionValor(ovCuota);
        }
        return fpdCuotas;
    }

    /**
     * When cash is chosen and the operation already has a cash adapter, that adapter, already
     * zeroed by eliminarFormaDePagoActual, is reused. Otherwise a new value with no order number
     * is created and wrapped in a new adapter. Each input adapter yields one result.
     */
    private Collection<OperacionValorAdapter> crearFormaDePago(Collection<OperacionValorAdapterConvenio> listOvac,
            SubTipoValor subTipoValor, Entidad entidad)
    {
        Collection<OperacionValorAdapter> nuevasFdP = new ArrayList<>();
        boolean esEfectivo = TipoValor.ID_BILLETE.equals(subTipoValor.getTipoValor().getId());
        for (OperacionValorAdapterConvenio ovac : listOvac)
        {
            OperacionAdapter operacionAdapter = ovac.getOperacionAdapter();
            OperacionValorAdapter ovaBillete = operacionAdapter.find(TipoValor.ID_BILLETE);
            OperacionValorAdapter nuevaFdP;
            if (esEfectivo && ovaBillete != null)
            {
                nuevaFdP = ovaBillete;
            }
            else
            {
                OperacionValor ov = coreManager.getOperacionManager().crearValorEnOperacion(
                        operacionAdapter.getOperacion(),
                        subTipoValor,
                        entidad,
                        null
                );
                nuevaFdP = operacionAdapter.addOperacionValorAdapter(coreManager, ov);
            }
            nuevasFdP.add(nuevaFdP);
        }
        return nuevasFdP;
    }

    /**
     * Separates messages with a blank line and adds the agreement's entity and product when the
     * message refers to an ItemConvenio. A null buffer is replaced by a new one, which is only
     * available through the return value.
     */
    private StringBuffer appendMessage(StringBuffer messages, Respuesta.Mensaje message,
            String prefix)
    {
        if (messages == null)
        {
            messages = new StringBuffer();
        }
        else if (!messages.toString().isEmpty())
        {
            messages.append("\n\n");
        }
        messages.append(prefix).append(message.MENSAJE);
        ItemConvenio ic = message.ITEMCONVENIO;
        if (ic != null)
        {
            messages.append(":\n").append(ic.getConvenio().getEntidad().toString());
            messages.append(" - ").append(ic.getProducto().getDescripcion());
        }
        return messages;
    }

    @Override
    protected void okPressed()
    {
        /**
         * consider following scenario: click on the confirm button and quickly
         * press space key. then you get double confirmation of the same
         * selected item.
         */
        if (confirmacionEnCurso) // se está ejecutando un confirm()
            return;

        // confirmacionEnCurso is cleared once confirmar returns, but the batch keeps running on
        // worker threads until finalizeConfirmation. This second guard rejects presses during that
        // time.
        if (tandaEnVuelo)
        {
            NotifierDialog.notify(MASS_CONFIRMATION, "Ya hay una confirmación en curso.",
                    NotificationType.WARN);
            return;
        }

        confirmacionEnCurso = true;
        try
        {
            confirmar();
        }
        finally
        {
            confirmacionEnCurso = false;
        }
    }

    /**
     * Runs the pre-flight once per batch. If any row still has a pending execution, it triggers
     * validation of the first such row, or warns when a job is running, and stops; the operator
     * must press OK again. Otherwise it checks payments, calls the inherited OK handling, starts
     * the batch and confirms models asynchronously. An exception shows the interrupted-batch
     * message and finalizes the batch if it had started.
     */
    private void confirmar()
    {
        RCPUtils.doEvents();

        if (!preVueloResuelto)
        {
            // A fresh permissions object is shared by all models before each pre-flight attempt,
            // so a retry after a failed pre-flight does not reuse the earlier object.
            asignarPermisosDeTanda(new PermisosDeTanda());
            if (!ejecutarPreVuelo())
            {
                return;
            }
            // Set only after every model passed; presses after this skip the pre-flight until
            // finalizeConfirmation resets it.
            preVueloResuelto = true;
        }

        CambioFormaDePagoGridRow row = getFirstPendingExecutionRow();
        if (row != null)
        {
            // The request goes through the Publisher, whose handler dispatches it in
            // chooseConfMasiva and schedules the job; this method returns right after.
            if (job == null)
            {
                NotifierDialog
                        .notify("@@OnlineValidation", "@@TransactionsPendingExecutionWillBeExecuted",
                                NotificationType.INFO);
                Publisher.pushEvent(new ValidacionConfMasivaOnlineRequest(row,
                        EstadoValidacionOnline.AUTORIZAR));
            }
            else
            {
                NotifierDialog.notify("@@OnlineValidation",
                        "@@ItIsNotPossibleToConfirmWhenAValidationIsInProgress",
                        NotificationType.WARN);
            }
            return;
        }

        try
        {
            if (validoFormadePago())
            {
                // canClose becomes true only when not every row is AUTORIZANDO and every row is
                // AUTORIZADO.
                if (!isExecuting() && isOK())
                {
                    canClose = true;
                }
                super.okPressed();
                iniciarTanda();
                confirmNext();
            }
        }
        catch (Exception e)
        {
            logger.error("Error al confirmar los comprobantes seleccionados", e);
            NotifierDialog.notify(MASS_CONFIRMATION, mensajeTandaInterrumpida(),
                    NotificationType.ERROR);
            // When the failure happened before iniciarTanda, no batch exists and nothing is
            // finalized.
            if (tandaEnVuelo)
            {
                finalizeConfirmation();
            }
        }
    }

    /**
     * Checks three rules in order. A row that still needs execution must not have a negative
     * amount. A credit note with a validation on a row that is not AUTORIZADO asks the operator
     * whether to continue. Any value whose entity is a customer card with a non-zero amount is
     * rejected. The first failure returns false with its message.
     */
    private boolean validoFormadePago()
    {
        for (CambioFormaDePagoGridRow row : gridCambioFdP.getGridRows())
        {

            if (BigDecimalUtils.negative(row.getImporte()) && row.isNeedExecution())
            {
                NotifierDialog.notify(MASS_CONFIRMATION,
                        "Solo se permite validar con saldo POSITIVO", NotificationType.ERROR);
                return false;
            }
        }

        boolean hayNcSinRevertir = false;
        for (CambioFormaDePagoGridRow row : gridCambioFdP.getGridRows())
        {
            if (row.getOperacionesValorAdapterConvenio().stream()
                    .anyMatch(o -> o.isAnulador() && o.existsValidation())
                    && !row.getEstadoValidacionOnline().isAutorizado())
            {
                hayNcSinRevertir = true;
                break;
            }
        }
        if (hayNcSinRevertir && !OptionDialog.openQuestion(getShell(),
                MASS_CONFIRMATION,
                "La operación contiene una NC/NX cuya validación original no se estará revirtiendo. ¿Desea continuar igual?"))
        {
            return false;
        }

        for (OperacionModel model : listModel)
        {
            for (OperacionValor ov : model.getOperacionAdapter().getOperacion().getOperacionesValor())
            {
                Valor valor = ov.getValor();
                if (valor != null && valor.getEntidad().isTipoEntidadTarjetaCliente()
                        && BigDecimalUtils.nonZero(valor.getMontoPrincipal()))
                {
                    NotifierDialog.notify(MASS_CONFIRMATION,
                            "La forma de pago seleccionada no es correcta por favor elija otra y re-intente la operacion.",
                            NotificationType.ERROR);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * For each row: if its adapter already belongs to a card-installment unification operation,
     * that operation is reused. Otherwise a row grouping several card adapters gets one created
     * now, and an exception there is logged and the row skipped. Every unification operation found
     * or created has its concept values filled and recalculated.
     */
    private List<Operacion> generarOperacionesUnificacion()
    {
        List<Operacion> operacionesUnificacion = new ArrayList<>();
        for (CambioFormaDePagoGridRow row : gridCambioFdP.getGridRows())
        {
            Operacion operacionUnificacion = null;
            if (row.getOperacionValor() != null
                    && TipoOperacion.ID_UNIFICAR_CUOTA_TARJETA.equals(row.getOperacionValor()
                            .getOperacion().getOperacion().getTipoOperacion().getId()))
            {
                operacionUnificacion = row.getOperacionValor().getOperacion().getOperacion();
                agregarOVOpUnificacion(row, operacionUnificacion);
                operacionesUnificacion.add(operacionUnificacion);
            }
            else if (row.getOperacionesValorAdapterConvenio().size() > 1
                    && row.getOperacionValor() != null
                    && row.getOperacionValor().getEntidad().isTipoEntidadTarjeta())
            {
                try
                {
                    operacionUnificacion = crearOperacionUnificacion(row);
                    agregarOVOpUnificacion(row, operacionUnificacion);
                    operacionesUnificacion.add(operacionUnificacion);
                }
                catch (Exception e)
                {
                    logger.error("Error al generar operacion de unificacion: " + e);
                    e.printStackTrace();
                }
            }
            if (operacionUnificacion != null)
            {
                coreManager.getValorManager().getConceptoManager()
                        .fillValoresConcepto(operacionUnificacion.getComprobante());
                coreManager.getValorManager().getConceptoManager().recalcularValoresConcepto(
                        operacionUnificacion, operacionUnificacion.getComprobante());
            }
        }
        return operacionesUnificacion;
    }

    /**
     * Every value of every adapter in the row is added to the unification operation. Values and
     * operations that have an id are first evicted and reloaded fully by id, and the reloaded
     * instances replace the references, so the unification points at freshly loaded objects.
     */
    private void agregarOVOpUnificacion(CambioFormaDePagoGridRow row, Operacion operacionUnificacion)
    {
        for (OperacionValorAdapterConvenio ovac : row.getOperacionesValorAdapterConvenio())
        {
            for (OperacionValor ov : ovac.getOperacionesValor())
            {
                if (ov.getOperacion().getId() != null)
                {
                    coreManager.getOperacionManager().evict(ov.getOperacion());
                    Operacion operacionRecargada = coreManager.getOperacionManager()
                            .findById(ov.getOperacion().getId());
                    coreManager.getOperacionManager().initializeAll(operacionRecargada);
                    ov.setOperacion(operacionRecargada);
                }

                if (ov.getValor().getId() != null)
                {
                    coreManager.getValorManager().evict(ov.getValor());
                    Valor valorRecargado = coreManager.getValorManager()
                            .findById(ov.getValor().getId());
                    coreManager.getValorManager().initializeAll(valorRecargado);
                    ov.setValor(valorRecargado);
                }
                coreManager.getOperacionManager().addOperacionValor(operacionUnificacion,
                        ov.getValor());
            }
        }
    }

    /**
     * Publishes an OperacionPreConfirm for each model and stops at the first failure, so no model
     * is confirmed unless all pass. A false return means the Publisher dropped the event; a
     * cancelled event means that model cannot be confirmed. Each case shows its own message naming
     * the voucher.
     */
    private boolean ejecutarPreVuelo()
    {
        for (OperacionModel model : listModel)
        {
            OperacionPreConfirm preparacion = new OperacionPreConfirm(model, false);
            if (!Publisher.pushEvent(preparacion))
            {
                logger.error("El Publisher descartó la preparación de: "
                        + descripcionComprobante(model)
                        + " por haber otro evento de la misma clase en curso.");
                NotifierDialog.notify(MASS_CONFIRMATION, "No se pudo evaluar "
                        + descripcionComprobante(model)
                        + " porque hay otra operación en curso. "
                        + "No se confirmó ninguno de los comprobantes seleccionados.",
                        NotificationType.ERROR);
                return false;
            }
            if (preparacion.cancelado())
            {
                NotifierDialog.notify(MASS_CONFIRMATION, mensajePreVueloFallido(model),
                        NotificationType.ERROR);
                return false;
            }
        }
        return true;
    }

    /**
     * Todos los comprobantes de la tanda comparten los mismos permisos.
     */
    private void asignarPermisosDeTanda(PermisosDeTanda permisos)
    {
        for (OperacionModel model : listModel)
        {
            model.setPermisosDeTanda(permisos);
        }
    }

    /**
     * Falls back to a generic phrase when the codification is blank or reading it throws, so it
     * can be used inside error messages without failing.
     */
    static String descripcionComprobante(OperacionModel model)
    {
        try
        {
            return codificacionOFallback(model.getComprobante(), "el comprobante seleccionado");
        }
        catch (Exception e)
        {
            Logger.getLogger(ConfirmacionMasivaDialog.class)
                    .error("No se pudo describir un comprobante", e);
            return "el comprobante seleccionado";
        }
    }

    /**
     * A null voucher or a blank codification both give the fallback text.
     */
    private static String codificacionOFallback(Valor comprobante, String fallback)
    {
        String codificacion = comprobante != null ? comprobante.getCodificacion() : null;
        return StringUtils.isBlank(codificacion) ? fallback : codificacion;
    }

    private static String mensajeUnificacionFallida()
    {
        return "No se pudo generar la unificación de la forma de pago. "
                + "Verifique el comprobante de unificación antes de continuar.";
    }

    static String mensajeTandaInterrumpida()
    {
        return "La confirmación se interrumpió por un error. "
                + "Verifique en el listado de comprobantes cuáles quedaron confirmados antes de reintentar.";
    }

    static String mensajePreVueloFallido(OperacionModel model)
    {
        return "No se puede confirmar " + descripcionComprobante(model) + ". "
                + "No se confirmó ninguno de los comprobantes seleccionados.";
    }

    /**
     * Warnings are cleared before the new batch object exists and before the flag is raised, so
     * earlier warnings cannot reach this batch's summary.
     */
    private void iniciarTanda()
    {
        limpiarAvisosDeTandasAnteriores();
        tanda = new TandaDeConfirmacion();
        tandaEnVuelo = true;
    }

    /**
     * Vacía los avisos que quedaron en los comprobantes de tandas anteriores antes de confirmar.
     */
    private void limpiarAvisosDeTandasAnteriores()
    {
        // Uses the same lock as confirmNext, and each model is cleared on its own so one failure
        // does not leave the others with old warnings.
        synchronized (listModel)
        {
            for (OperacionModel model : listModel)
            {
                try
                {
                    model.getOperacion().getWarningPopUp().clear();
                }
                catch (Exception e)
                {
                    logger.error("No se pudieron limpiar los avisos previos de un comprobante", e);
                }
            }
        }
    }

    /**
     * Runs when the chain fails. Models still in listModel were never taken by confirmNext, and
     * each gets an "not evaluated" warning in the batch.
     */
    private void avisarLosQueQuedaronSinEvaluar()
    {
        synchronized (listModel)
        {
            for (OperacionModel pendiente : listModel)
            {
                tanda.avisar(descripcionComprobante(pendiente),
                        "no se llegó a evaluar: la tanda se interrumpió antes.");
            }
        }
    }

    /**
     * Records the dropped confirmation on the operation's own warning list. Errors are only logged
     * so the batch continues.
     */
    private void avisarDescartePorElPublisher(OperacionModel model)
    {
        try
        {
            model.getOperacion().addWarningPopUp("había otra operación en curso.");
        }
        catch (Exception e)
        {
            logger.error("Error al registrar el descarte de un comprobante", e);
        }
    }

    /**
     * Called from a finally block. A registration failure is logged rather than thrown, so it
     * cannot replace the exception of a failed confirmation.
     */
    private void registrarEnLaTanda(OperacionModel model)
    {
        try
        {
            tanda.registrar(model, descripcionComprobante(model));
        }
        catch (Exception e)
        {
            logger.error("Error al registrar un comprobante en la tanda", e);
        }
    }

    /**
     * Takes the first model off listModel on a worker thread, publishes OperacionConfirm for it
     * and registers it in the batch. The next model is handled only after that one's event has
     * returned. When the list is empty, finalizeConfirmation runs, on a worker thread when the
     * call comes from inside the chain. An exception in a step skips the rest: the remaining
     * models are marked as not evaluated and the batch is finalized.
     */
    private void confirmNext()
    {
        if (CollectionUtils.isNotEmpty(listModel))
        {
            CompletableFuture.runAsync(() ->
            {
                final OperacionModel model;
                synchronized (listModel)
                {
                    model = listModel.get(0);
                    listModel.remove(model);
                }
                try
                {
                    // Evaluated per model, so it becomes true as soon as an earlier model was
                    // confirmed or any row is authorized.
                    model.setAbandonarDejaInconsistencia(debeGuardarLasUnificaciones());
                    // A false return means the event was not processed. The model is still
                    // registered in the finally block, with a warning on its operation.
                    if (!Publisher.pushEvent(new OperacionConfirm(model, false)))
                    {
                        logger.warn("El Publisher descartó la confirmación de "
                                + descripcionComprobante(model)
                                + ": no hay instancia, o ya había otro evento de la misma clase en curso.");
                        avisarDescartePorElPublisher(model);
                    }
                }
                finally
                {
                    registrarEnLaTanda(model);
                }
                // The recursive call starts a new async stage. Each stage has its own
                // exceptionally handler, so a failure in a later model is handled by that stage.
                confirmNext();
            }).exceptionally(error ->
            {
                logger.error("Error al confirmar los comprobantes seleccionados", error);
                try
                {
                    NotifierDialog.notify(MASS_CONFIRMATION, mensajeTandaInterrumpida(),
                            NotificationType.ERROR);
                    avisarLosQueQuedaronSinEvaluar();
                    finalizeConfirmation();
                }
                catch (Exception e)
                {
                    logger.error("Error al cerrar la tanda interrumpida", e);
                }
                return null;
            });
        }
        else
        {
            finalizeConfirmation();
        }
    }

    /**
     * The flags are reset in finally, so a throwing finalizarTanda still lets OK start a new
     * batch.
     */
    private void finalizeConfirmation()
    {
        try
        {
            finalizarTanda();
        }
        finally
        {
            preVueloResuelto = false;
            tandaEnVuelo = false;
        }
    }

    /**
     * Does nothing unless the batch says it should finish. It takes the operations to report,
     * saves unifications when required, saves each operation's events on its own so one failure
     * does not skip the rest, resets the screen once and shows the summary.
     */
    private void finalizarTanda()
    {
        if (!tanda.debeFinalizar())
        {
            return;
        }
        logger.debug("Finalizando la tanda de Confirmación Masiva");

        List<Operacion> aInformar = tanda.operacionesAInformar();

        if (debeGuardarLasUnificaciones())
        {
            guardarUnificaciones();
        }

        // Los eventos a informar se guardan comprobante por comprobante
        for (Operacion operacion : aInformar)
        {
            try
            {
                coreManager.getOperacionManager().guardarEventosAInformar(Collections.singletonList(operacion));
            }
            catch (Exception e)
            {
                logger.error("Error al guardar los eventos a informar de "
                        + codificacionDe(operacion), e);
            }
        }

        // La pantalla se resetea una sola vez, al terminar la tanda
        try
        {
            Publisher.pushEvent(new OperacionReset(true));
        }
        catch (Exception e)
        {
            logger.error("Error al resetear la pantalla tras la Confirmación Masiva", e);
        }

        mostrarResumen(tanda.resumen());
        logger.debug("Tanda de Confirmación Masiva finalizada");
    }

    /**
     * Las unificaciones se guardan sólo si se confirmó algún comprobante o si hay algún cobro
     * autorizado.
     */
    static boolean debenGuardarseLasUnificaciones(boolean huboConfirmados,
            List<CambioFormaDePagoGridRow> rows)
    {
        // For example, with no confirmed model and every row AUTORIZAR, nothing is saved; a single
        // AUTORIZADO row is enough to save.
        if (!huboConfirmados && !hayCobroAutorizado(rows))
        {
            return false;
        }
        return true;
    }

    /**
     * Rows with a null state are skipped; the first AUTORIZADO row returns true.
     */
    static boolean hayCobroAutorizado(List<CambioFormaDePagoGridRow> rows)
    {
        for (CambioFormaDePagoGridRow row : rows)
        {
            EstadoValidacionOnline estado = row.getEstadoValidacionOnline();
            if (estado != null && estado.isAutorizado())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows waiting for a purchase to be completed, which reemplazarTarjetaCMT marks, are not
     * unified when the authorization job runs.
     */
    static boolean debeUnificar(CambioFormaDePagoGridRow row)
    {
        return !row.isPendienteCompletarCompra();
    }

    /**
     * When the decision throws, it answers true, so unifications are saved rather than lost.
     */
    private boolean debeGuardarLasUnificaciones()
    {
        try
        {
            return debenGuardarseLasUnificaciones(tanda.huboConfirmados(), gridCambioFdP.getGridRows());
        }
        catch (Exception e)
        {
            logger.error("No se pudo determinar si corresponde grabar las unificaciones", e);
            return true;
        }
    }

    private void guardarUnificaciones()
    {
        try
        {
            // Events are not saved with the unifications because finalizarTanda saves the events
            // to report separately, one operation at a time.
            final boolean saveEventsToReport = false;
            coreManager.getOperacionManager().save(generarOperacionesUnificacion(),
                    true, true, false, saveEventsToReport);
        }
        catch (Exception e)
        {
            logger.error("Error al guardar operaciones de unificacion", e);
            NotifierDialog.notify(MASS_CONFIRMATION, mensajeUnificacionFallida(),
                    NotificationType.ERROR);
        }
    }

    /**
     * Skips blank summaries and only logs the summary when there is no running workbench or its
     * display is disposed. The dialog is scheduled with asyncExec because finalizarTanda may run
     * on a worker thread. It is a warning when some model was confirmed and an error when none
     * was, and confirmacionEnCurso blocks OK and the confirm key while it is open.
     */
    private void mostrarResumen(String resumen)
    {
        if (StringUtils.isBlank(resumen))
        {
            return;
        }
        try
        {
            Display display = PlatformUI.isWorkbenchRunning()
                    ? PlatformUI.getWorkbench().getDisplay()
                    : null;
            if (display == null || display.isDisposed())
            {
                logger.warn("No se pudo mostrar el resumen de la Confirmación Masiva: " + resumen);
                return;
            }
            // Read before scheduling, so the dialog type matches the batch state when the summary
            // was built.
            final boolean huboConfirmados = tanda.huboConfirmados();
            display.asyncExec(() ->
            {
                confirmacionEnCurso = true;
                try
                {
                    if (huboConfirmados)
                    {
                        OptionDialog.openWarning(MASS_CONFIRMATION, resumen);
                    }
                    else
                    {
                        OptionDialog.openError(MASS_CONFIRMATION, resumen);
                    }
                }
                catch (Exception e1)
                {
                    logger.error("Error al mostrar el resumen de la Confirmación Masiva: " + resumen, e1);
                }
                finally
                {
                    confirmacionEnCurso = false;
                }
            });
        }
        catch (Exception e)
        {
            logger.error("Error al programar el resumen de la Confirmación Masiva: " + resumen, e);
        }
    }

    /**
     * Same fallback rule as descripcionComprobante, with wording for an unnumbered voucher.
     */
    private static String codificacionDe(Operacion operacion)
    {
        try
        {
            return codificacionOFallback(operacion.getComprobante(), "un comprobante sin numerar");
        }
        catch (Exception e)
        {
            return "un comprobante sin numerar";
        }
    }

    @Override
    protected void cancelPressed()
    {
        // Cancelling is refused while every row is AUTORIZANDO or every row is AUTORIZADO.
        if (isExecuting() || isOK())
        {
            NotifierDialog.notify("@@OnlineValidation",
                    "@@ItIsNotPossibleToCancelWhenAValidationIsInProgress",
                    NotificationType.WARN);
            return;
        }
        setReturnCode(CANCEL);
        close();
    }

    @Override
    public boolean close()
    {
        // Refuses to close only when a validation request disabled closing and the rows are all
        // running or all authorized. Otherwise the flag is reset and the handlers are removed from
        // the static Publisher before the inherited close.
        if (!canClose && (isExecuting() || isOK()))
        {
            NotifierDialog.notify("@@OnlineValidation",
                    "@@ItIsNotPossibleToCancelWhenAValidationIsInProgress",
                    NotificationType.WARN);
            return false;
        }
        canClose = true;
        Publisher.removeHandler(valCMTOnlineReqHandler);
        Publisher.removeHandler(cambioFdPGrRowAddHandler);
        Publisher.removeHandler(skipExecutionHandler);
        return super.close();
    }

    /**
     * The first row in grid order with a pending execution; confirmar sends validation for this
     * row only.
     */
    private CambioFormaDePagoGridRow getFirstPendingExecutionRow()
    {
        for (CambioFormaDePagoGridRow row : gridCambioFdP.getGridRows())
        {
            if (hasPendingExecution(row))
            {
                return row;
            }
        }
        return null;
    }

    /**
     * Every row with a pending execution, in grid order.
     */
    public List<CambioFormaDePagoGridRow> getPendingExecutionRows()
    {
        List<CambioFormaDePagoGridRow> pendingRows = new ArrayList<>(1);
        for (CambioFormaDePagoGridRow row : gridCambioFdP.getGridRows())
        {
            if (hasPendingExecution(row))
            {
                pendingRows.add(row);
            }
        }
        return pendingRows;
    }

    private boolean hasPendingExecution(CambioFormaDePagoGridRow row)
    {
        return row.hasPendingExecution();
    }

    private boolean sinFilas()
    {
        return CollectionUtils.isEmpty(gridCambioFdP.getGridRows());
    }

    /**
     * True while the Publisher holds queued validation requests; used to block payment changes
     * during them.
     */
    private boolean hayPedidoDeValidacionPendiente()
    {
        return Publisher.hasPendingEvents(ValidacionConfMasivaOnlineRequest.class);
    }

    /**
     * Verdadero si hay filas y todas están en estado {@code AUTORIZANDO}.
     */
    private boolean isExecuting()
    {
        // With no rows the answer is false. For example, two AUTORIZANDO rows and one AUTORIZADO
        // row also give false.
        if (sinFilas())
        {
            return false;
        }
        for (CambioFormaDePagoGridRow row : gridCambioFdP.getGridRows())
        {
            if (!isExecutingState(row))
            {
                return false;
            }
        }
        return true;
    }

    private boolean isExecutingState(CambioFormaDePagoGridRow row)
    {
        return row.getEstadoValidacionOnline().isAutorizando();
    }

    /**
     * True only when there are rows and every one is AUTORIZADO; an empty grid gives false.
     */
    private boolean isOK()
    {
        if (sinFilas())
        {
            return false;
        }
        for (CambioFormaDePagoGridRow row : gridCambioFdP.getGridRows())
        {
            if (!isOKState(row))
            {
                return false;
            }
        }
        return true;
    }

    private boolean isOKState(CambioFormaDePagoGridRow row)
    {
        return row.getEstadoValidacionOnline().isAutorizado();
    }

    /**
     * Chooses the action from the row's state. INDEFINIDO and IGNORADO leave the row untouched.
     * AUTORIZAR runs execute, AUTORIZANDO runs cancel and ERROR asks to retry. Any other state
     * reverts when the row's revert state asks for it. A state matched by none of these stores
     * INDEFINIDO. The requested state reaches execute only.
     */
    private void chooseConfMasiva(CambioFormaDePagoGridRow row, List<CambioFormaDePagoGridRow> validatorRows,
            EstadoValidacionOnline estado)
    {
        EstadoValidacionOnline newVal = EstadoValidacionOnline.INDEFINIDO;
        EstadoValidacionOnline status = row.getEstadoValidacionOnline();
        if (status.isIndefinido() || status.isIgnorado())
        {
            return;
        }
        else if (status.isAutorizar())
        {
            newVal = execute(row, validatorRows, estado);
        }
        else if (status.isAutorizando())
        {
            newVal = cancel(row);
        }
        else if (status.isError())
        {
            newVal = retry(row, validatorRows);
        }
        else if (row.getEstadoRevertir().isRevertir() && !status.isIgnorado())
        {
            newVal = revert(row, validatorRows);
        }
        row.setEstadoValidacionOnline(newVal);
    }

    /**
     * A row that already has a validation asks for confirmation first; declining keeps it
     * AUTORIZADO, or the annulment variant of that state for annulling operations. Without a
     * validator the row becomes ERROR. Otherwise the reversal job is scheduled and AUTORIZANDO is
     * returned at once; the job sets the final state when it finishes.
     */
    private EstadoValidacionOnline revert(CambioFormaDePagoGridRow row, List<CambioFormaDePagoGridRow> validatorRows)
    {
        if (row.getOperacionValor().existsValidation())
        {
            if (!OptionDialog.openQuestion(getShell(), "Reverso", "¿Desea revertir la validación?"))
            {
                return !row.getOperacionValor().isOperacionAnuladora() ? EstadoValidacionOnline.AUTORIZADO : EstadoValidacionOnline.AUTORIZADO.getEstadoAnulacion();
            }
        }
        IValidadorOnline validador = validacionOnlineController
                .getValidador(row.getOperacionValor());
        if (validador == null)
        {
            return EstadoValidacionOnline.ERROR;
        }
        row.setPendienteCompletarCompra(false);
        final Respuesta problems = new Respuesta();
        final OperacionValorAdapter ovaConvenio = row.getOperacionValor();
        job = createRevertJob(problems, row, validatorRows, validador, ovaConvenio);
        job.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(IJobChangeEvent event)
            {
                Job.getJobManager().removeJobChangeListener(this);
                job = null;
                logger.info("Validación online de cancelación finalizada");
                // Annulling operations do not trigger the local validation request after their
                // reversal.
                if (!ovaConvenio.isOperacionAnuladora())
                {
                    Publisher.pushEvent(new ValidacionLocalRequest(problems, primerModeloDeLaTanda));
                }
            }
        });
        job.schedule();
        return EstadoValidacionOnline.AUTORIZANDO;
    }

    /**
     * The job gets a cancel task that asks the validator to cancel this adapter and a validation
     * task that runs ejecutarReversion on the row the factory passes in.
     */
    private Job createRevertJob(Respuesta problems, CambioFormaDePagoGridRow row,
            List<CambioFormaDePagoGridRow> validatorRows, IValidadorOnline validador,
            OperacionValorAdapter ovaConvenio)
    {
        Runnable cancelTask = () -> validador.cancelar(ovaConvenio);
        ValidationExecutor<CambioFormaDePagoGridRow> validationTask = (r, monitor)
                -> ejecutarReversion(validador, ovaConvenio, problems, validatorRows, r, monitor);
        return ValidationJobFactory.createJob("Validación Online Cancelación", row,
                validador, cancelTask, validationTask);
    }

    /**
     * If the validator returns reversals, the matching rows go back to AUTORIZAR and the job ends
     * OK. Otherwise they stay AUTORIZADO, using the returned authorizations or the adapter itself,
     * and the job ends CANCEL. Annulling rows take the annulment variant of the state. Only the
     * single row of this request is matched, by identity of its adapter or of the adapter it
     * annuls.
     */
    private IStatus ejecutarReversion(IValidadorOnline validador, OperacionValorAdapter ovaConvenio,
            Respuesta problems, List<CambioFormaDePagoGridRow> validatorRows,
            CambioFormaDePagoGridRow row, IProgressMonitor monitor)
    {
        monitor.beginTask("Reverso", IProgressMonitor.UNKNOWN);
        List<CambioFormaDePagoGridRow> rows = new LinkedList<>();
        rows.add(row);

        List<? extends OperacionValorAdapter> autorizaciones = null;
        List<? extends OperacionValorAdapter> reversiones = null;
        List<? extends OperacionValorAdapter> recetas = null;
        EstadoValidacionOnline status;
        IStatus retval;
        try
        {
            IValidadorOnline.IResultadoValidacion resultado = validador.revertir(ovaConvenio, problems, null);
            if (resultado != null)
            {
                autorizaciones = resultado.getAutorizaciones();
                reversiones = resultado.getReversiones();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // When the validator throws, it is handled as a reversal that returned no result.
        }
        if (reversiones != null)
        {
            status = EstadoValidacionOnline.AUTORIZAR;
            recetas = reversiones;
            retval = Status.OK_STATUS;
        }
        else
        {
            if (autorizaciones == null)
            {
                autorizaciones = Arrays.asList(ovaConvenio);
            }
            status = EstadoValidacionOnline.AUTORIZADO;
            recetas = autorizaciones;
            retval = Status.CANCEL_STATUS;
        }

        // Reads the row's adapter after the validator ran, so the annulment variant follows that
        // adapter.
        status = !row.getOperacionValor().isAnulador() ? status : status.getEstadoAnulacion();
        setExecutionStatusToAllRows(findRowsValidacion(recetas, rows), status);
        gridCambioFdP.refresh();

        monitor.done();
        return retval;
    }

    /**
     * Accepting retries as a new authorization; declining keeps the row in ERROR.
     */
    private EstadoValidacionOnline retry(CambioFormaDePagoGridRow row,
            List<CambioFormaDePagoGridRow> validatorRows)
    {

        if (OptionDialog.openQuestion(getShell(), "Reenvío", "¿Desea volver a intentar?"))
        {
            return execute(row, validatorRows, EstadoValidacionOnline.AUTORIZAR);
        }
        else
        {
            return EstadoValidacionOnline.ERROR;
        }
    }

    private EstadoValidacionOnline cancel(CambioFormaDePagoGridRow row)
    {
        return EstadoValidacionOnline.AUTORIZANDO;
    }

    private EstadoValidacionOnline execute(CambioFormaDePagoGridRow row,
            List<CambioFormaDePagoGridRow> validatorRows, EstadoValidacionOnline estado)
    {
        // Si la operación es anuladora se revierte; si no, se autoriza
        if (row.getOperacionValor().isOperacionAnuladora())
        {
            return revert(row, validatorRows);
        }
        else
        {
            return enviar(row, validatorRows, estado);
        }
    }

    /**
     * Without a validator the row becomes ERROR. Otherwise it collects the items of each grouped
     * adapter's single value and picks the batch's first model, or the first model in listModel.
     * It then schedules the authorization job and returns the running state matching the request.
     */
    private EstadoValidacionOnline enviar(CambioFormaDePagoGridRow row,
            List<CambioFormaDePagoGridRow> validatorRows, EstadoValidacionOnline estado)
    {
        final Respuesta problems = new Respuesta();
        final OperacionValorAdapter ova = row.getOperacionValor();
        IValidadorOnline validador = validacionOnlineController
                .getValidador(row.getOperacionValor());
        if (validador == null)
        {
            return EstadoValidacionOnline.ERROR;
        }

        List<ItemValor> ivs = new LinkedList<>();
        List<CambioFormaDePagoGridRow> rows = new LinkedList<>();
        rows.add(row);

        for (OperacionValorAdapterConvenio ovac : row.getOperacionesValorAdapterConvenio())
        {
            ivs.addAll(ovac.getOperacionValorUnico().getValor().getItemsValor());
        }
        final OperacionModel model = getPrimerModeloDeLaTanda() != null
                ? getPrimerModeloDeLaTanda()
                : (listModel.isEmpty() ? null : listModel.get(0));
        job = createValidarJob(problems, row, rows, ivs, validador, model, ova, estado);
        job.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(IJobChangeEvent event)
            {
                Job.getJobManager().removeJobChangeListener(this);
                job = null;
                logger.info("Validación online de autorización finalizada");
                Publisher.pushEvent(new ValidacionLocalRequest(problems, model));
            }
        });
        job.schedule();
        return getRunningState(estado);
    }

    /**
     * AUTORIZAR maps to AUTORIZANDO, DECLARAR to DECLARANDO and CONSULTAR to CONSULTANDO. Any
     * other request gives null, which chooseConfMasiva stores in the row.
     */
    private EstadoValidacionOnline getRunningState(EstadoValidacionOnline estado)
    {
        if (estado.isAutorizar())
        {
            return EstadoValidacionOnline.AUTORIZANDO;
        }
        if (estado.isDeclarar())
        {
            return EstadoValidacionOnline.DECLARANDO;
        }
        if (estado.isConsultar())
        {
            return EstadoValidacionOnline.CONSULTANDO;
        }
        return null;
    }

    /**
     * Packs the validator, rows, items and model into the job's validation task, and the adapter
     * into its cancel task.
     */
    private Job createValidarJob(Respuesta problems, CambioFormaDePagoGridRow row,
            List<CambioFormaDePagoGridRow> rows, List<ItemValor> ivs,
            IValidadorOnline validador, OperacionModel model, OperacionValorAdapter ova,
            EstadoValidacionOnline estado)
    {
        Runnable cancelTask = () -> validador.cancelar(ova);
        ValidationExecutor<CambioFormaDePagoGridRow> validationTask = (r, monitor)
                -> authorizeAndApplyToRows(problems, r, rows, ivs, validador, model, ova,
                        monitor, estado);
        return ValidationJobFactory.createJob("Validación Online Autorización", row,
                validador, cancelTask, validationTask);
    }

    /**
     * Unifies the row first when it is not waiting for a purchase, so the validator receives the
     * unified adapter. It then installs the card replacer, authorizes only for AUTORIZAR requests
     * and always removes the replacer afterwards. On success the matching rows become AUTORIZADO;
     * on failure they go back to AUTORIZAR. Both outcomes are recorded on the first model.
     */
    private IStatus authorizeAndApplyToRows(Respuesta problems, CambioFormaDePagoGridRow row,
            List<CambioFormaDePagoGridRow> rows, List<ItemValor> ivs,
            IValidadorOnline validador, OperacionModel model, OperacionValorAdapter ova,
            IProgressMonitor monitor, EstadoValidacionOnline estado)
    {
        monitor.beginTask("Autorizar", IProgressMonitor.UNKNOWN);
        if (debeUnificar(row))
        {
            // Unificar cuota de tarjeta
            crearOperacionUnificacion(row);
        }

        // Returns true only when a replacer was actually installed; the finally block below
        // removes it only in that case.
        boolean reemplazadorInyectado = inyectarReemplazadorTarjetaCMT(validador, row);
        List<? extends OperacionValorAdapter> autorizaciones = null;
        List<? extends OperacionValorAdapter> reversiones = null;
        try
        {
            IValidadorOnline.IResultadoValidacion resultado = null;
            if (estado.isAutorizar())
            {
                resultado = validador
                        .autorizar(row.getOperacionValor(), ivs,
                                problems);
            }
            if (resultado != null)
            {
                autorizaciones = resultado.getAutorizaciones();
                reversiones = resultado.getReversiones();
            }
        }
        catch (Exception e)
        {
            logger.error("Error al enviar la validación", e);
        }
        finally
        {
            if (reemplazadorInyectado)
            {
                inyectarReemplazador(validador, null);
            }
        }
        IStatus retval = null;
        if (autorizaciones != null)
        {
            // Clears the pending-purchase mark, marks the matching rows AUTORIZADO, records the
            // validated values, and propagates the validated card starting from this row.
            row.setPendienteCompletarCompra(false);
            setExecutionStatusToAllRows(findRowsValidacion(autorizaciones, rows), EstadoValidacionOnline.AUTORIZADO);
            addAllOperacionValorValidado(autorizaciones);
            // Se propaga la tarjeta validada a partir de la fila autorizada
            new PropagadorTarjetaValidada(coreManager).propagar(row);
            retval = Status.OK_STATUS;
        }
        else
        {
            if (reversiones == null)
            {
                // With no explicit reversals, the row's own adapter is treated as the one not
                // validated, so the row goes back to AUTORIZAR.
                reversiones = Arrays.asList(row.getOperacionValor());
            }
            setExecutionStatusToAllRows(findRowsValidacion(reversiones, rows), EstadoValidacionOnline.AUTORIZAR);
            addAllOperacionValorNoValidado(reversiones);
            retval = Status.CANCEL_STATUS;
        }
        gridCambioFdP.refresh();
        monitor.done();
        return retval;
    }

    /**
     * Records each reversed adapter's single operation value as not validated on the model then
     * first in listModel, which also becomes primerModeloDeLaTanda.
     */
    private void addAllOperacionValorNoValidado(List<? extends OperacionValorAdapter> reversiones)
    {
        if (reversiones == null)
        {
            return;
        }
        primerModeloDeLaTanda = listModel.get(0);
        if (primerModeloDeLaTanda == null)
        {
            return;
        }
        for (OperacionValorAdapter ovacReceta : reversiones)
        {
            primerModeloDeLaTanda.addOperacionValorNoValidado(ovacReceta.getOperacionValorUnico());
        }
    }

    /**
     * Records each authorized adapter's single operation value as validated on the model then
     * first in listModel, which also becomes primerModeloDeLaTanda.
     */
    private void addAllOperacionValorValidado(List<? extends OperacionValorAdapter> autorizaciones)
    {
        if (autorizaciones == null)
        {
            return;
        }
        primerModeloDeLaTanda = listModel.get(0);
        if (primerModeloDeLaTanda == null)
        {
            return;
        }
        for (OperacionValorAdapter ovacReceta : autorizaciones)
        {
            primerModeloDeLaTanda.addOperacionValorValidado(ovacReceta.getOperacionValorUnico());
        }
    }

    /**
     * A null list gives null, which setExecutionStatusToAllRows ignores. A row matches a result
     * when its adapter is that result or annuls it, compared by identity. A row matching two
     * results appears twice.
     */
    private List<CambioFormaDePagoGridRow> findRowsValidacion(
            List<? extends OperacionValorAdapter> autorizaciones,
            List<CambioFormaDePagoGridRow> pendingExecutionRows)
    {
        if (autorizaciones == null)
        {
            return null;
        }
        List<CambioFormaDePagoGridRow> rows = new ArrayList<>();
        for (OperacionValorAdapter ovacReceta : autorizaciones)
        {
            for (CambioFormaDePagoGridRow row : pendingExecutionRows)
            {
                if (row.getOperacionValor() == ovacReceta
                        || row.getOperacionValor()
                                .getOperacionValorAdapterAnulado() == ovacReceta)
                {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * A null list means no matching was done and no row changes.
     */
    private void setExecutionStatusToAllRows(List<CambioFormaDePagoGridRow> rows,
            EstadoValidacionOnline estado)
    {
        if (rows == null)
        {
            return;
        }
        for (CambioFormaDePagoGridRow row : rows)
        {
            row.setEstadoValidacionOnline(estado);
        }
    }

    public OperacionModel getPrimerModeloDeLaTanda()
    {
        return primerModeloDeLaTanda;
    }

    private void setAuthorizationCodes(OperacionValorAdapter ova, CambioFormaDePagoGridRow row,
            boolean deleteAuthCodes)
    {
        Collection<OperacionValorAdapterConvenio> operacionesValorAdapterConvenio = row
                .getOperacionesValorAdapterConvenio();
        Operacion opUnificacion = null;
        if (row.getOperacionValor() != null
                && TipoOperacion.ID_UNIFICAR_CUOTA_TARJETA.equals(row.getOperacionValor()
                        .getOperacion().getOperacion().getTipoOperacion().getId()))
        {
            opUnificacion = row.getOperacionValor().getOperacion().getOperacion();
        }
        if (opUnificacion != null)
        {
            for (OperacionValor ov : opUnificacion.getOperacionesValor())
            {
                ov.getValor()
                        .setNumeroAutorizacion(deleteAuthCodes ? null
                                : ova.getValorUnico().getNumeroAutorizacion());
            }
        }
        for (OperacionValorAdapterConvenio ovac : operacionesValorAdapterConvenio)
        {
            for (OperacionValor ov : ovac.getOperacionesValor())
            {
                ov.getValor()
                        .setNumeroAutorizacion(deleteAuthCodes ? null
                                : ova.getValorUnico().getNumeroAutorizacion());
            }
        }

    }

    /**
     * Si la fila agrupa más de una forma de pago, crea una operación de unificación de cuotas de
     * tarjeta con una única forma de pago en cuotas por el monto total de la fila, y la deja como
     * forma de pago de la fila.
     *
     * @param row fila de la grilla de formas de pago
     * @return la operación de unificación, o null si la fila tiene una sola forma de pago o si
     *         falla
     */
    private Operacion crearOperacionUnificacion(CambioFormaDePagoGridRow row)
    {
        // Builds the operation from the first grouped adapter's plan, entity and subtype, with
        // installments taken from the secondary entities of that adapter's values. The unified
        // amount adds every adapter's main amount and subtracts annulling ones. For example, 300 +
        // 200 - 100 gives 400. Exceptions are printed and give null.
        if (row.getOperacionesValorAdapterConvenio().size() > 1)
        {
            try
            {
                TipoOperacion tipoOperacion = coreManager.getOperacionManager()
                        .getTipoOperacionManager()
                        .findById(TipoOperacion.ID_UNIFICAR_CUOTA_TARJETA);
                Operacion operacionUnificacion = coreManager.getOperacionManager()
                        .obtenerOperacion(tipoOperacion, true);

                Valor comprobante = operacionUnificacion.getComprobante();
                coreManager.getGenericEntidadManager().setEntidadValor(comprobante,
                        row.getOperacionValor().getEntidad());

                OperacionAdapterPreciosPatagonicos operUnificacionAdapter = new OperacionAdapterPreciosPatagonicos(
                        operacionUnificacion,
                        coreManager);
                List<CuotaPlanPago> cuotasACrear = new ArrayList<>();

                OperacionValorAdapterConvenio ovac = row.getOperacionesValorAdapterConvenio()
                        .iterator()
                        .next();
                PlanPago planPago = ovac.getConvenioUnico().getPlanPago();

                Entidad entidad = ovac.getConvenioUnico().getEntidadHeavy();
                SubTipoValor subTipoValor = ovac.getConvenioUnico().getSubTipoValor();
                for (OperacionValor ov : ovac.getOperacionesValor())
                {
                    cuotasACrear.add((CuotaPlanPago) ov.getValor().getEntidadSecundariaHeavy());
                }

                // Creates the installments on the unification voucher's own adapter, so they
                // belong to the new operation rather than to any sale.
                OperacionValorAdapter ova = crearCuota(
                        operUnificacionAdapter.getOperacionValorComprobante(),
                        cuotasACrear,
                        entidad,
                        subTipoValor,
                        planPago);

                BigDecimal montoUnificado = BigDecimal.ZERO;
                for (OperacionValorAdapterConvenio ovacGrid : row
                        .getOperacionesValorAdapterConvenio())
                {
                    BigDecimal monto = BigDecimalUtils.nullValue(ovacGrid.getMontoPrincipal());
                    montoUnificado = montoUnificado.add(ovacGrid.isAnulador() ? monto.negate() : monto);
                    // Card numbers are copied for each grouped adapter; only the first non-blank
                    // number is kept, and a different one raises a warning.
                    copiarDatosTarjetaAlAgrupador(ovacGrid, ova, comprobante);
                }
                ova.setMontoPrincipal(montoUnificado);
                // The row now points at the unification adapter, so generarOperacionesUnificacion
                // later finds the unification operation type through it.
                row.setOperacionValor(ova);
                return operacionUnificacion;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Instala en el validador un reemplazador de tarjeta que actualiza la fila cuando se cambia la
     * tarjeta durante la autorización.
     */
    private boolean inyectarReemplazadorTarjetaCMT(IValidadorOnline validador,
            CambioFormaDePagoGridRow row)
    {
        return inyectarReemplazador(validador,
                (ovaActual, tarjetaNueva) -> reemplazarTarjetaCMT(row, ovaActual, tarjetaNueva));
    }

    /**
     * Enchufa el reemplazador al validador (null lo desinstala). Sólo aplica a
     * {@link ValidadorICard}; devuelve si se instaló.
     */
    static boolean inyectarReemplazador(IValidadorOnline validador,
            ReemplazadorFormaDePagoTarjeta reemplazador)
    {
        if (!(validador instanceof ValidadorICard))
        {
            return false;
        }
        ((ValidadorICard) validador).setReemplazadorFormaDePago(reemplazador);
        return true;
    }

    /**
     * Called during authorization with the new card. It loads that card's plans and gives up with
     * null when there are none. The operator picks a plan; a cancelled pick or a plan with no
     * installment count falls back to the default plan. New installments replace the current
     * adapter in its order position and keep its amount. The row is marked as waiting for a
     * purchase, so debeUnificar then skips it.
     */
    private OperacionValorAdapter reemplazarTarjetaCMT(CambioFormaDePagoGridRow row,
            OperacionValorAdapterConvenio ovaActual, Entidad tarjetaNueva)
    {
        SubTipoValor subTipoValor = ovaActual.getValorUnico().getSubTipoValor();
        BigDecimal montoUnificado = BigDecimalUtils.nullValue(ovaActual.getMontoPrincipal());

        getGenericEntidadManager().setFirstRow(0);
        getGenericEntidadManager().setMaxRows(0);
        List<CuotaPlanPago> entidadCuotas = getGenericEntidadManager().findForSearchs(CuotaPlanPago.class, "%");
        List<PlanPago> planesPago = getGenericEntidadManager().getPlanesPago(tarjetaNueva, entidadCuotas);
        if (planesPago == null || planesPago.isEmpty())
        {
            return null;
        }

        PlanPago planPago = PlanPagoSearchDialog.search(planesPago);
        if (planPago == null || planPago.getCuotas() == null)
        {
            planPago = getPlanPagoDefault(planesPago);
        }
        List<CuotaPlanPago> cuotasACrear = filtrarYOrdenarCuotas(entidadCuotas, planPago);
        if (cuotasACrear.isEmpty())
        {
            return null;
        }

        OperacionValorAdapter ovaNueva = crearCuota(ovaActual, cuotasACrear, tarjetaNueva, subTipoValor, planPago);
        if (ovaNueva == null)
        {
            return null;
        }
        OperacionAdapter operacionAdapter = ovaActual.getOperacionAdapter();
        String ordenReemplazada = ovaActual.getOrden();
        operacionAdapter.removeOperacionValorAdapter(ovaActual);
        operacionAdapter.reubicarEnOrdenDe(ovaNueva, ordenReemplazada);
        ovaNueva.setMontoPrincipal(montoUnificado);
        row.setOperacionValor(ovaNueva);
        row.setPendienteCompletarCompra(true);
        row.actualizarDescripcion();
        return ovaNueva;
    }

    /**
     * Prefers the first plan with exactly one installment and otherwise returns the first plan;
     * the caller has already checked that the list is not empty.
     */
    private PlanPago getPlanPagoDefault(List<PlanPago> planesPago)
    {
        for (PlanPago planPago : planesPago)
        {
            if (Long.valueOf(1).equals(planPago.getCuotas()))
            {
                return planPago;
            }
        }
        return planesPago.get(0);
    }

    /**
     * Copia el n° de tarjeta del Valor individual al Valor del agrupador (si éste no lo tenía). Si
     * ya lo tenía y difiere, muestra una advertencia y conserva el del agrupador.
     */
    private void copiarDatosTarjetaAlAgrupador(OperacionValorAdapterConvenio ovacGrid,
            OperacionValorAdapter ova, Valor comprobante)
    {
        Valor valorIndividual = ovacGrid.getPrimerValor();
        if (valorIndividual == null)
        {
            return;
        }
        String nroTarjetaIndividual = valorIndividual.getCodificacion();
        if (StringUtils.isBlank(nroTarjetaIndividual))
        {
            return;
        }
        Valor valorAgrupador = ova.getPrimerValor();
        if (valorAgrupador == null)
        {
            return;
        }
        String nroTarjetaAgrupadora = valorAgrupador.getCodificacion();
        if (StringUtils.isBlank(nroTarjetaAgrupadora))
        {
            // When the card number is first copied, the individual voucher's entity also becomes
            // the secondary entity of the unification voucher.
            valorAgrupador.setCodificacion(nroTarjetaIndividual);
            // La entidad del comprobante individual pasa a ser la entidad secundaria del
            // comprobante agrupador
            OperacionAdapter opIndividual = ovacGrid.getOperacion();
            if (opIndividual != null && opIndividual.getComprobante() != null)
            {
                Entidad entidad = opIndividual.getComprobante().getEntidad();
                if (entidad != null)
                {
                    comprobante.setEntidadSecundaria(entidad);
                }
            }
        }
        else if (!nroTarjetaAgrupadora.equals(nroTarjetaIndividual))
        {
            NotifierDialog.notify(MASS_CONFIRMATION,
                    "Se unificaron formas de pago con distintos números de tarjeta. "
                            + "Se usará la primera: " + nroTarjetaAgrupadora,
                    NotificationType.WARN);
        }
    }

    /**
     * Returns null when the model, voucher, entity or grouping entity is missing. Otherwise it
     * initializes the possibly lazy grouping entity through its owner, reloads it by id and type,
     * and returns it only when that entity really is a grouping entity.
     */
    private EntidadAgrupadora entidadAgrupadoraDelComprobante(OperacionModel model)
    {
        if (model == null || model.getComprobante() == null
                || model.getComprobante().getEntidadHeavy() == null
                || model.getComprobante().getEntidadHeavy().getEntidadAgrupadora() == null)
        {
            return null;
        }

        // La entidad agrupadora puede ser un proxy: se inicializa y se busca completa
        Entidad maybeAProxy = model.getComprobante().getEntidadHeavy().getEntidadAgrupadora();
        IGenericEntidadManager genEntidadManager = coreManager.getGenericEntidadManager();
        genEntidadManager.initialize(
                model.getComprobante().getEntidadHeavy(),
                maybeAProxy);
        Entidad entidad = genEntidadManager.findHeavyById(maybeAProxy.getId(), maybeAProxy.getTipoEntidad());
        if (entidad.isTipoEntidadEntidadAgrupadora())
        {
            return (EntidadAgrupadora) entidad;
        }
        return null;
    }

    /**
     * Only agreement adapters can point to a pharmacy card validator; any other adapter gives
     * false.
     */
    private boolean enteValidadorEsTarjetaFarmacia(OperacionValorAdapter ova)
    {
        if (!(ova instanceof OperacionValorAdapterConvenio))
            return false;
        OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
        return ovaC.isEnteValidadorTarjetaFarmacia();
    }

    /**
     * True only when the voucher's grouping entity always validates and the adapter's validator
     * entity is a pharmacy card. The row-add and skip handlers use this to forbid local validation
     * and skipping.
     */
    private boolean debeValidarOnline(OperacionModel model, OperacionValorAdapter ova)
    {
        EntidadAgrupadora entidadAgrupadora = entidadAgrupadoraDelComprobante(model);
        if (entidadAgrupadora == null)
        {
            return false;
        }
        boolean esTarjetaFarmacia = enteValidadorEsTarjetaFarmacia(ova);
        if (entidadAgrupadora.isValidaSiempre() && esTarjetaFarmacia)
        {
            return true;
        }

        return false;
    }

    /**
     * Public so the caller can run it after the dialog opens. Moving right and back left
     * re-selects the first cell so the grid shows it as selected.
     */
    public void postOpenAction()
    {
        setFocusFirstCell();
        // Se mueve a la derecha y se vuelve para refrescar la selección de la primera celda
        gridCambioFdP.moveRight();
        gridCambioFdP.moveLeft();
    }

    /**
     * Does nothing when the grid is empty. Otherwise it selects the "descripcion" cell of the
     * first row, the only column where the confirm key opens payment selection.
     */
    private void setFocusFirstCell()
    {
        if (gridCambioFdP.getRows().isEmpty())
        {
            return;
        }
        gridCambioFdP.selectCell(gridCambioFdP.getRow(0), "descripcion");
    }
}
