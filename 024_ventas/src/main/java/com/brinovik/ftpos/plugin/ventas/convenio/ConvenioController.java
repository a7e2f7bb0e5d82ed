/*
 * Connects the agreement grid view to the sale operation model through Publisher events. init
 * registers handlers that rebuild grid rows from the model, open the search dialogs for obra
 * social, plan and treatment type, push prototype selection events, and re-run agreement
 * validation after operation changes. Validation asks convenioManager for a Respuesta, publishes
 * problem marks, and shows only messages not already seen; two sets track those and are cleared on
 * reset and reload. Electronic prescription queries fill the first Receta agreement from the
 * response and can confirm selected products. setModel and setConvenioView must run before init.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Prescriptor;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.obrasocial.ObraSocialSearchDialog;
import com.brinovik.ftpos.commons.search.obrasocial.ObraSocialSearchGridRow;
import com.brinovik.ftpos.commons.search.obrasocial.plan.PlanObraSocialSearchDialog;
import com.brinovik.ftpos.commons.search.obrasocial.plan.PlanObraSocialSearchGridRow;
import com.brinovik.ftpos.commons.search.tipotratamiento.TipoTratamientoSearchDialog;
import com.brinovik.ftpos.commons.search.tipotratamiento.TipoTratamientoSearchGridRow;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validaciononline.recetas.consulta.IConsultaRecetaElectronicaManager;
import com.brinovik.ftpos.commons.validaciononline.recetas.consulta.IConsultaRecetasElectronicasManager;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewActivate;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewAddBlankRow;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewCancel;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewConfirm;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewDeactivate;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewDelete;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewEditionEvent;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewEntidadSelected;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewNombreEntidadChange;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewNombrePlanSelection;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewPrototipoSelection;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewRecargar;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewTipoTratamientoSelection;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorInsertProducts;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.TipoPrecioVentaConfiguradoChange;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.problem.ProblemMarkerView;
import com.brinovik.ftpos.plugin.ventas.problem.event.ProblemClean;
import com.brinovik.ftpos.plugin.ventas.problem.event.ProblemEvent;
import com.brinovik.ftpos.plugin.ventas.problem.event.ProblemMark;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.totales.TotalesView;
import com.brinovik.ftpos.plugin.ventas.totales.event.ConsultaRecetaElectronicaRequest;
import com.brinovik.ftpos.plugin.ventas.totales.event.RecetasElectronicasBeneficiarioRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.AbstractValidadorOnlineRecetas;
import com.brinovik.ftpos.plugin.ventas.validaciononline.AdesfaMensajeChecker;
import com.brinovik.ftpos.plugin.ventas.validaciononline.IValidadorOnline;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ObraSocialSelectedEvent;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.SkipExecution;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidacionLocalRequest;
import com.brinovik.ftpos.promocion.manager.PromocionManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.LineaConsultaReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaHelper;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no UI of its own: it reacts to view and operation events and writes the results into the
 * shared OperacionModel and the ConvenioView rows.
 */
public class ConvenioController {

    private transient Logger logger = Logger.getLogger(ConvenioController.class);
    /**
     * Default model for every handler. ConvenioGridRow receives it statically in init, so it must
     * be set before init runs.
     */
    private OperacionModel modelFacturador;
    private ConvenioView convenioView;
    private ICoreManager coreManager;
    private IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager;
    private IEntidadManager<PlanObraSocial, EntidadRelacion> planObraSocialManager;
    @Autowired
    private ITipoBasicManager<TipoTratamiento> tipoTratamientoManager;
    @Autowired
    private IConsultaRecetasElectronicasManager adesfaConsultaRecetas31FileSystemManager;
    private IConvenioManager convenioManager;
    private List<IValidadorOnline> validadores;
    /**
     * Memento taken when the view activates on an editable model. reload restores it once and sets
     * it to null, which rolls back edits made in the view. The confirm handler clears it, so edits
     * confirmed there are not rolled back.
     */
    private OperacionModel state = null;

    /**
     * Texts of problem messages already reported as new. publishProblem consults it so that the
     * warning dialog lists each text only once until an OperacionReset or a reload clears it.
     */
    private final Set<String> mensajesMostrados = new HashSet<>();
    /**
     * Maps each modal message text to the agreement items it has already been shown for. The same
     * text is shown again only when it names an item not in its list.
     */
    private final Map<String, List<ItemConvenio>> mensajesModalMostrados = new HashMap<>();

    public void init() {
        // The grid rows read the model through this static setter, so the rows built later by
        // reload depend on this call.
        ConvenioGridRow.setModel(getModelFacturador());
        Publisher.addHandler(new EventHandler<OperacionLoad>(OperacionLoad.class) {
            @Override
            public void runEvent(OperacionLoad e) {
                // Rebuilds the grid rows whenever an operation is loaded, including the
                // OperacionLoad that reload itself pushes after restoring a memento.
                reload();
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewNombrePlanSelection>(ConvenioViewNombrePlanSelection.class) {
            @Override
            public void runEvent(ConvenioViewNombrePlanSelection e) {
                // The row's entity may be the obra social or one of its plans. For a plan its obra
                // social is used. For any other entity no dialog opens. getPlanes with a null code
                // lists every plan of that obra social.
                ObraSocial obraSocial = null;
                if (e.getSource().getEntidad() instanceof ObraSocial) {
                    obraSocial = (ObraSocial) e.getSource().getEntidad();
                } else if (e.getSource().getEntidad() instanceof PlanObraSocial) {
                    obraSocial = ((PlanObraSocial) e.getSource().getEntidad()).getObraSocial();
                }
                if (obraSocial != null) {
                    openPlanSearchDialog(e.getSource(), getPlanes(obraSocial, null));
                }
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewNombreEntidadChange>(ConvenioViewNombreEntidadChange.class) {

            @Override
            public void preEvent(ConvenioViewNombreEntidadChange e) {
                // Editing the entity name is cancelled when the row already holds a single
                // agreement that is not a Receta.
                Convenio convenio = null;
                if (e.getSource() != null && e.getSource().getConvenio() != null) {
                    convenio = e.getSource().getConvenio().getConvenioUnico();
                }
                if (convenio != null && !(convenio instanceof Receta))
                    e.cancelar();

                // Also cancelled when some other row still lacks an entity and the grid has more
                // than one row. With a single row the edit is allowed even if that row is the
                // invalid one.
                if (getFilaInvalida() != convenioView.getSelectedRow() && convenioView.getRows().size() > 1) {
                    e.cancelar();
                }
            }

            @Override
            public void runEvent(ConvenioViewNombreEntidadChange e) {
                // When the previous row already has a plan, the plan dialog is opened instead of
                // the obra social search. It passes no list because openPlanSearchDialog then
                // builds its dialog from the previous row's plan.
                if (e.getSource().getPrev() != null && e.getSource().getPrev().getPlan() != null) {
                    openPlanSearchDialog(e.getSource(), null);
                } else {
                    openObraSocialSearchDialog(e.getSource(), e.getSource().getNombreEntidad());
                }
            }

        });

        Publisher.addHandler(new EventHandler<ConvenioViewTipoTratamientoSelection>(ConvenioViewTipoTratamientoSelection.class) {

            @Override
            public void runEvent(ConvenioViewTipoTratamientoSelection e) {
                openTipoTratamientoSearchDialog(e.getSource());
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewPrototipoSelection>(ConvenioViewPrototipoSelection.class) {
            @Override
            public void runEvent(ConvenioViewPrototipoSelection e) {
                // Shows the prototypes for the row's agreement. One PrototipoItemValorSelection
                // follows for each item value, carrying the quantity that calcularCantidadConVale
                // returns for that item.
                ConvenioGridRow row = e.getSource();

                OperacionValorAdapterConvenio ovaConvenio = row.getConvenio();

                Publisher.pushEvent(new PrototipoValorSelection(modelFacturador, ovaConvenio, true, e.getSoloInvalidos()));
                for (ItemValor iv : ovaConvenio.getItemsValor()) {
                    int cantConVale = coreManager.getItemValorManager().calcularCantidadConVale(iv).intValue();
                    Publisher.pushEvent(new PrototipoItemValorSelection(iv, cantConVale, false, false, modelFacturador.getOperacion()));
                }
            }
        });

        Publisher.addHandler(new EventHandler<PrototipoValorSelection>(PrototipoValorSelection.class) {

            @Override
            public void runEvent(PrototipoValorSelection e) {
                // Ignores selections made for a different operation than the one held by the
                // event's own model. Events without an operation fall through to agregarConvenios.
                if (e.getOperacion() != null && e.getOperacion() != e.getModel().getOperacion()) {
                    return;
                }
                agregarConvenios(e.getModel());
            }


            /**
             * Resetea los filtros de prototipos para la entidad en la row, como si se el plan hubiera seleccionado
             * fuera del raw.
             */
            @Override
            public void postEvent(PrototipoValorSelection e) {
                // Only the invoicing model's selected row is re-applied. setObraSocial can in turn
                // open dialogs and push further PrototipoValorSelection events.
                if (!isModelFacturador(e.getModel())) {
                    return;
                }

                ConvenioGridRow row = convenioView.getSelectedRow();
                if (row == null) {
                    return;
                }

                PlanObraSocial plan = row.getPlan();
                if (plan != null) {
                    setObraSocial(row, plan.getObraSocial(), plan);
                }
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewActivate>(ConvenioViewActivate.class) {
            @Override
            public void runEvent(ConvenioViewActivate e) {
                // The snapshot is taken only when agreements may be edited, so for read-only
                // models reload never restores anything.
                if (getModelFacturador().permiteEditarConvenios()) {
                    state = getModelFacturador().saveToMemento();
                }
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewDeactivate>(ConvenioViewDeactivate.class) {
            @Override
            public void runEvent(ConvenioViewDeactivate e) {
                // Both buttons start disabled on deactivation. The ObraSocialSelectedEvent handler
                // and activarConsultarRecetas are what enable them again.
                convenioView.setEnabledBtnConsultarRecetas(false);
                convenioView.setEnabledBtnValidarReceta(false);
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewDelete>(ConvenioViewDelete.class) {
            @Override
            public void preEvent(ConvenioViewDelete e) {
                // Deletion is cancelled before runEvent when the model does not allow editing
                // agreements.
                if (!getModelFacturador().permiteEditarConvenios()) {
                    e.cancelar();
                }
            }

            @Override
            public void runEvent(ConvenioViewDelete e) {
                eliminarFilaSeleccionada();
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewCancel>(ConvenioViewCancel.class) {
            @Override
            public void preEvent(ConvenioViewCancel e) {
                // Cancelling drops every row without an entity and then reloads. When a memento
                // exists, reload restores the model from it and ignores these rows entirely.
                List<ConvenioGridRow> rows = convenioView.getRows();
                List<ConvenioGridRow> invalidRows = new ArrayList<>(rows.size());

                for (ConvenioGridRow row : rows) {
                    if (row.getEntidad() == null)
                        invalidRows.add(row);
                }
                rows.removeAll(invalidRows);
                convenioView.setRows(rows);
                reload();
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewConfirm>(ConvenioViewConfirm.class) {
            @Override
            public void preEvent(ConvenioViewConfirm e) {
        		// Confirmation is blocked only when the invalid row has a typed name. A blank
        		// invalid row does not block it.
        		ConvenioGridRow filaInvalida = getFilaInvalida();
				if (filaInvalida != null && StringUtils.isNotBlank(filaInvalida.getNombreEntidad())) {
        			e.cancelar();
        		}
            }

            @Override
            public void runEvent(ConvenioViewConfirm e) {
                // Clearing the memento commits the edits: a later reload builds rows from the
                // current model instead of rolling back.
                state = null;

                // addNewItem is true when the confirm carries no products. It reaches
                // convenioView.onDeactivation only when the view was maximized during validation.
                boolean addNewItem = e.getProductos() == null || e.getProductos().isEmpty();

                validarConvenios(modelFacturador.getOperacionAdapter(), null, addNewItem);

                // Re-shows the prototypes of the receipt's own operation value after validation,
                // then announces the price type for the confirmed row's entity.
                Publisher.pushEvent(new PrototipoValorSelection(
                        modelFacturador,
                        modelFacturador.getOperacionAdapter().getOperacionValorComprobante(),
                        true));
                Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange(e.getSource().getEntidad()));

                // Only confirms that carry products, as pushed by resolverDetalleReceta, lead to
                // an ItemValorInsertProducts event.
                informarItemsAAgregar(e);
            }
        });


        Publisher.addHandler(new EventHandler<ConvenioViewRecargar>(ConvenioViewRecargar.class) {

            @Override
            public void runEvent(ConvenioViewRecargar e) {
                validarConvenios(modelFacturador.getOperacionAdapter());
            }
        });

        Publisher.addHandler(new EventHandler<SkipExecution>(SkipExecution.class) {
            @Override
            public void runEvent(SkipExecution e) {
                // Uses the event's own model when it has one, otherwise the invoicing model, so
                // validation can run for operations other than the one on screen.
                OperacionAdapter oa = modelFacturador.getOperacionAdapter();
                if (e.getModel() != null) {
                    oa = e.getModel().getOperacionAdapter();
                }
                validarConvenios(oa);
            }
        });

        Publisher.addHandler(new EventHandler<ValidacionLocalRequest>(ValidacionLocalRequest.class) {

            @Override
            public void runEvent(ValidacionLocalRequest e) {
                // The event source carries problems from online validation. They are merged into
                // the local result before display.
                validarConvenios(modelFacturador.getOperacionAdapter(), e.getSource(), false);
            }
        });


        Publisher.addHandler(new EventHandler<TipoOperacionChanged>(TipoOperacionChanged.class) {

            @Override
            public void runEvent(TipoOperacionChanged e) {
                // A change of operation type empties the grid, except during a rescue, where the
                // existing rows are kept.
                if (!modelFacturador.isRescate()) {
                    convenioView.setRows(new ArrayList<ConvenioGridRow>());
                }
            }
        });

        logger.debug("Publisher: ConvenioController suscripto a OperacionPartChange");
        Publisher.addHandler(new EventHandler<OperacionPartChange>(OperacionPartChange.class) {

            @Override
            public void runEvent(OperacionPartChange e) {
                // A reset starts a new operation, so previously shown messages must be reported
                // again.
                if (e instanceof OperacionReset) {
                    mensajesMostrados.clear();
                    mensajesModalMostrados.clear();
                }
            }

            @Override
            public void postEvent(OperacionPartChange e) {
                // Runs after every handler has seen the change. A reset empties the grid, and
                // validation then runs for every kind of part change.
                if (e instanceof OperacionReset && convenioView.isCreated()) {
                    convenioView.setRows(new ArrayList<ConvenioGridRow>());
                }

                if (convenioView != null) {
                    validarConvenios(modelFacturador.getOperacionAdapter());
                }
            }
        });

        convenioView.addCreationListener(new ICreateViewPartListener<ConvenioView>() {
            public void viewCreated(ConvenioView viewPart) {
                // Rows can only be built once the view exists; reload returns early before that,
                // so this fills the grid when it is created.
                reload();
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewEditionEvent>(ConvenioViewEditionEvent.class) {
            @Override
            public void preEvent(ConvenioViewEditionEvent e) {
                if (!getModelFacturador().permiteEditarConvenios()) {
                    e.cancelar();
                }
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewAddBlankRow>(ConvenioViewAddBlankRow.class) {
            @Override
            public void runEvent(ConvenioViewAddBlankRow e) {
                // When a ConvenioClienteAdd is pending, addConvenioCliente will add its own row,
                // so no blank row is added here.
                if (!Publisher.hasPendingEvents(ConvenioClienteAdd.class))
                    convenioView.agregarNuevoRenglon();
            }
        });

        Publisher.addHandler(new EventHandler<ConvenioViewSelectionChanged>(ConvenioViewSelectionChanged.class) {
            @Override
            public void runEvent(ConvenioViewSelectionChanged e) {
                // The event source is the newly selected row. Any row without an entity that is
                // not that row is dropped.
                eliminarFilaInvalida(e.getSource());
            }

        });


        Publisher.addHandler(new EventHandler<ConvenioClienteAdd>(ConvenioClienteAdd.class) {
            @Override
            public void runEvent(ConvenioClienteAdd e) {
                addConvenioCliente(e);
            }
        });

        Publisher.addHandler(new EventHandler<ObraSocialSelectedEvent>(ObraSocialSelectedEvent.class) {

            @Override
            public void postEvent(ObraSocialSelectedEvent e) {
                // Enables the validate button only when the selected entity has exactly one
                // relation of type 49 and that relation has a node for the session node. A removal
                // event disables it instead. For example, with one relation, a node found and
                // getElimina true, the button ends disabled.
                List<EntidadRelacion> entidadesRelacionadas = obraSocialManager.findEntidadRelacionesEntidad(e.getSource().getValorUnico().getEntidad(),
                        49L);
                if (entidadesRelacionadas != null && entidadesRelacionadas.size() == 1) {
                    EntidadRelacion ev = entidadesRelacionadas.get(0);

                    NodoPorEntidad nxe = coreManager.getNodoManager().getNodoPorEntidadManager().findByNode(ev.getEntidadRelacion(), coreManager.getNodoManager().getNodoSesion());
                    if (nxe != null) {
                        if (e.getElimina()) {
                            convenioView.setEnabledBtnValidarReceta(false);
                        } else
                            convenioView.setEnabledBtnValidarReceta(true);
                    } else {
                        convenioView.setEnabledBtnValidarReceta(false);
                    }

                    // ------- setEnabledBtnConsultarRecetas -------

                    List<EntidadRelacion> entRelConsRecetas = obraSocialManager.findEntidadRelaciones(Long.valueOf(51L));
                    if (entRelConsRecetas != null && entRelConsRecetas.size() == 1) {
                        EntidadRelacion erRecetas = entRelConsRecetas.get(0);

                        NodoPorEntidad nxeRecetas = coreManager.getNodoManager().getNodoPorEntidadManager().findByNode(erRecetas.getEntidadRelacion(), coreManager.getNodoManager().getNodoSesion());
                        if (nxeRecetas != null) {
                            if (e.getElimina()) {
                                convenioView.setEnabledBtnConsultarRecetas(false);
                            } else
                                convenioView.setEnabledBtnConsultarRecetas(true);
                        } else {
                            convenioView.setEnabledBtnConsultarRecetas(false);
                        }
                        return;
                    }
                    // More than one match is logged and leaves the consult button unchanged unless
                    // this is a removal.
                    if (entRelConsRecetas != null && entRelConsRecetas.size() > 1) {
                        logger.error("Se encontraron " + entRelConsRecetas.size() + " relaciones para la Entidad "
                                + e.getSource().getValorUnico().getEntidad());
                    }
                    if (e.getElimina()) {
                        convenioView.setEnabledBtnConsultarRecetas(false);
                    }

                    return;
                }
                // Reached with zero or several relations of type 49. A removal disables both
                // buttons; otherwise they keep their state.
                if (entidadesRelacionadas != null && entidadesRelacionadas.size() > 1) {
                    logger.error("Se encontraron " + entidadesRelacionadas.size() + " relaciones para la Entidad "
                            + e.getSource().getValorUnico().getEntidad());
                }

                if (e.getElimina()) {
                    convenioView.setEnabledBtnValidarReceta(false);
                    convenioView.setEnabledBtnConsultarRecetas(false);
                }
            }


        });

        Publisher.addHandler(new EventHandler<ConsultaRecetaElectronicaRequest>(ConsultaRecetaElectronicaRequest.class) {

            @Override
            public void runEvent(ConsultaRecetaElectronicaRequest event) {

                // Only the first agreement whose single value is a Receta is queried. The loop
                // breaks after it even when the query throws, and the exception is only logged.
                List<OperacionValorAdapterConvenio> ovaConvenios = getModelFacturador().getOperacionAdapter().getConvenios();
                for (OperacionValorAdapterConvenio ovaConvenio : ovaConvenios) {
                    // Solo se consulta la primera receta
                    if (!(ovaConvenio.getConvenioUnico() instanceof Receta))
                        continue;
                    try {
                        consultaRecetaElectronica(ovaConvenio);
                    } catch (Exception e) {
                        logger.error("Falló la consulta de receta electrónica de la " + describir(ovaConvenio), e);
                    }
                    break;
                }
            }
        });

        Publisher.addHandler(new EventHandler<RecetasElectronicasBeneficiarioRequest>(RecetasElectronicasBeneficiarioRequest.class) {

            @Override
            public void runEvent(RecetasElectronicasBeneficiarioRequest event) {

                // Same selection as the single-prescription query: the first Receta agreement,
                // with failures logged and the loop stopped.
                List<OperacionValorAdapterConvenio> ovaConvenios = getModelFacturador().getOperacionAdapter().getConvenios();
                for (OperacionValorAdapterConvenio ovaConvenio : ovaConvenios) {
                    // Solo se consulta la primera receta
                    if (!(ovaConvenio.getConvenioUnico() instanceof Receta))
                        continue;
                    try {
                        consultaRecetasElectronicasBeneficiario(ovaConvenio);
                    } catch (Exception e) {
                        logger.error("Falló la consulta de recetas del beneficiario de la " + describir(ovaConvenio), e);
                    }
                    break;
                }
            }
        });

        Publisher.addHandler(new EventHandler<EntidadComprobanteChange>(EntidadComprobanteChange.class) {

            @Override
            public void postEvent(EntidadComprobanteChange e) {
                reload();
            }
        });


    }

    protected NodoPorEntidad obtenerNodoPorEndidadVersionesAdesfa(Valor valor) {
        // Tries each version in the order of TipoFormato.VERSIONES_ADESFA and returns the first
        // node found. null means no version has a validating node.
        for (Long v : TipoFormato.VERSIONES_ADESFA) {
            NodoPorEntidad nxe = ValidadorHelper.getNodoPorEntidadValidadora(valor, v,
                    convenioManager);
            if (nxe != null) {
                return nxe;
            }
        }
        return null;
    }

    private void consultaRecetaElectronica(OperacionValorAdapterConvenio ovaConvenio) {
        Respuesta problems = new Respuesta();
        try {
            // Obtengo el Manager ADESFA a partir del ovaConvenio
            IConsultaRecetaElectronicaManager manager = getAdesfaManagerConsultaRecetaElectronica(ovaConvenio);
            // Without a matching validator no query runs and nothing is shown.
            if (manager != null) {
                Mensaje mensaje = manager.consultaRecetaElectronica(ovaConvenio);
                boolean rtaOk = AdesfaMensajeChecker.validarRespuesta(mensaje, problems);

                // Las validaciones se hacen en un try-catch para distinguir los casos de
                // -si la WebServices no devuelve la información se genera una excepción
                // -si la WebServices devuelve información erronea se genera un popup con el error


                if (!rtaOk) {

                    // Error messages come first, then warnings, separated by blank lines. When the
                    // check fails but listed nothing, a generic text is shown instead.
                    StringBuffer messages = new StringBuffer();

                    for (Respuesta.Mensaje m : problems.getError()) {
                        appendMessage(messages, m, "");
                    }

                    for (Respuesta.Mensaje m : problems.getWarning()) {
                        appendMessage(messages, m, "");
                    }

                    if (messages.toString().length() > 0) {
                        OptionDialog.openWarning("Consulta Receta", messages.toString());
                        return;

                    } else {
                        OptionDialog.openWarning("Consulta Receta", "Error al obtener respuesta");
                        return;
                    }
                }
                // Only a response that passed validarRespuesta is copied into the prescription.
                procesarRtaConsultaRE(ovaConvenio, mensaje);
            }
        } catch (Exception e) {
            // Any exception, including one from the dialogs opened by procesarRtaConsultaRE, ends
            // here with a log entry and a warning dialog.
            logger.error("Falló la consulta de receta electrónica de la " + describir(ovaConvenio), e);
            OptionDialog.openWarning("Consulta Receta", "No se pudo completar la consulta de la receta.");
        }
    }

    static String describir(OperacionValorAdapterConvenio ovaConvenio) {
        // Null-safe text used only in log messages. It never throws for a missing adapter or
        // agreement.
        Convenio convenio = ovaConvenio != null ? ovaConvenio.getConvenioUnico() : null;
        if (convenio == null) {
            return "receta sin convenio";
        }
        return (convenio instanceof Receta)
                ? RecetaHelper.describir((Receta) convenio)
                : "convenio que no es una receta";
    }

    /**
     * Valida la respuesta al requerimiento de consulta de recetas electrónicas del beneficiario al
     * que se valida online.
     */
    private void consultaRecetasElectronicasBeneficiario(OperacionValorAdapterConvenio ovaConvenio) {
        Respuesta problems = new Respuesta();
        try {
            // Unlike the single-prescription query, this uses the injected file-system manager
            // directly instead of looking one up through the validators.
            Mensaje mensaje = adesfaConsultaRecetas31FileSystemManager.consultaRecetasElectronicasBeneficiario(ovaConvenio);
            boolean rtaOk = AdesfaMensajeChecker.validarRespuesta(mensaje, problems);

            // Las validaciones se hacen en un try-catch para distinguir los casos de
            // -si la WebServices no devuelve la información se genera una excepción
            // -si la WebServices devuelve información erronea se genera un popup con el error


            if (!rtaOk) {

                StringBuffer messages = new StringBuffer();

                for (Respuesta.Mensaje m : problems.getError()) {
                    appendMessage(messages, m, "");
                }

                for (Respuesta.Mensaje m : problems.getWarning()) {
                    appendMessage(messages, m, "");
                }

                if (messages.toString().length() > 0) {
                    OptionDialog.openWarning("Consulta Recetas", messages.toString());
                    return;

                } else {
                    OptionDialog.openWarning("Consulta Recetas", "Error al obtener respuesta");
                    return;
                }
            }
            // Clears the grid selection before the modal list of the beneficiary's prescriptions
            // opens.
            convenioView.clearSelection();

            ConsultaRecetasElectronicasDialog dialog = new ConsultaRecetasElectronicasDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager, mensaje);

            if (dialog.open() == Window.OK) {
                // OK without a chosen prescription ends the flow silently.
                if (dialog.getRecetaSeleccionada() == null) {
                    return;
                }
                ConsultaRecetasElectronicasGridRow recetaSel = dialog.getRecetaSeleccionada();

                // The chosen prescription's number becomes the agreement's codification before the
                // detail query.
                ovaConvenio.setCodificacion(recetaSel.getNumero());

                Convenio convenio = ovaConvenio.getConvenioUnico();
                if (convenio instanceof Receta) {
                    Receta receta = (Receta) convenio;
                    extraerNroMatriculaMedico(recetaSel, receta);
                }

                // Si se eligió una receta, se hace la consulta corespondiente
                Publisher.pushEvent(new ConsultaRecetaElectronicaRequest(ovaConvenio));
            }

        } catch (Exception e) {
            logger.error("Falló la selección de la receta del beneficiario de la " + describir(ovaConvenio), e);
            OptionDialog.openWarning("Consulta Receta", "No se pudo seleccionar la receta del beneficiario.");
        }
    }


    /**
     * Completá los campos de nombreMedico y nroMatricula con la data devuelta para ese item en el
     * query de recetas del beneficiario.
     */
    private void extraerNroMatriculaMedico(ConsultaRecetasElectronicasGridRow recetaSeleccionada, Receta receta) {
        String datosPrescriptor = recetaSeleccionada.getPrescriptor();
        if (StringUtils.isBlank(datosPrescriptor)) {
            return;
        }

        // Splits the prescriber text into a leading run of digits and the rest. For "12345 Perez
        // Juan" the registration number is "12345" and the name "Perez Juan". For "Perez Juan" the
        // number is null and the name is the whole trimmed text. For "12345" alone the name is
        // empty and is not set.
        String nroMatricula = datosPrescriptor.trim().matches("^[0-9]+.*")
                ? datosPrescriptor.trim().replaceFirst("^([0-9]+).*", "$1") : null;
        String nombrePrescriptor = datosPrescriptor.trim().replaceFirst("^[0-9]+(.*)", "$1").trim();

        if (StringUtils.isNotBlank(nroMatricula))
            receta.setNumeroMatricula(nroMatricula);


        if (StringUtils.isNotBlank(nombrePrescriptor)) {
            receta.setNombreMedico(nombrePrescriptor);
        }
    }

    private IConsultaRecetaElectronicaManager getAdesfaManagerConsultaRecetaElectronica(OperacionValorAdapterConvenio ovaConvenio) {
        IConsultaRecetaElectronicaManager manager = null;

        // The manager comes from the validator chosen for this agreement and is cast to the
        // consultation interface.
        AbstractValidadorOnlineRecetas validadorConsultaRE = getValidadorConsultaRecetaElectronica(ovaConvenio);

        if (validadorConsultaRE != null) {
            manager = (IConsultaRecetaElectronicaManager) validadorConsultaRE.getAdesfaManager();
        }
        return manager;
    }

    private AbstractValidadorOnlineRecetas getValidadorConsultaRecetaElectronica(OperacionValorAdapter operacionValorAdapter) {
        // Returns the first validator whose aplicaValidador accepts the adapter. If none accepts,
        // the first validator in the list is returned anyway. null only when the adapter, its
        // single value, or the list is empty or missing.
        if (operacionValorAdapter == null || operacionValorAdapter.getOperacionValorUnico() == null)
            return null;

        for (IValidadorOnline validador : validadores) {
            if (validador.aplicaValidador(operacionValorAdapter)) {
                return (AbstractValidadorOnlineRecetas) validador;
            }
        }
        if (!validadores.isEmpty())
            return (AbstractValidadorOnlineRecetas) validadores.get(0);
        return null;
    }

    /**
     * Extrae los datos de la receta electrónica y los incorpora al objeto {@link Receta}.
     */
    protected void procesarRtaConsultaRE(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje) {
        if (mensaje == null) {
            return;
        }
        // The header setters run first. resolverDetalleReceta comes last because it opens a modal
        // dialog and may push a confirm that validates the agreement with the data just copied.
        Convenio convenio = ovaConvenio.getConvenioUnico();
        com.brinovik.ft.adesfa.Receta rtaEncabezadoReceta = mensaje.getEncabezadoReceta();

        aplicarDatosConsultaRecetaElectronica(convenio, mensaje);
        aplicarDatosPrestadorRecetaElectronica(convenio, rtaEncabezadoReceta);
        aplicarDatosBeneficiarioRecetaElectronica(convenio, rtaEncabezadoReceta);
        aplicarFechaRecetaElectronica(convenio, rtaEncabezadoReceta);
        aplicarTipoTratamientoRecetaElectronica(convenio, rtaEncabezadoReceta);

        resolverDetalleReceta(ovaConvenio, mensaje);

    }

    private void aplicarFechaRecetaElectronica(Convenio convenio, com.brinovik.ft.adesfa.Receta rtaEncabezadoReceta) {

        if (convenio instanceof Receta) {
            Receta receta = (Receta) convenio;
            if (rtaEncabezadoReceta == null || rtaEncabezadoReceta.getFechaReceta() == null) {
                return;
            }
            // The response date is read with the pattern yyyyMMdd. A value that does not parse
            // leaves the emission date untouched.
            Calendar fechaReceta = DateUtils.getCalendarFromStringWithFormat(rtaEncabezadoReceta.getFechaReceta(), "yyyyMMdd");
            if (fechaReceta != null)
                receta.setFechaEmision(fechaReceta);
        }
    }

    private void resolverDetalleReceta(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje) {

        if (mensaje.getDetalleReceta() == null || mensaje.getDetalleReceta().getReferenciasRx() == null) {
            // A missing detail only produces a notice. The product dialog still opens.
            NotifierDialog.notify("@@Attention", "@@DetailOfUnreportedRecipe", NotificationType.WARN);
        }

        ConsultaRecetaElectronicaDrogaDialog dialog = new ConsultaRecetaElectronicaDrogaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager, mensaje);

        if (dialog.open() != Window.OK) {
            return;
        }

        List<ConsultaRecetaElectronicaDrogaGridRow> productos = dialog.getProductosSeleccionados();
        // Products are confirmed only when some were chosen and the model has a receipt. The
        // confirm then reaches informarItemsAAgregar through the ConvenioViewConfirm handler.
        if (!productos.isEmpty() && getModelFacturador().getComprobante()!=null) {
            Publisher.pushEvent(new ConvenioViewConfirm(ovaConvenio, productos));
        }
    }

    /**
     * Publica los productos seleccionados mediante ItemValorInsertProducts.
     */
    private void informarItemsAAgregar(ConvenioViewConfirm e) {
        List<ConsultaRecetaElectronicaDrogaGridRow> productos = e.getProductos();
        if (productos == null || productos.isEmpty()) {
            return;
        }

        // The products travel with the confirmed agreement as event source, so the item handler
        // knows which agreement they belong to.
        Publisher.pushEvent(new ItemValorInsertProducts(e.getSource(), productos));

    }

    private void aplicarDatosBeneficiarioRecetaElectronica(Convenio convenio, com.brinovik.ft.adesfa.Receta rtaEncabezadoReceta) {
        if (!(convenio instanceof Receta)) {
            return;
        }
        Receta receta = (Receta) convenio;

        if (rtaEncabezadoReceta != null && rtaEncabezadoReceta.getBeneficiario() != null) {
            Beneficiario beneficiario = rtaEncabezadoReceta.getBeneficiario();
            // The beneficiary's first and last name replace the member data on the prescription.
            receta.setAfiliado(beneficiario.getNombre(), beneficiario.getApellido());
        }
    }

    private void aplicarDatosPrestadorRecetaElectronica(Convenio convenio, com.brinovik.ft.adesfa.Receta rtaEncabezadoReceta) {

        if (!(convenio instanceof Receta)) {
            return;
        }
        Receta receta = (Receta) convenio;

        if (rtaEncabezadoReceta != null && rtaEncabezadoReceta.getPrescriptor() != null) {
            Prescriptor prescriptor = rtaEncabezadoReceta.getPrescriptor();
            // Builds "last, first" from the prescriber. For apellido "GOMEZ" and nombre "ANA" it
            // yields "GOMEZ, ANA". When both are equal ignoring case, only the last name is kept.
            if (StringUtils.isNotBlank(prescriptor.getApellido()) ||  StringUtils.isNotBlank(prescriptor.getNombre())) {
                String apellido = prescriptor.getApellido() != null ? prescriptor.getApellido() : "";
                String nombre = prescriptor.getNombre() != null ? prescriptor.getNombre() : "";
                // Si nombre y apellido coinciden se usa solo el apellido
                if (StringUtils.equalsIgnoreCase(apellido, nombre)) {
                    nombre = "";
                }

                String nombreMedico = apellido
                        + (StringUtils.isNotBlank(nombre) ? (", " + nombre.trim()) : "");
                receta.setNombreMedico(nombreMedico);
            }

            // En la receta se deja el código de tipoMatricula en NotPrescription.
            if (StringUtils.isNotBlank(prescriptor.getTipoMatricula())) {
                // The raw code is stored with an "M" prefix. getTipoMatricula receives the
                // unprefixed code because it adds the prefix itself. For code "X" both use "MX".
                receta.setCodigoTipoMatriculaNP("M" + prescriptor.getTipoMatricula());

                if (StringUtils.isNotEmpty(prescriptor.getTipoMatricula())) {
                    TipoMatricula tipoMatricula = getTipoMatricula(prescriptor.getTipoMatricula());
                    // The registration type is replaced only when it is found and differs by id
                    // from the current one.
                    if (tipoMatricula != null && (receta.getTipoMatricula() == null
                            || !receta.getTipoMatricula().getId().equals(tipoMatricula.getId()))) {
                        receta.setTipoMatricula(tipoMatricula);
                    }

                }
            }

            // A registration number made only of zeros, such as "000", is ignored. "0123" is
            // stored as received.
            if (StringUtils.isNotBlank(prescriptor.getNroMatricula()) && !prescriptor.getNroMatricula().trim().matches("^0+$")) {
                receta.setNumeroMatricula(prescriptor.getNroMatricula());
            }


            if (StringUtils.isNotBlank(prescriptor.getEspecialidad())) {
                receta.setEspecialidad(prescriptor.getEspecialidad());
            }
        }

    }

    private TipoMatricula getTipoMatricula(String codigoTipoMatriculaNP) {
        codigoTipoMatriculaNP = "M" + codigoTipoMatriculaNP;
        // Looks up a single TipoMatricula of clase "R" whose nombre is the prefixed code.
        Map<String, Object> map = new HashMap<String, Object>(2);
        map.put("clase", "R");
        map.put("nombre", codigoTipoMatriculaNP);
        return coreManager.getValorManager().getTipoMatriculaManager().findUnique(map);
    }

    /**
     * Establecé el tratamiento de la receta
     *
     * @param encReceta
     */
    private void aplicarTipoTratamientoRecetaElectronica(Convenio convenio, com.brinovik.ft.adesfa.Receta encReceta) {

        if (encReceta == null || StringUtils.isBlank(encReceta.getTipoTratamiento())) {
            return;
        }

        if (!(convenio instanceof Receta)) {
            return;
        }
        Receta receta = (Receta) convenio;

        // The first treatment type matching the response's name is used. No match leaves the
        // prescription's treatment as it was.
        List<TipoTratamiento> tiposTratamiento = getTipoTratamientoManager().findByName(encReceta.getTipoTratamiento());
        if (CollectionUtils.isEmpty(tiposTratamiento)) {
            return;
        }

        receta.setTipoTratamiento(tiposTratamiento.get(0));

    }

    private void aplicarDatosConsultaRecetaElectronica(Convenio convenio, Mensaje mensaje) {
        if (mensaje == null || !(convenio instanceof Receta))
            return;

        // The reference number comes from the message header when present. Data is stored with the
        // current time only if there is a reference or at least one line.
        String nroReferencia = mensaje.getEncabezadoMensaje() != null
                ? mensaje.getEncabezadoMensaje().getNroReferencia() : null;
        List<LineaConsultaReceta> lineas = armarLineasConsulta(mensaje.getDetalleReceta());

        if (StringUtils.isBlank(nroReferencia) && lineas.isEmpty()) {
            return;
        }
        RecetaHelper.setDatosConsulta((Receta) convenio, Calendar.getInstance(), nroReferencia, lineas);
        logger.debug("Datos de la consulta de receta guardados: nroReferencia=" + nroReferencia + ", líneas=" + lineas.size());
    }

    static List<LineaConsultaReceta> armarLineasConsulta(DetalleReceta detalleReceta) {
        List<LineaConsultaReceta> lineas = new ArrayList<LineaConsultaReceta>();
        // Returns an empty list, never null, so callers can test isEmpty directly. Null references
        // inside the detail are skipped.
        if (detalleReceta == null || detalleReceta.getReferenciasRx() == null) {
            return lineas;
        }
        for (ReferenciaRx rx : detalleReceta.getReferenciasRx()) {
            if (rx != null) {
                lineas.add(armarLineaConsulta(rx));
            }
        }
        return lineas;
    }

    static LineaConsultaReceta armarLineaConsulta(ReferenciaRx rx) {
        // The drug text prefers the drug's description and falls back to the generic presentation
        // when the description is blank or the drug is absent.
        String codigoDroga = rx.getDroga() != null ? rx.getDroga().getCodigo() : null;
        String droga = (rx.getDroga() != null && StringUtils.isNotBlank(rx.getDroga().getDescripcion()))
                ? rx.getDroga().getDescripcion() : rx.getGenericoPresentacion();

        LineaConsultaReceta linea = new LineaConsultaReceta(rx.getNroLinea(), codigoDroga,
                droga, rx.getCantidadPrescripta());

        // The barcode, alfabeta and troquel codes of the suggested item become the line's
        // recommended product.
        ItemReceta sugerido = buscarItemSugerido(rx);
        if (sugerido != null) {
            linea.setCodBarrasRecomendado(sugerido.getCodigoBarras());
            linea.setAlfabetaRecomendado(sugerido.getAlfabeta());
            linea.setTroquelRecomendado(sugerido.getCodigoTroquel());
        }
        return linea;
    }

    private static ItemReceta buscarItemSugerido(ReferenciaRx rx) {
        // Returns the first item marked as suggested, or null when the reference has no items or
        // none is suggested.
        if (rx.getItems() == null) {
            return null;
        }
        for (ItemReceta item : rx.getItems()) {
            if (item.isEstadoSugerido()) {
                return item;
            }
        }
        return null;
    }

    private void agregarConvenios(OperacionModel model) {
        // Voiding a receipt never adds agreements.
        if (model.getOperacionAdapter().isAnulacionDeComprobante()) {
            return;
        }
        // The manager adds agreements to the adapter of any model. Only the invoicing model gets
        // grid rows and follow-up events.
        List<OperacionValorAdapterConvenio> conveniosAgregados = convenioManager.agregarConvenios(model.getOperacionAdapter());

        if (!isModelFacturador(model)) {
            return;
        }

        for (OperacionValorAdapterConvenio ovaC : conveniosAgregados) {

            if (convenioView.isCreated()) {
                // A row is added only while the view exists. The selection and confirm events are
                // pushed either way, and each confirm triggers a validation.
                ConvenioGridRow row = convenioView.agregarNuevoRenglon();
                if (row != null) {
                    row.setConvenio(ovaC);
                }
            }

            Publisher.pushEvent(new ConvenioViewEntidadSelected(ovaC.getEntidad()));
            Publisher.pushEvent(new ConvenioViewConfirm(ovaC));
        }
    }

    /**
     * Elimina la fila inválida cuando la fila seleccionada es otra o no hay selección.
     *
     * @param row
     */
    private void eliminarFilaInvalida(ConvenioGridRow row) {
        ConvenioGridRow invalidRow = getFilaInvalida();
        // Drops the invalid row when the selection is elsewhere or there is none. eliminarDelModel
        // returns early for rows without an entity.
        if (invalidRow != null && (row == null || !row.equals(invalidRow))) {
            convenioView.eliminarFila(invalidRow);
            eliminarDelModel(invalidRow);
        }
    }

    private ConvenioGridRow getFilaInvalida() {
    	ConvenioGridRow invalidRow = null;
        List<ConvenioGridRow> rows = convenioView.getRows();
        if(rows == null){
        	return null;
        }
        // Scans every row and keeps the last one without an entity, so with several invalid rows
        // only the last is returned.
        for (ConvenioGridRow r : rows) {
            if (r.getEntidad() == null) {
                invalidRow = r;
            }
        }
        return invalidRow;
    }


    private void openObraSocialSearchDialog(ConvenioGridRow row, String nombreEntidad) {
        // TODO: Manejar la búsqueda cuando esta OS no existe
        ObraSocialSearchDialog dialog = new ObraSocialSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), obraSocialManager, nombreEntidad);

        ObraSocialSearchGridRow obraSocialRow = dialog.show();

        ObraSocial os = null;
        // A cancelled dialog leaves os null, and setObraSocial then resets the row's typed name.
        if (obraSocialRow != null) {
            os = obraSocialRow.getObraSocial();
        }

        setObraSocial(row, os, null);
    }

    private void setObraSocial(ConvenioGridRow row, ObraSocial obraSocial, PlanObraSocial plan) {
        OperacionModel model = getModelFacturador();
        // A plan already held by another row is rejected with a notice before any change to the
        // row.
        ConvenioGridRow rowPlan = convenioView.obtenerGridRow(plan);
        if (plan != null && rowPlan != null && row != rowPlan) {
            NotifierDialog.notify("@@Attention", "@@YouCanOnlyEnterThePlanOnce", NotificationType.WARN);
            return;
        }
        if (obraSocial != null) {

            // The entity and its selection event change only when the obra social differs from the
            // row's current one.
            if (!obraSocial.equals(row.getObraSocial())) {
                row.setEntidad(obraSocial);
                Publisher.pushEvent(new ConvenioViewEntidadSelected(obraSocial));
            }
            OperacionValorAdapterConvenio ovaConvenio = row.getConvenio();
            if (ovaConvenio == null) {
                // Creates a prescription agreement for the row. A null result means the operation
                // type does not accept prescriptions, so the row's entity is cleared again.
                ovaConvenio = this.convenioManager.agregarConvenio(model.getOperacionAdapter(), row.getTipoTratamiento(), Receta.TIPO_VALOR_RECETA, obraSocial);

                if (ovaConvenio == null) {
                    OptionDialog.openWarning("Acción inválida", "En " + model.getOperacion().getTipoOperacion() + " no se admiten Recetas");
                    row.setEntidad(null);
                    return;
                }

                row.setConvenio(ovaConvenio);

            }

            // Shows the agreement's prototypes and marks them as shown, so the later treatment
            // selection asks only for invalid ones.
            Publisher.pushEvent(new PrototipoValorSelection(model, ovaConvenio, true, false));
            for (ItemValor iv : ovaConvenio.getItemsValor()) {
                int cantConVale = coreManager.getItemValorManager().calcularCantidadConVale(iv).intValue();
                Publisher.pushEvent(new PrototipoItemValorSelection(iv, cantConVale, false, false, modelFacturador.getOperacion()));
            }
            row.setPrototiposMostrados(true);

            // Drives the enabling of the validate and consult buttons through the
            // ObraSocialSelectedEvent handler.
            Publisher.pushEvent(new ObraSocialSelectedEvent(ovaConvenio, false));

            /*
             * Buscar el plan de obra social.
             */
            List<PlanObraSocial> planes = null;
            Convenio convenio = ovaConvenio.getConvenioUnico();
            String codigoPlan = convenio instanceof Receta ? ((Receta) convenio).getCodigoPlan() : null;

            // tengo el codigoExterno (de la entidad) y codigoPlan (de la receta) entonces armo el codigoPlan
            // basado en el codigoExterno: obra502 + plan002 => 502-002
            if (StringUtils.isNotEmpty(codigoPlan)) {
                codigoPlan = (obraSocial.getCodigoExterno() != null ? obraSocial.getCodigoExterno() + "-" : "") + codigoPlan;
            }

            // Plans are searched when none was given, or when the given plan's external code
            // differs from the code built from the prescription. A single match is taken as the
            // plan.
            if (plan == null || (StringUtils.isNotBlank(plan.getCodigoExterno()) && StringUtils.isNotBlank(codigoPlan) && !plan.getCodigoExterno().equals(codigoPlan))) {
                planes = getPlanes(obraSocial, codigoPlan);
                if (planes != null && planes.size() == 1) {
                    plan = planes.iterator().next();
                }
            }

            // Several candidate plans open the plan dialog. Otherwise a plan different from the
            // row's is applied directly and the treatment dialog follows. Both paths then offer a
            // mandatory co-insurance.
            if (planes != null && planes.size() > 1) {
                openPlanSearchDialog(row, planes);
                openCoseguroObligatorio(row);
            } else if (plan != null && !plan.equals(row.getPlan())) {
                row.setPlan(plan);
                Publisher.pushEvent(new ConvenioViewEntidadSelected(plan));

                openTipoTratamientoSearchDialog(row);
                openCoseguroObligatorio(row);
            }

            // May enable both buttons even when the ObraSocialSelectedEvent handler left them
            // disabled.
            activarConsultarRecetas(ovaConvenio);

        } else {
            row.resetNombreEntidad();
        }

        // Moves the cursor to the plan column so the user can continue with the plan.
        if (row.getEntidad() != null) {
            // Selecciona la columna del plan de la fila.
            convenioView.setFocus();
            convenioView.select(row, "nombrePlan");
        };
    }

    /**
     * Activa los botones de consultar recetas si hay Nodo por Entidad para alguna versión de Adesfa.
     *
     * @param ovaConvenio
     */
    private void activarConsultarRecetas(OperacionValorAdapterConvenio ovaConvenio) {
        // Enables both buttons when any supported version has a validating node. It never disables
        // them.
        NodoPorEntidad nxeOtrosAdesfa = obtenerNodoPorEndidadVersionesAdesfa(ovaConvenio.getValorUnico());
        if (nxeOtrosAdesfa != null) {
            convenioView.setEnabledBtnConsultarRecetas(true);
            convenioView.setEnabledBtnValidarReceta(true);
        }
    }

    private void openCoseguroObligatorio(ConvenioGridRow row) {

        // Searches plans related to the row's plan with type 45 and stays closed when there are
        // none.
        PlanObraSocialSearchDialog dialog = new PlanObraSocialSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), planObraSocialManager, row.getPlan(), 45L,
                false);

        dialog.setOpenWhenNoResults(false);

        PlanObraSocialSearchGridRow coseguroRow = dialog.show();
        PlanObraSocial coseguro = null;
        // A chosen co-insurance is placed in a new row marked mandatory. eliminarFilaSeleccionada
        // refuses to delete that row on its own and removes it with the row above.
        if (coseguroRow != null) {
            coseguro = coseguroRow.getPlanObraSocial();
            ConvenioGridRow newRow = this.convenioView.agregarNuevoRenglon();
            setPlanObraSocial(newRow, coseguro);
            newRow.setCoseguroObligatorio(true);
        }
    }

    private List<PlanObraSocial> getPlanes(ObraSocial obraSocial, String codigoPlan) {
        // Filters by obra social id and, when given, by external plan code.
        Map<String, Object> map = planObraSocialManager.map("obraSocial.id", obraSocial.getId());
        StringBuffer sb = new StringBuffer();
        sb.append("Se buscan Planes pertenecientes a la Obra Social ").append(obraSocial.getNombre()).append(" (").append(obraSocial.getCodigo()).append(")");
        if (StringUtils.isNotBlank(codigoPlan)) {
            map.put("codigoExterno", codigoPlan);
            sb.append(" con código de plan ").append(codigoPlan);
        }

        // The manager keeps paging state, so it is reset to return every row before searching.
        planObraSocialManager.setFirstRow(0);
        planObraSocialManager.setMaxRows(Integer.MAX_VALUE);

        logger.debug(sb.toString());
        List<PlanObraSocial> planes = planObraSocialManager.findForSearchs(map);
        // Attaches the session node data to each plan found before the list is shown or chosen
        // from.
        planObraSocialManager.getNodoPorEntidadManager().fillNodoPorEntidad(planes, coreManager.getNodoManager().getNodoSesion());
        logger.debug("Se encontraron " + (planes != null ? planes.size() : "0") + " planes");
        return planes;
    }

    private void openPlanSearchDialog(ConvenioGridRow row, List<PlanObraSocial> planes) {
        PlanObraSocialSearchDialog dialog = null;
        // Three modes: search by the typed plan name when the row holds an obra social, search
        // from the previous row's plan when there is one, or pick from the given list.
        if (StringUtils.isNotEmpty(row.getNombrePlan()) && row.getEntidad() instanceof ObraSocial) {
            dialog = new PlanObraSocialSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), planObraSocialManager, row.getNombrePlan(),
                    29L);
        } else {
            if (row.getPrev() != null && row.getPrev().getPlan() != null) {
                dialog = new PlanObraSocialSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), planObraSocialManager, row.getNombreEntidad(), row.getPrev()
                        .getPlan(), 29L);
            } else {
                dialog = new PlanObraSocialSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), planes);
            }
        }
        PlanObraSocialSearchGridRow planRow = dialog.show();

        PlanObraSocial plan = null;
        if (planRow != null) {
            plan = planRow.getPlanObraSocial();
        }
        setPlanObraSocial(row, plan);
    }

    private void setPlanObraSocial(ConvenioGridRow row, PlanObraSocial plan) {
        // A cancelled dialog restores the displayed plan name from the row's current plan.
        if (plan != null) {

            ConvenioGridRow rowPlan = convenioView.obtenerGridRow(plan);

            // The same plan may appear in only one row.
            if (rowPlan != null && (row != rowPlan)) {
                NotifierDialog.notify("@@Attention", "@@YouCanOnlyEnterThePlanOnce", NotificationType.WARN);
                return;
            }
            OperacionValorAdapterConvenio ovaConvenio = row.getConvenio();
            if (ovaConvenio == null) {
                // A row without an agreement gets a new prescription agreement built from the
                // plan. The row's entity then becomes the plan's obra social.
                ovaConvenio = this.convenioManager.agregarConvenio(modelFacturador.getOperacionAdapter(), row.getTipoTratamiento(), Receta.TIPO_VALOR_RECETA, plan);
                row.setConvenio(ovaConvenio);
            }

            row.setEntidad(plan.getObraSocial());
            row.setPlan(plan);
            Publisher.pushEvent(new ConvenioViewEntidadSelected(plan));

            openTipoTratamientoSearchDialog(row);
        } else {
            row.setNombrePlan(row.getPlan() != null ? row.getPlan().getNombre() : null);
        }

    }

    private TipoTratamiento openTipoTratamientoSearchDialog(ConvenioGridRow row) {
        TipoTratamiento tipoTratamiento = null;
        TipoTratamientoSearchDialog dialog = new TipoTratamientoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), convenioManager.getClasificacionNormaManager(),
                row.getEntidad());

        // The dialog stays closed when the entity has no treatments, and a null result then shows
        // the information message.
        dialog.setOpenWhenNoResults(false);

        TipoTratamientoSearchGridRow tipoTratamientoRow = dialog.show();
        if (tipoTratamientoRow == null) {
            OptionDialog.openInformation("Tratamientos", "No se encontraron tratamientos para la obra social y plan seleccionados");
        }
        if (tipoTratamientoRow != null && tipoTratamientoRow.getTipoTratamiento() != null) {
            tipoTratamiento = tipoTratamientoRow.getTipoTratamiento();
            row.setTipoTratamiento(tipoTratamiento);
            // The first selection shows all prototypes. Later selections on the same row ask only
            // for invalid ones.
            boolean soloInvalidos = row.isPrototiposMostrados();
            Publisher.pushEvent(new ConvenioViewPrototipoSelection(row, soloInvalidos));
            row.setPrototiposMostrados(true);
        }
        return tipoTratamiento;

    }

    private void reload() {
        // Shown messages are forgotten even when the view does not exist yet.
        mensajesMostrados.clear();
        mensajesModalMostrados.clear();

        if (!convenioView.isCreated()) {
            return;
        }

        // A pending memento is restored instead of rebuilding. The pushed OperacionLoad calls
        // reload again, now with state null, and that call builds the rows.
        if (state != null) {
            getModelFacturador().restoreFromMemento(state);
            state = null;
            Publisher.pushEvent(new OperacionLoad(getModelFacturador()));
            return;
        }

        if (getModelFacturador().getOperacion() == null) {
            return;
        }

        List<ConvenioGridRow> rows = new ArrayList<>();
        ConvenioGridRow prev = null;
        List<OperacionValorAdapterConvenio> ovaConvenios = getModelFacturador().getOperacionAdapter().getConvenios(true);
        // Rows form a doubly linked list in agreement order, skipping payment forms, voided
        // agreements and promotions. For agreements A, B voided and C, the grid gets A and C, with
        // A.next equal to C and C.prev equal to A.
        for (OperacionValorAdapterConvenio ovaConvenio : ovaConvenios) {
            Convenio convenio = ovaConvenio.getConvenioUnico();
            if (convenio instanceof AbstractFormaDePago || convenio.isAnulado()
                    || convenio instanceof Promocion) {
                continue;
            }
            ConvenioGridRow curr = new ConvenioGridRow(ovaConvenio);
            curr.setPrev(prev);
            curr.setNext(null);
            if (prev != null) {
                prev.setNext(curr);
            }
            rows.add(curr);
            prev = curr;
        }

        convenioView.setRows(rows);
    }

    private void eliminarFilaSeleccionada() {
        ConvenioGridRow selectedRow = convenioView.getSelectedRow();
        // A mandatory co-insurance row cannot be deleted by itself.
        if (selectedRow != null && selectedRow.isCoseguroObligatorio()) {
            NotifierDialog.notify("@@Delete","@@ObligatoryCoinsuranceCannotBeEliminated", NotificationType.WARN);
            return;
        }
        // Only the last row, or a row whose next row is a mandatory co-insurance, may be deleted.
        // With rows A, B and a co-insurance C, selecting B deletes B and C, while selecting A is
        // refused.
        if (selectedRow != null && selectedRow.getNext() != null && !selectedRow.getNext().isCoseguroObligatorio()) {
            NotifierDialog.notify("@@Delete" , "@@OnlyTheLastRowCanBeDeleted", NotificationType.WARN);
            return;
        }
        eliminarDelModel(convenioView.eliminarFilaSeleccionada());
        if (selectedRow != null && selectedRow.getNext() != null && selectedRow.getNext().isCoseguroObligatorio()) {
            eliminarDelModel(convenioView.eliminarFila(selectedRow.getNext()));
        }
        if (selectedRow != null) {
            // Reports the removal so the ObraSocialSelectedEvent handler disables the prescription
            // buttons.
            Publisher.pushEvent(new ObraSocialSelectedEvent(selectedRow.getConvenio(), true));
        }
    }

    private void eliminarDelModel(ConvenioGridRow row) {
        Operacion operacion = getModelFacturador().getOperacion();
        if (operacion == null) {
            logger.error("¡Operación nula!");
            return;
        }

        if (row == null || row.getEntidad() == null) {
            return;
        }
        OperacionValor toRemove = null;
        // Removes the first agreement operation value whose entity id equals the row's entity id
        // and records it as deleted on the operation.
        for (OperacionValor ov : operacion.getOperacionesValor()) {
            if (!(ov.getValor() instanceof Convenio)) {
                continue;
            }

            if (row.getEntidad().getId().equals(ov.getValor().getEntidad().getId())) {
                toRemove = ov;
                break;
            }
        }

        if (toRemove != null) {
            getModelFacturador().removeOperacionValor(toRemove);
            operacion.addOperacionValorEliminada(toRemove);
        }
    }

    private void validarConvenios(OperacionAdapter operacionAdapter) {
        validarConvenios(operacionAdapter, null, false);
    }

    private void validarConvenios(final OperacionAdapter operacionAdapter, final Respuesta problemasValidacionOnline, final boolean addNewItem) {

        // Validation is skipped when the manager says this adapter needs no agreement or promotion
        // checks.
        if (!convenioManager.debeValidarConveniosYPromociones(operacionAdapter))
            return;

        logger.debug("ConvenioController.validarConvenio");
        // BusyIndicator runs the block on the current display thread, so the dialogs opened inside
        // are modal to the user's action.
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            @Override
            public void run() {
                try {
                    // Existing problem marks are cleared first, so the marks pushed below reflect
                    // only this validation.
                    Publisher.pushEvent(new ProblemClean());

                    final Respuesta respuesta = convenioManager.validarConvenios(operacionAdapter);

                    if (PromocionManager.debeCalcularPromociones(operacionAdapter.getOperacion())) {
                        mostrarInfoPromocionesAplicadas(operacionAdapter, respuesta);
                    }

                    Set<Respuesta.Mensaje> error = respuesta.getError();
                    Set<Respuesta.Mensaje> warning = respuesta.getWarning();
                    Set<Respuesta.Mensaje> info = respuesta.getInfo();
                    Set<Respuesta.Mensaje> modal = respuesta.getModal();

					// Online problems are merged into the errors, warnings and info. Modal
					// messages are not merged.
					if (problemasValidacionOnline != null) {
						error.addAll(problemasValidacionOnline.getError());
						warning.addAll(problemasValidacionOnline.getWarning());
						info.addAll(problemasValidacionOnline.getInfo());
					}

                    if (!modal.isEmpty()) {

                        StringBuffer newMessages = new StringBuffer();
                        for (Respuesta.Mensaje m : modal) {
                            String messageModal = m.MENSAJE;

                            // A modal message is shown again only for an item not yet listed under
                            // its text. All new ones are joined into one authorization dialog.
                            if (mensajesModalMostrados.get(messageModal) == null || !mensajesModalMostrados.get(messageModal).contains(m.ITEMCONVENIO)) {

                                List<ItemConvenio> items = mensajesModalMostrados.get(messageModal);
                                if (items == null) {
                                    items = new ArrayList<>();
                                    mensajesModalMostrados.put(messageModal, items);
                                }
                                items.add(m.ITEMCONVENIO);
                                appendMessage(newMessages, m, "* ");
                            }
                        }
                        if (newMessages.length() != 0)
                            OptionDialog.openInformation("Autorización ", newMessages.toString());
                    }
                    RCPUtils.doEvents();
                    boolean newInfo = false;
                    boolean newProblems = false;

                    StringBuffer newMessages = new StringBuffer();
                    // Every mark is published, but only texts seen for the first time count as new
                    // and go into the warning dialog. New info shows no dialog and only brings the
                    // problem view forward.
                    for (Respuesta.Mensaje m : error) {
                        if (publishProblem(createError(m))) {
                            newProblems = true;
                            appendMessage(newMessages, m, "* ");
                        }
                    }

                    for (Respuesta.Mensaje m : warning) {
                        if (publishProblem(createWarning(m))) {
                            newProblems = true;
                            appendMessage(newMessages, m, "* ");
                        }
                    }

                    for (Respuesta.Mensaje m : info) {
                        if (publishProblem(createInfo(m))) {
                            newInfo = true;
                        }
                    }

                    boolean convenioViewMaximized = false;

                    // A maximized grid is restored to normal size before the dialogs, and is
                    // deactivated afterwards with addNewItem.
                    if (RCPUtils.isZoomed(convenioView)) {
                        convenioViewMaximized = true;
                        RCPUtils.toggleZoom(convenioView);
                    }
                    if (newProblems) {
                        OptionDialog.openWarning("Validación de Convenios", newMessages.toString());
                    }

                    if (newInfo || newProblems) {
                        try {
                            IViewPart view = RCPUtils.findView(ProblemMarkerView.ID);
                            if (view == null)
                                view = RCPUtils.showView(ProblemMarkerView.ID);
                            // The problem view is brought to the top only when it is hidden and
                            // the totals view is not maximized. A view that cannot be opened is
                            // ignored.
                            if (!RCPUtils.isPartVisible(view)) {
                                IViewPart totalesView = RCPUtils.findView(TotalesView.ID);
                                if (!RCPUtils.isZoomed(totalesView))
                                    RCPUtils.bringToTop(view);
                            }
                        } catch (PartInitException ignored) {
                        }
                    }
                    if (convenioViewMaximized) {
                        convenioView.onDeactivation(true, addNewItem);
                    }
                } catch (Exception e) {
                    // Any failure during validation is logged and reported through a notification
                    // instead of propagating.
                    logger.error("Imposible validar convenio", e);
                    NotifierDialog.notify("@@ValidationOfConventions", "@@ErrorWhenValidatingConventionsViewLogOrConsole", NotificationType.ERROR);
                }
            }
        });
    }

    /**
     * Agrega líneas informativas con las promo aplicadas.
     *
     * @param operacionAdapter
     * @param respuesta
     */
    private void mostrarInfoPromocionesAplicadas(OperacionAdapter operacionAdapter, Respuesta respuesta) {
        if (!PromocionManager.debeCalcularPromociones(operacionAdapter.getOperacion()))
            return;

        // Each applied promotion becomes an info message with a "Promo: " prefix and no item, so
        // it reaches the problem view but never the warning dialog.
        List<String> mensajes = PromocionManager.obtenerMensajesPromocionesAplicadas(operacionAdapter.getContextoPromocion());

        if (!mensajes.isEmpty()) {
            for (String mensajePromo : mensajes) {
                respuesta.addInfo("Promo: " + mensajePromo, null);
            }
        }

    }

    private StringBuffer appendMessage(StringBuffer messages, Respuesta.Mensaje message, String prefix) {
        // A null buffer starts a new one. Messages are separated by a blank line. For "A" then "B"
        // with prefix "* " the result is "* A", a blank line, then "* B".
        if (messages == null) {
            messages = new StringBuffer();
        } else if (!messages.toString().isEmpty()) {
            messages.append("\n\n");
        }
        messages.append(prefix).append(message.MENSAJE);
        ItemConvenio ic = message.ITEMCONVENIO;
        // When the message names an item, the agreement's entity and the product description are
        // appended after a colon.
        if (ic != null) {
            messages.append(":\n").append(ic.getConvenio().getEntidad().toString());
            messages.append(" - ").append(ic.getProducto().getDescripcion());
        }
        return messages;
    }

    private boolean publishProblem(ProblemMark pm) {
        // The mark is pushed every time. The return value reports only whether its full text, item
        // details included, had not been seen before.
        Publisher.pushEvent(pm);
        String message = pm.getSource().getMessage();
        if (!mensajesMostrados.contains(message)) {
            mensajesMostrados.add(message);
            return true;
        }
        return false;
    }

    /**
     * Errores
     */
    private ProblemMark createError(Respuesta.Mensaje m) {
        // Errors use the problem marker with high priority.
        return createProblemMark("org.eclipse.core.resources.problemmarker", IMarker.PRIORITY_HIGH,
                IMarker.SEVERITY_ERROR, m);
    }

    /**
     * Warnings
     */
    private ProblemMark createWarning(Respuesta.Mensaje m) {
        // Warnings use the task marker with normal priority.
        return createProblemMark("org.eclipse.core.resources.taskmarker", IMarker.PRIORITY_NORMAL,
                IMarker.SEVERITY_WARNING, m);
    }

    /**
     * Info, no bloqueantes
     */
    private ProblemMark createInfo(Respuesta.Mensaje m) {
        // Info messages use the task marker with low priority.
        return createProblemMark("org.eclipse.core.resources.taskmarker", IMarker.PRIORITY_LOW,
                IMarker.SEVERITY_INFO, m);
    }

    private ProblemMark createProblemMark(String marker, int priority, int severity, final Respuesta.Mensaje m) {
        // The source id is the hash of the bare message text, so the same text for different items
        // shares an id while the displayed text includes the item.
        return new ProblemMark(new ProblemEvent(marker, priority, severity, appendMessage(null, m, "").toString()) {
            @Override
            public int getSourceId() {
                return m.MENSAJE.hashCode();
            }
        });
    }

    public void setConvenioManager(IConvenioManager convenioManager) {
        this.convenioManager = convenioManager;
    }

    public void setCoreManager(ICoreManager coreManager) {
        this.coreManager = coreManager;
    }


    public void setValidadores(List<IValidadorOnline> validadores) {
        this.validadores = validadores;
    }

    public void setConvenioView(ConvenioView convenioView) {
        this.convenioView = convenioView;
    }

    public void setObraSocialManager(IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager) {
        this.obraSocialManager = obraSocialManager;
    }

    public void setPlanObraSocialManager(IEntidadManager<PlanObraSocial, EntidadRelacion> planObraSocialManager) {
        this.planObraSocialManager = planObraSocialManager;
    }

    public OperacionModel getModelFacturador() {
        return modelFacturador;
    }

    public void setModel(OperacionModel modelFacturador) {
        this.modelFacturador = modelFacturador;
    }

    protected boolean isModelFacturador(OperacionModel model) {
        // True only for a non-null model flagged as the invoicing one. Other models skip grid
        // updates.
        if (model == null || !model.isFacturador()) {
            return false;
        }
        return true;
    }

    private void addConvenioCliente(ConvenioClienteAdd event) {

        Entidad entidad = event.getSource().getEntidadRelacion();
        // Only plan entities are handled, and never in the operation type for entering a customer
        // receipt.
        if (entidad.isTipoEntidadPlanObraSocial()) {
            if (getModelFacturador().getOperacion().getTipoOperacion().getId().equals(TipoOperacionBase.ID_INGRESAR_RECIBO_CLIENTE))
                return;
            try {
                // Opens the agreement view through its command when it is not already maximized,
                // so a row can be added.
                if (!convenioView.isZoomedView()) {
                    convenioView.execute(null);
                }

                ConvenioGridRow row = convenioView.agregarNuevoRenglon();
                if (row != null) {
                    // Reloads the plan by id and merges it, then evicts the event's entity so
                    // later work uses the merged instance.
                    PlanObraSocial plan = planObraSocialManager.findById(entidad.getId());
                    plan = planObraSocialManager.merge(plan);
                    planObraSocialManager.evict(entidad);
                    ObraSocial obraSocial = plan.getObraSocial();
                    row.setEntidadRelacion(event.getSource());
                    setObraSocial(row, obraSocial, plan);
                    // Confirms the view right after applying the plan, which pushes the usual
                    // confirm handling.
                    convenioView.okPressed();
                }
            } catch (ExecutionException ex) {
                logger.error(ex);
            }
        }
    }

    public ITipoBasicManager<TipoTratamiento> getTipoTratamientoManager() {
        return tipoTratamientoManager;
    }

    public void setTipoTratamientoManager(ITipoBasicManager<TipoTratamiento> tipoTratamientoManager) {
        this.tipoTratamientoManager = tipoTratamientoManager;
    }
}
