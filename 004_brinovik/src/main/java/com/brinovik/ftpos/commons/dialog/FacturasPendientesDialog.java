/*
 * Lets the user pick invoices from a list of pending InvoiceDTO objects. A left grid shows one row
 * per invoice, and a right grid shows the items of the invoice currently selected.
 * createDialogAreaControls builds and fills both grids; addListeners reads grillaFactura, so it
 * needs that grid to exist first, and its listener refills the item grid on each selection change.
 * show() creates and opens the dialog and blocks until it closes. On OK the invoice numbers of
 * marked rows are added to facturasSeleccionadas without duplicates; on Cancel that field becomes
 * a new empty list.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.json.dto.apipr.InvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.ItemDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * Muestra una ventana para que el usuario seleccione Facturas de las pendientes en el
 * proveedor como Digital
 * </p>
 * 
 */
public class FacturasPendientesDialog extends AbstractOkCancelOnlyFTPosDialog {

	private final Logger logger = Logger.getLogger(FacturasPendientesDialog.class);

	private final List<InvoiceDTO> facturasPendientes;

	private GridAnnotatedBuilder<FacturasPendientesGridRow> grillaFactura;
	private GridAnnotatedBuilder<ItemFacturaPendienteGridRow> grillaItem;

	/**
	 * Holds the chosen invoice numbers; after OK the caller reads them through
	 * getFacturasSeleccionadas.
	 */
	List<String> facturasSeleccionadas = new ArrayList<String>();

	public FacturasPendientesDialog(Shell parentShell, List<InvoiceDTO> facturasPendientes, List<String> facturasSeleccionadas) {
		super(parentShell);
		setBlockOnOpen(true);
		setWindowTitle("Facturas Digitales pendientes en el Proveedor.");
		setForceMaximizedWindow(true);
		this.facturasPendientes = facturasPendientes;
		// The caller's list object is stored, not copied, so okPressed adds entries directly into
		// it when it is non-null.
		this.facturasSeleccionadas = facturasSeleccionadas;
	}

	public List<String> getFacturasSeleccionadas() {
		return facturasSeleccionadas;
	}

	/**
	 * @param facturasSeleccionadas
	 *            the facturasSeleccionadas to set
	 */
	public void setFacturasSeleccionadas(List<String> facturasSeleccionadas) {
		this.facturasSeleccionadas = facturasSeleccionadas;
	}

	public void resetFacturasSeleccionadas() {
		// A new list replaces the field, so a list given to the constructor keeps its content
		// while the getter returns an empty list.
		this.facturasSeleccionadas = new ArrayList<String>();
	}

	// Agrega una factura a la lista de las seleccionadas, sin repetirla
	public void addFacturasSeleccionadas(final String facturaSeleccionada) {
		// This covers a null list from the constructor or setter; duplicates are found with
		// contains, which compares the strings with equals.
		if (this.facturasSeleccionadas == null) {
			this.facturasSeleccionadas = new ArrayList<String>();
		}
		if (!this.facturasSeleccionadas.contains(facturaSeleccionada)) {
			this.facturasSeleccionadas.add(facturaSeleccionada);
		}
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		try {
			// Two columns of equal width: invoices on the left, items on the right.
			GridLayout gridLayout = new GridLayout(2, true);
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Composite containerIzq = new Composite(composite, SWT.BORDER);
			containerIzq.setLayoutData(new GridData(GridData.FILL_BOTH));
			containerIzq.setLayout(new GridLayout(1, false));

			// Grilla de info
			grillaFactura = new GridAnnotatedBuilder<FacturasPendientesGridRow>(containerIzq, FacturasPendientesGridRow.class);
			grillaFactura.build();
			grillaFactura.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


			Composite containerDer = new Composite(composite, SWT.BORDER);
			containerDer.setLayoutData(new GridData(GridData.FILL_BOTH));
			containerDer.setLayout(new GridLayout(1, true));

			// Grilla de info
			grillaItem = new GridAnnotatedBuilder<ItemFacturaPendienteGridRow>(containerDer, ItemFacturaPendienteGridRow.class);
			grillaItem.build();
			grillaItem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		} catch (InvalidGridException e) {
			logger.error(e.getMessage(), e);
		}

		List<FacturasPendientesGridRow> rows = new ArrayList<FacturasPendientesGridRow>();
		for (InvoiceDTO facturasPendiente : facturasPendientes) {
			rows.add(new FacturasPendientesGridRow(facturasPendiente));
		}

		grillaFactura.setGridRows(rows);
		// The item grid starts with the details of the first invoice, matching the first row that
		// is selected below.
		grillaItem.setGridRows(getDetalleFactura(facturasPendientes.get(0)));
		if (!grillaFactura.getGridRows().isEmpty()) {
			FacturasPendientesGridRow firstRow = grillaFactura.getGridRows().iterator().next();

			grillaFactura.selectCell(firstRow, FacturasPendientesGridRow.COL_FACTURA);
		}
	}

	// Obtiene los items de la factura indicada
	private List<ItemFacturaPendienteGridRow> getDetalleFactura(InvoiceDTO invoiceResponse) {
		List<ItemFacturaPendienteGridRow> rowsIt = new ArrayList<ItemFacturaPendienteGridRow>();
		// An invoice without detail yields an empty item list instead of failing.
		if (invoiceResponse.getDetail() != null) {
			for (ItemDTO it : invoiceResponse.getDetail().getItems()) {

				ItemFacturaPendienteGridRow row = new ItemFacturaPendienteGridRow(it);
				rowsIt.add(row);
			}
			return rowsIt;
		} else
			return rowsIt;
	}

	@Override
	protected void addListeners() {
		// Muestra el detalle de la factura seleccionada
		grillaFactura.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				logger.trace("Se seleccionó la factura: " + grillaFactura.getSelectedRow().getFactura());
				List<ItemFacturaPendienteGridRow> rows = new ArrayList<ItemFacturaPendienteGridRow>();
				// getItems returns an empty list when the invoice has no items, so in that case
				// the right grid is cleared.
				for (ItemDTO it : grillaFactura.getSelectedRow().getItems()) {
					ItemFacturaPendienteGridRow row = new ItemFacturaPendienteGridRow(it);
					rows.add(row);
				}
				grillaItem.setGridRows(rows);
			}
		});
	}

	public int show() {
		// create() builds the controls before open(); because blocking is on, getReturnCode is
		// read only after the dialog closes, e.g. as OK or CANCEL.
		create();
		open();
		return getReturnCode();
	}

	@Override
	protected void okPressed() {
		// Every row is scanned, and only rows whose selection mark is set contribute, not just the
		// highlighted row.
		for (FacturasPendientesGridRow row : grillaFactura.getRows()) {
			if (row.isSelected()) {
				addFacturasSeleccionadas(row.getFactura());
			}
		}
		// The numbers are collected before super.okPressed() closes the dialog, while the grid
		// still exists.
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Any selection from an earlier OK is dropped, so a cancelled dialog reports no invoices.
		resetFacturasSeleccionadas();
		super.cancelPressed();
	}

}
