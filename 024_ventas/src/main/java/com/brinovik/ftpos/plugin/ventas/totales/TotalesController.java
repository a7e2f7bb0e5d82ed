/*
 * Keeps the totals panel of a sale in step with the shared OperacionModel, and opens the dialogs
 * used to add payment methods. In init it subscribes handlers to Publisher events and registers
 * listeners on TotalesView, so each handler reacts to a change elsewhere in the sale. Most
 * handlers end in recargar, which recomputes the concept values and rebuilds the grids, or in
 * refrescar, which recomputes them and then compares the grid rows with the model's lines. Each
 * new payment line, whether from a search dialog, a plan choice or a card track read from the
 * concept cell, goes through asignarImporteANuevaFormaDePago. init reads the model, view, managers
 * and session, so setModel, setTotalesView, setCoreManager and setLocalSession must all run before
 * it.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.card.CardTrackParser;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.IPublisherListener;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchDialog;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchGridRow;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.entidad.TipoEntidadSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.planpago.PlanPagoSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.valor.SubTipoValorSearchDialog;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.actions.ActionVentaListener;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteAdd;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.ModoManualChanged;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.totales.event.ExecutionIconChangedEvent;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesDescuentoChange;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoDeleted;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoEntidadSelected;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoInsert;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoSelection;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesMontoPrincipalChange;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesNombreEntidadSelection;
import com.brinovik.ftpos.plugin.ventas.totales.event.ValidacionOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.totales.formapagosearch.FormaDePagoGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.formapagosearch.FormasDePagoSearchDialog;
import com.brinovik.ftpos.plugin.ventas.validaciononline.IValidadorOnline;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.IMultipleExecutions;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.SkipExecution;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidacionLocalRequest;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CardData;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadCuota;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.ICuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.josql.JoSQL;
import com.brinovik.ftweb.operaciones.tesoreria.pago.PercepcionHelper;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.PartEventAction;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The last controller whose init completed is reachable through getInstance. The view, model,
 * managers and session come in through setters, and the two validators are injected by Spring.
 */
public class TotalesController {

    private transient Logger logger = Logger.getLogger(TotalesController.class);

    /**
     * The model shared with the static setters of OperacionValorGridRow and ValorConceptoGridRow
     * in init. Nearly every method here reads or changes it, so it must be set before init runs.
     */
    private OperacionModel modelFacturador;
    private TotalesView totalesView;
    private ICoreManager coreManager;
    private IGenericEntidadManager genericEntidadManager;

    /**
     * Both online validators are asked only in the receipt path of the ConvenioClienteAdd handler,
     * to decide whether a card just set as secondary entity applies to the voucher line.
     */
    @Autowired
    private IValidadorOnline simpleReciboTarjetaValidator;

    @Autowired
    private IValidadorOnline validadorOnlineMedioDePagoWebService;

    private ILocalSession localSession;
    /**
     * The limit used for a discount maximum when the user has none configured, so a missing limit
     * allows up to 100.
     */
    private final BigDecimal CIEN = BigDecimalUtils.BD_100;

    /**
     * Ids of entities that openFormaDePagoSearchDialog leaves out of its candidate list. It holds
     * the immutable empty list until the first id is added. The OperacionReset and OperacionLoad
     * handlers set it back to the empty list.
     */
    private List<Long> idEntidadesExcluidas = Collections.emptyList();

    /**
     * Written only at the end of init, so getInstance returns null until a controller has been
     * fully wired.
     */
    private static TotalesController instance;

    /**
     * Registers every event handler and view listener this controller needs. The handlers read
     * modelFacturador, totalesView, coreManager and localSession when they fire, so those must
     * already be set.
     */
    public void init() {
        // The grid row classes reach the model through static setters, so every row shares this
        // controller's model rather than holding its own.
        OperacionValorGridRow.setModel(modelFacturador);
        ValorConceptoGridRow.setModel(modelFacturador);
        Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
            @Override
            public void preEvent(OperacionReset e) {
                // Runs in the pre phase, so exclusions from the previous sale are gone before any
                // other reset handler lists payment candidates.
                idEntidadesExcluidas = Collections.emptyList();
                // Zoomed out before the items' reset, which opens no new row under a zoomed view.
                RCPUtils.zoomOut(totalesView);
            }
        });
        Publisher.addHandler(new EventHandler<OperacionLoad>(OperacionLoad.class) {
            @Override
            public void runEvent(OperacionLoad e) {
            	// The entity's lazy relations are loaded first because crearFormaDePagoCC reads
            	// its current-account setting and node data. recargar then rebuilds both grids
            	// from the loaded operation.
            	idEntidadesExcluidas = Collections.emptyList();
            	inicializarEntidad(e.getSource().getComprobante().getEntidad());
                crearFormaDePagoCC(e.getSource().getComprobante().getEntidad());
                recargar();
            }
        });

        Publisher.addHandler(new EventHandler<EntidadComprobanteChange>(EntidadComprobanteChange.class) {
        	
        	@Override
        	public void runEvent(EntidadComprobanteChange e) {
        		// Agreement lines of the previous client are dropped during runEvent, so the post
        		// phase recomputes concepts without them.
        		eliminarConveniosObsoletos(e.getSource());
        	}
        	
            @Override
            public void postEvent(EntidadComprobanteChange e) {
                // The order matters: the concept values are recomputed and redrawn before the
                // current-account line is added. recargar runs last, so the grid shows that line
                // and the new totals.
                recalcularValoresConcepto();
                recargarValoresConcepto();
                crearFormaDePagoCC((Entidad) e.getSource());
                recargar();
            }
        });

        Publisher.addHandler(new EventHandler<ValidacionLocalRequest>(ValidacionLocalRequest.class) {
            @Override
            public void preEvent(ValidacionLocalRequest e) {
            	// The concepts are recomputed before the local validation runs, so the validators
            	// see totals that match the current items.
            	recalcularValoresConcepto();
                recargarValoresConcepto();
            }
            @Override
            public void postEvent(ValidacionLocalRequest e) {
                // refrescar updates the rows after validation. repetirValidacionLocal may then
                // push the same request again when a perception total appeared.
                refrescar();
                repetirValidacionLocal(e);
            }
        });

        Publisher.addHandler(new EventHandler<ValidacionOnlineRequest>(ValidacionOnlineRequest.class) {
            @Override
            public void preEvent(ValidacionOnlineRequest e) {
                // The online validation is cancelled unless a closing user is known or can be
                // identified now. usuarioConfirmacion keeps that user in the session, so the
                // prompt appears only once.
                if (usuarioConfirmacion() == null) {
                    e.cancelar();
                }
            }
        });
        Publisher.addHandler(new EventHandler<SkipExecution>(SkipExecution.class) {
            @Override
            public void postEvent(SkipExecution e) {
                refrescar();
            }
        });
        Publisher.addHandler(new EventHandler<TotalesFormaPagoInsert>(TotalesFormaPagoInsert.class) {
            @Override
            public void preEvent(TotalesFormaPagoInsert e) {
                // Both checks run, and either one cancels the insert. A remit emission and the
                // annulment of a voucher take no new payment lines.
                if (TipoOperacion.ID_EMITIR_REMITO.equals(
                        modelFacturador.getOperacion().getTipoOperacion().getId()))
                    e.cancelar();
                if (modelFacturador.getOperacion().isAnulacionDeComprobante())
                    e.cancelar();
            }

            @Override
            public void runEvent(TotalesFormaPagoInsert e) {
                // Adds an empty row and opens its concept cell for typing. The handlers for
                // TotalesNombreEntidadSelection and TotalesFormaPagoSelection turn that row into a
                // payment line.
                agregarOperacionValor();
            }
        });
        Publisher.addHandler(new EventHandler<TotalesMontoPrincipalChange>(TotalesMontoPrincipalChange.class) {
            @Override
            public void runEvent(TotalesMontoPrincipalChange e) {
                // A change in the main amount moves the amount of the default payment method and
                // every running balance of the grid.
                recalcularFormaDePagoDefault();
            }
        });

        logger.debug("Publisher: TotalesController suscripto a TotalesDescuentoChange");
        Publisher.addHandler(new EventHandler<TotalesDescuentoChange>(TotalesDescuentoChange.class) {
        	@Override
            public void runEvent(TotalesDescuentoChange e) {
                // The event wraps a bean PropertyChangeEvent whose source is the edited grid row.
                // Its old value is what gets written back when a discount is refused.
                PropertyChangeEvent evn = (PropertyChangeEvent) e.getSource();
                OperacionValorGridRow row = (OperacionValorGridRow) evn.getSource();
                // Percentage path: first the session user's limits are checked. If they are
                // exceeded, a higher user is asked for with DESCUENTOSGENERALES, and that
                // secondary user's limits are checked too. A refusal at either step restores the
                // old percentage. Otherwise the default payment is recomputed.
                if ("dtoGralPorcentaje".equals(evn.getPropertyName())) {
                    if (!porcentajePermitido((BigDecimal) evn.getNewValue(), row, getLocalSession().getUsuarioSesion())) {
                        if (isAuthorized(Acciones.DESCUENTOSGENERALES.toString())) {
                            if (!porcentajePermitido((BigDecimal) evn.getNewValue(), row, localSession.getUsuarioSecundario())) {
                                row.setDtoGralPorcentaje((BigDecimal) evn.getOldValue());
                            } else
                                recalcularFormaDePagoDefault();
                        } else {
                            row.setDtoGralPorcentaje((BigDecimal) evn.getOldValue());
                        }
                    } else
                        recalcularFormaDePagoDefault();
                } else if ("dtoGralMonto".equals(evn.getPropertyName())) {
                    if (!montoPermitido(row.getDtoGralPorcentaje(), row, getLocalSession().getUsuarioSesion())) {
                        if (isAuthorized(Acciones.DESCUENTOSGENERALES.toString())) {
                            if (!montoPermitido(row.getDtoGralPorcentaje(), row, getLocalSession().getUsuarioSecundario())) {
                                row.setDtoGralMonto((BigDecimal) evn.getOldValue());
                            } else
                                recalcularFormaDePagoDefault();
                        } else {
                            row.setDtoGralMonto((BigDecimal) evn.getOldValue());
                        }
                    } else
                        recalcularFormaDePagoDefault();
                }
            }
        });

        Publisher.addHandler(new EventHandler<TotalesNombreEntidadSelection>(TotalesNombreEntidadSelection.class) {
            @Override
            public void runEvent(TotalesNombreEntidadSelection e) {
            	// The concept text is first tried as a magnetic card track. Only when it is not a
            	// track of a known card is it used as an entity name for the payment search.
            	if (!parseCardTrack(e)) {
            		openFormaDePagoSearchDialog(e.getSource(), null);
            	}
            }
        });

        Publisher.addHandler(new EventHandler<TotalesFormaPagoSelection>(TotalesFormaPagoSelection.class) {

            @Override
            public void runEvent(TotalesFormaPagoSelection e) {
                // Starts the step-by-step flow of sub-type, entity type and entity for this row.
                selectFormaDePago(e.getSource());
            }
        });

        Publisher.addHandler(new EventHandler<TipoOperacionChanged>(TipoOperacionChanged.class) {
            @Override
            public void runEvent(TipoOperacionChanged e) {
                // Zooming out first matters because the operation type decides which rows the grid
                // shows and the title that recargar sets.
                RCPUtils.zoomOut(totalesView);
                recargar();
            }
        });
        
        Publisher.addHandler(new EventHandler<ModoManualChanged>(ModoManualChanged.class) {
            @Override
            public void runEvent(ModoManualChanged e) {
            	// The fiscal mode letter on the voucher follows the emission kind of the operation
            	// type: "E" for electronic, "M" for manual, otherwise null. recargar applies the
            	// same mapping, and formatearTipoOperacionConLetraFactura turns the letter into
            	// the title suffix.
            	OperacionModel model = e.getSource();
            	TipoOperacion tipoOperacion = model.getOperacion().getTipoOperacion();
                Valor comprobante = model.getOperacion().getComprobante();
                if (tipoOperacion.isTipoEmisionELECTRONICA()) { 
                	comprobante.setEsFiscal("E");
                } else if (tipoOperacion.isTipoEmisionManual()) {
                	comprobante.setEsFiscal("M");
                } else {
                	comprobante.setEsFiscal(null);
                }
                
                // The voucher is updated for any model, but the view is redrawn only when the
                // model is the invoicing one.
                if (isModelFacturador(model)) {
                    totalesView.refresh();
                    totalesView.setTipoOperacion(formatearTipoOperacionConLetraFactura());
                }
            }
        });


        Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class) {
            @Override
            public void preEvent(OperacionPreConfirm e) {
            	logger.debug("PRE Confirmar operacion");
                OperacionModel model = e.getSource();
                // Confirmations of models other than the invoicing one are left untouched.
                if (!isModelFacturador(model)) {
                    return;
                }
                // The millage offer is made once per sale. If it added a payment line, this
                // confirmation is cancelled and the new line stays in the grid.
                if (!model.isMillajeMostrado()) {
                	if (agregarTarjetaCliente(model, null)) {
                		e.cancelar();
                	}
                }

            }
        });
        Publisher.addHandler(new EventHandler<OperacionPartChange>(OperacionPartChange.class) {

            @Override
            public void postEvent(OperacionPartChange e) {
                // Rebuilds first, so the repeat check registered next reads the perception total
                // of the updated voucher.
                onOperacionPartChange(e);
                
                // Invocar al validador local
                repetirValidacionLocal(e);
            }
        });

        totalesView.addActionRequiredListener(new ActionVentaListener() {
            @Override
            public boolean isDeletePossible() {
                // Deleting is allowed only in the zoomed view and only for a selected row that is
                // still empty or whose line reports itself as eliminable.
                OperacionValorGridRow selectedRow = getOperacionValorSeleccionado();
                if (totalesView.isZoomedView() && selectedRow != null && (selectedRow.getOperacionValor() == null || selectedRow.getOperacionValor().isEliminable())) { // Fila vacía
                    return true;
                }
                return false;
            }

            public void onDelete() {
                eliminarOperacionValorSeleccionado();
            }

            @Override
            public void onActivation() {
                // Activating the panel makes the same one-time millage offer as the
                // pre-confirmation handler, except for an annulment of a voucher.
                super.onActivation();
                OperacionModel model = getModelFacturador();
                if(model.getOperacionAdapter().isAnulacionDeComprobante()){
                    return;
                }
                if (!model.isMillajeMostrado()) {
                	agregarTarjetaCliente(model, null);
                }
            }

            @Override
            public void onMoreDetail() {
            		// Alternative coverage needs APLICARCOBERTURAALTERNATIVA. After the dialog is
            		// confirmed, each agreement line with forced coverage is marked AUTORIZAR when
            		// it sends its coverage percentage, and FORZADO otherwise. A local validation
            		// request for the invoicing model then follows.
            		if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), 
            							"Aplicar Cobertura Alternativa", 
            							Acciones.APLICARCOBERTURAALTERNATIVA.toString())) {
            			Valor comprobante = modelFacturador.getComprobante();
            			boolean confirmed = new DetalleConceptosDialog(Display.getCurrent().getActiveShell(), getEditarCoberturasRows(),comprobante).show();
            			if (confirmed) {
            				for (OperacionValorGridRow row : getGridOperacionValor().getRows()) {
            					OperacionValorAdapter ova = row.getOperacionValor();
            					if (ova instanceof OperacionValorAdapterConvenio) {
            						OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
            						if (ovaC.isCoberturaForzada()) {
            							if (ovaC.enviarPorcentajeCobertura()) {
            								row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZAR);
            							} else {
            								row.setEstadoValidacionOnline(EstadoValidacionOnline.FORZADO);
            							}
            						}
            					}
            				}
            				Publisher.pushEvent(new ValidacionLocalRequest(null, modelFacturador));
                		}
            		}
            }
            
        });

        totalesView.addCreationListener(new ICreateViewPartListener<TotalesView>() {
            @Override
            public void viewCreated(TotalesView viewPart) {
                // A newly created view starts from a reset operation, which also clears the
                // exclusions and zooms out through the pre-reset handler.
                Publisher.pushEvent(new OperacionReset());
            }
        });

        Publisher.addHandler(new EventHandler<ExecutionIconChangedEvent>(ExecutionIconChangedEvent.class) {

			@Override
			public void runEvent(ExecutionIconChangedEvent e) {
				refresh();
			}
        });

        Publisher.addHandler(new EventHandler<TotalesFormaPagoSelectionChanged>(TotalesFormaPagoSelectionChanged.class) {

			@Override
			public void runEvent(TotalesFormaPagoSelectionChanged e) {
				// When the selection moves to another row, an invalid row left in edit mode is
				// removed, unless it is the row just selected.
				if (e.getSource() != null) {
					eliminarOperacionValorInvalido(e.getSource());
				}
			}
        });

        totalesView.addPartListener(new PartEventAction("") {
        	public void partDeactivated(IWorkbenchPart part) {
        		// Leaving the part removes any invalid row, because no row keeps focus to protect.
        		eliminarOperacionValorInvalido(null);
        	}
        });

        Publisher.addHandler(new EventHandler<ConvenioClienteAdd>(ConvenioClienteAdd.class) {
			@Override
			public void runEvent(ConvenioClienteAdd e) {
				// Receipt path: when the related entity's type id equals 8L, it is tried as the
				// secondary entity of the voucher's single value. If either online validator
				// applies, the initial row is rebound to the voucher line, the entity is excluded
				// from later searches and no payment line is added. Otherwise the previous
				// secondary entity is put back and the usual flow continues.
				boolean esRecibo = modelFacturador.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo();
				Entidad talvezTarjeta = e.getSource().getEntidadRelacion();
				boolean tarjetaUsed = talvezTarjeta.getIdTipoEntidad().equals(8L);
				if (esRecibo && tarjetaUsed) {
					OperacionValorAdapter delComprobante = modelFacturador.getOperacionAdapter().getOperacionValorComprobante();
					Valor unico = delComprobante.getValorUnico();
					Entidad secundariaAnterior = unico.getEntidadSecundaria();
					genericEntidadManager.setEntidadSecundariaValor(unico, talvezTarjeta);
					boolean seValidoContraCtaCteZWeb = validadorOnlineMedioDePagoWebService.aplicaValidador(delComprobante) 
							|| simpleReciboTarjetaValidator.aplicaValidador(delComprobante);
					if (seValidoContraCtaCteZWeb) {
						// The cast relies on the first grid row being the initial row that holds
						// the voucher line.
						OperacionValorInicialGridRow inicial = (OperacionValorInicialGridRow)totalesView.getOVRows().iterator().next();
						inicial.setOperacionValorAdapter(delComprobante, true);
						// Collections.emptyList rejects add with UnsupportedOperationException, so
						// a mutable list takes its place before the first id is stored.
						if (idEntidadesExcluidas.isEmpty()) {
							idEntidadesExcluidas = new ArrayList<Long>();
						}
						idEntidadesExcluidas.add(talvezTarjeta.getId());
						return;
					} else {
						unico.setEntidadSecundaria(secundariaAnterior); //resetear nuevamente
					}
				}
				addFormaDePagoCliente(e);
			}

        });

        instance = this;
    }



	/**
	 * Removes agreement (Convenio) lines that belong to another client, or to another grouping
	 * entity than the new client's. Example: a line whose principal is client 10 is removed when
	 * the voucher moves to client 12. Lines are collected first and removed afterwards, so the
	 * adapter's list is not changed while it is being iterated.
	 */
	protected void eliminarConveniosObsoletos(EntidadComercial entidadActual) {
		Entidad entidadAgrupadoraActual = null;
		// Only a Cliente has a grouping entity. For any other entity the grouping check stays off,
		// and only the client check can remove lines.
		if (entidadActual instanceof Cliente) {
			Cliente clienteActual = (Cliente) entidadActual;
			entidadAgrupadoraActual = clienteActual.getEntidadAgrupadora();
		}
		Collection<OperacionValorAdapter> ovaEliminar = new ArrayList<OperacionValorAdapter>();
		for (OperacionValorAdapter ova : modelFacturador.getOperacionAdapter().getOperacionesValorAdapter()) {
			if (! Convenio.TIPO_VALOR_CONVENIO
					.equals(ova.getPrimerValor().getTipoValor().getId())) {
				continue;
			}
			Entidad entidadPrincipal = ova.getEntidadPrincipal();
			if (entidadPrincipal.isTipoEntidadCliente() && entidadActual.isTipoEntidadCliente()
					&& ! entidadPrincipal.getId().equals(entidadActual.getId())) {
				ovaEliminar.add(ova);
			}
			if (entidadAgrupadoraActual != null 
					&& entidadPrincipal.isTipoEntidadEntidadAgrupadora()
					&& entidadAgrupadoraActual.isTipoEntidadEntidadAgrupadora()
					&& ! entidadPrincipal.getId().equals(entidadAgrupadoraActual.getId())) {
				ovaEliminar.add(ova);
			}
		}
		for (OperacionValorAdapter ova : ovaEliminar) {
			modelFacturador.getOperacionAdapter().removeOperacionValorAdapter(ova);
		}
	}



	/**
	 * Returns the closing user already stored in the session. Otherwise it asks for a login with
	 * CONFIRMAROPERACIONVENTA and stores a granted user as the closing user. A refused or
	 * cancelled login shows an error and returns null, which makes the online-validation handler
	 * cancel.
	 */
	protected SegUsuario usuarioConfirmacion() {
        if(localSession.getUsuarioCierre()!=null){
            return localSession.getUsuarioCierre();
        }
        SegUsuario usuario = IdentifyController.isAuthorized("Ingrese usuario para validaciones y confirmación", Acciones.CONFIRMAROPERACIONVENTA.toString());
        if(usuario == null){
            NotifierDialog.notify("@@ValidationsAndConfirmation", "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
        }else{
            localSession.setUsuarioCierre(usuario);
        }
        return usuario;
    }

    /**
     * Null-safe test used by the handlers to ignore events that carry any model other than the
     * invoicing one.
     */
    protected boolean isModelFacturador(OperacionModel model) {
        if (model != null && model.isFacturador()) {
            return true;
        }
        return false;
    }

    /**
     * Adds a publisher listener whose done callback may push the same event again. That happens
     * when the voucher has a positive IIBB perception total and the counter is at most 1. Example:
     * with the counter at 1 it becomes 2 and the event is pushed again. Its postEvent registers
     * another listener, which stops there because 2 is above the limit.
     */
    private void repetirValidacionLocal(final IMultipleExecutions e) {
    	Publisher.addListener(new IPublisherListener() {
			
			public void done() {
				QueryStats.log("Fin Validación Local");
				// The model carried by the event is preferred. Without one, the controller's model
				// is used, and the repeat is skipped while that model or its voucher is still
				// missing.
				OperacionModel model = e.getModel()!= null ? e.getModel() : getModelFacturador();
				if (model == null) {
					logger.warn("model aún nulo");
					return;
				}
				if (model.getComprobante() == null) {
					logger.warn("model aún sin operación");
					return;
				}
				BigDecimal montoPer = model.getComprobante().getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
				if (BigDecimalUtils.positive(montoPer) && e.getExecutions() <=1) {
					e.setExecutions(e.getExecutions() + 1);
					Publisher.pushEvent((Event) e);
				}
			}
		});
	}



	/**
	 * Decides whether the entity gets a current-account payment line. Receipts and the
	 * ignore-budget operation type are skipped. The setting comes from the entity, or for a client
	 * from obtenerCompraCuentaCorriente. NUNCA removes an existing current-account line and stops.
	 * SIEMPRE stops when one already exists. SIEMPRE or replication then creates the line without
	 * asking, and PREGUNTA creates it with the question.
	 */
	protected void crearFormaDePagoCC(Entidad entidad) {
		if (modelFacturador.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo())
			return;
        if (TipoOperacion.ID_IGNORAR_PRESUPUESTO.equals(modelFacturador.getOperacion().getTipoOperacion().getId()))
            return;

        NodoPorEntidad.CompraCuentaCorriente compraCuentaCorriente = entidad.getCompraCuentaCorriente();
        // Only clients fall back to the setting of the voucher line's client or of its node.
        if (compraCuentaCorriente == null && entidad.isTipoEntidadCliente()) {
            compraCuentaCorriente = obtenerCompraCuentaCorriente();
        }
        if (compraCuentaCorriente != null) {
        	System.out.println("Cte Cte: " + compraCuentaCorriente.name());
            if (NodoPorEntidad.CompraCuentaCorriente.isNunca(compraCuentaCorriente)) {
                if(existeCC(entidad))
                    limpiarCuentaCorriente();
                return;
            }
            else if (NodoPorEntidad.CompraCuentaCorriente.isSiempre(compraCuentaCorriente)) {
                if(existeCC(entidad))
                    return;
            }
        }

        // POS credit notes and sales coming from a temporary operation keep their original payment
        // lines. Any other sale first has its current-account line removed, so the code below
        // starts from at most none.
        boolean replicarFPOriginales = modelFacturador.getOperacion().getTipoOperacion().isOperacionNotaCreditoPos() ||
        		vieneDeTemporal(modelFacturador);
        if(!replicarFPOriginales)
            limpiarCuentaCorriente(); // asegurarnos que no haya más CC

        // The entity's node data for the session node is loaded before a line is built, since the
        // plan search and the line read it.
        getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(entidad), getNodoManager().getNodoSesion());
        // With a null setting and no replication, neither branch runs, so no line is created.
        if (NodoPorEntidad.CompraCuentaCorriente.isSiempre(compraCuentaCorriente) || replicarFPOriginales) {
        	crearRenglonFormaDePagoCC(entidad, false);
        } else if (NodoPorEntidad.CompraCuentaCorriente.isPregunta(compraCuentaCorriente)) {
            crearRenglonFormaDePagoCC(entidad, true);
        }
    }



	/**
	 * True when the first rescued operation's type is the first temporary sale operation, or when
	 * the voucher itself is in TEMPORAL state.
	 */
	protected boolean vieneDeTemporal(OperacionModel model) {
		Operacion operacionOriginal = model.getPrimeraOperacionRescatada();
    	if ((operacionOriginal != null 
    				&& operacionOriginal.getTipoOperacion().isPrimeraOperacionVentaTemporal())
    			|| model.getComprobante().isEstadoTEMPORAL())
    		return true;
    	else
    		return false;
	}

    /**
     * Finds the first operation value flagged as the voucher and returns its client's setting.
     * When the client has none, the setting of the client's node per entity is used. A missing
     * model, operation or value list returns null, as does any exception raised while walking the
     * chain.
     */
    private NodoPorEntidad.CompraCuentaCorriente obtenerCompraCuentaCorriente()  {
		if (modelFacturador == null)
			return null;

		if (modelFacturador.getOperacion() == null)
			return null;

		if (modelFacturador.getOperacion().getOperacionesValor() == null)
			return null;

		try {
			for (OperacionValor ov : modelFacturador.getOperacion().getOperacionesValor()) {
				// A null flag fails in booleanValue, and the catch below turns that into null.
				if (ov.getComprobante().booleanValue() == true) {
					NodoPorEntidad.CompraCuentaCorriente ccc = ov.getValor().getCliente().getCompraCuentaCorriente();

					if (ccc == null)
						ccc = ov.getValor().getCliente().getNodoPorEntidad().getCompraCuentaCorriente();

					return ccc;
				}
			}
		} catch (Exception ex) {
			return null;
		}

		return null;
	}

    /**
     * A current-account line counts only when one is found and has an entity. A null argument
     * returns false before the search.
     */
    private boolean existeCC(Entidad entidad) {
    	if (entidad == null)
    		return false;
        OperacionValorAdapter valorCC = modelFacturador.getOperacionAdapter().find(CuentaCorriente.TIPO_VALOR);
        if(valorCC!=null&&valorCC.getEntidad()!=null)
            return true;
        return false;
    }

    private boolean existeCC() {
        OperacionValorAdapter valorCC = modelFacturador.getOperacionAdapter().find(CuentaCorriente.TIPO_VALOR);
        if(valorCC!=null&&valorCC.getEntidad()!=null)
            return true;
        return false;
    }

    /**
     * The current-account lines are removed from the adapter, and the grids are rebuilt only when
     * something was actually removed.
     */
    private void limpiarCuentaCorriente() {
        boolean removedCc = modelFacturador.getOperacionAdapter().remove(CuentaCorriente.TIPO_VALOR);
        if(removedCc) {
            recargar();
        }
    }

    /**
     * Adds one current-account line. It stops when one already exists, when no current-account
     * sub-type is offered, or when the sub-type dialog returns nothing. preguntar is passed to
     * both the sub-type dialog and the plan search.
     */
    private void crearRenglonFormaDePagoCC(Entidad entidad, boolean preguntar){
        if(existeCC())
            return;
        List<SubTipoValor> subTipoValorCC = new ArrayList<SubTipoValor>();
        for( SubTipoValor subTipoValor : modelFacturador.getSubTiposValorFormaPago()){
            if(subTipoValor.getTipoValor().getId().equals(CuentaCorriente.TIPO_VALOR)){
                subTipoValorCC.add(subTipoValor);
            }
        }
        if(subTipoValorCC.isEmpty())
            return;


        SubTipoValor subTipoValor = SubTipoValorSearchDialog.open(subTipoValorCC, preguntar);
        if(subTipoValor==null)
            return;
		OperacionValorGridRow row = new OperacionValorGridRow();
		OperacionValorAdapter ova = null;
		if(TipoValor.isTipoValorCuentaCorriente(subTipoValor.getTipoValor().getId())) {
            ova = cuotaEntidadSearchV2(row, entidad, subTipoValor, preguntar);
            if(ova==null)
                return;
            // For current-account sub-types the row is added only after a plan was chosen, so a
            // cancelled plan search leaves no empty row.
            addRow(row);
		}
        else {
            ova = crearFormaDePago(row, subTipoValor, entidad);
            addRow(row);
        }
        if (ova != null) {
            asignarImporteANuevaFormaDePago(row, ova);
        }
    }

	/**
	 * Shortcut for the millage offer when no relation is known.
	 */
	private boolean agregarTarjetaCliente(OperacionModel model, Entidad entidad) {
		return agregarTarjetaCliente(model, entidad, null);
	}

	/**
	 * Returns true only when a millage payment flow was started. An existing bono line only marks
	 * the offer as shown. Otherwise the offer needs an operation type that accepts bono values and
	 * a voucher that is not an annulling one. A given entity is used directly; without one, a
	 * TarjetaCliente search runs when the millage parameter is on. The flag is set before that
	 * search, so cancelling it still counts as shown.
	 */
	private boolean agregarTarjetaCliente(OperacionModel model, Entidad entidad, EntidadRelacion entidadRelacion) {
		ITipoOperacionManager tipoOperacionManager = coreManager.getOperacionManager().getTipoOperacionManager();
     	TipoValor tipoValorBono  = coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_BONO);
		try {
			// An exception during the lookup is swallowed, and the method goes on as if no bono
			// line existed.
			if (model.getOperacionAdapter().find(tipoValorBono) != null) {
				model.setMillajeMostrado(true);
				return false;
			}
		} catch (Exception ex) {
			// ignoramos
		}

		if (tipoOperacionManager.perteneceTipoOperaValor(tipoValorBono, model.getOperacion().getTipoOperacion()) &&
						! model.getComprobante().isAnulador()) {
			if (entidad != null) {
				model.setMillajeMostrado(true);
				addFormaDePagoMillaje(entidad, entidadRelacion);
				return true;
			} else if (Parametro.getManagerInstance().getUtilizaMillaje()) {
				model.setMillajeMostrado(true);
				Entidad entidadMillaje = searchEntidad(model, TarjetaCliente.class, "", false);
				if (entidadMillaje != null) {
					addFormaDePagoMillaje(entidadMillaje, null);
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Dialog chain for a new payment method. A second current-account line is refused with a
     * notification. Card installment and card entity types search a Tarjeta, and the client type
     * searches a Cliente; retention certificate sub-types skip that mapping. Other types use the
     * generic entity dialog. The amount is assigned only when a line was created.
     */
    public void selectFormaDePago(OperacionValorGridRow row) {
    	SubTipoValor subTipoValor = openSubTipoValorSearchDialog();
        if (subTipoValor == null) {
            return;
        }

        if(subTipoValor.getTipoValor().getId().equals(CuentaCorriente.TIPO_VALOR) && existeCC()){
        	NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.totales.cantidadcuentacorriente"),
        			MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.totales.cantidadcuentacorrientemensaje"),
        			NotificationType.ERROR);
            return;
        }

        TipoEntidad tipoEntidad = TipoEntidadSearchDialog.open(coreManager.getValorManager().getTiposEntidad(subTipoValor.getTipoValor()));
        if (tipoEntidad == null) {
            return;
        }

        Class<? extends Entidad> claseEntidadCuota = null;
        if (!TipoValorBase.isTipoValorCertificadoRetencion(subTipoValor.getTipoValor().getId())) {
        	if (TarjetaCuota.TIPO_ENTIDAD.equals(tipoEntidad.getId())) {
        		claseEntidadCuota = Tarjeta.class;
        	} else if (Tarjeta.TIPO_ENTIDAD.equals(tipoEntidad.getId())) {
        		claseEntidadCuota = Tarjeta.class;
        	} else if (Cliente.TIPO_ENTIDAD.equals(tipoEntidad.getId())) {
        		claseEntidadCuota = Cliente.class;
        	}
        }

        OperacionValorAdapter ova = null;
        if (claseEntidadCuota != null) {
            // For Cliente, searchEntidad returns the voucher's client at once unless it is the
            // default client, so no dialog opens then.
            Entidad entidadDeCuota = searchEntidad(modelFacturador, claseEntidadCuota, "", true);
            if (entidadDeCuota != null) {
            	// The card installment type lists plans built from the card's own installments
            	// (cuotaEntidadSearch). The other classes use the CuotaPlanPago plans of
            	// cuotaEntidadSearchV2.
            	if (TarjetaCuota.TIPO_ENTIDAD.equals(tipoEntidad.getId())) {
            		ova = cuotaEntidadSearch(row, entidadDeCuota, subTipoValor);
            	} else {
            		ova = cuotaEntidadSearchV2(row, entidadDeCuota, subTipoValor, false);
            	}
            }
        } else {
            Entidad entidad = openEntidadSearchDialog(tipoEntidad);
            if (entidad == null) {
                return;
            }
            ova = crearFormaDePago(row, subTipoValor, entidad);
        }
        if (ova != null) {
        	asignarImporteANuevaFormaDePago(row, ova);
        }
    }

	/**
	 * Creates a single value in the operation with a null order, then wraps it in a new adapter of
	 * the model.
	 */
	private OperacionValorAdapter crearFormaDePago(OperacionValorGridRow row, SubTipoValor subTipoValor, Entidad entidad) {
		OperacionValor ov = coreManager.getOperacionManager().crearValorEnOperacion(
				modelFacturador.getOperacion(),
                subTipoValor, entidad, null);
        return modelFacturador.addOperacionValorAdapter(ov);
	}

	/**
	 * Uses the smaller of the two maximums of the line's entity and its principal entity. When
	 * only one is set, that one is used, and null means no limit from either. Example: 500 and 300
	 * give 300; null and 300 give 300.
	 */
	protected BigDecimal getMontoMaximo(OperacionValorAdapter ova) {
    	BigDecimal montoMaximoE = genericEntidadManager.getMontoMaximo(ova.getEntidad());
    	BigDecimal montoMaximoEP = genericEntidadManager.getMontoMaximo(ova.getEntidadPrincipal());
    	BigDecimal montoMaximo = montoMaximoE != null && montoMaximoEP != null 
    			? montoMaximoE.min(montoMaximoEP) 
    					: (montoMaximoE != null ? montoMaximoE : montoMaximoEP);
        return montoMaximo;
	}



	/**
	 * Builds one row for each payment line and item occurrence. Initial and perception rows are
	 * skipped, and so are items with no product or with the office honorarium product. Each row
	 * pairs the live agreement adapter with the adapter of the same order in a clone of the
	 * operation adapter, taken before the dialog opens. Example: 3 lines and 4 occurrences reserve
	 * room for 12 rows.
	 */
	private List<EditarCoberturasYDescuentosGridRow> getEditarCoberturasRows() {
		List<? extends OperacionValorGridRow> formasDePago = getGridOperacionValor().getRows();
		List<Short> numerosDeOcurrencia = modelFacturador.getOperacionAdapter().getNumerosDeOcurrencia();
		List<EditarCoberturasYDescuentosGridRow> rows = new ArrayList<EditarCoberturasYDescuentosGridRow>(
				formasDePago.size() * numerosDeOcurrencia.size());
		OperacionAdapter operacionAdapterClone = (OperacionAdapter) modelFacturador.getOperacionAdapter().clone();
		for (OperacionValorGridRow ovRow : formasDePago) {
			if (ovRow instanceof OperacionValorInicialGridRow ||  ovRow instanceof OperacionValorPercepcionGridRow)
				continue;
			boolean requierePermisos = genericEntidadManager.requierePermisosEditarCobDto(
					ovRow.getOperacionValor().getEntidad());
			TipoCoseguro tipoCoseguroCobertura = genericEntidadManager.getTipoCoseguroCobertura(
					ovRow.getOperacionValor().getEntidad());
			TipoCoseguro tipoCoseguroDescuento = genericEntidadManager.getTipoCoseguroDescuento(
					ovRow.getOperacionValor().getEntidad());
			for (Short numeroItem : numerosDeOcurrencia) {
				Producto producto = ovRow.getOperacionValor().getProducto(numeroItem);
				if (producto == null || Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId()))
				 continue;
				// Both casts assume that every line left after the skips is an
				// OperacionValorAdapterConvenio.
				rows.add(new EditarCoberturasYDescuentosGridRow(
						(OperacionValorAdapterConvenio) ovRow.getOperacionValor(), 
						(OperacionValorAdapterConvenio) operacionAdapterClone.findByOrden(
								ovRow.getOperacionValor().getOrden()),
								numeroItem, requierePermisos, tipoCoseguroCobertura, tipoCoseguroDescuento));
			}
		}
		return rows;
	}


	/**
	 * The default payment amount depends on the concept values, and changing it changes them
	 * again. So concepts are computed, the default payment is moved (not for annulments), and the
	 * concepts are computed once more. The perception rows come last because they read the final
	 * concept amounts.
	 */
	protected void recalcularValoresConcepto() {
		logger.debug("TotalesController.recalcularValoresConcepto()");
        RCPUtils.doEvents(); // Da tiempo a la UI
		calcularValoresConcepto();
		if (!modelFacturador.getOperacion().isAnulacion())
			recalcularFormaDePagoDefault(); // tengo que recalcular después de los VC
		
		calcularValoresConcepto(); // tengo que calcular dos veces los VC
		crearOActualizarPercepcionesIIBB();
	}





	/**
	 * SHOW_MODE.ALWAYS asks for a login even when a user is already identified. A cancelled dialog
	 * (null) returns false quietly, and a refused user returns false after an error notice.
	 */
	private boolean isAuthorized(String action) {
		Boolean authorized = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
				"Ingrese un usuario con mayores privilegios para realizar el descuento.",
				 action, IdentifyController.SHOW_MODE.ALWAYS);
		if (authorized == null)
			return false;
		if (! authorized) {
			NotifierDialog.notify("@@Login", "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Removes every perception row, iterating a copy because the view's list shrinks during the
	 * loop. The rows are then rebuilt and inserted in order in front of the first payment-method
	 * row. Example: in the rows [initial, agreement, cash], if cash is the first payment-method
	 * row at index 2, two perceptions land at 2 and 3. The balances are always recomputed, because
	 * inserted rows shift the chain.
	 */
	private void crearOActualizarPercepcionesIIBB() {
		boolean modificado = false;
		for (OperacionValorGridRow row : new ArrayList<OperacionValorGridRow>(totalesView.getOVRows())) {
			if (row instanceof OperacionValorPercepcionGridRow) {
				totalesView.removeOperacionValorGridRow(row);
				modificado = true;
			}
		}
		List<OperacionValorPercepcionGridRow> rowsPer = construirRenglonesPercepcionesIIBB();
		if (CollectionUtils.isNotEmpty(rowsPer)) {
			int insertIndex = getIndexPrimeraFormaDePago(totalesView.getOVRows());
			for (OperacionValorPercepcionGridRow rowPer : rowsPer) {
				totalesView.addOperacionValorGridRow(insertIndex++, rowPer);
			}
			modificado = true;
		}
		if (modificado)
			totalesView.refresh();
		setSaldosInicialesGrilla();
	}


	/**
	 * Builds rows only for an OperacionVenta with a voucher. A row is made for each IIBB
	 * perception concept that has a jurisdiction code, a non-zero amount and an aliquot for that
	 * jurisdiction. The base is the gross total without VAT minus the discounts without VAT.
	 * Example: 1000 minus 100 gives a base of 900.
	 */
	private List<OperacionValorPercepcionGridRow> construirRenglonesPercepcionesIIBB() {
		Operacion operacion = modelFacturador.getOperacion();
		if (operacion != null && operacion.getComprobante() != null && operacion instanceof OperacionVenta) {
			List<ValorConcepto> conceptosParaValidar = operacion.getComprobante().buscarValoresConcepto(
					Arrays.asList(new Long[] {ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB}));
			if (CollectionUtils.isEmpty(conceptosParaValidar)) {
				return Collections.emptyList();
			}
			OperacionVenta ov = (OperacionVenta) operacion;
			BigDecimal base = ov.getComprobante().getTotalBrutoSinIva().subtract(ov.getTotalDescuentosSinIva()); 
			List<OperacionValorPercepcionGridRow> rowsPercepciones = new ArrayList<OperacionValorPercepcionGridRow>(); 
			for (ValorConcepto vcPerIIBB : conceptosParaValidar) {
				Integer jurisdiccion = vcPerIIBB.getSubTipoValorCpto().getCodigo();
				if (jurisdiccion != null && BigDecimalUtils.nonZero(vcPerIIBB.getMontoOrCero())) {
					BigDecimal alicuota = PercepcionHelper.getAlicuotaPercepcionIIBBParaJurisdiccion(ov, jurisdiccion);
					if (alicuota != null) {
						String nombreConcepto = vcPerIIBB.getSubTipoValorCpto().getNombre();
						rowsPercepciones.add(new OperacionValorPercepcionGridRow(nombreConcepto,
														base, alicuota, vcPerIIBB.getMonto()));
					}
				}
			}
			return rowsPercepciones;
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the index of the first row whose single value is an AbstractFormaDePago. When there
	 * is none it returns 0, which places the perceptions at the top.
	 */
	private int getIndexPrimeraFormaDePago(List<? extends OperacionValorGridRow> rows) {
		int index = 0;
		for (OperacionValorGridRow row : rows) {
			if (row.getOperacionValor() != null &&
					row.getOperacionValor().getValorUnico() instanceof AbstractFormaDePago) {
				return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * Public so that other parts can force the concept values to be computed without rebuilding
	 * any grid.
	 */
	public void calcularValoresConcepto() {
		modelFacturador.getOperacionAdapter().calcularValoresConcepto();
	}

	/**
	 * Incremental sync with the model. It adds rows for active agreement lines that are neither
	 * the voucher nor a Billete and are missing from the grid. It removes grid rows whose line is
	 * no longer in the model, except the voucher row and perception rows. A row with no line at
	 * all also counts as missing and is removed. Nothing in the grid changes while the view is
	 * disposed.
	 */
	private void refrescar() {
    	logger.debug("refrescar()");
        if (modelFacturador.getOperacion() == null) {
            return;
        }
        recalcularValoresConcepto();
        recargarValoresConcepto();
        if (isViewActive()) {
            List<OperacionValorGridRow> newRows = new ArrayList<OperacionValorGridRow>();
            List<OperacionValorGridRow> delRows = new ArrayList<OperacionValorGridRow>();
            for (OperacionValorAdapter ov : modelFacturador.getOperacionAdapter().getOperacionesValorAdapterNoAnuladas()) {
                    if (!ov.isComprobante() &&
                    		ov.getValorUnico() instanceof Convenio && !(ov.getValorUnico() instanceof Billete)
                    ) {
                        boolean encontrado = false;
                        for (OperacionValorGridRow row : getGridOperacionValor().getGridRows()) {
                            if (ov.equals(row.getOperacionValor())) {
                                encontrado = true;
                                break;
                            }
                        }
                        if (!encontrado) {
                            newRows.add(OperacionValorGridRow.create(ov, false));
                        }
                    }
            }
            for (OperacionValorGridRow row : getGridOperacionValor().getGridRows()) {
            	if (row.getOperacionValor() != null && row.getOperacionValor().isComprobante())
            		continue;
                boolean encontrado = false;
                for (OperacionValorAdapter ov : modelFacturador.getOperacionAdapter().getOperacionesValorAdapter()) {
                    if (row.getOperacionValor() != null && row.getOperacionValor().equals(ov)) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado && !(row instanceof OperacionValorPercepcionGridRow)) {
                    delRows.add(row);
                }
            }
            getGridOperacionValor().removeGridRows(delRows);
            getGridOperacionValor().addGridRows(newRows);
            refresh();
            return;
        }
	}

    /**
     * Full rebuild. The concepts are recomputed even when the view is gone. With a live view the
     * concept and payment grids are replaced, the fiscal mode letter is set as in the
     * ModoManualChanged handler, and the title is rewritten.
     */
    public void recargar() {
        logger.debug("recargar()");
        final OperacionModel model = getModelFacturador();
        if (model.getOperacion() == null) {
            return;
        }
        recalcularValoresConcepto();
        if (isViewActive()) {
                recargarValoresConcepto();
                recargarOperacionesValor();

                TipoOperacion tipoOperacion = model.getOperacion().getTipoOperacion();
                Valor comprobante = model.getOperacion().getComprobante();
                if (tipoOperacion.isTipoEmisionELECTRONICA()) { 
                	comprobante.setEsFiscal("E");
                } else if (tipoOperacion.isTipoEmisionManual()) {
                	comprobante.setEsFiscal("M");
                } else {
                	comprobante.setEsFiscal(null);
                }
                totalesView.setTipoOperacion(formatearTipoOperacionConLetraFactura());
        }
    }

    /**
     * The simplified concepts of the voucher, with the amount-to-pay row placed at the top.
     */
    protected void recargarValoresConcepto() {
    	Valor comprobante = modelFacturador.getComprobante();
    	if (comprobante != null) {
    		List<ValorConceptoGridRow> rowsConceptos = getVCBasicosGridRows(comprobante);
    		rowsConceptos.add(0, createRowImporteAbonar());
    		totalesView.setValorConceptoGridRows(rowsConceptos);
        }
    }

	/**
	 * getMonto reads the operation's payment total each time it is called, so this row follows the
	 * payments without being rebuilt.
	 */
	private ValorConceptoGridRow createRowImporteAbonar() {
		return new ValorConceptoGridRow() {

                    @Override
                    public String getConcepto() {
                        return "IMPORTE A ABONAR";
                    }

			@Override
			public BigDecimal getMonto() {
				return modelFacturador.getOperacion().getTotalFormasDePago();
			}

			@Override
			protected Color getRowColor() {
				return GUIHelper.COLOR_LIGHT_GREEN;
			}
		};
	}

    protected List<ValorConceptoGridRow> getVCBasicosGridRows(Valor valor) {
		return ValorConceptoGridRow.getRows(valor.getValoresConceptoSimplificados());
	}


	/**
	 * Builds (sub-type, entity) candidates from the payment sub-types other than Billete. With no
	 * entity given, it searches the row's concept text in each entity class those sub-types
	 * accept, reading each class once, with card installments read as Tarjeta. Entities are sorted
	 * by type id, and a pair is kept only for an accepted type and an entity that is not excluded.
	 * One candidate is taken directly, several open a dialog, and none takes the cancel path.
	 */
	public void openFormaDePagoSearchDialog(OperacionValorGridRow ovRow, Entidad entidadCliente) {

    	List<Entidad> entidades = new ArrayList<Entidad>();
    	List<SubTipoValor> subTiposValorNoComprobanteSinBillete = modelFacturador.getSubTiposValorFormaPago();
    	subTiposValorNoComprobanteSinBillete.remove(coreManager.getValorManager().getSubTipoValorBillete());
    	Set<TipoEntidad> tiposEntidad = new HashSet<TipoEntidad>();
    	Map<SubTipoValor, Collection<TipoEntidad>> stv2te = new HashMap<SubTipoValor, Collection<TipoEntidad>>();
        for (SubTipoValor subTipoValor : subTiposValorNoComprobanteSinBillete) {
        	List<TipoEntidad> te = coreManager.getValorManager().getTiposEntidad(subTipoValor.getTipoValor());
			tiposEntidad.addAll(te);
			stv2te.put(subTipoValor, te);
        }
        if (entidadCliente == null) {
            String nombreEntidad = ovRow.getConcepto();
            // Empty text returns before any dialog, without clearing card data or entering edit
            // mode.
            if (nombreEntidad == null || nombreEntidad.isEmpty()) {
                return;
            }
            Set<Class<? extends Entidad>> clasesEntLeidas = new HashSet<Class<? extends Entidad>>();
            for (TipoEntidad tipoEntidad : tiposEntidad) {
                Class<? extends Entidad> claseEntidad = genericEntidadManager.getTipoEntidadManager().getClaseEntidad(tipoEntidad);
                List<? extends Entidad> listEnt = null;
                if (TarjetaCuota.class.isAssignableFrom(claseEntidad)) {
                	claseEntidad = Tarjeta.class;
                }
                if (!clasesEntLeidas.contains(claseEntidad)) {
                	clasesEntLeidas.add(claseEntidad);
					// Paging is reset before each search, since the manager keeps these values
					// between calls.
					genericEntidadManager.setFirstRow(0);
		        	genericEntidadManager.setMaxRows(0);
					listEnt = genericEntidadManager.findForSearchs(claseEntidad, nombreEntidad);
					entidades.addAll(listEnt);
                }
            }
        } else {
            entidades.add(entidadCliente);
        }
    	List<FormaDePagoGridRow> formasDePago = new ArrayList<FormaDePagoGridRow>();
    	Collections.sort(entidades, new Comparator<Entidad>() {
			@Override
			public int compare(Entidad e1, Entidad e2) {
				return e1.getTipoEntidad().getId().compareTo(e2.getTipoEntidad().getId());
			}
		});
    	for (Entidad entidad : entidades) {
			TipoEntidad tipoEntidad = entidad.getTipoEntidad();
			if (entidad instanceof Nodo) {
				// Nodes get their commercial entity data filled before they become candidates.
				getNodoManager().fillNodoEntidadComercial((Nodo) entidad, false, false, false);
			}
            for (SubTipoValor subTipoValor : stv2te.keySet()) {
            	TipoEntidad tipoEntidad2 = null;
            	
            	Collection<TipoEntidad> tiposEntidadSV = stv2te.get(subTipoValor);
				if (tiposEntidadSV.contains(tipoEntidad) 
						|| tiposEntidadSV.contains(tipoEntidad2))
				{
					// Skips entities recorded as excluded, such as a card already bound to the
					// voucher by the receipt path.
					if (idEntidadesExcluidas.contains(entidad.getId())) continue;
				    FormaDePagoGridRow fp = new FormaDePagoGridRow(subTipoValor, entidad);
				    formasDePago.add(fp);
                }
            }
        }

        FormaDePagoGridRow fpRow = null;
        if (formasDePago.size() == 1) {
            fpRow = formasDePago.get(0);
        } else if (formasDePago.size() > 1) {
            fpRow = getFormaDePagoSearchDialog(formasDePago).show();
        }
        if (fpRow != null) {
        	Long idTV = fpRow.getSubTipoValor().getTipoValor().getId();
        	// Picking a client makes it the voucher's client before the line is created. For a
        	// current-account candidate, controlFormasDePago can then end the flow.
        	if(fpRow.getEntidad().isTipoEntidadCliente()){
                Publisher.pushEvent(new EntidadComprobanteChange((Cliente) fpRow.getEntidad(), true));
                if(controlFormasDePago(fpRow,idTV))
                    return;
        	}
            OperacionValorAdapter ova = null;
            // Card installment and current-account types need a plan choice. Any other type
            // creates a single value directly.
            if (idTV.equals(CuotaTarjeta.TIPO_VALOR) 
            		|| idTV.equals(CuentaCorriente.TIPO_VALOR)) {
	            ova = cuotaEntidadSearchV2(ovRow, fpRow.getEntidad(), fpRow.getSubTipoValor(), false);
            } else
                ova = crearFormaDePago(ovRow, fpRow.getSubTipoValor(), fpRow.getEntidad());
            if (ova != null) {
            	asignarImporteANuevaFormaDePago(ovRow, ova);
            }
        } else { //El cancel debe remover el card data y dejar la celda dispuesta para editar
        	ovRow.setCardData(null);
        	setEditMode();
        }
    }

    /**
     * Current-account candidates only: returns true, which stops the caller, when the operation
     * already holds a current-account value or the client's node setting is PREGUNTA. Every other
     * type returns false.
     */
    private boolean controlFormasDePago(FormaDePagoGridRow fpRow, Long idTV) {
        if(idTV.equals(CuentaCorriente.TIPO_VALOR)){
            Operacion operacion = modelFacturador.getOperacion();

            for (OperacionValor ov : operacion.getOperacionesValor()){
                if(ov.getValor().getTipoValor().getId().equals(idTV))
                    return true;
                }

                Cliente cliente = (Cliente)fpRow.getEntidad();
            if(cliente != null){
            	if(cliente.getNodoPorEntidad() != null){
            		if(cliente.getNodoPorEntidad().getCompraCuentaCorriente().equals(NodoPorEntidad.CompraCuentaCorriente.PREGUNTA))
            			return true;
            	}
            }
            return false;
            }
        return false;
    }

    /**
     * Public factory, so another class can replace the dialog used when several candidates match.
     */
    public SimpleSearchDialog<FormaDePagoGridRow> getFormaDePagoSearchDialog(List<FormaDePagoGridRow> formasDePago) {
        return new FormasDePagoSearchDialog(Display.getCurrent().getActiveShell(), formasDePago, null);
    }

    /**
     * Returns null when the entity type has no mapped class or when the search is cancelled.
     */
    private Entidad openEntidadSearchDialog(TipoEntidad tipoEntidad) {
        Class<? extends Entidad> claseEntidad = genericEntidadManager.getTipoEntidadManager().getClaseEntidad(tipoEntidad);
        if (claseEntidad == null) {
            return null;
        }
        Entidad entidad = searchEntidad(modelFacturador, claseEntidad, "", true);
        if (entidad != null) {
            return entidad;
        }
        return null;
    }

    /**
     * Synchronized on this controller, so concurrent calls do not interleave the recompute and the
     * balance rewrite.
     */
    public synchronized void recalcularFormaDePagoDefault() {
        modelFacturador.getOperacionAdapter().recalcularFormaDePagoDefault();

        setSaldosInicialesGrilla();
    }

    /**
     * Replaces all payment rows with rows built from the active lines, then rewrites the balances.
     * Nothing happens before the view is created.
     */
    protected void recargarOperacionesValor() {
        if (!isCreated()) {
            return;
        }
        final OperacionAdapter operacion = modelFacturador.getOperacionAdapter();
        if (operacion != null) {
            setRows(getOVGridRows(operacion.getOperacionesValorAdapterNoAnuladas()));
            setSaldosInicialesGrilla();
        }
    }

	/**
	 * Chains the balances: the first row starts from the voucher's gross total, and each later row
	 * starts from the previous row's final balance. Example: with a gross total of 1000, if the
	 * first row ends at 700, the second row starts at 700. Nothing happens without a voucher or a
	 * grid.
	 */
	protected void setSaldosInicialesGrilla() {
		if (modelFacturador.getComprobante()==null)
			return;
        if (getGridOperacionValor() == null) {
            return;
        }

		logger.debug("TotalesController.setSaldosInicialesGrilla()");
        List<? extends OperacionValorGridRow> rows = getGridOperacionValor().getRows();
        BigDecimal inicial = modelFacturador.getComprobante().getTotalBruto();
        for (OperacionValorGridRow row : rows) {
        	row.setInicial(inicial);
        	inicial = row.getSaldoFinal();
		}
	}

    /**
     * Row order: the voucher row first (left out for remit emission), then agreement lines and
     * retention certificate lines in model order. The fixed final default payment comes last, and
     * perceptions are inserted before the first payment-method row. Returns null when there are
     * lines but no voucher line.
     */
    protected List<OperacionValorGridRow> getOVGridRows(List<OperacionValorAdapter> operacionesValor) {
        OperacionModel model = getModelFacturador();
        List<OperacionValorGridRow> ovRows;
        OperacionValorAdapter ovPredeterminada = null;
        if (operacionesValor != null && !operacionesValor.isEmpty()) {
            ovRows = new ArrayList<OperacionValorGridRow>(operacionesValor.size());
            if (model.getOperacionAdapter().getOperacionValorComprobante() == null) {
                return null;
            }
            if (!TipoOperacion.ID_EMITIR_REMITO.equals(model.getOperacionAdapter().getOperacion().getTipoOperacion().getId())) {
            ovRows.add(OperacionValorGridRow.create(model.getOperacionAdapter().getOperacionValorComprobante(), false));
            }
            for (OperacionValorAdapter ov : operacionesValor) {
                // The fixed final payment line is held back, so it is appended after every other
                // line.
                if(ov.isFormaDePagoFinalNoEditable())
                {
                    ovPredeterminada = ov;
                    continue;
                }
                Valor vu = ov.getValorUnico();
                if (vu != null) {
	            	if (!ov.isComprobante()) {
	                    if (vu instanceof Convenio) {
                            ovRows.add(OperacionValorGridRow.create(ov, false));
	                    }
	                    if (vu.getTipoValor() != null && vu.getTipoValor().getId() != null
	                    		&& TipoValorBase.isTipoValorCertificadoRetencion(ov.getValorUnico().getTipoValor().getId())
	                    ) {
                            ovRows.add(OperacionValorGridRow.create(ov, false));
	                    }
	                }
                }
            }
            if (ovPredeterminada != null)
                ovRows.add(OperacionValorGridRow.create(ovPredeterminada, true));
        } else {
            ovRows = Collections.emptyList();
        }
        List<OperacionValorPercepcionGridRow> rowsPer = construirRenglonesPercepcionesIIBB();
		if (CollectionUtils.isNotEmpty(rowsPer)) {
			ovRows.addAll(getIndexPrimeraFormaDePago(ovRows), rowsPer);
		}
        return ovRows;
    }

    /**
     * For Cliente, the voucher's client is returned when it is not the default client. Otherwise a
     * client dialog opens, and the chosen client is published as the new voucher entity before it
     * is returned. Other classes use the generic dialog, which does not confirm a unique result by
     * itself. A cancelled dialog returns null.
     */
    private <E extends Entidad> E searchEntidad(OperacionModel model, Class<E> claseEntidad, String nombreEntidad, boolean openWhenNoResults) {

        if (Cliente.class.equals(claseEntidad)) {
        	Entidad clienteComprobante = model.getComprobante().getEntidad();
            if (clienteComprobante != null && !getClienteManager().isEntidadDefault(clienteComprobante)) {
            	return (E) clienteComprobante;
            }
            ClienteSearchDialog clienteSearchDialog =
                    new ClienteSearchDialog(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            getClienteManager(), 3, "");
            clienteSearchDialog.setOpenWhenNoResults(openWhenNoResults);
            ClienteSearchGridRow clienteRow = clienteSearchDialog.show();
            if (clienteRow != null) {
            	Cliente cliente = clienteRow.getCliente();
                Publisher.pushEvent(new EntidadComprobanteChange(cliente, true));
                return (E) cliente;
            }
            return null;
        } else {
            EntidadSearchDialog dialog =
                    new EntidadSearchDialog(
                            claseEntidad,
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            genericEntidadManager, nombreEntidad, claseEntidad.getSimpleName());
            dialog.setConfirmWhenUniqueResult(false);
            dialog.setOpenWhenNoResults(openWhenNoResults);
            EntidadSearchGridRow entRow = dialog.show();
            E entidad = null;
            if (entRow != null) {
                entidad = (E) entRow.getEntidad();
            }
            return entidad;
        }
    }

    /**
     * Offers the payment sub-types minus the default one, filtered by the entity manager for the
     * voucher entity's current-account rules. The dialog can be closed without choosing, which
     * gives null.
     */
    private SubTipoValor openSubTipoValorSearchDialog() {
        OperacionModel model = getModelFacturador();
        List<SubTipoValor> subTiposValorNoComprobanteSinDefault = model.getSubTiposValorFormaPago();
        subTiposValorNoComprobanteSinDefault.remove(model.getSubTipoValorFormaDePagoDefault());
        subTiposValorNoComprobanteSinDefault = filtrarFormasDePagoCC(subTiposValorNoComprobanteSinDefault);
        boolean permitirCerrarDialog = true;
		return SubTipoValorSearchDialog.open(subTiposValorNoComprobanteSinDefault, permitirCerrarDialog);
    }

    private List<SubTipoValor> filtrarFormasDePagoCC(List<SubTipoValor> subTiposValorNoComprobanteSinDefault) {
        Entidad entidad = modelFacturador.getComprobante().getEntidadHeavy();
        return genericEntidadManager.filtrarFormasDePagoCC(entidad, subTiposValorNoComprobanteSinDefault);
    }
    
	/**
	 * Pending UI events run before the modal plan dialog opens.
	 */
	private PlanPago searchPlanPago(List<PlanPago> planesPagoTarjeta) {
        RCPUtils.doEvents();
        return PlanPagoSearchDialog.search(planesPagoTarjeta);
    }

	/**
	 * Plans come from the entity's own installment records. The row's card data is taken and
	 * cleared before the plan choice, so cancelling drops it. All values of the chosen plan share
	 * one order string. For card installments the later values copy the first value's order, and
	 * the first CuotaTarjeta receives the card data.
	 */
	private OperacionValorAdapter cuotaEntidadSearch(OperacionValorGridRow row, Entidad entidad, SubTipoValor subTipoValor) {
        OperacionModel model = getModelFacturador();

        if (entidad == null) {
            return null;
        }

        Collection<? extends EntidadCuota> entidadCuotas = genericEntidadManager.getEntidadCuotas(entidad);
		List<PlanPago> planesPago = genericEntidadManager.getPlanesPago(entidad, entidadCuotas);
        PlanPago planPago = searchPlanPago(planesPago);
        CardData cardData = row.getCardData() != null? row.getCardData() : new CardData();
        row.setCardData(null);
        if (planPago == null) {
            return null;
        }
        List<? extends EntidadCuota> cuotasACrear = filtrarYOrdenarCuotas(entidadCuotas, planPago);
        if (CollectionUtils.isEmpty(cuotasACrear)) {
            return null;
        }
        IOperacionManager opManager = coreManager.getOperacionManager();
        OperacionValorAdapter ova = model.getOperacionAdapter().addOperacionValorAdapter(coreManager, entidad, planPago);
        String orden = opManager.getSiguienteOrdenValor(model.getOperacion()).toString();
        Valor primeraCuota = null;
        for (EntidadCuota ec : cuotasACrear) {
            OperacionValor ov = opManager.crearValorEnOperacion(model.getOperacion(), subTipoValor, ec, orden);
            ova.addOperacionValor(ov);
            if (primeraCuota == null) {
            	primeraCuota = ov.getValor();
            } else {
            	if (primeraCuota.getTipoValor().getId().equals(TipoValor.ID_CUOTA_TARJETA))
            		ov.getValor().setOrden(primeraCuota.getOrden());
            }
        }
        if (primeraCuota instanceof CuotaTarjeta) {
        	CuotaTarjeta cuota = (CuotaTarjeta) primeraCuota;
        	cuota.setCardData(cardData);
        }
		return ova;
	}

    /**
     * Reads every CuotaPlanPago (pattern "%") and keeps the entity's plans. A client whose setting
     * is NUNCA gets null, and PREGUNTA forces the question. The plan search is skipped for POS
     * credit notes, and for current account from a temporary sale unless an empty row exists. Then
     * the first plan is taken. A null plan, or one with null cuotas, clears the row's card data
     * and returns null.
     */
    private OperacionValorAdapter cuotaEntidadSearchV2(OperacionValorGridRow row, Entidad entidad, SubTipoValor subTipoValor, boolean preguntar) {

        OperacionModel model = getModelFacturador();

        if (entidad == null) {
            return null;
        }
        
        genericEntidadManager.setFirstRow(0);
        genericEntidadManager.setMaxRows(0);
        List<CuotaPlanPago> entidadCuotas = genericEntidadManager.findForSearchs(CuotaPlanPago.class, "%");
		List<PlanPago> planesPago = genericEntidadManager.getPlanesPago(entidad, entidadCuotas);
		
		if (entidad.isTipoEntidadCliente()) {
			NodoPorEntidad.CompraCuentaCorriente compraCuentaCorriente = entidad.getCompraCuentaCorriente();
	        if (compraCuentaCorriente == null) {
	            compraCuentaCorriente = obtenerCompraCuentaCorriente();
	        }
	        if (compraCuentaCorriente != null) {
	        	System.out.println("Compra CC: " + compraCuentaCorriente.name());
	            if (NodoPorEntidad.CompraCuentaCorriente.isNunca(compraCuentaCorriente)) {
	                return null;
	            }
	            if (NodoPorEntidad.CompraCuentaCorriente.isPregunta(compraCuentaCorriente)) {
	            	preguntar = true;
	            }
	        }
		}

		boolean buscarPlanes = ! model.getOperacion().getTipoOperacion().isOperacionNotaCreditoPos();
		boolean isCuentaCorriente = TipoValor.isTipoValorCuentaCorriente(subTipoValor.getTipoValor().getId());
		if (buscarPlanes && isCuentaCorriente) {
			buscarPlanes = ! vieneDeTemporal(model);
			if (! buscarPlanes) {
				// Si hay un renglón sin forma de pago, se fuerza la búsqueda de planes
				for (OperacionValorGridRow ovrow : getGridOperacionValor().getRows()) {
					if (ovrow.getOperacionValor() == null) {
						buscarPlanes = true;
						break;
					}
				}
			}
		}
		
		Long ID_SIN_CC = -1L;
		// When asking, a plan with id -1 meaning no current account goes first. So it is also the
		// plan taken when no search runs.
		if (preguntar) {
			PlanPago ppSinCtaCte = new PlanPago();
			ppSinCtaCte.setId(ID_SIN_CC);
			ppSinCtaCte.setNombre(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.sinCuentaCorriente"));
			ppSinCtaCte.setDescripcion(ppSinCtaCte.getNombre());
			planesPago.add(0, ppSinCtaCte);
		}
		
		PlanPago planPago = planesPago.isEmpty() ? null : planesPago.get(0); // si no se buscan planes, se toma el primero
		if (buscarPlanes) {
			planPago = searchPlanPago(planesPago);
		}

        if (planPago == null || (ID_SIN_CC.equals(planPago.getCuotas()) || planPago.getCuotas() == null)) {
        	row.setCardData(null);
            return null;
        }
        return crearFormaDePagoConPlan(row, entidad, subTipoValor, planPago, entidadCuotas);
	}




    /**
     * Moves the card data off the row, then keeps the chosen plan's installments sorted. It stops
     * with null when there are none, or when a second current-account line would be created. Each
     * installment becomes a value of the entity with the installment as secondary entity, all
     * under one adapter. For card installment and current account, the later values take the first
     * value's order, so they show as a single line.
     */
    private OperacionValorAdapter crearFormaDePagoConPlan(
    		OperacionValorGridRow row, Entidad entidad, 
    		SubTipoValor subTipoValor, PlanPago planPago,
    		List<CuotaPlanPago> entidadCuotas) {
        OperacionModel model = getModelFacturador();
        CardData cardData = row.getCardData() != null? row.getCardData() : new CardData();
        row.setCardData(null);

        List<CuotaPlanPago> cuotasACrear = filtrarYOrdenarCuotas(entidadCuotas, planPago);
        if (CollectionUtils.isEmpty(cuotasACrear)) {
            return null;
        }
        boolean isCuentaCorriente = TipoValor.isTipoValorCuentaCorriente(subTipoValor.getTipoValor().getId());
        if(isCuentaCorriente && existeCC())
            return null;
        OperacionValorAdapter ova = model.getOperacionAdapter().addOperacionValorAdapter(coreManager, entidad, planPago);
        Valor primeraCuota = null;
        String orden = coreManager.getOperacionManager().getSiguienteOrdenValor(model.getOperacion()).toString();
        for (CuotaPlanPago cpp : cuotasACrear) {
        	OperacionValor ov = coreManager.getOperacionManager().
        			crearValorEnOperacion(model.getOperacion(), subTipoValor, entidad, orden);
        	genericEntidadManager.setEntidadSecundariaValor(ov.getValor(), cpp);
        	ova.addOperacionValor(ov);
        	if (primeraCuota == null) {
            	primeraCuota = ov.getValor();
            } else {
            	Long idTV = primeraCuota.getTipoValor().getId();
            	if (TipoValor.ID_CUOTA_TARJETA.equals(idTV)
            		|| TipoValor.ID_CUENTA_CORRIENTE.equals(idTV)
            	) {
            		ov.getValor().setOrden(primeraCuota.getOrden());
            	}
            }
        }

        // Only the first card installment carries the card data, and the code of the row's
        // relation when there is one.
        if (primeraCuota instanceof CuotaTarjeta) {
        	CuotaTarjeta cuota = (CuotaTarjeta) primeraCuota;
        	cuota.setCardData(cardData);
        	if (row.getEntidadRelacion() != null) {
        		cuota.setCodificacion(row.getEntidadRelacion().getCodigo());
        	}
        }
		return ova;
	}

	/**
	 * Swaps a card line for another card with the same sub-type. A cancelled plan choice, or a
	 * plan with null cuotas, falls back to getPlanPagoDefault. The new line is built before the
	 * old one is removed, moved to the old order, given the amount, and announced as a deletion.
	 * Returns null when the row is missing, the card has no plans or creation fails.
	 */
	public OperacionValorAdapter reemplazarFormaDePagoTarjeta(OperacionValorAdapter ovaActual, Entidad tarjetaNueva) {
		OperacionValorGridRow row = findRowByAdapter(ovaActual);
		if (row == null)
			return null;
		SubTipoValor subTipoValor = ovaActual.getValorUnico().getSubTipoValor();
		genericEntidadManager.setFirstRow(0);
		genericEntidadManager.setMaxRows(0);
		List<CuotaPlanPago> entidadCuotas = genericEntidadManager.findForSearchs(CuotaPlanPago.class, "%");
		List<PlanPago> planesPago = genericEntidadManager.getPlanesPago(tarjetaNueva, entidadCuotas);
		if (CollectionUtils.isEmpty(planesPago)) {
			return null;
		}
		PlanPago planPago = searchPlanPago(planesPago);
		if (planPago == null || planPago.getCuotas() == null) { // ID_SIN_CC
			planPago = getPlanPagoDefault(planesPago);
		}
		OperacionValorAdapter ovaNueva = crearFormaDePagoConPlan(
				row, tarjetaNueva, subTipoValor, planPago, entidadCuotas);
		if (ovaNueva == null)
			return null;
		String ordenReemplazada = ovaActual.getOrden();
		eliminarOperacionValor(ovaActual);
		modelFacturador.getOperacionAdapter().reubicarEnOrdenDe(ovaNueva, ordenReemplazada);
		asignarImporteANuevaFormaDePago(row, ovaNueva);
		Publisher.pushEvent(new TotalesFormaPagoDeleted());
		return ovaNueva;
	}

	/**
	 * Prefers the single-installment plan. Example: among plans with 3, 1 and 6 installments, the
	 * 1-installment plan is returned; with none, the first plan is. The list must not be empty.
	 */
	private PlanPago getPlanPagoDefault(List<PlanPago> planesPago) {
		for (PlanPago planPago : planesPago) {
			if (Long.valueOf(1L).equals(planPago.getCuotas())) {
				return planPago;
			}
		}
		return planesPago.get(0);
	}

	/**
	 * Compares by identity, so only the row bound to this very adapter instance matches.
	 */
	private OperacionValorGridRow findRowByAdapter(OperacionValorAdapter ova) {
		for (OperacionValorGridRow row : getGridOperacionValor().getRows()) {
			if (ova == row.getOperacionValor())
				return row;
		}
		return null;
	}

	/**
	 * The model assigns the amount before the row is bound, so the row shows the assigned amount.
	 * The two events then announce the new line and its entity.
	 */
	protected void asignarImporteANuevaFormaDePago(OperacionValorGridRow row, OperacionValorAdapter ovaNuevaFdP) {
		modelFacturador.getOperacionAdapter().asignarImporteANuevaFormaDePago(ovaNuevaFdP);
		row.setOperacionValorAdapter(ovaNuevaFdP, false);
		Publisher.pushEvent(new PrototipoValorSelection(modelFacturador, ovaNuevaFdP));
		Publisher.pushEvent(new TotalesFormaPagoEntidadSelected(ovaNuevaFdP.getEntidad()));
	}


	private void agregarOperacionValor() {
        OperacionValorGridRow row = new OperacionValorGridRow();
        addRow(row);
        // Edit mode starts only after the grid confirms the selection of the concept cell, so
        // typing goes into the new row.
        getGridOperacionValor().selectCell(row, "concepto", new AbstractGridBuilder.Acknowledge() {
            public void done() {
                setEditMode();
            }
        });
    }


	/**
	 * Returns the first row that reports itself invalid, or null.
	 */
	private OperacionValorGridRow getInvalidOperacionValorGridRow() {
		for (OperacionValorGridRow row : getGridOperacionValor().getRows()) {
			if (! row.isValid()) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Elimina el item de la grilla de operación valor que sea definido como inválido (dejado en modo de edición). 
	 * @param ovRowSeleccionado la row seleccionada en la grilla, para evitar eliminarla si es la que tiene el foco.
	 */
	public void eliminarOperacionValorInvalido(OperacionValorGridRow ovRowSeleccionado) {
		OperacionValorGridRow invalidOVGridRow = getInvalidOperacionValorGridRow();
		if (invalidOVGridRow != null && (ovRowSeleccionado == null || ! ovRowSeleccionado.equals(invalidOVGridRow))) {
			eliminarOperacionValor(invalidOVGridRow);
		}
	}

	/**
	 * Deletes the selected row; with nothing selected, eliminarOperacionValor returns at once.
	 */
	private void eliminarOperacionValorSeleccionado() {
    	eliminarOperacionValor(getOperacionValorSeleccionado());
    }

	/**
	 * Rows that are not deletable are left alone. The model line is removed first, and the default
	 * payment is recomputed, before the row leaves the view. An empty row is removed without
	 * publishing TotalesFormaPagoDeleted.
	 */
	private void eliminarOperacionValor(OperacionValorGridRow ovRow) {
        if (ovRow == null) {
            return;
        }
        OperacionValorAdapter ova = ovRow.getOperacionValor();
        if (! ovRow.isDeletable()) {
        	return;
        }

        eliminarOperacionValor(ova);
        removeRow(ovRow); // esto lo debe hacer la view
        if(ova!=null)
            Publisher.pushEvent(new TotalesFormaPagoDeleted());
	}

	/**
	 * Removing a line always moves the default payment and the balances.
	 */
	private void eliminarOperacionValor(OperacionValorAdapter ova) {
		if (ova == null) {
			return;
		}
		modelFacturador.removeOperacionValor(ova);
		recalcularFormaDePagoDefault();
	}

	/**
	 * Keeps the installments whose plan id matches, then sorts them with the CuotaPlanPago
	 * comparator before values are created in that order.
	 */
	private <C extends ICuotaPlanPago> List<C> filtrarYOrdenarCuotas(Collection<C> entidadCuotas, PlanPago planPago) {
		List<C> cuotasACrear = JoSQL.filter(entidadCuotas, "cuotaPlanPago.planPago.id = ?",	new Object[]{planPago.getId()});
        Collections.sort(cuotasACrear, CuotaPlanPago.getComparator());
		return cuotasACrear;
	}




    public OperacionModel getModelFacturador() {
        return modelFacturador;
    }


    public void setModel(OperacionModel model){
        this.modelFacturador = model;
    }


    public void setTotalesView(TotalesView totalesView) {
        this.totalesView = totalesView;
    }

    /**
     * Caches the generic entity manager, so this must run before any search or plan lookup.
     */
    public void setCoreManager(ICoreManager coreManager) {
        this.coreManager = coreManager;
        this.genericEntidadManager = coreManager.getGenericEntidadManager();
    }

    protected INodoManager getNodoManager() {
        return coreManager.getNodoManager();
    }

    protected IEntidadManager<Cliente, EntidadRelacion> getClienteManager() {
        return coreManager.getClienteManager();
    }

    protected INodoPorEntidadManager getNodoPorEntidadManager() {
        return getClienteManager().getNodoPorEntidadManager();
    }

    /**
     * Only card and customer-card relations are handled. A customer card goes through the millage
     * flow with the relation. A plain card gets a new row that keeps the relation for later
     * codification, then opens the payment search with the fully loaded card as the only entity.
     */
    private void addFormaDePagoCliente(ConvenioClienteAdd event) {
        Entidad entidad = event.getSource().getEntidadRelacion();
        if (entidad.isTipoEntidadTarjeta() || entidad.isTipoEntidadTarjetaCliente()) {

        	if (entidad.isTipoEntidadTarjetaCliente()) {
				agregarTarjetaCliente(getModelFacturador(), entidad, event.getSource());
        	} else {
        		OperacionValorGridRow row = new OperacionValorGridRow();
                addRow(row);
                Tarjeta tarjeta = (Tarjeta) genericEntidadManager.findHeavyById(entidad.getId(), entidad.getTipoEntidad());
                row.setEntidadRelacion(event.getSource());
                openFormaDePagoSearchDialog(row, tarjeta);
        	}

        }
    }

	/**
	 * Without a relation the view is zoomed in before the row is added. When the search created a
	 * line, its entity charge is zeroed and its amount is no longer marked as forced by the user.
	 * The grids are then rebuilt and refreshed. A failed zoom is logged and nothing else is added.
	 */
	private void addFormaDePagoMillaje(Entidad entidadMillaje, EntidadRelacion entidadRelacion) {
		try{
			OperacionValorGridRow row = new OperacionValorGridRow();
			if(entidadRelacion == null)
				maximize();
			else
				row.setEntidadRelacion(entidadRelacion);
			addRow(row);
			openFormaDePagoSearchDialog(row, entidadMillaje);
			if (row.getOperacionValor() != null) {
				row.setCargoEntidad(BigDecimal.ZERO);
				row.getOperacionValor().setMontoForzadoPorUsuario(false);
			}
			recargar();
			refrescar();
		} catch (ExecutionException e) {
            logger.error(e);
        }
	}



    /**
     * A view that was never set or has been disposed counts as inactive, and recargar and
     * refrescar then skip all grid work.
     */
    protected boolean isViewActive() {
    	if (totalesView != null && ! totalesView.isDisposed()) {
    		return true;
    	}
    	return false;
	}



	protected boolean isCreated() {
		return totalesView.isCreated();
	}



	/**
	 * Executing the view's command zooms it, so it runs only when the view is not already zoomed.
	 */
	protected void maximize() throws ExecutionException {
		if (!totalesView.isZoomedView()) {
            totalesView.execute(null);
        }
	}

    /**
     * These thin delegates keep all view access in overridable methods.
     */
    protected void addRow(OperacionValorGridRow row) {
        totalesView.addOperacionValorGridRow(row);
    }

    protected void removeRow(OperacionValorGridRow ovRow) {
        totalesView.removeOperacionValorGridRow(ovRow);
    }

    protected void setRows(List<OperacionValorGridRow> rows) {
        totalesView.setOperacionValorGridRows(rows);
    }

    protected void refresh() {
        totalesView.refresh();
	}

    protected OperacionValorGridRow getOperacionValorSeleccionado() {
        return totalesView.getOperacionValorSeleccionado();
	}

	protected GridAnnotatedBuilder<OperacionValorGridRow> getGridOperacionValor() {
		return totalesView.getGridOperacionValor();
	}

	/**
	 * Opens the concept cell of the selected row for editing.
	 */
	protected void setEditMode() {
		totalesView.edit("concepto", null);
	}


	/**
	 * Full rebuild followed by the incremental sync, so agreement lines added during the rebuild
	 * also get rows.
	 */
	protected void onOperacionPartChange(OperacionPartChange<?> e){
        recargar();
        refrescar();
    } ;

    /**
     * Null limits count as 100. As in porcentajePermitido, the initial row is checked only against
     * the courtesy maximum, and every other row only against the payment-method maximum.
     */
    private boolean montoPermitido(BigDecimal desctoPorcentaje, OperacionValorGridRow row, SegUsuario segUsuario){

    	//Control para el descuento por porcentaje
        BigDecimal dtoMaxGentileza = segUsuario.getMaximoGentileza();
        // Example: with a courtesy maximum of 10, a 15 percent discount on the initial row is
        // refused with a notice.
        if(dtoMaxGentileza == null)
    		dtoMaxGentileza = CIEN;

        if (row instanceof OperacionValorInicialGridRow) {
        	if(BigDecimalUtils.biggerThan(desctoPorcentaje, dtoMaxGentileza)){
            	NotifierDialog.notify("@@com.brinovik.ftpos.plugin.ventas.MontoInvalido",
        			MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.MontoSuperaMaximoPermitidoPorcentaje",
        			new String[]{(dtoMaxGentileza!=null?dtoMaxGentileza.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString():"")}), NotificationType.ERROR);
        		return false;
        	}
        }

        //Control para el descuento de la forma de pago por porcentaje
        BigDecimal dtoMaxFP = segUsuario.getMaximoDescuentoFP();
        if(dtoMaxFP == null)
        	dtoMaxFP = CIEN;

        if (!(row instanceof OperacionValorInicialGridRow)) {
        	if(BigDecimalUtils.biggerThan(desctoPorcentaje, dtoMaxFP)){
            	NotifierDialog.notify("@@com.brinovik.ftpos.plugin.ventas.MontoInvalido",
        					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.MontoSuperaMaximoPermitidoPorcentaje",
        					new String[]{(dtoMaxFP!=null?dtoMaxFP.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString():"")}), NotificationType.ERROR);
        		return false;
        	}
        }
        return true;
    }

    /**
     * Checks the initial row only against the courtesy maximum and every other row only against
     * the payment-method maximum, each treated as 100 when null. Example: with a payment-method
     * maximum of 5, 7 percent on a payment row is refused, while the same 7 on the initial row
     * passes if the courtesy limit allows it.
     */
    private boolean porcentajePermitido(BigDecimal porc, OperacionValorGridRow row, SegUsuario segUsuario){


		//Porcentaje máximo por gentileza
		BigDecimal dtoMaxGentileza = segUsuario.getMaximoGentileza();
		if(dtoMaxGentileza == null)
    		dtoMaxGentileza = CIEN;

    	if((dtoMaxGentileza != null) && (row instanceof OperacionValorInicialGridRow)){
    		if(BigDecimalUtils.biggerThan(porc, dtoMaxGentileza)){
    			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.ventas.PorcentajeInvalido",
    						MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.PorcentajeSuperaMaximoPermitido",
    						new String[]{dtoMaxGentileza.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString()}), NotificationType.ERROR);
    			return false;
    		}
    	}

    	//Máximo Descuento por Forma de Pago permitido
		BigDecimal dtoMaxFP = segUsuario.getMaximoDescuentoFP();
		if(dtoMaxFP == null){
    		dtoMaxFP = CIEN;
    	}



    	if((dtoMaxFP != null) && (row instanceof OperacionValorGridRow)){
    		if(BigDecimalUtils.biggerThan(porc, dtoMaxFP)
    				&& !(row instanceof OperacionValorInicialGridRow)){
    			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.ventas.PorcentajeInvalido",
    		                 MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.PorcentajeSuperaMaximoPermitido",
    		                 new String[]{dtoMaxFP.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString()}), NotificationType.ERROR);
    			return false;
    		}
    	}
        return true;

    }

    public ILocalSession getLocalSession() {
        return localSession;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

	/**
	 * Returns false, so the caller searches by name, when the text is blank, is not a track, or
	 * matches no known card. When it succeeds, the parsed card data stays on the row until the
	 * payment search takes it, and the search opens with the card as the only entity.
	 */
	protected boolean parseCardTrack(TotalesNombreEntidadSelection e) {
		CardTrackParser ctParser = new CardTrackParser();
		OperacionValorGridRow row = e.getSource();
		String trackData = row.getConcepto();
		if (StringUtils.isBlank(trackData)) {
			return false;
		}
		CardData cardData = ctParser.parse(trackData);
		if (cardData == null) {
			return false;
		}
		logger.debug("Datos de la tarjeta leída: " + cardData);
		Tarjeta tarjeta = getCardFromNumber(cardData.getAccount());
		if (tarjeta == null) {
    		return false;
    	}
		row.setCardData(cardData); // removido en openFormaDePagoSearch()
		openFormaDePagoSearchDialog(row, tarjeta);
		return true;
	}

    /**
     * Maps a card account number to a Tarjeta by checking it against the ranges in getCardRanges.
     * The account must be all digits, or Long.parseLong throws NumberFormatException, which leaves
     * parseCardTrack uncaught. The narrowest matching pair wins, so the result does not depend on
     * HashMap iteration order. It returns null when no range matches or when findTarjeta finds or picks
     * nothing.
     */
    private Tarjeta getCardFromNumber(String sAccount) {
    	Long account = Long.parseLong(StringUtils.rightPad(sAccount, 16, '0'));
    	Map<long[], Integer> ranges = getCardRanges();
    	Integer cardId = null;
    	long anchoMinimo = Long.MAX_VALUE;
    	for (Map.Entry<long[], Integer> entry : ranges.entrySet()) {
    		long[] cardRanges = entry.getKey();
			// Each key array holds inclusive pairs of minimum and maximum. The extra increment
			// inside the body moves the index across both values of a pair.
			for (int i = 0; i < cardRanges.length; i++) {
				Long min = cardRanges[i++];
				Long max = cardRanges[i];
				// Bounds are widened to 16 digits by right-padding: min 400000 becomes
				// 4000000000000000 and max 499999 becomes 4999999999999999. A shorter account is
				// right-padded with zeros to 16 digits before it is compared.
				min = Long.parseLong((min.toString() + "0000000000000000").substring(0, 16));
				max = Long.parseLong((max.toString() + "9999999999999999").substring(0, 16));
				if  (account >= min && account <= max && max - min < anchoMinimo) {
	    			cardId = entry.getValue();
	    			anchoMinimo = max - min;
				}
			}
		}
    	if (cardId == null)
    		return null;
    	// The matched id is turned into a name and uppercased, and that name becomes the search
    	// text for the card entity.
    	String cardName = getCardNames().get(cardId).toUpperCase();
    	Tarjeta card = findTarjeta(cardName);
    	if (card == null)
    		return null;
    	card.setCardId(cardId);
    	return card;
    }

    /**
     * Spaces, hyphens and dots become % wildcards, and the name is wrapped in %. Example: "ab-c d"
     * becomes "%ab%c%d%". Only cards created in the parent nodes are searched, and they are sorted
     * by hierarchical node code. A selection dialog always opens, and cancelling returns null.
     */
    protected Tarjeta findTarjeta(String nombreTarjeta) {
		nombreTarjeta = "%" + nombreTarjeta.replaceAll("[ \\-\\.]+", "\\%") + "%";
		List<Tarjeta> cards = genericEntidadManager.findForSearchs(Tarjeta.class, nombreTarjeta, 
				getNodoManager().map("nodoCreacion", getNodoManager().getParentNodes()));
		if (cards == null || cards.isEmpty()) {
			return null;
		}
		Collections.sort(cards, new Comparator<Tarjeta>() {
			@Override
			public int compare(Tarjeta t1, Tarjeta t2) {
				return t1.getNodoCreacion().getCodigoJerarquico().compareTo(t2.getNodoCreacion().getCodigoJerarquico());
			}
		});
		EntidadSearchDialog dialog = new EntidadSearchDialog(
				Tarjeta.class, 
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), cards);
		EntidadSearchGridRow row = dialog.show();
		if (row == null)
			return null;
		return (Tarjeta) row.getEntidad();
	}
    
    /**
     * Built on first use and then reused. The long[] keys hash by identity, so the map is only
     * ever iterated, never looked up by key.
     */
    private Map<long[], Integer> cardRanges;
    protected Map<long[], Integer> getCardRanges() {
    	if (cardRanges != null)
    		return cardRanges;
		// Each value is the card id that getCardNames turns into a search name.
		Map<long[], Integer> ranges = new HashMap<long[], Integer>();
		ranges.put(new long[] { 400000, 499999 }, 1);
		ranges.put(new long[] {
			10038300, 10038399, 20128200, 20128299,
			30880000, 30949999, 30960000, 31029999, 31120000, 31209999, 31580000, 31599999,
			33370000, 33499999,
			35280000, 35899999,
			51000000, 56999999
		}, 2);
		ranges.put(new long[] { 50110500, 50110599 }, 3);
		ranges.put(new long[] { 340000, 349999, 370000, 379999 }, 4);
		ranges.put(new long[] { 58956200, 58956299 }, 5);
		ranges.put(new long[] { 41176300, 41176599 }, 6);
		ranges.put(new long[] {6034889400l, 6034889499l}, 7);
		ranges.put(new long[] {6034889800l, 6034889899l}, 8);
		ranges.put(new long[] {6034889500l, 6034889599l}, 9);
		ranges.put(new long[] {50109000l, 50110999l}, 10);
		ranges.put(new long[] {
			58965700, 58965799, 60352200, 60352299, 60420100, 60440099
		}, 11);
		ranges.put(new long[] {
			50700000, 50709999, 58952100, 58952199, 58989200, 58989299
		}, 12);
		ranges.put(new long[] { 60608700, 60608799 }, 13);
		ranges.put(new long[] { 60349300, 60349399 }, 14);
		ranges.put(new long[] { 627170000, 627170999 }, 15);
		ranges.put(new long[] {5044080000l, 5044089999l}, 16);
		ranges.put(new long[] {5899550000l, 5899558999l}, 17);
		ranges.put(new long[] { 5045200000l, 5045209999l }, 18);
		ranges.put(new long[] { 50110100, 50110199 }, 19);
		ranges.put(new long[] {5045330000l, 5045339999l}, 20);
		ranges.put(new long[] { 5045700000l, 5045709999l }, 21);
		ranges.put(new long[] {
			5044460000l, 5044469999l, 1570000, 1579999
		}, 22);
		ranges.put(new long[] {
			5043380000l, 5043389999l, 6281660000l, 6281669999l, 6278650000l, 6278659999l, 6392100000l, 6392109999l,
		}, 23);
		ranges.put(new long[] {
			5047800000l, 5047809999l, 6394310000l, 6394319999l, 5047630000l, 5047639999l, 6063280000l, 6063289999l
		}, 24);
		ranges.put(new long[] {5046560000l, 5046569999l}, 25);
		ranges.put(new long[] {6000010000l, 6000019999l, 6271800000l, 6271809999l}, 26);
		ranges.put(new long[] {
			50478100l, 50478100l, 63951700, 63951799
		}, 27);
		ranges.put(new long[] {5047440000l, 5047441999l}, 28);
		ranges.put(new long[] {5047442000l, 5047449999l}, 29);
		ranges.put(new long[] {5048020000l, 5048029999l}, 30);
		ranges.put(new long[] {5049060000l, 5049069999l}, 31);
		ranges.put(new long[] {5047570000l, 5047579999l}, 32);
		ranges.put(new long[] {5045680000l, 5045689999l}, 33);
		ranges.put(new long[] {5049620000l, 5049629999l}, 34);
		ranges.put(new long[] {6032880000l, 6032889999l}, 35);
		ranges.put(new long[] { 50474300000l, 50474399999l }, 36);
		ranges.put(new long[] { 6219780000l, 6219789999l }, 37);
		ranges.put(new long[] { 62762000, 62762099 }, 38);
		ranges.put(new long[] { 62763400, 62763499 }, 39);
		ranges.put(new long[] { 62764900, 62764999 }, 40);
		ranges.put(new long[] { 60316700, 60316799 }, 41);
		ranges.put(new long[] { 62804800, 62804899 }, 42);
		ranges.put(new long[] { 60494000, 60494099 }, 43);
		ranges.put(new long[] { 62816100, 62816199 }, 44);
		ranges.put(new long[] { 60490800, 60490899 }, 45);
		ranges.put(new long[] { 30837900, 30837999 }, 46);
		ranges.put(new long[] { 63977000, 63977099 }, 47);
		ranges.put(new long[] { 60639600, 60639699 }, 48);
		ranges.put(new long[] { 62740100, 62740199 }, 49);
		ranges.put(new long[] {
			60481500, 60481599, 30846200, 30846299
		}, 50);
		ranges.put(new long[] {50110700, 50110799}, 51);
		ranges.put(new long[] {6033170000l, 6033170000l}, 52);
		ranges.put(new long[] {4093030000l, 4093880099l}, 53);
		ranges.put(new long[] {5045690000l, 5045699999l}, 54);
		ranges.put(new long[] {5078580000l, 5078589999l}, 55);
		ranges.put(new long[] {5047360000l, 5047369999l}, 56);
		ranges.put(new long[] {5046800000l, 5046809999l}, 57);
		ranges.put(new long[] {6034160000l, 6034169999l}, 58);
		ranges.put(new long[] {
			5046080000l, 5046089999l, 5047710000l, 5047719999l
		}, 59);
		ranges.put(new long[] {5047880000l, 5047889999l}, 60);
		ranges.put(new long[] {50440800l, 50440899l}, 61);
		ranges.put(new long[] {589955900l, 589958999l}, 62);
		ranges.put(new long[] {10060000, 10069999}, 63);
		ranges.put(new long[] {62713800, 62713899}, 64);
		ranges.put(new long[] {60328700, 60328799}, 65);
		ranges.put(new long[] {42496800l, 42496899l}, 66);
		ranges.put(new long[] {50498500, 50498599}, 67);
		ranges.put(new long[] {62769700, 62769799}, 68);
		ranges.put(new long[] {63913000, 63913099}, 69);
		ranges.put(new long[] {62767800, 62767899}, 70);
		ranges.put(new long[] {60369800, 60369899}, 71);
		ranges.put(new long[] {62726100, 62726199}, 72);
		ranges.put(new long[] {63928300, 63928399}, 73);
		ranges.put(new long[] {
			42496500, 42496799, 42496900, 42496999
		}, 74);
		ranges.put(new long[] {63955000, 63955099}, 75);
		ranges.put(new long[] {48701700, 48701799}, 76);
		ranges.put(new long[] {50436300, 50436399}, 77);
		ranges.put(new long[] {6361272310l, 6361272399l}, 78);
    	cardRanges = ranges;
		return cardRanges;
    }
    
    /**
     * Built on first use and then reused. Some ids share the same name, and findTarjeta then
     * receives the same search text for them.
     */
    private Map<Integer, String> cardNames;
    protected Map<Integer, String> getCardNames() {
    	if (cardNames != null) 
    		return cardNames;
        Map<Integer, String> cards = new HashMap<Integer, String>();
        cards.put(1, "Visa");
        cards.put(2, "Mastercard");
        cards.put(3, "Argencard");
        cards.put(4, "Amex");
        cards.put(5, "Naranja");
        cards.put(6, "Naranja-Visa");
        cards.put(7, "Tarjeta Shopping");
        cards.put(8, "Tarjeta Argenta");
        cards.put(9, "Supercard");
        cards.put(10, "Lider");
        cards.put(11, "Cabal");
        cards.put(12, "Carta Credencial");
        cards.put(13, "Casa Campo");
        cards.put(14, "Tarjeta Mas");
        cards.put(15, "Kadicard");
        cards.put(16, "Favacard");
        cards.put(17, "Cliper");
        cards.put(18, "Credimas");
        cards.put(19, "Prepaga Privada");
        cards.put(20, "Credial");
        cards.put(21, "Empresur");
        cards.put(22, "Carta Andina");
        cards.put(23, "Italcred");
        cards.put(24, "Unired");
        cards.put(25, "Patagonia 365");
        cards.put(26, "CMR Falabella");
        cards.put(27, "CFSA");
        cards.put(28, "Maxima");
        cards.put(29, "Confiable");
        cards.put(30, "Saltcard");
        cards.put(31, "Fiel");
        cards.put(32, "Mendoza P. S.");
        cards.put(33, "Compras NQN");
        cards.put(34, "Sidecreer");
        cards.put(35, "Crediguia");
        cards.put(36, "Sanidad");
        cards.put(37, "SuCredito");
        cards.put(38, "Coopeplus");
        cards.put(39, "Primicia");
        cards.put(40, "Titanio");
        cards.put(41, "TCI");
        cards.put(42, "Noa Express");
        cards.put(43, "Nexo");
        cards.put(44, "Nexo");
        cards.put(45, "Global Red");
        cards.put(46, "Sodexho Pass");
        cards.put(47, "Premier");
        cards.put(48, "Tarjeta Unica");
        cards.put(49, "BBPS");
        cards.put(50, "Edenred");
        cards.put(51, "Ticket Nación BNA");
        cards.put(52, "Azulcred");
        cards.put(53, "Calden");
        cards.put(54, "Carta Automatica");
        cards.put(55, "Cetelem");
        cards.put(56, "Club-Este");
        cards.put(57, "Confina");
        cards.put(58, "Consumax");
        cards.put(59, "Credired");
        cards.put(60, "Data 2000");
        cards.put(61, "Favacard");
        cards.put(62, "Multipunto");
        cards.put(63, "Vycard");
        cards.put(64, "Amiga");
        cards.put(65, "Avantcard");
        cards.put(66, "BTF Social");
        cards.put(67, "Canciller");
        cards.put(68, "CentroCard");
        cards.put(69, "Club La Nacion");
        cards.put(70, "CrediCash");
        cards.put(71, "Decana");
        cards.put(72, "Emecard");
        cards.put(73, "Faro");
        cards.put(74, "Fueguina");
        cards.put(75, "Fullcard");
        cards.put(76, "Nativa");
        cards.put(77, "Nevada");
        cards.put(78, "OpenCard");
        cardNames = cards;
        return cardNames;
    }

    /**
     * Null until a controller has finished init.
     */
    public static TotalesController getInstance() {
        return instance;
    }
    
    /**
     * Title for the panel: the operation type, then the voucher letter, then " (ELE)" or " (MAN)"
     * for modes E and M. Example: letter A and mode E give the type followed by " A (ELE)". For a
     * ticket voucher the letter is cleared on the voucher itself first, so tickets never show a
     * letter.
     */
    protected String formatearTipoOperacionConLetraFactura() {
		OperacionModel model = getModelFacturador();
		String letra = "";
		String esFiscal = "";
		Valor comprobante = model.getComprobante();
		
		if (comprobante != null && TipoValorBase.isTipoValorTicket(comprobante.getTipoValor().getId()))
			comprobante.setLetraFactura(null);
		
		if (comprobante != null && comprobante.getLetraFactura() != null) {
			letra = " " + comprobante.getLetraFactura();
		}
		if (comprobante != null && comprobante.getEsFiscal() != null) {
			String modo = comprobante.getEsFiscal();
			if (modo.equals("E")) {
				esFiscal = " (ELE)";
			}
			if (modo.equals("M")) {
				esFiscal = " (MAN)";
			}
		}
		return model.getOperacion().getTipoOperacion().toString() + letra + esFiscal;
	}

	/**
	 * Loads the entity's grouping entity, its node-per-entity data for the session node, and its
	 * node list. Any failure is logged with the entity's short name and is not passed on, so the
	 * load handler goes on with what was loaded.
	 */
	private void inicializarEntidad(Entidad entidad) {
		try {
			getClienteManager().initialize(entidad, entidad.getEntidadAgrupadora()); // hay q forzar la carga de relation
	        getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(entidad), getNodoManager().getNodoSesion());
	        getClienteManager().initialize(entidad, entidad.getNodosPorEntidad());
		} catch (Exception e) {
			logger.error("Falla de inicialización de la Entidad : " + entidad.getNombreCorto() + " " + e.getMessage());
		}
	}
    

}
