/*
 * Shows pending invoices in a maximized modal dialog: the left grid lists the invoices, and the
 * right grid lists the items of the invoice selected on the left. The user ticks invoices, and OK
 * copies each ticked row's invoice number and operation id into the two lists the caller passed
 * in, skipping values already there. Cancel empties both lists. When the third button is enabled,
 * "Agregar" adds the ticked rows the same way without closing the dialog and then hands the dialog
 * to the callback. The grids built in createDialogAreaControls must exist before addListeners and
 * cargarComprobantes use them.
 */
package com.brinovik.ftpos.commons.dialog;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.json.dto.apipr.InvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.ItemDTO;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class FacturasPendientesLocalDialog extends AbstractOkCancelOnlyFTPosDialog {

	private static final Logger logger = Logger.getLogger(FacturasPendientesLocalDialog.class);

	private final List<InvoiceDTO> facturasPendientes;
	private GridAnnotatedBuilder<FacturasPendientesGridRow> grillaFactura;
	private GridAnnotatedBuilder<ItemFacturaPendienteGridRow> grillaItem;

	/**
	 * The constructor replaces these initial lists with the caller's lists, so each add or clear
	 * below changes the caller's own lists.
	 */
	private List<String> facturasSeleccionadas = new ArrayList<String>();
	private List<Long> idFacturasSeleccionadas = new ArrayList<Long>();
	private final Consumer<FacturasPendientesLocalDialog> callbackAlAgregar;
	/**
	 * True only through the public constructor that takes a callback, which is the one that shows
	 * the "Agregar" button.
	 */
	private final boolean enableThirdButton;


	public FacturasPendientesLocalDialog(Shell parentShell, List<InvoiceDTO> facturasPendientes,
			List<String> facturasSeleccionadas, List<Long> idFacturasSeleccionadas, Consumer<FacturasPendientesLocalDialog> callbackAlAgregar) {
		this(parentShell, facturasPendientes, facturasSeleccionadas, idFacturasSeleccionadas, callbackAlAgregar, "Facturas locales pendientes", true);
	}

	@Deprecated
	public FacturasPendientesLocalDialog(Shell parentShell, List<InvoiceDTO> facturasPendientes,
			List<Long> idFacturasSeleccionadas) {
		this(parentShell, facturasPendientes, idFacturasSeleccionadas, "Facturas locales pendientes");
	}

	public FacturasPendientesLocalDialog(Shell parentShell, List<InvoiceDTO> facturasPendientes,
			List<Long> idFacturasSeleccionadas, String titulo) {
		// Passes a fresh string list, no callback and no third button, so callers of this form
		// only read the ids or call getFacturasSeleccionadas afterwards.
		this(parentShell, facturasPendientes, new ArrayList<>(), idFacturasSeleccionadas, null, titulo, false);
	}

	private FacturasPendientesLocalDialog(Shell parentShell, List<InvoiceDTO> facturasPendientes,
			List<String> facturasSeleccionadas, List<Long> idFacturasSeleccionadas, Consumer<FacturasPendientesLocalDialog> callbackAlAgregar, String title, boolean enableThirdButton) {
		super(parentShell);
		this.setBlockOnOpen(true);
		// A null title falls back to the same default title the other constructors pass.
		this.setWindowTitle(title != null ? title : "Facturas locales pendientes");
		setForceMaximizedWindow(true);
		this.facturasPendientes = facturasPendientes;
		this.facturasSeleccionadas = facturasSeleccionadas;
		this.idFacturasSeleccionadas = idFacturasSeleccionadas;
		this.callbackAlAgregar = callbackAlAgregar;
		this.enableThirdButton = enableThirdButton;
	}

	public List<String> getFacturasSeleccionadas() {
		return facturasSeleccionadas;
	}

	public List<Long> getIdFacturasSeleccionadas() {
		return idFacturasSeleccionadas;
	}

	/**
	 * The contains check keeps the list free of duplicates when OK and "Agregar" both add the same
	 * ticked row.
	 */
	public void addFacturasSeleccionadas(String facturaSeleccionada) {
		if (!this.facturasSeleccionadas.contains(facturaSeleccionada))
			this.facturasSeleccionadas.add(facturaSeleccionada);
	}

	public void addIdFacturasSeleccionadas(Long idFacturaSeleccionada) {
		if (!this.idFacturasSeleccionadas.contains(idFacturaSeleccionada))
			this.idFacturasSeleccionadas.add(idFacturaSeleccionada);
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {

		// If the grid builder throws, the error is only logged and the method still goes on to
		// load the invoices.
		try {
			GridLayout gridLayout = new GridLayout(2, true);
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			Composite containerIzq = new Composite(composite, SWT.BORDER);
			containerIzq.setLayoutData(new GridData(GridData.FILL_BOTH));
			containerIzq.setLayout(new GridLayout(1, false));
			grillaFactura = new GridAnnotatedBuilder<FacturasPendientesGridRow>(containerIzq, FacturasPendientesGridRow.class);
			grillaFactura.build();
			grillaFactura.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			Composite containerDer = new Composite(composite, SWT.BORDER);
			containerDer.setLayoutData(new GridData(GridData.FILL_BOTH));
			containerDer.setLayout(new GridLayout(1, true));
			grillaItem = new GridAnnotatedBuilder<ItemFacturaPendienteGridRow>(containerDer, ItemFacturaPendienteGridRow.class);
			grillaItem.build();
			grillaItem.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		} catch (InvalidGridException e) {
			logger.error(e.getMessage(), e);
		}

		cargarComprobantes(this.facturasPendientes);

	}

	/**
	 * Public so the invoice grid can be reloaded while the dialog is open. With an empty list the
	 * invoice grid is cleared, but the item grid keeps the rows it already had.
	 */
	public void cargarComprobantes(List<InvoiceDTO> facturasPendientes) {
		List<FacturasPendientesGridRow> rows = new ArrayList<FacturasPendientesGridRow>();
		for (InvoiceDTO facturasPendiente : facturasPendientes) {
			rows.add(new FacturasPendientesGridRow(facturasPendiente));
		}

		grillaFactura.setGridRows(rows);
		if (CollectionUtils.isNotEmpty(facturasPendientes)) {
			// Shows the first invoice's items and selects its "factura" cell, so the right grid
			// matches the highlighted row from the start.
			grillaItem.setGridRows(getDetalleFactura(facturasPendientes.get(0)));
			if (!grillaFactura.getGridRows().isEmpty()) {
				FacturasPendientesGridRow firstRow = grillaFactura.getGridRows().iterator().next();
				grillaFactura.selectCell(firstRow, "factura");
			}
		}
	}

	/**
	 * Returns an empty list when the invoice has no detail, so an invoice without detail shows an
	 * empty item grid.
	 */
	private List<ItemFacturaPendienteGridRow> getDetalleFactura(InvoiceDTO invoiceResponse) {

		List<ItemFacturaPendienteGridRow> rowsIt = new ArrayList<ItemFacturaPendienteGridRow>();
		if (invoiceResponse.getDetail() != null) {
			for (ItemDTO it : invoiceResponse.getDetail().getItems()) {
				rowsIt.add(new ItemFacturaPendienteGridRow(it));
			}
			return rowsIt;
		}
		return rowsIt;
	}

	@Override
	protected void addListeners() {

		// Each time the selection changes, the item grid is rebuilt from the row's own items. A
		// null selected row leaves the item grid as it is.
		grillaFactura.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final FacturasPendientesGridRow row = grillaFactura.getSelectedRow();
				if (row == null) {
					return;
				}
				logger.trace("Usuario seleccionó comprobante en grilla: " + row.getFactura());
				List<ItemFacturaPendienteGridRow> rows = new ArrayList<ItemFacturaPendienteGridRow>();
				for (ItemDTO it : row.getItems()) {
					rows.add(new ItemFacturaPendienteGridRow(it));
				}
				grillaItem.setGridRows(rows);
			}
		});

		grillaFactura.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Valida que si el usuario intenta seleccionar 1 o más filas
				// si el estado de alguna es diferente de disponible
				// en cuyo caso no debe permitir seleccionar
				final FacturasPendientesGridRow selectedRow = grillaFactura.getSelectedRow();

				// Only changes to the "selected" checkbox property are checked. Other property
				// events fall through.
				boolean cambioCheckboxSelected = "selected".equals(event.getPropertyName());
				if (cambioCheckboxSelected) {
					// Acts on the grid's currently selected row, not on a row taken from the
					// event.
					final FacturasPendientesGridRow row = grillaFactura.getSelectedRow();
					final boolean marcado = Boolean.TRUE.equals(event.getNewValue());
					logger.trace("Usuario " + (marcado ? "marcó" : "desmarcó") + " comprobante: " + row.getFactura()
							+ " (estado: " + row.getEstado() + ")");
					// The check ignores case, so "DISPONIBLE" passes, while any other state, for
					// example "Anulada", is unticked again and a warning is shown.
					if (!"Disponible".equalsIgnoreCase(row.getEstado())) {
						row.setSelected(false);
						NotifierDialog.notify(MessagesManager.tra("@@Atencion"), "Comprobante NO disponible",
								NotificationType.WARN);
					}
				}
			}
		});

	}

	/**
	 * create() must come before open(). Because the dialog blocks on open, the return code is read
	 * only after it closes.
	 */
	public int show() {
		create();
		open();
		return getReturnCode();
	}
	
	@Override
	protected void okPressed() {
		logger.trace("Usuario confirmó selección de comprobantes.");
		// Scans every row, not just the visible selection, so all ticked invoices are added.
		for (FacturasPendientesGridRow row : grillaFactura.getRows()) {
			if (row.isSelected()) {
				addFacturasSeleccionadas(row.getFactura());
				addIdFacturasSeleccionadas(row.getIdOperacion());
			}
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		logger.trace("Usuario canceló el diálogo de facturas pendientes.");
		// Clearing the caller's lists also removes entries they held before the dialog opened, or
		// that were added earlier with "Agregar".
		this.facturasSeleccionadas.clear();
		this.idFacturasSeleccionadas.clear();
		super.cancelPressed();
	}

	/**
	 * OK and Cancel are routed to their handlers, while ABORT_ID serves as the "Agregar" button:
	 * it adds the ticked rows and calls the callback, but the dialog stays open.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			this.okPressed();
		} else if (IDialogConstants.ABORT_ID == buttonId) {
			logger.trace("Usuario presionó Agregar (Ctrl+D) en diálogo de facturas pendientes.");
			for (FacturasPendientesGridRow row : grillaFactura.getRows()) {
				if (row.isSelected()) {
					addFacturasSeleccionadas(row.getFactura());
					addIdFacturasSeleccionadas(row.getIdOperacion());
				}
			}
			if (callbackAlAgregar != null) {
				callbackAlAgregar.accept(this);
			}
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			this.cancelPressed();
		}
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		if (this.enableThirdButton) {
			// Created only when enableThirdButton is set, with ABORT_ID so that buttonPressed
			// sends it down the "Agregar" branch, and with SWT.CTRL as the key modifier.
			this.createFTPosButton(parent, IDialogConstants.ABORT_ID, "Agregar", "cD", SWT.CTRL, 100);
		}
	}
}
