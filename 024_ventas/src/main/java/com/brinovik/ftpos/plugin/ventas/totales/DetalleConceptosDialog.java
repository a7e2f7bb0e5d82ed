/*
 * Maximized OK/Cancel dialog for editing coverages, discounts and concept amounts of a voucher
 * across three grids. The coverage rows sit on top. Below them, side by side, are a read-only grid
 * of simplified concepts and an editable grid of detailed concepts. The ESC, DEL and INSERT keys
 * and the custom button 100 drive the adding and zeroing of perception concepts in the detailed
 * grid. Changes stay in the grid rows until show returns OK, and only then does applyChanges push
 * edited rows to their targets.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.concepto.SubTipoValorCptoSearchDialog;
import com.brinovik.ftpos.commons.search.concepto.SubTipoValorCptoSearchGridRow;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Permite descuentos y convenios a partir de todos los totales del comprobante.
 * 
 */
public class DetalleConceptosDialog extends AbstractOkCancelOnlyFTPosDialog {

	private SashForm sashForm;

	private GridAnnotatedBuilder<ValorConceptoGridRow> gridVCBasicos;
	private GridAnnotatedBuilder<ValorConceptoEditableGridRow> gridVCDetallados;

	private GridAnnotatedBuilder<EditarCoberturasYDescuentosGridRow> gridCoberturas;

	/**
	 * The same list given to the constructor is handed to the coverage grid and is what
	 * recalcularSaldos walks.
	 */
	private final List<EditarCoberturasYDescuentosGridRow> listEditarCoberturas;
	private final Valor comprobante;

	/**
	 * Concept ids treated as perceptions, the only concepts agregarConcepto offers and
	 * eliminarConcepto accepts.
	 */
	private final List<Long> conceptosPercepciones = Arrays.asList(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL, ConceptoBase.ID_CONCEPTO_PERCEPCION_GANANCIAS,
		ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_GRAVADO, ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL);

	public DetalleConceptosDialog(Shell parentShell, List<EditarCoberturasYDescuentosGridRow> listEditarCoberturas, Valor comprobante) {

		super(parentShell);

		this.listEditarCoberturas = listEditarCoberturas;
		this.comprobante = comprobante;

		EditarCoberturasYDescuentosGridRow.reset();
		// Runs before any widget exists, so it only uses the row list and not the grids.
		recalcularSaldos();

		setForceMaximizedWindow(true);
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {

		parent.setLayout(new GridLayout(1, false));
		Composite gridArea = new Composite(parent, SWT.NONE);
		gridArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		try {
			

			gridArea.setLayout(new FillLayout());
			// Replaces the layout data set just above with a FILL_BOTH GridData.
			gridArea.setLayoutData(new GridData(GridData.FILL_BOTH));

			// Vertical split: the coverage grid on top and the concepts split below it, weighted 2
			// to 1 by setWeights further down.
			SashForm mainSashForm = new SashForm(gridArea, SWT.VERTICAL);
			mainSashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
			mainSashForm.setSashWidth(7);

			// ##################|| COBERTURAS |#################

			gridCoberturas = new GridAnnotatedBuilder<>(mainSashForm, EditarCoberturasYDescuentosGridRow.class);
			gridCoberturas.build();
			gridCoberturas.setGridRows(listEditarCoberturas);

			// ##################|| VALOR-CONCEPTOS |##################

			sashForm = new SashForm(mainSashForm, SWT.HORIZONTAL);
			sashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
			sashForm.setSashWidth(7);

			gridVCBasicos = new GridAnnotatedBuilder<>(sashForm, ValorConceptoGridRow.class);
			gridVCBasicos.build();
			gridVCBasicos.setGridRows(ValorConceptoGridRow.getRows(comprobante.getValoresConceptoSimplificados()));

			gridVCDetallados = new GridAnnotatedBuilder<>(sashForm, ValorConceptoEditableGridRow.class);
			gridVCDetallados.build();
			gridVCDetallados.setGridRows(ValorConceptoEditableGridRow.getEditableRows(comprobante.getValoresConceptoDetallados()));

			// One listener is shared by all three grids, so DEL and INSERT always act on the
			// detailed concepts grid, whichever grid has focus.
			KeyAdapter keyListener = new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {

					switch (e.keyCode) {

						case SWT.ESC:
							// Cancelling the key event stops the default ESC handling before the
							// dialog's own close handling runs.
							e.doit = false;
							handleShellCloseEvent();
							break;

						case SWT.DEL:

							logger.trace("Presionó DEL — eliminó concepto seleccionado");
							eliminarConcepto();

							break;

						case SWT.INSERT:

							logger.trace("Presionó INSERT — abrió búsqueda de concepto de percepción");
							agregarConcepto();

							break;

						default:
							break;
					}
				}
			};

			gridVCBasicos.addKeyListener(keyListener);
			gridVCDetallados.addKeyListener(keyListener);
			gridCoberturas.addKeyListener(keyListener);
			
			gridCoberturas.getPropertyChangeSupport().addPropertyChangeListener(
				getGridCoberturasPropertyChangeListener());

			sashForm.setWeights(new int[] { 1, 1 });
			mainSashForm.setWeights(new int[] { 2, 1 });

			gridCoberturas.forceFocus();
			
			if(listEditarCoberturas != null && listEditarCoberturas.size() > 0) {
				// Puts the cursor on the first coverage row's cargoConvenioCantidad column; the
				// size check avoids get(0) on an empty list.
				gridCoberturas.selectCell(listEditarCoberturas.get(0), "cargoConvenioCantidad");
			}
			
		}
		catch (InvalidGridException e) {
			// When a grid cannot be built, the error is only logged and the dialog still opens
			// with whatever was created.
			logger.error("Imposible crear grilla de totales", e);
		}

	}

	private PropertyChangeListener getGridCoberturasPropertyChangeListener() {
		return new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				recalcularSaldos();
			}
		};
	}

	/**
	 * Walks the occurrence numbers of the first row's operation and, for each one, the rows whose
	 * item number matches it; it returns at once for a null or empty list.
	 */
	protected void recalcularSaldos() {

		if(listEditarCoberturas == null || listEditarCoberturas.isEmpty()) {
			return;
		}

		EditarCoberturasYDescuentosGridRow firstRow =
			listEditarCoberturas.get(0);

		List<Short> numerosDeOcurrencia = firstRow
			.getOperacion().getNumerosDeOcurrencia();

		for(Short nroIC : numerosDeOcurrencia) {

			BigDecimal saldoInicial = BigDecimal.ZERO;
			BigDecimal saldoFinal = BigDecimal.ZERO;

			boolean first = true;

			for(EditarCoberturasYDescuentosGridRow row : listEditarCoberturas) {

				if(!row.getNumeroItem().equals(nroIC)) {
					continue;
				}

				if(first) {
					first = false;
					saldoInicial = row.calcularPrecioXCantidad();
				}

				saldoInicial = saldoFinal;

			}
		}
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		// Id 100 is the value resolveCustomButtonPressed checks, and the INSERT shortcut matches
		// the key handled in the grid listener.
		createFTPosButton(parent, 100, "PERCEPCION", "INS", SWT.NONE, SWT.INSERT);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {

		if(buttonId == 100) {
			logger.trace("Presionó botón PERCEPCION (INS) — abrió búsqueda de concepto de percepción");
			agregarConcepto();
		}
		else {
			super.resolveCustomButtonPressed(buttonId);
		}
	}

	/**
	 * Offers the voucher's perception concepts in a search dialog and returns if the user cancels.
	 * It then selects the chosen concept's row in the detailed grid, inserting a new row first
	 * when none exists.
	 */
	private void agregarConcepto() {

		List<SubTipoValorCpto> svcPercepciones = new ArrayList<>(3);
		Map<SubTipoValorCpto, ValorConcepto> mapVC = new HashMap<>(3);

		for(ValorConcepto vc : comprobante.getValoresConcepto()) {

			if(conceptosPercepciones.contains(vc.getSubTipoValorCpto().getConcepto().getId())) {
				svcPercepciones.add(vc.getSubTipoValorCpto());
				mapVC.put(vc.getSubTipoValorCpto(), vc);
			}
		}

		SubTipoValorCptoSearchDialog stvd = new SubTipoValorCptoSearchDialog(getShell(), svcPercepciones, "");
		SubTipoValorCptoSearchGridRow stvcRow = stvd.show();

		if(stvcRow == null) {
			return;
		}

		SubTipoValorCpto stvc = stvcRow.getSubTipoValorCpto();
		ValorConcepto vcPercepcion = mapVC.get(stvc);

		ValorConceptoEditableGridRow vcPerRow = null;

		// ordenamiento
		boolean exists = false;
		int index = 0;

		// Stops on a row with the same SubTipoValorCpto id, or on the first row with a higher
		// orden; for example, with rows of orden 1, 3 and 5 and a new orden of 4, index ends at 2,
		// so the new row goes before the orden 5 row.
		for(ValorConceptoEditableGridRow vceRow : gridVCDetallados.getRows()) {

			if(vceRow.getValorConcepto().getSubTipoValorCpto().getId().equals(stvc.getId())) {
				
				// ya existe la percepción, no se agregará
				vcPerRow = vceRow;
				exists = true;
				break;

			}
			else if(vceRow.getValorConcepto().getSubTipoValorCpto().getOrden() > vcPercepcion.getSubTipoValorCpto().getOrden()) {

				// (ordenamiento) reviso si debe insertarla antes de esta fila
				break;

			}
			else {
				index ++;
			}
		}

		if(!exists) {

			// se debe agregar
			vcPerRow = new ValorConceptoEditableGridRow(vcPercepcion);
			gridVCDetallados.addRow(index, vcPerRow);
		}

		// Both a new row and an existing one get the flag set here; eliminarConcepto clears it
		// again when it zeroes the amount.
		vcPerRow.setBloqueaFormula(true);

		gridVCDetallados.forceFocus();
		gridVCDetallados.selectCell(vcPerRow, "monto");
	}

	private void eliminarConcepto() {

		ValorConceptoEditableGridRow selectedRow = gridVCDetallados.getSelectedRow();

		if(selectedRow == null) {
			return;
		}

		ValorConcepto vc = selectedRow.getValorConceptoClone();

		// Rows whose concept is not one of the four perception ids stay unchanged, and only a
		// warning is shown.
		if(!conceptosPercepciones.contains(vc.getSubTipoValorCpto().getConcepto().getId())) {

			NotifierDialog.notify(
				"@@InvalidAction",
				"@@YouCan'tEliminateThisConcept",
				NotificationType.WARN);

			return;
		}

		// The row is not removed from the grid; its amount becomes zero and its formula flag is
		// cleared, then the grid is redrawn.
		selectedRow.setBloqueaFormula(false);
		selectedRow.setMonto(BigDecimal.ZERO);

		gridVCDetallados.refresh();

	}

	public boolean show() {

		setBlockOnOpen(true);
		// create is called first so that getShell returns the built shell that is maximized before
		// open blocks.
		create();

		getShell().setMaximized(true);

		boolean ok = open() == Window.OK;

		if(ok) {
			// On Cancel nothing is applied, and edits remain only in the grid rows.
			applyChanges();
		}

		return ok;
	}

	private void applyChanges() {

		// Only rows that report isEdited are applied, first the coverage rows and then the
		// detailed concept rows.
		for(EditarCoberturasYDescuentosGridRow row : gridCoberturas.getRows()) {

			if(row.isEdited()) {
				row.applyChanges();
			}
		}

		for(ValorConceptoEditableGridRow vcRow : gridVCDetallados.getRows()) {

			if(vcRow.isEdited()) {
				vcRow.applyChanges();
			}
		}

	}
}
