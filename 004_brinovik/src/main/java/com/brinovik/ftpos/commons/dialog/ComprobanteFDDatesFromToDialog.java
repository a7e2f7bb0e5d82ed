/*
 * Asks for a from/to date range, prefilled with seven days ago through now, and returns it as two
 * formatted strings. okPressed reduces the chosen dates to whole days, from at 00:00:00 and to at
 * 23:59:59. It closes only when both are set and from is not after to; otherwise it shows an error
 * and the dialog stays open. getFechaDesde and getFechaHasta format the stored dates with
 * milliseconds and a numeric zone offset.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosLabel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ComprobanteFDDatesFromToDialog extends AbstractOkCancelOnlyFTPosDialog {

	private FTPosDate dateFrom;
	private FTPosDate dateTo;
	private Date filtroDateFrom;
	private Date filtroDateTo;

	public ComprobanteFDDatesFromToDialog(Shell parentShell) {
		super(parentShell);
		setWindowTitle("Ingrese Fechas");

		// Default range: to is now and from is the same clock time seven days earlier, e.g. 15:30
		// today back to 15:30 a week ago.
		filtroDateTo = Calendar.getInstance().getTime();
		Calendar emissionDateFrom = Calendar.getInstance();
		emissionDateFrom.add(Calendar.DAY_OF_YEAR, -7);
		filtroDateFrom = emissionDateFrom.getTime();
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {

		Composite filtersArea = new Composite(composite, SWT.NONE);
		filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
		filtersLayout.marginLeft = 10;
		filtersArea.setLayout(filtersLayout);
		RowData rowData = new RowData();
		rowData.width = 300;

		Composite cDateFrom = new Composite(filtersArea, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Raises the column count from 1 to 2 so each row holds its label beside its date control;
		// the second row reuses this same layout object.
		layout.numColumns++;
		cDateFrom.setLayout(layout);
		new FTPosLabel(cDateFrom, "Fecha Desde");
		dateFrom = new FTPosDate(cDateFrom);
		dateFrom.setSelection(filtroDateFrom);

		Composite cDateTo = new Composite(filtersArea, SWT.NONE);
		cDateTo.setLayout(layout);
		new FTPosLabel(cDateTo, "Fecha Hasta ");
		dateTo = new FTPosDate(cDateTo);
		dateTo.setSelection(filtroDateTo);
	}

	@Override
	protected Control getFirstControlToFocus() {
		return dateFrom;
	}

	@Override
	protected void okPressed() {
		if (dateFrom.getSelection() != null) {
			// Drops the time of day, so a from date picked at 14:20 becomes 00:00:00.000 of that
			// day.
			filtroDateFrom = DateUtils.truncate(dateFrom.getSelection(), Calendar.DAY_OF_MONTH);
		} else {
			filtroDateFrom = null;
		}

		if (dateTo.getSelection() != null) {
			filtroDateTo = DateUtils.truncate(dateTo.getSelection(), Calendar.DAY_OF_MONTH);
			// Moves to the end of the day so anything later on the to day is still inside the
			// range; milliseconds stay 0 from the truncation, giving 23:59:59.000.
			filtroDateTo = DateUtils.setHours(filtroDateTo, 23);
			filtroDateTo = DateUtils.setMinutes(filtroDateTo, 59);
			filtroDateTo = DateUtils.setSeconds(filtroDateTo, 59);
		} else {
			filtroDateTo = null;
		}

		if (filtroDateFrom != null && filtroDateTo != null) {
			// A one-day range passes, because that day's 00:00:00 is before its 23:59:59.
			if (filtroDateFrom.getTime() > filtroDateTo.getTime()) {
				OptionDialog.openError(getShell(), "Validación", "Fecha hasta debe ser mayor o igual a Fecha desde.");
			} else {
				super.okPressed();
			}
		} else {
			OptionDialog.openError(getShell(), "Validación", "Debe completar las fechas.");
		}
	}

	public String getFechaDesde() {
		return getFechaStr(filtroDateFrom);
	}

	public String getFechaHasta() {
		return getFechaStr(filtroDateTo);
	}

	private String getFechaStr(Date date) {
		// The pattern gives local time with milliseconds and an offset such as -0300 appended
		// after the seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		return dateFormat.format(date);
	}
}
