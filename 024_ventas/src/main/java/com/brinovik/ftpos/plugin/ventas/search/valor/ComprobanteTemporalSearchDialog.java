/*
 * Searches sale vouchers in the TEMPORAL or PENDIENTE state and lets the user check rows, see
 * totals per value type in a footer grid, and confirm the checked rows. show() builds the dialog,
 * fixes the state filter, runs the search and returns the chosen action with the resulting rows.
 * Checking rows, loading a detail or capturing a barcode leads to refreshTotales and the
 * mixed-selection check. These decide whether the F10 button reads as mass or individual
 * confirmation, and resolveCustomButtonPressed applies the same rule when F10 is pressed. A static
 * key listener, shared by every instance of this class, is created when INSERT turns on barcode
 * capture and disposed when capture ends or the dialog closes.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.GridFocusListener;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ComprobanteTemporalSearchDialog<ROW extends ComprobanteTemporalSearchGridRow> extends AbstractComprobanteVentaSearchDialog<ROW>  {
    
	/**
	 * Footer grid that shows one row for the amount to pay and one row per value type with a
	 * non-zero total; refreshTotales fills it.
	 */
	protected GridAnnotatedBuilder<ComprobanteTemporalTotalesGridRow> gridTotales;
    /**
     * Label with the count of checked rows whose detail has been read, rewritten on the UI thread
     * by refreshTotales.
     */
    protected Label rowTildado;
    
    /**
     * Operation to check in the grid, set by setOperacionSelected (for example from a scanned
     * barcode) and used by selectOperacion.
     */
    private Operacion operacionSelected;    
    /**
     * When true, the next matching row found by selectOperacion is also focused in the grid; it is
     * reset after that first match.
     */
    private boolean selectRow = false;
    /**
     * Static, so one listener is shared by every dialog of this class; activateCaptureMode and
     * beforeClose dispose it and set it back to null.
     */
    private static DatamatrixKeyListener datamatrixKeyListener;
    /**
     * Tiny hidden control that receives keystrokes while barcode capture is active; created by
     * crearCaptureControl before any capture can start.
     */
    protected Control captureControl = null;
    /**
     * When true, selectOperacion also matches rows by shift number, not only by operation id.
     */
    private boolean codigoBarras = false;
    /**
     * Ctrl+F10 button, shown only while F10 performs the mass confirmation.
     */
    private FTPosButton btnConfirmacionIndividual;
    /** Indica si la última selección evaluada era mixta, para avisar una sola vez mientras siga siéndolo. */
    private boolean avisoSeleccionMixtaMostrado = false;

	/**
	 * Same as the constructor below, but can also exclude voucher-issuing operation types from the
	 * search filter.
	 */
	public ComprobanteTemporalSearchDialog(Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager, 
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor,
			TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession, boolean excluirOperacion, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
        // The double cast lets the non-generic class literal stand in for Class<ROW>.
        super((Class<ROW>) (Class) ComprobanteTemporalSearchGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
        setWindowTitle("@@RetrieveTemporalTitle");   
        // The search is not run on creation; show() fixes the state filter first and then calls
        // refilter.
        setSearchOnCreate(false);
        // The exclusion is added to the provider's filter, so it must run after super has created
        // the provider.
        if (excluirOperacion) {
        	excluirOperaciones(tipoOperacionProvider);
        }
	}
	
	public ComprobanteTemporalSearchDialog(Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager, 
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor,
			TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
        super((Class<ROW>) (Class) ComprobanteTemporalSearchGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
        setWindowTitle("@@RetrieveTemporalTitle");   
        setSearchOnCreate(false);
	}
	
	public ComprobanteTemporalSearchDialog(Class<ROW> gridClass, Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager, 
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor,
			TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
        super(gridClass, parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
        setWindowTitle("@@RetrieveTemporalTitle");   
        setSearchOnCreate(false);
    }
	
	 /**
     * A subclasse define que retorna um Provider especifico.
     * Cada Caso particular vai trazer uma lista diferente.
     */
    @Override
    protected AbstractComprobanteAsyncProvider<ROW> createProvider() {
        // Supplies the asynchronous provider that loads the rows for this dialog; its filter map
        // receives the state and exclusion entries.
        return new ComprobanteTemporalAsyncProvider<ROW>(coreManager, tipoOperacionProvider);
    }
    
    @Override
    protected void createDialogAreaControls(Composite dialogArea) {   
    		super.createDialogAreaControls(dialogArea);
    		// The capture control is created here so it exists before the INSERT key can call
    		// activateCaptureMode.
    		crearCaptureControl(dialogArea);
    		searchGrid.addKeyListener(new KeyAdapter() {
    			@Override
    			public void keyReleased(KeyEvent e) {
    				// keyReleased is used, so capture mode starts when INSERT is released, not
    				// when it is pressed.
    				if (e.keyCode==SWT.INSERT) {
    					logger.trace("Presionó INSERT — activó modo captura de código de barras");
    					activateCaptureMode(true);
    				}	
    			}
    		});
	 }
    
	 @Override
	protected void addListeners() {
		super.addListeners();
		// Any change to the "selected" property recomputes totals and re-checks whether the
		// selection is mixed.
		this.addPropertyChangeListener("selected", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				seleccionNuevaRow();
			}
		});
	}

	/**
	 * Common step after the checked set changes: the totals grid first, then the mixed-selection
	 * warning.
	 */
	protected void seleccionNuevaRow() {
		refreshTotales();
		avisarSiLaSeleccionEsMixta();
	}

	/**
	 * Avisa una vez cuando la selección mezcla operaciones cruzadas y normales; el aviso vuelve a
	 * mostrarse si la selección deja de ser mixta y luego lo vuelve a ser.
	 */
	private void avisarSiLaSeleccionEsMixta() {
		// Deferred to the UI queue so it runs after the current event. The shell check prevents
		// opening a warning over a dialog that has already closed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}
				boolean mixta = esSeleccionMixta(filasDeLaAccion());
				boolean debeAvisar = mixta && !avisoSeleccionMixtaMostrado;
				// The flag always takes the current result. Example: mixed → warning; still mixed
				// → none; not mixed → flag cleared; mixed again → warning.
				avisoSeleccionMixtaMostrado = mixta;
				if (debeAvisar) {
					OptionDialog.openWarning("@@MassConfirmation", "@@SelectionDoesNotAllowMassConfirmation");
				}
			}
		});
	}

	/**Al mostrar el detalle, el botón F10 debe reflejar si la selección admite la masiva.
	 */
	@Override
	protected void mostrarDetalleComprobante(Operacion operacion, Collection<? extends ItemValor> itemsValor, Collection<? extends OperacionValor> ovList, boolean esCtrlT) {
		super.mostrarDetalleComprobante(operacion, itemsValor, ovList, esCtrlT);
		// Deferred so the button text is updated after the base class has finished showing the
		// detail.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				actualizarBotonesDeConfirmacion();
			}
		});
	}

	/**El cartel del F10 cambia según si la selección admite la confirmación masiva y, cuando la admite,
	 *  muestra además el botón que abre la confirmación individual.
	 */
	private void actualizarBotonesDeConfirmacion() {
		actualizarLabelBotonConfirmar();
		// The button bar is redrawn because the text of the F10 button and the visibility of the
		// Ctrl+F10 button may both have changed.
		redrawButtonBar();
	}

	private void actualizarLabelBotonConfirmar() {
		// Can run from async callbacks before the button bar exists or after the dialog is
		// disposed.
		if (confirmButton == null || confirmButton.getRawButton().isDisposed()) {
			return;
		}
		boolean confirmaIndividual = exigeConfirmacionIndividual(filasDeLaAccion(), getTipoOperacionVentaProvider());
		confirmButton.setText(confirmaIndividual ? "@@IndividualConfirmation" : "@@MassConfirmation", "F10");
		// The Ctrl+F10 button is shown only when F10 performs the mass confirmation. When F10
		// already does the individual one, the extra button is hidden.
		mostrarBotonConfirmacionIndividual(!confirmaIndividual);
	}

	private void mostrarBotonConfirmacionIndividual(boolean visible) {
		if (btnConfirmacionIndividual == null || btnConfirmacionIndividual.isDisposed()) {
			return;
		}
		btnConfirmacionIndividual.setVisible(visible);
		btnConfirmacionIndividual.setEnabled(visible);

		// El botón oculto se excluye del layout para que no reserve espacio en la botonera.
		RowData rowData = new RowData();
		rowData.exclude = !visible;
		btnConfirmacionIndividual.setLayoutData(rowData);
	}

	/**
	 * Instance form that uses the grid's current rows and its focused row.
	 */
	private List<ComprobanteSearchGridRow> filasDeLaAccion() {
		return filasDeLaAccion(getRows(), getSelection());
	}
    
	/** Las filas (tildadas) sobre las que operaría la acción; sin tildados, la enfocada sola.
	 */
	static List<ComprobanteSearchGridRow> filasDeLaAccion(List<? extends ComprobanteSearchGridRow> filas, ComprobanteSearchGridRow filaEnfocada) {
		// Example: rows A (checked), B, C (checked) → [A, C]. With nothing checked and B focused →
		// [B]. With nothing checked and no focus → empty list.
		List<ComprobanteSearchGridRow> tildadas = new ArrayList<ComprobanteSearchGridRow>();
		for (ComprobanteSearchGridRow fila : filas) {
			if (fila.isSelected()) {
				tildadas.add(fila);
			}
		}
		if (tildadas.isEmpty() && filaEnfocada != null) {
			tildadas.add(filaEnfocada);
		}
		return tildadas;
	}

	/** ¿La selección mezcla operaciones cruzadas con normales?
	 */
	static boolean esSeleccionMixta(List<? extends ComprobanteSearchGridRow> filas) {
		// Returns as soon as both kinds have been seen. An empty list, or a list with only one
		// kind, gives false.
		boolean hayCruzadas = false;
		boolean hayNormales = false;
		for (ComprobanteSearchGridRow fila : filas) {
			if (esOperacionCruzada(fila)) {
				hayCruzadas = true;
			} else {
				hayNormales = true;
			}
			if (hayCruzadas && hayNormales) {
				return true;
			}
		}
		return false;
	}

	/**Los comprobantes que NO deben ir por la confirmación masiva (F10):
	 * las cruzadas, las PENDIENTES y los que no tienen operación definitiva para su tipo de operación.
	 */
	static boolean exigeConfirmacionIndividual(List<? extends ComprobanteSearchGridRow> filas, TipoOperacionVentaProvider provider) {
		// One matching row is enough to force individual confirmation for the whole selection. An
		// empty selection gives false, so F10 would resolve to the mass action.
		for (ComprobanteSearchGridRow fila : filas) {
			if (esOperacionCruzada(fila) || esPendiente(fila) || sinOperacionDefinitiva(fila, provider)) {
				return true;
			}
		}
		return false;
	}

	private static boolean esPendiente(ComprobanteSearchGridRow fila) {
		Valor comprobante = fila.getValorComprobante();
		// Rows without a voucher value count as not pending.
		return comprobante != null && comprobante.isEstadoPENDIENTE();
	}

	/**El tipo de operación de la fila no tiene operación definitiva en el
	 *  {@link com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider}.
	 */
	private static boolean sinOperacionDefinitiva(ComprobanteSearchGridRow fila, TipoOperacionVentaProvider provider) {
		Operacion operacion = fila.getOperacion();
		// Rows without an operation or an operation type are not treated as lacking a definitive
		// operation, so they do not force individual confirmation.
		if (operacion == null || operacion.getTipoOperacion() == null) {
			return false;
		}
		return provider.getTipoOperacionDefinitiva(operacion.getTipoOperacion().getId()) == null;
	}

	/** Elige la acción sobre el F10 según la selección (masiva o individual).
	 */
	static ComprobanteSearchAccion accionDelF10(List<? extends ComprobanteSearchGridRow> filas, TipoOperacionVentaProvider provider) {
		// Example: a selection with one PENDIENTE row among several temporary ones →
		// CONFIRMACION_INDIVIDUAL; all temporary, none crossed, each with a definitive type →
		// CONFIRMACION_MASIVA.
		return exigeConfirmacionIndividual(filas, provider) ? ComprobanteSearchAccion.CONFIRMACION_INDIVIDUAL : ComprobanteSearchAccion.CONFIRMACION_MASIVA;
	}

	private static boolean esOperacionCruzada(ComprobanteSearchGridRow fila) {
		Valor comprobante = fila.getValorComprobante();
		return comprobante != null && comprobante.isOperacionCruzada();
	}

	/** El F10 despacha según el criterio de la selección (masiva o individual) y delega en la base.
	 *  El resto de las acciones siguen sin cambios.
	 */
	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		// Button ids are the action ordinal plus 100. The F10 button is registered under RESCATAR,
		// and its id is rewritten to the id of the resolved confirmation action before delegating.
		if (buttonId == ComprobanteSearchAccion.RESCATAR.ordinal() + 100) {
			ComprobanteSearchAccion accion = accionDelF10(filasDeLaAccion(), getTipoOperacionVentaProvider());
			super.resolveCustomButtonPressed(accion.ordinal() + 100);
			return;
		}
		super.resolveCustomButtonPressed(buttonId);
	}
    
	protected FocusAdapter createGridFocusListener() {
		// Besides the base focus handling, refreshes the F10 text whenever the grid focus changes,
		// because with nothing checked the focused row alone decides the action.
		return new GridFocusListener<ROW>(this){
			@Override
			protected void doExtraChanges() {
				super.doExtraChanges();
				actualizarLabelBotonConfirmar();
			}
		};
	}
	
	protected void createFooterGrids(Composite footerArea) {
		// The order of creation fixes the order of the split panes, matching the three weights
		// returned by anchosDelFooter.
		SashForm footerSash = createFooterSash(footerArea);
        createTotalesArea(footerSash);
        createGridItems(footerSash);
        createGridOperacionesValor(footerSash);      
        footerSash.setWeights(anchosDelFooter());   
    }

	/** Anchos del split (Totales | Items | Medios). */
	protected int[] anchosDelFooter() {
		// Relative weights: totals take 2/8 of the width, items and payment values 3/8 each.
		// Subclasses that add or remove panes must return as many weights as there are panes.
		return new int[]{2, 3, 3};
	}
	
	protected void createTotalesArea(final SashForm footerSash) throws InvalidGridException {
		Composite totalesArea = new Composite(footerSash, SWT.NONE);
		totalesArea.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		totalesArea.setLayout(rowLayout);

		rowTildado = new Label(totalesArea, SWT.NONE);
		rowTildado.setFont(ApplicationConfigurations.FONT_MEDIUM);
		// Initial text before any row is checked; refreshTotales replaces it with the live count.
		rowTildado.setText("0 Comprobantes seleccionados");
		
		createGridTotales(totalesArea);
	}
    
	protected void createGridTotales(Composite parent) throws InvalidGridException {
	    gridTotales = new GridAnnotatedBuilder<ComprobanteTemporalTotalesGridRow>(parent, ComprobanteTemporalTotalesGridRow.class);
		gridTotales.build();
	}
	
	private void activateCaptureMode(final boolean activar) {
		// syncExec blocks the calling thread until the UI thread has swapped the listener, so the
		// callbacks below can switch capture mode from any thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (activar) {
					// Activating again disposes any previous listener first.
					// agregarControlTrazabilidad then sees null and builds a new one, so at most
					// one listener is attached to the control.
					if (datamatrixKeyListener!=null) {
						captureControl.removeKeyListener(datamatrixKeyListener);
						datamatrixKeyListener.dispose();
						datamatrixKeyListener = null;
					}
					captureControl.setVisible(true);
					captureControl.setFocus();
					captureControl.addKeyListener(agregarControlTrazabilidad());
				} else {
					// Hiding the control ends capture mode; the listener is detached and disposed
					// so the next INSERT starts clean.
					captureControl.setVisible(false);
					if (datamatrixKeyListener!=null) { 
						captureControl.removeKeyListener(datamatrixKeyListener);
						datamatrixKeyListener.dispose();
						datamatrixKeyListener = null;
					}
				}
			}
		});
	}	
	
	private DatamatrixKeyListener agregarControlTrazabilidad() {
		if (datamatrixKeyListener==null) {
			// Only a structured reading or a failure turns capture mode off. A plain barcode
			// reading selects the matching operation and leaves capture active for further scans.
			datamatrixKeyListener = new DatamatrixKeyListener(new IDatamatrixReaderCallback() {
				public void done(DatosTrazabilidad datos) {
					activateCaptureMode(false);
				}
	
				public void failed(String data) {
					activateCaptureMode(false);
				}
	
				public void done(String codigoBarras) {
					// Looks up the operation by code, sets it with setOperacionSelected (which
					// also arms selectRow) and checks the matching rows.
					Operacion operacion = coreManager.getOperacionManager().findByCodigo(codigoBarras);
					setOperacionSelected(operacion);
					selectOperacion();
				}
			}, "ControlMercaderiaDialog");
		}
		return datamatrixKeyListener;
	}
	
	private void crearCaptureControl(Composite parent) {
		captureControl = new Composite(parent, SWT.NONE);
		captureControl.setFont(ApplicationConfigurations.FONT_SMALL);
		captureControl.setBackground(GUIHelper.COLOR_GREEN);
		captureControl.setData("Capturador de teclas");
		GridData gd = new GridData();
		// A 2×2 pixel control, hidden until capture starts; its green background gives a small
		// visual cue while it holds focus.
		gd.heightHint = 2;
		gd.widthHint = 2;
		captureControl.setLayoutData(gd);
		captureControl.setVisible(false);
	}	
	
	public ComprobanteSearchResult show(SubTipoValor subTipoValor) {
		// Called before create(), so the setting is in place when the controls are built.
		setFirstPageCache(false);
		this.create();
        // The state selector is fixed to TEMPORAL and disabled, so the user cannot widen the
        // search from this dialog.
        estadoValorSB.setValue(coreManager.getEstadoValorManager().findById(EstadoValor.TEMPORAL));
		estadoValorSB.setEnabled(false);
		puestoVentaSB.clearSelection();
		// The search runs only here, because the constructors turned off search on creation.
		refilter(); // ejecuta la busqueda aca.
		
	    // Copied into a mutable list so the focused row can be added and the order reversed.
	    List<ComprobanteSearchGridRow> rows = new ArrayList<>(this.myShow());
	    // primero busca Rows y si no encontró selecciona el actual
		if (rows.isEmpty() && row!=null) {
	        rows.add(row);
		}
	    // Reversing makes the returned order opposite to the order delivered by myShow. Example:
	    // [A, B, C] → [C, B, A].
	    Collections.reverse(rows);
	    return new ComprobanteSearchResult(action, rows);
	}
	
	/** Filtra por los estados TEMPORAL y PENDIENTE.
	 */
	protected void setFilterEstado() {
		// The "estadoValor" filter entry always gets both states, resolved once and cached in
		// estadosPermitidos.
		getDataAsyncProvider().getFilter().put("estadoValor", getEstadosPermitidos());
	}

	/**
	 * Cache for getEstadosPermitidos: stays null until the first search, then holds the
	 * unmodifiable TEMPORAL/PENDIENTE list.
	 */
	private List<EstadoValor> estadosPermitidos;

	private List<EstadoValor> getEstadosPermitidos() {
		if (estadosPermitidos == null) {
			estadosPermitidos = estadosPermitidos(
					coreManager.getEstadoValorManager().findByIds(new Long[]{EstadoValor.TEMPORAL, EstadoValor.PENDIENTE}));
		}
		return estadosPermitidos;
	}

	/** Resuelve los estados TEMPORAL y PENDIENTE entre los encontrados; falla si falta alguno.
	 */
	static List<EstadoValor> estadosPermitidos(List<EstadoValor> encontrados) {
		EstadoValor temporal = null;
		EstadoValor pendiente = null;
		// A null result is treated as empty, which leads to the exception below. When a state
		// appears twice, the last occurrence wins.
		for (EstadoValor estado : encontrados != null ? encontrados : Collections.<EstadoValor>emptyList()) {
			if (estado.isTemporal()) {
				temporal = estado;
			} else if (estado.isPendiente()) {
				pendiente = estado;
			}
		}
		if (temporal == null || pendiente == null) {
			throw new IllegalStateException("No se pudieron resolver los estados TEMPORAL y PENDIENTE del Ctrl+T");
		}
		// Always returns exactly two elements in the order TEMPORAL, PENDIENTE, as an unmodifiable
		// list.
		return Collections.unmodifiableList(Arrays.asList(temporal, pendiente));
	}

	protected boolean validaAntiguedadParaAnular(Valor comprobante) {
		return validaAntiguedadParaAnularDesdeCtrlT(comprobante);
	}

	/** {@code true} salvo para los comprobantes TEMPORAL o PENDIENTE.
	 */
	static boolean validaAntiguedadParaAnularDesdeCtrlT(Valor comprobante) {
		// Example: a TEMPORAL voucher → false, a PENDIENTE one → false, any other state → true.
		return !comprobante.isEstadoTEMPORAL() && !comprobante.isEstadoPENDIENTE();
	}

	@Override
	protected void mostrarDetalleComprobantes(Operacion operacion, List<? extends ComprobanteSearchGridRow> rows, boolean esCtrlT) {
		super.mostrarDetalleComprobantes(operacion, rows, esCtrlT);
		// Once the detail is shown, the pending operation (if any) is re-checked in the newly
		// loaded rows and the totals are refreshed.
		this.selectOperacion();
		refreshTotales();
	}
	
	private void selectOperacion() {
		// Nothing to do until setOperacionSelected has been called; the stored operation is kept
		// after matching.
		if (this.operacionSelected==null) {
			return;
		}
		List<ROW> rows = this.getRows();
		for (ROW row : rows) {
			// A row matches on the same operation id. In barcode mode it also matches on a
			// non-blank shift number equal to the shift number of the row's value, so several rows
			// can be checked at once.
			if (row.getOperacion().getId().equals(operacionSelected.getId()) 
				|| (isCodigoBarras() 
					&& StringUtils.isNotBlank(operacionSelected.getComprobante().getNumeroDeTurno())
					&& operacionSelected.getComprobante().getNumeroDeTurno().equals(row.getBaseEntity().getValor().getNumeroDeTurno()))) {
				row.setSelected(true);
				if (selectRow) {
					selectRow = false;
					searchGrid.selectRow(row); 
				}
			}
		}
		
		// Called even when no row matched, so the totals and the warning always reflect the
		// current checks.
		this.seleccionNuevaRow();
	}
	
	protected void refreshTotales() {
		Map<TipoValor, BigDecimal> totales = new HashMap<TipoValor, BigDecimal>();
		BigDecimal importeAbonar = BigDecimal.ZERO;
		int tildados = 0;
		for (ComprobanteTemporalSearchGridRow row : this.getRows()) {
			// Only rows that are checked and have their detail read count, because the totals need
			// the operation's values.
			if (row.isSelected() && row.isDetalleLeido()) {
				tildados++;
				// Rows marked "R" contribute only their cancelling values, and their amount is
				// subtracted from the amount to pay.
				Boolean anulacion = "R".equals(row.getAnulacion());
				for (OperacionValor ov : row.getOperacion().getOperacionesValor()) {
					Valor valor = ov.getValor();
					if(anulacion && !valor.isAnulador()){
						continue;
					}
					TipoValor tipoValor = valor.getTipoValor();
					BigDecimal tot = totales.get(tipoValor);
					BigDecimal imp = importe(valor);
					// Example: a normal row with amount 100 paid with 60 in a BILLETE value and 40
					// in another type, plus an "R" row with amount 30 and a cancelling BILLETE
					// value of 30. The result is BILLETE 30, the other type 40, amount to pay 70.
					imp = imp.add(tot!=null? tot : BigDecimal.ZERO);
					totales.put(tipoValor, imp);
				}
				// Las anulaciones restan del importe a abonar.
				if(anulacion){
					importeAbonar = importeAbonar.add(row.getMonto().negate());
				}
				else{
					importeAbonar = importeAbonar.add(row.getMonto());
				}
				
			}
		}
		List<Map.Entry<TipoValor, BigDecimal>> sortedEntries = entriesSortedByTipoValor(totales);
		List<ComprobanteTemporalTotalesGridRow> rows = new ArrayList<ComprobanteTemporalTotalesGridRow>(totales.size());
		
		// The amount-to-pay row appears first and only when at least one value type was summed,
		// even if every type total is zero.
		if (totales.size()>0) {
           rows.add(crearRowTotales("IMPORTE ABONAR", importeAbonar));
		}
		// agrega los registro que quedaron masomenos ordenados.
        for (Map.Entry<TipoValor, BigDecimal> val : sortedEntries) {
           // Types whose total nets to zero, for example a payment cancelled in full, are left out
           // of the grid.
           if (BigDecimal.ZERO.compareTo(val.getValue()) != 0) {
              rows.add(crearRowTotales(val.getKey(), val.getValue()));
           }
        }
        setTotalesRows(rows);
		final int comprobantesSeleccionados = tildados;
		// The label and the buttons are touched on the UI thread, after the totals grid has been
		// updated synchronously.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (rowTildado.isDisposed()) {
					return;
				}
				rowTildado.setText(new StringBuilder(String.valueOf(comprobantesSeleccionados)).append(" Comprobantes seleccionados").toString());
				// Los totales cambian en vivo al tildar: el cartel del F10 (masiva vs individual) se
				// recalcula con la misma regla que resuelve la acción.
				actualizarBotonesDeConfirmacion();
			}
		});
	}
	
	
	/**
	 * Monto principal del valor, negativo si el valor es anulador.
	 */
	private BigDecimal importe(Valor valor) {
		// refreshTotales uses this signed amount, so cancelling values subtract from their type's
		// total.
		BigDecimal importe = valor.getMontoPrincipal();
		if(valor.isAnulador()) {
			return importe.negate();
		}
		return importe;
	}
	
	protected ComprobanteTemporalTotalesGridRow crearRowTotales(String string, BigDecimal importeAbonar) {
		return new ComprobanteTemporalTotalesGridRow(string, importeAbonar);
	}
	protected ComprobanteTemporalTotalesGridRow crearRowTotales(TipoValor tipoValor, BigDecimal importe) {
		return new ComprobanteTemporalTotalesGridRow(tipoValor, importe);
	}

	/**
	 * Subclasses can override this to use the computed rows differently; here they replace the
	 * whole content of the totals grid.
	 */
	protected void setTotalesRows(List<? extends ComprobanteTemporalTotalesGridRow> rows) {
		gridTotales.setGridRows(rows);
	}	

	/**
	 * @param operacionSelected The operacionSelected to set.
	 */
	public void setOperacionSelected(Operacion operacionSelected) {
		// Arms selectRow so that the next selectOperacion also focuses the first matching row.
		this.operacionSelected = operacionSelected;
		selectRow = true;
	}
	
	/**
	 * ordena los entries del mapa: primero Billete, luego cuotas de tarjeta y después el resto.
	 * @param map
	 * @return
	 */
	static List<Map.Entry<TipoValor, BigDecimal>> entriesSortedByTipoValor(Map<TipoValor,BigDecimal> map) {
		// Works on a copy of the entry set, so the map is left unchanged.
		List<Map.Entry<TipoValor,BigDecimal>> sortedEntries = new ArrayList<Map.Entry<TipoValor,BigDecimal>>(map.entrySet());

		final Map<TipoValor, Integer> preferredOrden = new HashMap<TipoValor, Integer>();
		Collections.sort(sortedEntries, new Comparator<Map.Entry<TipoValor,BigDecimal>>() {
			public int compare(Map.Entry<TipoValor,BigDecimal> o1, Map.Entry<TipoValor,BigDecimal> o2) {
				TipoValor tv1 = o1.getKey();
				TipoValor tv2 = o2.getKey();
				// BILLETE entries go before everything else, then CUOTA_TARJETA entries, and all
				// other types compare as equal. Because Collections.sort is stable, those other
				// types keep the map's iteration order.
				if (tv1.getId().longValue() == TipoValor.ID_BILLETE.longValue()) {
			    	   return -1;
			    } else if (tv2.getId().longValue() == TipoValor.ID_BILLETE.longValue()) {
			    	   return 1;
			    } else if (tv1.getId().longValue() == TipoValor.ID_CUOTA_TARJETA.longValue() && tv2.getId().longValue() != TipoValor.ID_CUOTA_TARJETA.longValue()) {
			    	return -1;
			    } else if (tv2.getId().longValue() == TipoValor.ID_CUOTA_TARJETA.longValue() && tv1.getId().longValue() != TipoValor.ID_CUOTA_TARJETA.longValue()) {
			    	return 1;
			    } else if (tv1.getId().longValue() == TipoValor.ID_CUOTA_TARJETA.longValue() && tv2.getId().longValue() == TipoValor.ID_CUOTA_TARJETA.longValue()) {
			    	return 1;
			    }
			    return 0;
			}
		});
		return sortedEntries;
	}


	protected void beforeClose() {
		// Releases the shared capture listener when the dialog closes, so a later dialog starts
		// without one.
		if (datamatrixKeyListener!=null) {
			datamatrixKeyListener.dispose();
			datamatrixKeyListener = null;
		}
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createCustomSortButton(parent);
		createCustomShowAdvancedFiltersButton(parent);
		
		// Each button id is the action ordinal plus 100, which is the same encoding that
		// resolveCustomButtonPressed decodes.
		btnEventoFuturo = createFTPosButton(parent, ComprobanteSearchAccion.EVENTO_FUTURO.ordinal() + 100, 
				"@@FutureEvent", "cF2", SWT.CTRL, SWT.F2);
		// The product-control button exists only when the application is not running in TEMPORAL
		// mode.
		if (!ApplicationConfigurations.Modo.TEMPORAL.equals(ApplicationConfigurations.getModo())) {
			btnControlProductos = createFTPosButton(parent, ComprobanteSearchAccion.CONTROL_PRODUCTOS.ordinal() + 100, 
					"@@ControlDeProductos", "F3", SWT.NONE, SWT.F3);
		}
		
		createFTPosButton(parent, ComprobanteSearchAccion.BUSQUEDA_PLENA.ordinal() + 100, "@@BusquedaPlena", "F4", SWT.NONE, SWT.F4);
		createCustomReturnToFilterButton(parent);
		btnAnulacion = createFTPosButton(parent, ComprobanteSearchAccion.ANULACION.ordinal() + 100, "@@NotaCredito", "F6", SWT.NONE, SWT.F6);
		btnCuponCambio = createFTPosButton(parent, ComprobanteSearchAccion.CUPON_CAMBIO.ordinal() + 100, "@@CuponCambio", "F7", SWT.NONE, SWT.F7);
		
		createFTPosButton(parent, ComprobanteSearchAccion.VALE_PRODUCTO.ordinal() + 100, "@@ValeProd", "F8", SWT.NONE, SWT.F8);
		createFTPosButton(parent, ComprobanteSearchAccion.CANTIDAD_A_REPONER.ordinal() + 100, "@@CantReponerProd", "cF8", SWT.CTRL, SWT.F8);
		btnReimprimir = createFTPosButton(parent, ComprobanteSearchAccion.REIMPRIMIR.ordinal() + 100, "@@ReimprimirButonSearchComprobante", "F9", SWT.NONE, SWT.F9);
		
		// The F10 button is registered under RESCATAR and starts with the mass-confirmation text.
		// actualizarLabelBotonConfirmar later changes its text according to the selection.
		createConfirmButton(parent, ComprobanteSearchAccion.RESCATAR.ordinal() + 100, "@@MassConfirmation");
		confirmButton.setResizable(true);
		// Ctrl+F10 ofrece la confirmación individual cuando el F10 hace la masiva.
		btnConfirmacionIndividual = createFTPosButton(parent, ComprobanteSearchAccion.CONFIRMACION_INDIVIDUAL.ordinal() + 100,
				"@@IndividualConfirmation", "cF10", SWT.CTRL, SWT.F10);

		createFTPosButton(parent, ComprobanteSearchAccion.COMPROBANTES.ordinal() + 100, "@@ComprobantesButonSearchComprobante", "F11", SWT.NONE, SWT.F11);

		createFTPosButton(parent, ComprobanteSearchAccion.MAS_COMPROBANTES.ordinal() + 100, "@@MasComprobantes", "cF11", SWT.CTRL, SWT.F11);

		createFTPosButton(parent, ComprobanteSearchAccion.REFACTURAR.ordinal() + 100, "@@RefacturarButonSearchComprobante", "F12", SWT.NONE, SWT.F12);
		
		createCancelButton(parent);
		// Set after the buttons exist, before their colours are applied.
		confirm = false;
		changeConfirmAndCancelButtonsColor();
	}

	@Override
	protected void changeConfirmAndCancelButtonsColor() {
		super.changeConfirmAndCancelButtonsColor();
	}

	private void excluirOperaciones(TipoOperacionVentaProvider tipoOperacionProvider) {
		List<TipoOperacion> tiposOperaciones = new ArrayList<TipoOperacion>();
		// Asks the provider for the two voucher-issuing operation types; a null or empty answer
		// adds nothing.
		List<TipoOperacion> list = tipoOperacionProvider.getTiposOperaciones(Arrays.asList(TipoOperacionBase.ID_EMITIR_VALE_TEMPORAL, TipoOperacionBase.ID_EMITIR_VALE));
		if (list!=null && list.size()>0) {
			tiposOperaciones.addAll(list);
		}
		// The "tiposOperacionesExcluidos" filter entry is added only when at least one type was
		// found.
		if (tiposOperaciones.size()>0) {
		    getDataAsyncProvider().getFilter().put("tiposOperacionesExcluidos", tiposOperaciones);
		}
	}

	/**
	 * Read by selectOperacion to decide whether shift-number matching applies.
	 */
	public boolean isCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(boolean codigoBarras) {
		this.codigoBarras = codigoBarras;
	}
	
	
}
