/*
 * Collects a supplier invoice (factura) and, when one is supplied, its delivery note (remito) for
 * a set of ordered items, then builds or updates a Valor from the entries. Each public entry point
 * (show, showFacturaDigital, showRemito) sets the mode fields first, calls create() so
 * createDialogAreaControls builds the widgets from that state, and then opens the shell, except
 * showRemito, which goes straight to okPressed. Choosing an invoice subtype runs generarFactura,
 * which creates the comprobante from itemsAFacturar and fills the concept grid; later, the INS/DEL
 * keys and buttons move concepts between the grid and listadoConceptosDisponibles. On
 * confirmation, okPressed calls confirmarOperacion, which copies the widgets into the comprobante,
 * validates them in datosValidos and asks the user, and the finalizaFactura/finalizaRemito flags
 * decide whether the dialog stays open. The class runs its own SWT event loop in open, so show can
 * return the comprobante once the shell is disposed.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.controls.FTPosTime;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.concepto.SubTipoValorCptoSearchDialog;
import com.brinovik.ftpos.commons.search.concepto.SubTipoValorCptoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.pedido.TipoPedidoSearchBox;
import com.brinovik.ftpos.commons.search.tipo.valor.SubTipoValorSearchBox;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.entidad.manager.ValidacionResult;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftpos.grid.event.RowsAddedEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.model.ItemFacturaGridRow;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaCompra;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * The RowsAddedEventListener callback is implemented empty, so grid rows are tracked only through
 * the explicit agregarRow/eliminarRow paths and the property listeners set up in
 * createGridItemsFactura.
 */
public class IngresoFacturaDialog extends AbstractOkCancelOnlyFTPosDialog implements RowsAddedEventListener
{
	private FTPosDate inFechaCae;
	private FTPosDate inFechaVencimientoFactura;
	private FTPosDate inFechaFactura;
    private FTPosDate inRemitoFecha;
	private FTPosDate inFechaRecibido;
	private FTPosTime inHoraRecibido;
	private FTPosFreeText inObservaciones;
	private FTPosFreeText inFacturaLetra;
	private FTPosFreeText inFacturaNumero;
	private FTPosFreeText inNumeroCae;
	private FTPosFreeText inResumen;
	private FTPosFreeText inRemitoNumero;
	private FTPosFreeText inRemitoLetra;
	private SubTipoValorSearchBox inTipoFactura;
	private TipoPedidoSearchBox inTipoPedido;
	/**
	 * Grid that shows one ItemFacturaGridRow per ValorConcepto of the comprobante, not the
	 * invoiced products.
	 */
	private GridAnnotatedBuilder<ItemFacturaGridRow> gridItemsFC;
	
	private final ILocalSession localSession;
	private final ICoreManager coreManager;
	private final TipoOperacionProvider tipoOperacionProvider;
	private final INodoPorEntidadManager nodoPorEntidadManager;
	private final IBasicReadOnlyManager<TipoPedido> tipoPedidoManager;
	private final IEntidadManager<Caja, EntidadRelacion> cajaManager;
	
	/**
	 * Ids given to createFTPosButton for the concept buttons and matched in
	 * resolveCustomButtonPressed.
	 */
	private static final int ID_BTN_INS = 100;
	private static final int ID_BTN_DEL = 101;
	/**
	 * Set by show or showRemito before create(); while true, the invoice group, observations and
	 * order type are disabled and OK goes through the remito-only path.
	 */
	private boolean remitoOnly = false;
	/**
	 * Set only by showRemito; it makes usuarioAceptaGrabarFC accept without asking the user.
	 */
	private boolean confirmaAutomaticamente = false;
	/**
	 * Completion flags: okPressed keeps the dialog open while either is false, and
	 * validarTalonario, the number fields and confirmarOperacion set them.
	 */
	private Boolean finalizaRemito;
	private Boolean finalizaFactura;
	/**
	 * Subtypes offered by inTipoFactura; filled by populateData, or by showFacturaDigital with the
	 * single subtype of the shown invoice, and left null when there are no operation types.
	 */
	List<SubTipoValor> subTiposValor = null;
	/**
	 * The voucher being built; generarFactura replaces it on every type selection,
	 * showFacturaDigital takes it from the caller, cancelPressed clears it, and show returns it.
	 */
	private Valor comprobante;
	/**
	 * Delivery note given by the caller; when null, the remito group is disabled and its
	 * validation in datosValidos is skipped.
	 */
	private Valor remito;
    private final List<TipoOperacion> tiposOperacion;
	/**
	 * Order lines that generarFactura turns into invoice items; cargarDatosComprobante also falls
	 * back to the entity of the first line's pedido, so it must be non-empty when no entidad is
	 * set.
	 */
	private List<ItemPedido> itemsAFacturar;
	/**
	 * Concepts of the current subtype that are not on the grid; agregarRow moves one from here to
	 * the grid, and eliminarRow moves it back.
	 */
	private List<SubTipoValorCpto> listadoConceptosDisponibles;
	private EntidadThin entidad;
	/**
	 * True only while showFacturaDigital is running; it turns generarFactura and
	 * cargarDatosComprobante into no-ops so the given invoice is not rebuilt or overwritten.
	 */
	private boolean facturaDigital = false;
	/**
	 * Maps a voucher number fragment to whether items may still be added to it;
	 * existeEnComprobantesCargados reads it when a number fails talonario validation.
	 */
	private Map<String, Boolean> comprobantesCargadosVsPermiteAgregarItems = new HashMap<>();

	protected void setEntidad(EntidadThin entidad) {
		this.entidad = entidad;
	}
	
	
	protected EntidadThin getEntidad() {
		return entidad;
	}

	/**
	 * Stores the managers and derives nodoPorEntidadManager from coreManager, so coreManager must
	 * be non-null; the dialog starts non-blocking and each entry point switches blocking on before
	 * opening.
	 */
	public IngresoFacturaDialog(Shell parentShell, ICoreManager coreManager, 
			TipoOperacionProvider tipoOperacionProvider, ILocalSession localSession, 
			IBasicReadOnlyManager<TipoPedido> tipoPedidoManager,
			IEntidadManager<Caja, EntidadRelacion> cajaManager,
			TipoOperacion...tiposOperacion) {
		super(parentShell);
		setWindowTitle("Ingreso de Factura");
		this.coreManager = coreManager;
		this.nodoPorEntidadManager = coreManager.getGenericEntidadManager().getNodoPorEntidadManager();
		this.localSession = localSession;
		this.tipoOperacionProvider = tipoOperacionProvider;
		this.tipoPedidoManager = tipoPedidoManager;
        // A null varargs array leaves tiposOperacion null, and populateData then returns without
        // loading any subtypes.
        if (tiposOperacion != null) {
            this.tiposOperacion = Arrays.asList(tiposOperacion);
        } else {
            this.tiposOperacion = null;
        }
        this.cajaManager = cajaManager;
        setForceMaximizedWindow(true);
        setBlockOnOpen(false);
        setShellStyle(SWT.DIALOG_TRIM);
        // Both flags start false, so okPressed cannot finish until a number has been entered or
        // validated.
        this.finalizaRemito = false;
        this.finalizaFactura = false;
	}
	
	/**
     * Create contents of the dialog.
     * @param parent
     */
	@Override
    protected void createDialogAreaControls(Composite parent) 
	{
		// Must run before createControlesSearchFC, because the subtype search box is built from
		// subTiposValor and does not read it again.
		populateData();
		parent.setLayout(new GridLayout(2, false));

		Group grpFactura = createGroupFC(parent);
		
		createControlesSearchFC(grpFactura);
		createControlesLetraFC(grpFactura);
		createControlesNroFC(grpFactura);
		createControlesFechaFC(grpFactura);
		createControlesVencimientoFC(grpFactura);
		Group grpCae = createControlesCAE(grpFactura);
		Group grpRecibido = createControlesFechaHoraRecibido(grpFactura);
		createControlesResumen(grpFactura);
		createControlesTipoPedido(grpFactura);
		// The remito and observation controls go in the outer two-column layout, beside the
		// invoice group, which spans three rows.
		createControlesRemito(parent);
		createControlesObservaciones(parent);
		createGridItemsFactura(parent);
		
		// In remito-only mode, the invoice groups are shown grey on top of being disabled in
		// createGroupFC.
		if (remitoOnly) {
			grpFactura.setBackground(GUIHelper.COLOR_GRAY);
			grpCae.setBackground(GUIHelper.COLOR_GRAY);
			grpRecibido.setBackground(GUIHelper.COLOR_GRAY);
		}
		// Limits tab traversal in the invoice group to the listed controls, in that order, so the
		// order-type box is skipped.
		grpFactura.setTabList(new Control[] { inTipoFactura, inFacturaLetra ,inFacturaNumero, 
				inFechaFactura, inFechaVencimientoFactura, grpCae, grpRecibido, inResumen });
		parent.layout();
	}

	private Group createGroupFC(Composite parent) {
		Group grpFactura = new Group(parent, SWT.NONE);
		grpFactura.setLayoutData(new GridData(16384, 128, false, false, 1, 3));
		grpFactura.setText("Factura");
		grpFactura.setFont(ApplicationConfigurations.FONT_MEDIUM);
		// The whole invoice group, with every child control, is disabled when only the delivery
		// note is entered.
		grpFactura.setEnabled(!remitoOnly);
		grpFactura.setLayout(new GridLayout(2, false));
		return grpFactura;
	}

	private void createControlesSearchFC(Group grpFactura) {
		inTipoFactura = new SubTipoValorSearchBox(grpFactura, SWT.NONE, subTiposValor);
		GridLayout layoutTipoFactura = (GridLayout) inTipoFactura.getLayout();
		layoutTipoFactura.marginLeft = 7;
		inTipoFactura.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		// Choosing a subtype always builds a fresh comprobante through generarFactura with
		// nuevo=true; clearing the choice drops the comprobante, the available concepts and every
		// grid row.
		inTipoFactura.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó tipo de factura: " + (inTipoFactura.getValue() != null? ((TipoBasicNodoSearchGridRow<?>) inTipoFactura.getValue()).getDisplayText() : "ninguno"));
				@SuppressWarnings("unchecked")
				TipoBasicNodoSearchGridRow<SubTipoValor> stv = inTipoFactura.getValue();
				if (stv != null) {
					generarFactura(true, stv.getTipo(), null);
				} else {
					comprobante = null;
					listadoConceptosDisponibles = null;
					gridItemsFC.removeAllRows();
				}
			}
		});
	}

	private void createControlesLetraFC(Group grpFactura) {
		FTPosLabel lblLetra = new FTPosLabel(grpFactura, "Letra");
		GridLayout layoutLetra = (GridLayout) lblLetra.getLayout();
		layoutLetra.marginLeft = 7;
		inFacturaLetra = new FTPosFreeText(grpFactura);
		// The invoice letter holds one character and is shown in upper case;
		// cargarDatosComprobante also upper-cases it when copying.
		inFacturaLetra.setTextLimit(1);
		inFacturaLetra.setUpperCase(true);
	}

	private void createControlesNroFC(Group grpFactura) {
		FTPosLabel lblNumero = new FTPosLabel(grpFactura, "Número");
		GridLayout layoutNumero = (GridLayout) lblNumero.getLayout();
		layoutNumero.marginLeft = 7;
		inFacturaNumero = new FTPosFreeText(grpFactura);
		inFacturaNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		inFacturaNumero.setTextLimit(15);
		// When the number field loses focus with text in it, the number is normalised, copied into
		// the comprobante and checked against the talonario before the flags are set.
		inFacturaNumero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (StringUtils.isNotEmpty(inFacturaNumero.getText())) {
					inFacturaNumero.setText(coreManager.getValorManager().normalizarNumeroComprobante(inFacturaNumero.getText(), false));
	                // cargarDatosComprobante runs first so the comprobante carries the typed
	                // number when validarNumeracion checks it.
	                cargarDatosComprobante();
	                validarTalonario(comprobante, inFacturaNumero.getText());
	                // Checked again because validarTalonario blanks inFacturaNumero when the
	                // numbering is rejected.
	                if (!StringUtils.isEmpty(inFacturaNumero.getText())) {
	                    finalizaFactura = true;
	                }
	                // An empty delivery-note number is filled with the invoice number, e.g.
	                // invoice 0001-123 makes the remito 0001-123, and the remito counts as done.
	                if (StringUtils.isEmpty(inRemitoNumero.getText()) && StringUtils.isNotEmpty(inFacturaNumero.getText())) {
	                    inRemitoNumero.setText(inFacturaNumero.getText());
	                    finalizaRemito = true;
	            	}
				}
			}
		});
	}

	private void createControlesFechaFC(Group grpFactura) {
		FTPosLabel lblFecha = new FTPosLabel(grpFactura, "Fecha");
		GridLayout layoutFecha = (GridLayout) lblFecha.getLayout();
		layoutFecha.marginLeft = 7;
		inFechaFactura = new FTPosDate(grpFactura);
		// Only for subtypes whose TipoValor is ID_FACTURA_DE_COMPRA_POS does a new invoice date
		// recompute the due date; the entity's NodoPorEntidad is loaded once for the session node
		// and cached on entidad.
		inFechaFactura.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó fecha de factura");
				if (inTipoFactura != null && inTipoFactura.getValue() != null && TipoValorBase.ID_FACTURA_DE_COMPRA_POS.equals(
						((SubTipoValor) ((TipoBasicNodoSearchGridRow<?>)
										inTipoFactura.getValue()).getBaseEntity()).getTipoValor().getId())) {
					if (entidad.getNodoPorEntidad() == null) {
						entidad.setNodoPorEntidad(nodoPorEntidadManager.findByNode(entidad, coreManager.getNodoManager().getNodoSesion()));
					}
					// Passing a null due date forces calcularFechaVencimiento to derive one from
					// the payment terms instead of keeping a given date.
					calcularFechaVencimiento(inFechaFactura.getSelection(), null);
				}
			}
		});
	}

	private void createControlesVencimientoFC(Group grpFactura) {
		FTPosLabel lblVencimiento = new FTPosLabel(grpFactura, "Vencimiento");
		GridLayout layoutVencimiento = (GridLayout) lblVencimiento.getLayout();
		layoutVencimiento.marginLeft = 7;
		inFechaVencimientoFactura = new FTPosDate(grpFactura);
	}

	/**
	 * The CAE/CAI number and date are copied into numeroAutorizacion and fechaAutorizacion by
	 * cargarDatosComprobante.
	 */
	private Group createControlesCAE(Group grpFactura) {
		Group grpCae = new Group(grpFactura, SWT.NONE);
		grpCae.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		grpCae.setText("CAE/CAI");
		grpCae.setFont(ApplicationConfigurations.FONT_MEDIUM);
		grpCae.setLayout(new GridLayout(2, false));
		
		FTPosLabel label = new FTPosLabel(grpCae, "Número");
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.widthHint = 61;
		label.setLayoutData(gd_label);
		
		inNumeroCae = new FTPosFreeText(grpCae);
		inNumeroCae.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new FTPosLabel(grpCae, "Fecha");
		
		inFechaCae = new FTPosDate(grpCae);
		return grpCae;
	}

	/**
	 * The received date and time start at the moment the dialog is built, and getCalendar(date,
	 * time) later joins them into the comprobante's fechaAdicional.
	 */
	private Group createControlesFechaHoraRecibido(Group grpFactura) {
		Group grpRecibido = new Group(grpFactura, SWT.NONE);
		grpRecibido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		grpRecibido.setText("Recibido");
		grpRecibido.setFont(ApplicationConfigurations.FONT_MEDIUM);
		grpRecibido.setLayout(new GridLayout(2, false));
		
		FTPosLabel lblRecibido = new FTPosLabel(grpRecibido, "Fecha");
		GridData gdLblRecibido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblRecibido.widthHint = 61;
		lblRecibido.setLayoutData(gdLblRecibido);
		inFechaRecibido = new FTPosDate(grpRecibido);
		inFechaRecibido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		Date fechaActual = Calendar.getInstance().getTime();
		inFechaRecibido.setSelection(fechaActual);
		
		new FTPosLabel(grpRecibido, "Hora");
		inHoraRecibido = new FTPosTime(grpRecibido);
		inHoraRecibido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		inHoraRecibido.setSelection(fechaActual);
		return grpRecibido;
	}

	private void createControlesResumen(Group grpFactura) {
		FTPosLabel lblResumenNro = new FTPosLabel(grpFactura, "Resumen Nº");
		GridLayout layoutResumen = (GridLayout) lblResumenNro.getLayout();
		layoutResumen.marginLeft = 7;
		inResumen = new FTPosFreeText(grpFactura);
		inResumen.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	}

	private void createControlesTipoPedido(Group grpFactura) {
		FTPosLabel lblTipoPedido = new FTPosLabel(grpFactura, "Tipo Pedido");
		GridLayout layoutTipoPedido = (GridLayout) lblTipoPedido.getLayout();
		layoutTipoPedido.marginLeft = 7;
		// The order type is required by datosValidos and by the digital path of
		// confirmarOperacion.
		inTipoPedido = new TipoPedidoSearchBox(grpFactura, SWT.NONE, coreManager, getTipoPedidoManager(), null);
		inTipoPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Outside remito-only mode, the first TipoPedido named "Droguería" among the parent nodes
		// is preselected, if any exists; in remito-only mode, the box is disabled.
		if(!remitoOnly){
			Map<String, Object> params = new HashMap<>();
			params.put("nodo", coreManager.getNodoManager().getParentNodes());
			params.put("nombre", "Droguería");
			List<TipoPedido> tipoPedDrogList = getTipoPedidoManager().find(params);
			if (tipoPedDrogList != null && tipoPedDrogList.size() > 0) {
				inTipoPedido.setValue(tipoPedDrogList.get(0));
			}
		} else {
			inTipoPedido.setEnabled(false);
		}
	}

	/**
	 * Builds the delivery-note group; with no remito it is greyed and disabled, and otherwise a
	 * number or date the remito already has is shown and locked.
	 */
	private void createControlesRemito(Composite parent) {
        Group grpFechas = new Group(parent, SWT.NONE);
        grpFechas.setLayoutData(new GridData(16384, 128, false, false, 1, 1));
        grpFechas.setLayout(new GridLayout(2, false));
        grpFechas.setText("Remito");
        grpFechas.setFont(ApplicationConfigurations.FONT_MEDIUM);

        new FTPosLabel(grpFechas, "Letra");
        inRemitoLetra = new FTPosFreeText(grpFechas);
        inRemitoLetra.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        inRemitoLetra.setTextLimit(1);
        inRemitoLetra.setUpperCase(true);

        new FTPosLabel(grpFechas, "Número");
        inRemitoNumero = new FTPosFreeText(grpFechas);
        inRemitoNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        inRemitoNumero.setTextLimit(15);
        // Enter, keypad Enter or F10 in the number field validates the delivery note at once;
        // doit=false cancels the key so it is not handled further.
        inRemitoNumero.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (esTeclaConfirmacion(e)) {
                    e.doit = false;
                    tratarDatosRemito();
                }
            }

            // True for Enter, keypad Enter and F10, and false for any other key.
            private boolean esTeclaConfirmacion(KeyEvent e) {
                if ((e.keyCode != SWT.CR) && (e.keyCode != SWT.KEYPAD_CR) && (e.keyCode != SWT.F10) && (e.keyCode != SWT.CR)) {
                    return false;
                };
                    return true;
            }
        });
        
        new FTPosLabel(grpFechas, "Fecha");
        inRemitoFecha = new FTPosDate(grpFechas);
        
        if (remito == null) {
            grpFechas.setBackground(GUIHelper.COLOR_GRAY);
            inRemitoFecha.setEnabled(false);
            inRemitoNumero.setEnabled(false);
            inRemitoLetra.setEnabled(false);
        } else {
            // A remito that already has a codification shows it and locks the field, so
            // tratarDatosRemito's cargarDatosRemito keeps that value.
            if (StringUtils.isNotBlank(remito.getCodificacion())) {
            	inRemitoNumero.setText(remito.getCodificacion());
            	coreManager.getValorManager().normalizarNumeroComprobante(inRemitoNumero.getText(), false);
            	inRemitoNumero.setEnabled(false);
            }
            if (remito.getFechaEmision() != null) {
            	inRemitoFecha.setSelection(remito.getFechaEmision().getTime());
            	inRemitoFecha.setEnabled(false);
            }            
        }
        // The letter is set to "R" and locked in both branches; showRemito may later replace it
        // with the invoice's letter.
        inRemitoLetra.setText("R");
		inRemitoLetra.setEnabled(false);
		grpFechas.setTabList(new Control[] { inRemitoLetra, inRemitoNumero, inRemitoFecha });
	}
	
	/**
	 * A blank number is refused with a notification; otherwise the number is normalised, written
	 * into remito and checked against the talonario, and the dialog confirms only if the remito
	 * still has a codification, because a rejected number is cleared by validarTalonario.
	 */
	private void tratarDatosRemito() {
		// The remito must be non-null here, since cargarDatosRemito reads it directly.
		if (StringUtils.isBlank(inRemitoNumero.getText())) {
			notificar("@@Validation", "@@EnterDeliveryNoteNumber", NotificationType.ERROR);
			inRemitoNumero.forceFocus();
			return;
		}
		inRemitoNumero.setText(coreManager.getValorManager().normalizarNumeroComprobante(inRemitoNumero.getText(), false));
		// cargarDatosRemito only fills the codification when the remito has none, so a number the
		// remito already carried is kept over the typed one.
		cargarDatosRemito();
		validarTalonario(remito, inRemitoNumero.getText());
		inRemitoNumero.setFocus();
		// Reaching okPressed from here lets Enter in the number field finish the whole remito-only
		// flow.
		if (StringUtils.isNotBlank(remito.getCodificacion())) {
			finalizaRemito = true;
			okPressed();
		}
	}
	
	private void createControlesObservaciones(Composite parent) {
		new FTPosLabel(parent, "Observaciones (Ctrl+Tab para salir)");
		inObservaciones = new FTPosFreeText(parent);
		inObservaciones.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Observations belong to the invoice, so they are disabled and grey when only the delivery
		// note is entered.
		inObservaciones.setEnabled(!remitoOnly);
		if (remitoOnly) {
			inObservaciones.setBackground(GUIHelper.COLOR_GRAY);
		}
	}

	/**
	 * Builds the concept grid from the annotations of ItemFacturaGridRow; an InvalidGridException
	 * is rethrown unchecked, so a bad row definition stops dialog creation.
	 */
	private void createGridItemsFactura(Composite parent) {
    	 try {
     		gridItemsFC = new GridAnnotatedBuilder<>(parent, ItemFacturaGridRow.class);
     		gridItemsFC.build();
     		gridItemsFC.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
     		parent.setLayout(new GridLayout(2, false));
     		gridItemsFC.refresh();
     		// INSERT and DEL are handled on key release and do the same as the CONCEPTO INS/DEL
     		// buttons.
     		gridItemsFC.addKeyListener(new KeyAdapter() {
                	@Override
                public void keyReleased(KeyEvent e) {
                		if (e.keyCode == SWT.INSERT) {
                			logger.trace("Se presionó INSERT en grilla de ítems de factura");
							agregarRow();
						}
                    if (e.keyCode == SWT.DEL) {
                    	logger.trace("Se presionó DEL en grilla de ítems de factura");
            			eliminarRow(); 
                    }
                }
                });
     		// Editing a row's amount or its formula lock recomputes the concepts of whichever
     		// comprobante the field holds when the event fires.
     		PropertyChangeListener recalcularConceptosListener = new PropertyChangeListener() {
     			@Override
     			public void propertyChange(PropertyChangeEvent evt) {
     				coreManager.getConceptoManager().recalcularValoresConcepto(comprobante, false);
     			}
     		};
     		gridItemsFC.getPropertyChangeSupport().addPropertyChangeListener("monto", recalcularConceptosListener);
     		gridItemsFC.getPropertyChangeSupport().addPropertyChangeListener("bloqueaFormula", recalcularConceptosListener);
     	} catch (InvalidGridException e) {
     		throw new RuntimeException(e);
     	}
    }
	
	/**
     * Create contents of the button bar.
     *
     * @param parent
     */
    @Override
    protected void createCustomButtonsForButtonBar(Composite parent) 
    {
    	// Two CONCEPTO buttons, bound to the INSERT and DEL keys, sit next to OK and Cancel.
    	createFTPosButton(parent, ID_BTN_INS,
	                  "CONCEPTO", "INS", SWT.NONE, SWT.INSERT);
    	createFTPosButton(parent, ID_BTN_DEL,
	                  "CONCEPTO", "DEL", SWT.NONE, SWT.DEL);
       
    }
    
    @Override
    protected void setFocusFirstControl()
    {
        // Focus starts on the delivery-note number, which the remito-only flow confirms with
        // Enter.
        inRemitoNumero.setFocus();
    }
    
    /**
     * Handle button pressed.
     *
     * @param buttonId - id of the button pressed
     */
    @Override
    protected void buttonPressed(int buttonId) 
    {
		// In remito-only mode, OK validates the delivery note instead of calling the superclass;
		// tratarDatosRemito calls okPressed itself when the number is accepted, so this path only
		// returns.
		if (IDialogConstants.OK_ID == buttonId) {
			if (remitoOnly){
				tratarDatosRemito();
				if (!finalizaRemito) {
	            	return;
	            }
			} else {
				// In the normal mode, OK goes through the superclass handler, which leads to the
				// okPressed override below.
				super.buttonPressed(buttonId);
			}
        } else if (IDialogConstants.CANCEL_ID == buttonId) {
            super.buttonPressed(buttonId);
        } else if (ID_BTN_DEL != buttonId) {
            // Custom ids such as ID_BTN_INS are routed to resolveCustomButtonPressed.
            resolveCustomButtonPressed(buttonId);
        }
    }
    
    protected void resolveCustomButtonPressed(final int buttonId)
    {
        switch (buttonId) 
        {
            case ID_BTN_INS:
            	logger.trace("Se presionó botón CONCEPTO INS en IngresoFactura");
            	agregarRow();
            break;
            case ID_BTN_DEL:
            	logger.trace("Se presionó botón CONCEPTO DEL en IngresoFactura");
            	eliminarRow();
            break;

            default:
            	break;
        }
    }
    
    /**
     * Decides the completion flags for a voucher number. A null valor changes nothing. The voucher
     * type first sets default flags, and the talonario found for that type among the parent nodes
     * then decides: valid numbering sets both flags true, and with no talonario the type defaults
     * stand.
     */
    protected void validarTalonario(Valor valor, String inComprobanteNumero)
    {
        if (valor == null) {return;}
        // Looked up before any flag changes; null means the number matches none of the vouchers
        // already loaded.
        Boolean comprobanteCargado = this.existeEnComprobantesCargados(inComprobanteNumero);
        if (TipoValorBase.isTipoValorRemitoDeProveedor(valor.getTipoValor().getId())) {
            this.finalizaRemito = false;
            this.finalizaFactura = true;
        }
        if (TipoValorBase.isTipoValorCompraPos(valor.getTipoValor().getId())) {
            this.finalizaRemito = true;
            this.finalizaFactura = false;
        }
        ITalonarioManager talonarioManager = coreManager.getOperacionManager().getTalonarioManager();
        Talonario talonario = talonarioManager.getTalonario(valor.getTipoValor(), coreManager.getNodoManager().getParentNodes());
        if (talonario != null) {
            ValidacionResult vr = talonarioManager.validarNumeracion(talonario, valor);
            boolean esNumeracionValida = vr.esValido();
            if (esNumeracionValida) {
                this.finalizaRemito = true;
                this.finalizaFactura = true;
                return;
            }
            if (!esNumeracionValida)
            {
            	String validationMsg = vr.getMensaje();
            	// An unknown number that fails validation blocks both the invoice and the remito;
            	// a number of a loaded voucher leaves the flags from the type defaults.
            	if (comprobanteCargado == null) {
            		this.finalizaRemito = false;
                    this.finalizaFactura = false;
            	} else {
            		// For a loaded voucher, a message containing "YA FUE USADO" (in any case) gets
            		// " en una Recepción Parcial." appended before it is shown.
            		if (validationMsg.toUpperCase().contains("YA FUE USADO")) {
            			validationMsg = validationMsg.concat(" en una Recepción Parcial.");
            		}
            	}
            	OptionDialog.openWarning(getShell(), "Validación de Número", validationMsg, -1);
            	// The invoice number field and the valor's codification are blanked, which callers
            	// such as tratarDatosRemito and the focus listener check to see the rejection.
            	inFacturaNumero.setText("");
            	valor.setCodificacion(null);
            }
        }
    }
    
    /**
     * Returns a three-way answer: null when the number is blank, the map is null or empty, or no
     * key occurs in the trimmed number; true when every matching key allows adding items; and
     * false as soon as one matching key maps to false. Example: with {"123": true, "555": false},
     * the input "0001-123" gives true and "0001-555" gives false. A null value counts as allowing,
     * since BooleanUtils.isFalse(null) is false.
     */
    private Boolean existeEnComprobantesCargados(String inComprobanteNumero) {
    	Boolean resultado = null;
    	if (inComprobanteNumero != null && !(StringUtils.isBlank(inComprobanteNumero))) {
    		if (this.comprobantesCargadosVsPermiteAgregarItems != null && !this.comprobantesCargadosVsPermiteAgregarItems.isEmpty()) {
    			for (Map.Entry<String, Boolean> entry : this.comprobantesCargadosVsPermiteAgregarItems.entrySet()) {
    				String nroComprobante = entry.getKey();
    				// Matching is by substring: the key only has to occur somewhere in the typed
    				// number.
    				if (inComprobanteNumero.trim().contains(nroComprobante)) {
    					if (resultado == null) {
    						resultado = true;
    					}
    					Boolean permiteAgregarItems = entry.getValue();
    					if (BooleanUtils.isFalse(permiteAgregarItems)) {
    						resultado = false;
    						break;
    					} 
    				}
    			}
    		}
    	}
    	return resultado;
    }

    @Override
    protected void okPressed() 
    {
    	// showRemito can reach this after the shell is already closed, so a missing or disposed
    	// shell ends the call.
    	if (getShell() == null || getShell().isDisposed()) {
    		return;
    	}
        // A remito-only dialog whose delivery note has not passed validation retries that
        // validation instead of confirming.
        if (remitoOnly && !finalizaRemito) {
            tratarDatosRemito();
            return;
        }
        if (!finalizaFactura || !finalizaRemito) {
            inFechaFactura.setFocus();
        }
        // When confirmarOperacion refuses, the dialog stays open if either flag is false; if both
        // are true, the operation was declined and the dialog is cancelled.
        if (confirmarOperacion()) {
            super.okPressed();
        } else {
            if (!finalizaFactura || !finalizaRemito) {
            	return;
            }
            super.cancelPressed();
        }
    }

    @Override
    protected void cancelPressed() 
    {
        // Clearing comprobante means no half-built voucher is left behind for the caller after a
        // cancel.
        setReturnCode(CANCEL);
        comprobante = null;
        close();
    }
    
    /**
     * The fields are stored before create() because createDialogAreaControls reads remitoOnly and
     * remito while building. The call blocks in open until the shell closes, then returns the
     * comprobante, or null when the return code is CANCEL.
     */
    public Valor show(EntidadThin entidad, List<ItemPedido> itemsAFacturar, Valor remito, 
    		boolean isRemitoOnly, Map<String, Boolean> comprobantesCargadosVsPermiteAgregarItems) {        
        this.remitoOnly = isRemitoOnly;
        this.itemsAFacturar = itemsAFacturar;
        this.remito = remito;
        this.comprobantesCargadosVsPermiteAgregarItems = comprobantesCargadosVsPermiteAgregarItems; 
        setEntidad(entidad);
        setBlockOnOpen(true);
        this.create();
        
        if (this.open() == Window.CANCEL) {
            return null;
        }
        return comprobante;
    }
    
    /**
     * Read by open to decide whether to run the event loop; setBlockOnOpen writes it, the
     * constructor sets it false, and every entry point sets it true.
     */
    private boolean block = true;

	/**
	 * One static handler, shared by every instance, receives the exceptions that escape event
	 * dispatch in runEventLoop.
	 */
	private static IExceptionHandler exceptionHandler= new DefaultExceptionHandler();
	
    @Override
	public int open() {
		Shell shell= this.getShell();
		if (shell == null || shell.isDisposed()) {
			create();
			shell= this.getShell();
		}
		constrainShellSize();

		shell.forceActive();
		shell.forceFocus();

		shell.open();

		if (block) {
			runEventLoop(shell);
		}

		return getReturnCode();
	}

	
    
    /**
     * Dispatches events until the given shell is disposed; in remito-only mode, focus is forced
     * onto the delivery-note letter while pri is true.
     */
    private void runEventLoop(Shell loopShell) {
		Display display;

		// Use the display provided by the shell if possible

		if (this.getShell() == null) {
			display= Display.getCurrent();
		} else {
			display= loopShell.getDisplay();
		}
		
		boolean pri=true;
		while (loopShell != null && !loopShell.isDisposed()) {
			if(remitoOnly) {
				if(pri) {
				inRemitoLetra.forceFocus();
				}
				// createControlesRemito always sets the letter to "R", so pri clears on the first
				// pass and focus is forced only once.
				if(!inRemitoLetra.getText().isEmpty())
					pri=false;
			}
			try {
				// Sleeps when no event is waiting, so the loop does not busy-wait.
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Throwable e) {
				// An exception from a listener goes to the handler and the loop continues, so one
				// failing handler does not end the dialog.
				exceptionHandler.handleException(e);
			}
		}

		if (!display.isDisposed()) {
			display.update();
		}
	}
    
	/**
	 * Prints any exception except ThreadDeath, which is rethrown.
	 */
	private static class DefaultExceptionHandler implements IExceptionHandler {
		@Override
		public void handleException(Throwable t) {
			// Always rethrow ThreadDeath
			if (t instanceof ThreadDeath) {
				throw (ThreadDeath) t;
			}
			t.printStackTrace();
		}
	}	
    
    /**
	 * Handles exceptions which are not handled in event listeners
	 */
	public interface IExceptionHandler {
		/**
		 * Handles the given exception
		 * 
		 * @param t exception to be handled
		 */
		public void handleException(Throwable t);
	}

    /**
     * Overridden so the flag lives in the block field that this class's own open reads.
     */
    @Override
    public void setBlockOnOpen(boolean shouldBlock){
	    block = shouldBlock;
	}

    public boolean showFacturaDigital(Valor factura) {
    	// Shorthand that recalculates the concepts before showing.
    	return showFacturaDigital(factura, true);
    }
    
    /**
     * Shows an existing invoice with its set fields locked, and returns true only when the dialog
     * ends with OK. The facturaDigital flag keeps generarFactura and cargarDatosComprobante from
     * touching the invoice, so on OK, the digital branch of confirmarOperacion only requires an
     * order type and copies that type and the three dates.
     */
    public boolean showFacturaDigital(Valor factura, boolean recalcularConceptos) 
    {
    	this.comprobante    = factura;
    	facturaDigital      = true;
    	setBlockOnOpen(true);
    	// The entity comes from the invoice because calcularFechaVencimiento reads entidad when no
    	// due date is given.
    	setEntidad(factura.getEntidad());
    	
    	List<SubTipoValor> subTV = new ArrayList<>(1);
    	SubTipoValor subTipoValor = factura.getSubTipoValor();
    	subTV.add(subTipoValor);
        // The type box is limited to the invoice's own subtype before create() builds it.
        this.subTiposValor = subTV;
    	create();
    	
        if (StringUtils.isNotBlank(factura.getLetraFactura())) {
            inFacturaLetra.setText(factura.getLetraFactura());
            inFacturaLetra.setEnabled(false);
        }
        if (StringUtils.isNotBlank(factura.getCodificacion())) {
            inFacturaNumero.setText(factura.getCodificacion());
            inFacturaNumero.setEnabled(false);
        }
        // If setting the value fires the selection listener, generarFactura returns at once
        // because facturaDigital is already true.
        inTipoFactura.setValue(subTipoValor);
        inTipoFactura.setEnabled(false);
        
        inObservaciones.setUpperCase(false);
        inObservaciones.setText(factura.getObservaciones());
        
        // A missing emission date shows today and stays editable; a given one is shown and locked.
        Calendar fechaFactura = DateUtils.getCurrentDateIfNull(factura.getFechaEmision());
        inFechaFactura.setSelection(fechaFactura.getTime());
        if (factura.getFechaEmision() != null) {
            inFechaFactura.setEnabled(false);
        }
        
        Calendar fechaVencimiento = factura.getFechaVencimiento();
        // A stored due date is shown as it is; otherwise one is derived from the entity's payment
        // terms and the date shown.
        calcularFechaVencimiento(fechaFactura.getTime(), fechaVencimiento);
        
        if (StringUtils.isNotBlank(factura.getNumeroResumen())) {
            inResumen.setText(factura.getNumeroResumen());
            inResumen.setEnabled(false);
        }
        
        if (StringUtils.isNotBlank(factura.getNumeroAutorizacion())) {
        	inNumeroCae.setText(factura.getNumeroAutorizacion());
        	inNumeroCae.setEnabled(false);
        }
        
        if (factura.getFechaAdicional() != null) {
        	inFechaCae.setSelection(factura.getFechaAdicional().getTime());
        	inFechaCae.setEnabled(false);
        }
        
        List<ItemFacturaGridRow> rows = new ArrayList<>();
        listadoConceptosDisponibles = new ArrayList<>();
        
        // recalcularConceptos chooses between recomputing the concept values and only initialising
        // the stored ones as they are.
        if (recalcularConceptos) {
        	coreManager.getConceptoManager().recalcularValoresConcepto(this.comprobante);
        } else {
        	coreManager.getConceptoManager().initialize(comprobante, comprobante.getValoresConcepto());
        }
        
        for (ValorConcepto vc: factura.getValoresConcepto()) {
        	// A concept that is not a favourite and has a null or zero amount is offered as
        	// available instead of shown; e.g. a non-favourite at 0 goes to the list, and a
        	// favourite at 0 stays on the grid.
        	if (!vc.getSubTipoValorCpto().getFavorito() && 
        			(vc.getMonto() == null || !BigDecimalUtils.nonZero(vc.getMonto()))) {
        		listadoConceptosDisponibles.add(vc.getSubTipoValorCpto());	
        	} else {
        		rows.add(new ItemFacturaGridRow(vc));
        	}
        }
        
        gridItemsFC.setGridRows(rows);
        gridItemsFC.refresh();
        // the type, which had the focus, is read-only now: the keys (F10) go to the first field left to type
        inFechaVencimientoFactura.setFocus();
        
        int respuesta = this.open();
        // Reset after open returns, so later calls to generarFactura or cargarDatosComprobante
        // work again.
        facturaDigital = false;
        if (respuesta == Window.OK)
        	return true;
        else
        	return false;
    }
    
    /**
     * Shows the given due date, or derives one from the entity's NodoPorEntidad for the session
     * node, loading it and caching it on entidad if it is missing; with no cantDiasPago
     * configured, the field is left as it is.
     */
    private void calcularFechaVencimiento(Date fechaFactura, Calendar fechaVencimiento) 
    {
    	if (fechaVencimiento != null) {
        	inFechaVencimientoFactura.setSelection(fechaVencimiento.getTime());
        } else {
        	NodoPorEntidad nodoPorEntidad = entidad.getNodoPorEntidad();
        	if (nodoPorEntidad == null) {
        		nodoPorEntidad = nodoPorEntidadManager.findByNode(entidad, coreManager.getNodoManager().getNodoSesion());
        		entidad.setNodoPorEntidad(nodoPorEntidad);
        	}
        	Long cantDiasPago = nodoPorEntidad.getCantDiasPago();
        	if (cantDiasPago == null) {
        		return;
        	}
        	Calendar fechaVencimientoCalc = Calendar.getInstance();
        	// The day count starts from the invoice date when tipoDiasPago is unset or
        	// FECHA_EMISION, and from today otherwise. Example: invoice date 10 March with 30 days
        	// gives 9 April.
        	if (nodoPorEntidad.getTipoDiasPago() == null 
        			|| nodoPorEntidad.getTipoDiasPago().equals(NodoPorEntidad.TipoDiasPago.FECHA_EMISION.getId())) {
        		fechaVencimientoCalc.setTime(fechaFactura);
        	}
        	fechaVencimientoCalc.add(Calendar.DATE, cantDiasPago.intValue());
        	inFechaVencimientoFactura.setSelection(fechaVencimientoCalc.getTime());
        }	
    }

	/**
	 * Confirms a delivery note without user interaction: the fields are prefilled and okPressed is
	 * called straight after create(), before any open. If validation passes, the remito is updated
	 * and the shell closed; otherwise it stays created but not shown by this method.
	 */
	public void showRemito(Valor factura, Valor remito, Map<String, Boolean> comprobantesCargadosVsPermiteAgregarItems) {
		this.comprobantesCargadosVsPermiteAgregarItems = comprobantesCargadosVsPermiteAgregarItems;
		this.remitoOnly = true;
		this.remito = remito;
		this.confirmaAutomaticamente = true;
		this.setBlockOnOpen(true);
		this.create();
		
		if (factura != null && StringUtils.isNotBlank(factura.getLetraFactura())) {
			// The invoice's letter replaces the fixed "R" set in createControlesRemito.
			inRemitoLetra.setText(factura.getLetraFactura());
		}
		// The remito's own number wins; only if it is blank is the invoice number used.
		if(StringUtils.isNotBlank(remito.getCodificacion())) {
			inRemitoNumero.setText(remito.getCodificacion());
		} else {
			if (factura != null) {
				if(StringUtils.isNotBlank(factura.getCodificacion())) { 
					inRemitoNumero.setText(factura.getCodificacion());
				}
			}
		}
		if (factura != null && factura.getFechaEmision() != null) {
			inRemitoFecha.setSelection(factura.getFechaEmision().getTime());
		}
		inRemitoNumero.forceFocus();
		// As finalizaRemito starts false, okPressed goes to tratarDatosRemito, which on success
		// calls okPressed again, and confirmarOperacion then accepts at once because
		// confirmaAutomaticamente is set.
		this.okPressed();
	}

	/**
	 * Keeps any codification the remito already has, but always replaces its emission date with
	 * the widget's, which is null when the field is empty.
	 */
	private void cargarDatosRemito() {
		if (remito.getCodificacion() == null || remito.getCodificacion().isEmpty()) {
			remito.setCodificacion(inRemitoNumero.getText());
		}
		remito.setFechaEmision(getCalendar(inRemitoFecha));
	}

	/**
	 * Copies every invoice widget into the comprobante; it does nothing in remito-only mode,
	 * before a type has been chosen, or for a digital invoice.
	 */
	private void cargarDatosComprobante() {
		if (remitoOnly) {
			return;
		}
		if (comprobante == null || facturaDigital) {
			return;
		}
		
		final EntidadThin entidad;
		if (getEntidad() != null) {
			entidad = getEntidad();
		} else {
			// Without a set entity, the entity of the first order line is used, so itemsAFacturar
			// must not be empty.
			entidad = itemsAFacturar.get(0).getPedido().getEntidad();
		}
		coreManager.getGenericEntidadManager().setEntidadValor(comprobante, entidad);
        comprobante.setLetraFactura(inFacturaLetra != null? inFacturaLetra.getText().toUpperCase() : null);
        comprobante.setCodificacion(inFacturaNumero != null? inFacturaNumero.getText() : null);
        comprobante.setFechaEmision(getCalendar(inFechaFactura));
        comprobante.setFechaVencimiento(getCalendar(inFechaVencimientoFactura));
        comprobante.setNumeroAutorizacion(inNumeroCae.getText());
        comprobante.setFechaAutorizacion(getCalendar(inFechaCae));
        // fechaAdicional joins the received date with the received time of day.
        comprobante.setFechaAdicional(getCalendar(inFechaRecibido, inHoraRecibido));
          
        comprobante.setObservaciones(inObservaciones.getText());
        // An empty order-type box leaves whatever order type the comprobante already had.
        if(inTipoPedido != null && inTipoPedido.getValue() != null) {
        	comprobante.setTipoPedido(inTipoPedido.getValue().getBaseEntity());
        }
	}

	/**
	 * Builds the comprobante for a subtype: a new valor, or with nuevo=false, the one loaded by
	 * idValor. Favourite concepts become grid rows, while non-favourites are removed from the
	 * valor and offered in listadoConceptosDisponibles. One item is added for each order line,
	 * then the concept values are recalculated.
	 */
	private void generarFactura(boolean nuevo, SubTipoValor stv, Long idValor) {
		if (facturaDigital) {
			return;
		}
		IValorManager valorManager = coreManager.getValorManager();
		IConceptoManager conceptoManager = coreManager.getConceptoManager();
		conceptoManager.initialize(stv, stv.getSubTipoValorCptos());
		List<ValorConcepto> vcAdd = new ArrayList<>();
        if (!nuevo) {
            comprobante = null;
            comprobante = valorManager.findById(idValor);
            valorManager.getItemValorManager().initialize(comprobante, comprobante.getItemsValor());
            conceptoManager.initialize(comprobante, comprobante.getValoresConcepto());
            vcAdd.addAll(comprobante.getValoresConcepto());
            comprobante.setTipoEnvio(ValorBase.TipoEnvio.CONTRAREEMBOLSO.toString());
        }
        // Reached on every new selection, and also when nothing is loaded by id; any previous
        // comprobante is discarded, not merged.
        if (nuevo || comprobante == null) {
            comprobante = valorManager.crearValor(stv);
            comprobante.setRubroFactura(ValorBase.RUBRO_FACTURA_DEFAULT.getId());
            valorManager.setTipoTransmision(comprobante, 8L);
            conceptoManager.fillValoresConcepto(comprobante);
            List<ValorConcepto> vcRemove = new ArrayList<>();
            listadoConceptosDisponibles = new ArrayList<>();
            // Only favourite concepts stay on a new voucher; the others can be added later through
            // agregarRow.
            for (ValorConcepto vc: comprobante.getValoresConcepto()) {
            	if (!vc.getSubTipoValorCpto().getFavorito()) {
            		vcRemove.add(vc);
            		listadoConceptosDisponibles.add(vc.getSubTipoValorCpto());
            	} else {
            		vcAdd.add(vc);
            	}
            }
            comprobante.getValoresConcepto().removeAll(vcRemove);
        }
        IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager().getProductoManager();
        Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
        // Each order line gets a new item with its product, the IVA rate data for the session
        // node, and the invoiced quantity as quantity.
        for (ItemPedido ip: itemsAFacturar) {
        	ItemValor itemFactura = valorManager.addItemValor(comprobante);
        	itemFactura.copyPropertiesFrom(ip);
        	productoManager.fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSesion);
        	itemFactura.setProducto(ip.getProducto());
        	itemFactura.setCantidad(ip.getCantidadFacturada());
        	ItemValorPedido ivp = ip.getItemValorPedido();
        	
        	// The price is the cost with IVA, unless a different base facturada exists, and monto
        	// is quantity times price. Example: quantity 3, cost 10.00 and base 9.50 give price
        	// 9.50 and monto 28.50. With no positive quantity or no cost, the price is zero and
        	// monto is left unset.
        	if (BigDecimalUtils.positive(ip.getCantidadFacturada()) && ivp.getItemValor().getPrecioCostoConIva() != null) {
        		itemFactura.setPrecioUnitario(ivp.getItemValor().getPrecioCostoConIva());
        		itemFactura.setMonto(ip.getCantidadFacturada().multiply(ivp.getItemValor().getPrecioCostoConIva()));
        		if (ivp.getBaseFacturada() != null && !ivp.getBaseFacturada().equals(itemFactura.getPrecioUnitario())) {
        			itemFactura.setPrecioUnitario(ivp.getBaseFacturada());
        			itemFactura.setMonto(ip.getCantidadFacturada().multiply(itemFactura.getPrecioUnitario()));
        		}
        	} else {
        		itemFactura.setPrecioUnitario(BigDecimal.ZERO);
        	}
        	itemFactura.setItemValorPedido(null);
            if (itemFactura instanceof ItemFacturaCompra) {
                ItemFacturaCompra ifc = (ItemFacturaCompra) itemFactura;
                // Purchase-invoice items also record the product's sale price for the node as the
                // estimated sale price.
                ifc.setPrecioEstimadoVenta(ip.getProducto().getPrecioVentaNodo());
            }
        }
        // The grid only lists concepts; the items just added are not shown as rows.
        List<ItemFacturaGridRow> rows = new ArrayList<>();
        for (ValorConcepto vc: vcAdd) {
			rows.add(new ItemFacturaGridRow(vc));
		}
        
        gridItemsFC.setGridRows(rows);
        gridItemsFC.refresh();
        conceptoManager.recalcularValoresConcepto(comprobante);
	}
    
	/**
	 * Returns null when the widget has no date, so callers store null rather than a default date.
	 */
	private Calendar getCalendar(CDateTime datetime) {
		Date date = datetime.getSelection();
		if (date == null) return null;
		Calendar calendario = GregorianCalendar.getInstance();
		calendario.setTime(date);
		return calendario;
	}

	/**
	 * Takes year, month and day from the date widget and the time of day from the time widget.
	 * Example: 5 May with 14:30:15 gives 5 May 14:30:15. Without a time, set(y, m, d) leaves the
	 * current hour, minute and second in place, and milliseconds always come from the current
	 * instant.
	 */
	private Calendar getCalendar(CDateTime cDate, CDateTime cTime) {
		if (cDate.getSelection() == null) return null;
		
		Calendar date = GregorianCalendar.getInstance();
		date.setTime(cDate.getSelection());
		Calendar calendario = GregorianCalendar.getInstance();
		Calendar time = GregorianCalendar.getInstance();
		if (cTime.getSelection() != null) {
			time.setTime(cTime.getSelection());
			calendario.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE),
							time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
		} else {
			calendario.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		}
		return calendario;
	}
	
	/**
	 * Fills subTiposValor with the subtypes of the allowed voucher types that match the five
	 * listed type ids, sorted by type id and filtered by the session node; with no operation types
	 * or no match, the field stays null.
	 */
	private void populateData() {
        if ((tiposOperacion == null) || (tiposOperacion.size() == 0)) {return;}

        Collection<TipoOperaValor> tiposOperaValor = coreManager.getOperacionManager().
                getTipoOperacionManager().getTiposOperaValorPermitidosMultiple(tiposOperacion.toArray(new TipoOperacion[0]));            
        List<TipoValor> tiposValor = new ArrayList<>(3);
        for (TipoOperaValor tov : tiposOperaValor) {
            TipoValor tv = tov.getTipoValor();
            if (TipoValor.ID_FACTURA_DE_COMPRA_POS.equals(tv.getId()) ||
            		TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS.equals(tv.getId()) ||
            		TipoValor.ID_LIQUIDACION_MANDATO_PROVEEDOR.equals(tv.getId()) ||
            		TipoValor.ID_NOTA_DE_CREDITO_DE_PROVEEDOR_POS.equals(tv.getId()) ||
            		TipoValor.ID_DEVOLUCION_DE_TRANSFERENCIA_DE_SUCURSAL_POS.equals(tv.getId())) {
            	tiposValor.add(tv);
            }
        }
        if (tiposValor.isEmpty()) {return;}

        // Sorting by id fixes the order of the subtypes in the search box from one run to the
        // next.
        Collections.sort(tiposValor, new Comparator<TipoValor>(){
            @Override
            public int compare(TipoValor tv1, TipoValor tv2) {
                return tv1.getId().compareTo(tv2.getId());
            }
        });
        subTiposValor = new ArrayList<>();
        for (TipoValor tv : tiposValor) {
        	for (SubTipoValor stv : tv.getSubTiposValor()) {
        		subTiposValor.add(stv);
        	}
        }
        subTiposValor = coreManager.getFiltroPorNodoManager().filtrarPorNodo(subTiposValor, coreManager.getNodoManager().getNodoSesion());
    }
	
	@Override
	public void rowsAdded(RowsAddedEvent event) {}
    /**
     * Lets the user pick one available concept, adds it to the comprobante and the grid, removes
     * it from the available list, recalculates and sorts the rows by "orden". The list is only
     * non-empty after a comprobante exists, so comprobante is set whenever a concept can be added.
     */
    @SuppressWarnings("rawtypes")
    public void agregarRow() {
    	if (listadoConceptosDisponibles == null || listadoConceptosDisponibles.isEmpty()) {
    		OptionDialog.openWarning(getShell(), "Conceptos", "No hay conceptos disponibles para el comprobante", -1);
    		return;
    	}
    	SubTipoValorCptoSearchDialog stvd = new SubTipoValorCptoSearchDialog(getShell(), listadoConceptosDisponibles, "");
    	SubTipoValorCptoSearchGridRow row = stvd.show();
    	// A null result means the search dialog was closed without a choice.
    	if (row == null)
    		return;
    	ValorConcepto vc = comprobante.addValorConcepto(row.getSubTipoValorCpto());
		ItemFacturaGridRow rowFactura = new ItemFacturaGridRow(vc);
    	gridItemsFC.addRow(rowFactura);
		listadoConceptosDisponibles.remove(row.getSubTipoValorCpto());
		coreManager.getConceptoManager().recalcularValoresConcepto(comprobante, false);
		ordenarConceptos();
    }
    
    private void ordenarConceptos() {
    	gridItemsFC.sortByMultipleColumns(Arrays.asList("orden"));
    	gridItemsFC.refresh();
    }
    
    /**
     * Reverses agregarRow after a yes/no question: the concept leaves the grid and the comprobante
     * and becomes available again, then the values are recalculated.
     */
    public void eliminarRow() {
    	ItemFacturaGridRow row = gridItemsFC.getSelectedRow();
    	if (row == null) {
    		OptionDialog.openWarning(getShell(), "Conceptos", "Debe seleccionar un concepto", -1);
    		return;
    	}
		boolean eliminar = OptionDialog.openQuestion(getShell(), "Eliminar concepto", "¿Desea eliminar el concepto seleccionado?", -1);
		if (eliminar) {
			gridItemsFC.removeRow(row);
			listadoConceptosDisponibles.add(row.getValorConcepto().getSubTipoValorCpto());
			comprobante.getValoresConcepto().remove(row.getValorConcepto());
			coreManager.getConceptoManager().recalcularValoresConcepto(comprobante, false);
    	}
    }
    
    /**
     * In the normal mode, copies the widgets, sets the flags from the number fields, and returns
     * true only after the data validate and the user accepts, closing the dialog itself. In the
     * digital mode, it requires an order type, copies it and the dates, and returns true without
     * closing.
     */
    public boolean confirmarOperacion(){
    	if (!facturaDigital){
    		cargarDatosComprobante();
	  		if (!StringUtils.isEmpty(inFacturaNumero.getText())) {
				this.finalizaFactura = true;
			}
			// An empty delivery-note number takes the invoice number, as the focus listener does.
			if (StringUtils.isBlank(inRemitoNumero.getText())) {
				inRemitoNumero.setText(inFacturaNumero.getText());
			}
			if (!StringUtils.isBlank(inRemitoNumero.getText())) {
				this.finalizaRemito = true;
			}
    		if (datosValidos()) {
    			if (usuarioAceptaGrabarFC()) {
    				if (remito != null) {
    					cargarDatosRemito();
    				}
    				// The dialog is closed here; okPressed still calls the superclass okPressed
    				// after this returns true.
    				this.close();
    				return true;
    			}else{
    				if (remito != null) {
        				// A declined operation drops the remito's codification, so the next
        				// attempt takes the number from the field again.
        				remito.setCodificacion(null);
        			}
    			}
    		} else {
    			// data to mend keeps the dialog open: okPressed cancels only an operation the user declined
    			this.finalizaFactura = false;
    		}
    		return false;
    	} else {
    		if (inTipoPedido.getValue() == null) {
    			inTipoPedido.forceFocus();
    			notificar("@@Validation", "@@EnterOrderType", NotificationType.ERROR);
        		return false;
        	}
    		if (inTipoPedido != null && inTipoPedido.getValue() != null) {
    			comprobante.setTipoPedido(inTipoPedido.getValue().getBaseEntity());
    		}
    		actualizarFechas();
        	return true;
    	}	
    }
    
    /**
     * Shows the notification later on the default display's UI thread, so a validation method can
     * return false at once; disposal is checked again inside because the display may close before
     * the task runs.
     */
    private void notificar(String titulo, String mensaje, NotificationType tipoNotificacion) 
    {
        Display display = Display.getDefault();

        if (display == null || display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            if (!display.isDisposed()) {
                NotifierDialog.notify(titulo, mensaje, tipoNotificacion);
            }
        });
    }
    
    /**
     * Accepts without asking in the automatic remito flow, refuses without asking when neither
     * part is complete, and otherwise asks the user.
     */
    private boolean usuarioAceptaGrabarFC(){
    	
    	if(confirmaAutomaticamente){
    		return true;
    	}
		if (!finalizaRemito && !finalizaFactura) {
			return false;
	    }
		return OptionDialog.openConfirm(getShell(), "Grabar Factura", "¿Finalizar con la operación?", -1);
    }
    
    /**
     * Used only by the digital path; it sets emission, due and received date-time, and leaves the
     * CAE fields untouched.
     */
    private void actualizarFechas() {
    	this.comprobante.setFechaEmision(this.getCalendar(inFechaFactura));
		this.comprobante.setFechaVencimiento(this.getCalendar(inFechaVencimientoFactura));
		this.comprobante.setFechaAdicional(this.getCalendar(inFechaRecibido, inHoraRecibido));
	}
    
    /**
     * Runs the checks in order and stops at the first failure, focusing the field at fault. Hard
     * checks return false, while date-window checks ask the user and fail only if they refuse.
     * Invoice checks run outside remito-only mode, remito checks need a remito with an emission
     * date, and the received-date check always runs.
     */
    private boolean datosValidos() 
    {
    	
        if (!remitoOnly) {
        	if (comprobante == null) {
                inTipoFactura.forceFocus();
                notificar("@@Validation", "@@ChooseTheTypeOfVoucher", NotificationType.ERROR);
                return false;
        	}
        	
			// The letter is required for every voucher type except supplier mandate settlements
			// and branch transfers.
			if (!TipoValor.isTipoValorLiquidacionMandatoProveedor(comprobante.getTipoValor().getId()) && 
					!TipoValor.isTipoValorTransferenciaDeSucursalPos(comprobante.getTipoValor().getId()) &&
					StringUtils.isEmpty(comprobante.getLetraFactura())) {
				inFacturaLetra.forceFocus();
				notificar("@@Validation", "@@EnterTheLetterOfTheReceipt", NotificationType.ERROR);
				return false;
			}
           
            if (StringUtils.isEmpty(comprobante.getCodificacion())) {
                inFacturaNumero.forceFocus();
                notificar("@@Validation", "@@EnterReceiptNumber", NotificationType.ERROR);
                return false;
            }
            
            if(inFechaFactura.getSelection() != null){
            	Date fechaFactura = inFechaFactura.getSelection();
            	java.util.Date now = Calendar.getInstance().getTime();
	            try {
	            	// Formatting to yyyyMMdd and parsing back drops the time of day, so an invoice
	            	// dated today at 10:00 is not "after" a now of 15:00.
	            	DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
					now = fechaFormatter.parse(fechaFormatter.format(now)); 
					fechaFactura = fechaFormatter.parse(fechaFormatter.format(fechaFactura));
				} catch (ParseException e) {
					e.printStackTrace();
				}
                
                Date fechaVencimientoFactura = null;
                if(inFechaVencimientoFactura.getSelection() != null){
                	fechaVencimientoFactura = inFechaVencimientoFactura.getSelection();
                	try {
    	                Date now2 = Calendar.getInstance().getTime();
    	            	DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
    					now2 = fechaFormatter.parse(fechaFormatter.format(now2));
    					fechaVencimientoFactura = fechaFormatter.parse(fechaFormatter.format(fechaVencimientoFactura));
    				} catch (ParseException e) {
    					e.printStackTrace();
                    } 
                }
                
                // A due date before the invoice date is refused outright, while the same day is
                // allowed.
                if(fechaVencimientoFactura != null && fechaVencimientoFactura.before(fechaFactura)){
                	inFechaVencimientoFactura.forceFocus();
                    notificar("@@Validation", "La Fecha de Vencimiento debe ser igual o posterior a la Fecha de la Factura.", NotificationType.ERROR);
                    return false;
                }
                
                // The allowed window runs from today minus dias up to today. Example: 100 days
                // back from 20 June is 12 March, so an invoice of 11 March asks for confirmation,
                // and so does one dated tomorrow.
                Integer dias = obtenerDiasComprobante();
                java.util.Calendar fechaDesde = Calendar.getInstance();
				java.util.Calendar fechaHasta = Calendar.getInstance();
            	fechaDesde.setTime(now);
				fechaDesde.add(Calendar.DATE, -dias);
				fechaHasta.setTime(now);
				if(fechaFactura.before(fechaDesde.getTime())){
					if(!OptionDialog.openQuestion(getShell(), "@@Validation", "La fecha de factura es anterior a la configurada ¿Desea continuar?", -1)){
						inFechaFactura.forceFocus();
						return false;
					}
				}
				if(fechaFactura.after(fechaHasta.getTime())){
					if(!OptionDialog.openQuestion(getShell(), "@@Validation", "La fecha de factura es posterior a la actual ¿Desea continuar?", -1)){
						inFechaFactura.forceFocus();
						return false;
					}
				}
            }
            
            if (inTipoPedido.getValue() == null) {
	        	inTipoPedido.forceFocus();
	        	notificar("@@Validation", "@@EnterOrderType", NotificationType.ERROR);
	    		return false;
        	}
        }
        
        if(remito != null && remito.getFechaEmision() != null){
        	if(inRemitoFecha.getSelection() != null){
        		Date fechaRemito = inRemitoFecha.getSelection();
            	java.util.Date now = Calendar.getInstance().getTime();
	            try {
	            	DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
					now = fechaFormatter.parse(fechaFormatter.format(now)); 
					fechaRemito = fechaFormatter.parse(fechaFormatter.format(fechaRemito));
				} catch (ParseException e) {
					e.printStackTrace();
				}
                Integer dias = obtenerDiasComprobante();
                java.util.Calendar fechaDesde = Calendar.getInstance();
				java.util.Calendar fechaHasta = Calendar.getInstance();
            	fechaDesde.setTime(now);
				fechaDesde.add(Calendar.DATE, -dias);
				fechaHasta.setTime(now);
				if(fechaRemito.before(fechaDesde.getTime())){
					if(!OptionDialog.openQuestion(getShell(), "@@Validation", "La fecha del remito es anterior a la configurada ¿Desea continuar?", -1)){
						inRemitoFecha.forceFocus();
						return false;
					}
				}
				if(fechaRemito.after(fechaHasta.getTime())){
					if(!OptionDialog.openQuestion(getShell(), "@@Validation", "La fecha del remito es posterior a la actual ¿Desea continuar?", -1)){
						inRemitoFecha.forceFocus();
						return false;
					}
				}
        	}
        	// A missing delivery-note number is filled from the invoice number before it is
        	// required.
        	if(StringUtils.isEmpty(inRemitoNumero.getText()) && !StringUtils.isEmpty(inFacturaNumero.getText())){
        		inRemitoNumero.setText(inFacturaNumero.getText());
        	}
            if(StringUtils.isEmpty(inRemitoNumero.getText())){
            	notificar("@@Validation", "@@EnterDeliveryNoteNumber", NotificationType.ERROR);
            	inRemitoNumero.forceFocus();
            	return false;
            }
        }
        
        // The received date goes through the same window check in every mode, including
        // remito-only.
        if(inFechaRecibido.getSelection() != null){
        	Date fechaRecibido = inFechaRecibido.getSelection();
        	java.util.Date now = Calendar.getInstance().getTime();
            try {
            	DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
				now = fechaFormatter.parse(fechaFormatter.format(now)); 
				fechaRecibido = fechaFormatter.parse(fechaFormatter.format(fechaRecibido));
			} catch (ParseException e) {
				e.printStackTrace();
			}
            Integer dias = obtenerDiasComprobante();
            java.util.Calendar fechaDesde = Calendar.getInstance();
			java.util.Calendar fechaHasta = Calendar.getInstance();
        	fechaDesde.setTime(now);
			fechaDesde.add(Calendar.DATE, -dias);
			fechaHasta.setTime(now);
			if(fechaRecibido.before(fechaDesde.getTime())){
				if(!OptionDialog.openQuestion(getShell(), "@@Validation", "La fecha recibida es anterior a la configurada ¿Desea continuar?", -1)){
					inFechaRecibido.forceFocus();
					return false;
				}
			}
			if(fechaRecibido.after(fechaHasta.getTime())){
				if(!OptionDialog.openQuestion(getShell(), "@@Validation", "La fecha recibida es posterior a la actual ¿Desea continuar?", -1)){
					inFechaRecibido.forceFocus();
					return false;
				}
			}
        }
        
        return true;
    }
    
    /**
     * Reads the day window from the parameters and falls back to 100 days when none is configured.
     */
    private Integer obtenerDiasComprobante() {
		Integer dias = Parametro.getManagerInstance().getDiasFechaFactura();
		if(dias == null){
			dias = 100;
		}
    	return dias;
    }

	public IBasicReadOnlyManager<TipoPedido> getTipoPedidoManager() {
		return tipoPedidoManager;
	}

}
