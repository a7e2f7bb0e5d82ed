/*
 * An OK/Cancel dialog that asks for a date range. It opens with the dates passed to the
 * constructor, and on OK it normalizes the chosen dates into the fields that the getters return.
 * The start is truncated to midnight and the end is moved to 23:59:59 of its day, so a filter that
 * uses both bounds covers the two whole days. Until okPressed runs, the getters return the
 * constructor values.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.irsa;

import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FacturaElectronicaIrsaDialog extends AbstractOkCancelOnlyFTPosDialog {

	private FTPosDate dateFrom;
	private FTPosDate dateTo;
	
	private Date filtroDateFrom;
	private Date filtroDateTo;
	
	public FacturaElectronicaIrsaDialog(Shell parentShell, Date filtroDateFrom, Date filtroDateTo) {
		super(parentShell);
		
		setWindowTitle("@@generarArchivoIrsaTitle");
		
		this.filtroDateFrom = filtroDateFrom;
		this.filtroDateTo = filtroDateTo;		
	}	
	
	public Date getFiltroDateFrom() {
		return filtroDateFrom;
	}

	public Date getFiltroDateTo() {
		return filtroDateTo;
	}
	
	protected void createDialogAreaControls(Composite composite) {

		Composite filtersArea = new Composite(composite, SWT.NONE);
		filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
		filtersLayout.fill = true;
		
		filtersLayout.marginHeight = 0;
		filtersLayout.marginLeft = 0;
						
		filtersArea.setLayout(filtersLayout);
		
		Composite cDateFrom = new Composite(filtersArea, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// numColumns goes from 1 to 2, giving one column for the label and one for the date
		// control.
		layout.numColumns += 1;
		
		cDateFrom.setLayout(layout);

		new FTPosLabel(cDateFrom, "Fecha Desde");
		dateFrom = new FTPosDate(cDateFrom);
		dateFrom.setSelection(filtroDateFrom);
		
		Composite cDateTo = new Composite(filtersArea, SWT.NONE);
		// Reuses the first row's GridLayout, so both rows get the same two columns and the same
		// spacing.
		cDateTo.setLayout(layout);
		new FTPosLabel(cDateTo, "Fecha Hasta");
		dateTo = new FTPosDate(cDateTo);
		dateTo.setSelection(filtroDateTo);
		
	}
	
	/** Its first date takes the keys, so F10 and ESC reach the buttons (the label before it, first, listens to none). */
	@Override
	protected Control getFirstControlToFocus() {
		return dateFrom;
	}
	
	@Override
	protected void okPressed() {

		
		if (dateFrom.getSelection() != null) {
			// Truncating to DATE clears the hours, minutes, seconds and milliseconds. For example,
			// 14:35 on a given day becomes 00:00:00.000 of that day.
			filtroDateFrom = DateUtils.truncate(dateFrom.getSelection(), java.util.Calendar.DATE);
		} else {
			// An empty control stores null instead of keeping the value the dialog was opened
			// with.
			filtroDateFrom = null;
		}
		
		if (dateTo.getSelection() != null) {
			filtroDateTo = DateUtils.truncate(dateTo.getSelection(), java.util.Calendar.DATE);
			// Together with the next two lines, this moves the end to 23:59:59 of the chosen day.
			// For example, 09:10 becomes 23:59:59, and the milliseconds stay 0 from the
			// truncation.
			filtroDateTo = DateUtils.setHours(filtroDateTo, 23);
			filtroDateTo = DateUtils.setMinutes(filtroDateTo, 59);
			filtroDateTo = DateUtils.setSeconds(filtroDateTo, 59);
		} else {
			filtroDateTo = null;
		}

		// Called last, so the fields already hold the new values when the base class finishes its
		// OK handling.
		super.okPressed();
	}
	
}
