/*
 * Modal JFace dialog that edits a due date and, unless the range mode is NINGUNO, a from/to date
 * pair. Each date control's selection listener writes the chosen day, truncated to midnight, into
 * the matching Calendar field, creating that Calendar when it was null. Callers invoke show(),
 * which returns true when the dialog closes through accept and false when it closes through
 * escape. Afterwards the getters read the fields, which escape has set to null. F10 and ESC act
 * like the two buttons on any control in the dialog.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosDateWithLabel;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class CambioFechaVencimientoPresupuestoDialog extends Dialog {

	/**
	 * NINGUNO hides the range group; PERIODO_ASOCIADO titles it Período, and any other value,
	 * SERVICIO or null, titles it Servicio.
	 */
	public enum RangoFechas { NINGUNO, PERIODO_ASOCIADO, SERVICIO }

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * When the constructor received null, this stays null until the user picks a date; the
	 * listener then creates it.
	 */
	private Calendar fechaVencimiento;
	private final boolean fechaVencimientoObligatoria;

	private Calendar fechaDesde;
	private Calendar fechaHasta;
	private final RangoFechas rangoFechas;

	/**
	 * The Calendar arguments are kept by reference, so the listeners' setTime calls change the
	 * caller's own objects when these are not null.
	 */
	public CambioFechaVencimientoPresupuestoDialog(Shell parentShell, Calendar fechaVencimiento, Calendar fechaDesde, Calendar fechaHasta, boolean fechaVencimientoObligatoria, RangoFechas rangoFechas) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

		this.fechaVencimiento = fechaVencimiento;
		this.fechaVencimientoObligatoria = fechaVencimientoObligatoria;

		this.fechaDesde = fechaDesde;
		this.fechaHasta = fechaHasta;
		this.rangoFechas = rangoFechas;
	}

	@Override
	protected Control createContents(Composite parent) {
		getShell().setText("Datos del Comprobante");

		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 30;
		parent.setLayout(layout);

		Composite top = new Composite(parent, SWT.NONE);
		top.setLayoutData(new GridData(SWT.FILL, 0, false, false));
		top.setLayout(new GridLayout());

		// Fecha de vencimiento
		Group grupoVto = new Group(top, SWT.SHADOW_ETCHED_IN);
		grupoVto.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		grupoVto.setLayout(new GridLayout());
		grupoVto.setText("Seleccione una nueva fecha");

		// The obligatoria flag is only passed to the date control; the dialog itself never checks
		// that a date was chosen before accept.
		FTPosDateWithLabel dFecVto = new FTPosDateWithLabel(grupoVto, "Fecha Vencimiento", fechaVencimientoObligatoria, 100);
		if (fechaVencimiento != null) {
			dFecVto.setDate(fechaVencimiento.getTime());
		}
		dFecVto.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ignores selections with no Date in e.data, leaving the field as it was.
				if (e.data == null) return;
				logger.trace("Seleccionó fecha de vencimiento: " + e.data);
				if (fechaVencimiento == null) {
					fechaVencimiento = Calendar.getInstance();
				}
				// Truncating to DAY_OF_MONTH drops the time, so a pick at 15:42 is stored as 00:00
				// of the same day.
				fechaVencimiento.setTime(DateUtils.truncate((Date)e.data, Calendar.DAY_OF_MONTH));
			}
		});

		// Rango de fechas del comprobante
		if (!RangoFechas.NINGUNO.equals(rangoFechas)) {

			Group grupoPer = new Group(top, SWT.SHADOW_ETCHED_IN);
			grupoPer.setLayoutData(new GridData(SWT.FILL, 0, true, false));
			grupoPer.setLayout(new GridLayout());
			grupoPer.setText(RangoFechas.PERIODO_ASOCIADO.equals(rangoFechas) ? "Período" : "Servicio");

			// Both range dates are built as required, whatever fechaVencimientoObligatoria says.
			FTPosDateWithLabel dFecDesde = new FTPosDateWithLabel(grupoPer, "Fecha Desde", true, 100);
			if (fechaDesde != null) {
				dFecDesde.setDate(fechaDesde.getTime());
			}
			dFecDesde.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (e.data == null) return;
					logger.trace("Seleccionó fecha desde: " + e.data);
					if (fechaDesde == null) {
						fechaDesde = Calendar.getInstance();
					}
					fechaDesde.setTime(DateUtils.truncate((Date)e.data, Calendar.DAY_OF_MONTH));
				}
			});

			FTPosDateWithLabel dFecHasta = new FTPosDateWithLabel(grupoPer, "Fecha Hasta", true, 100);
			if (fechaHasta != null) {
				dFecHasta.setDate(fechaHasta.getTime());
			}
			dFecHasta.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (e.data == null) return;
					logger.trace("Seleccionó fecha hasta: " + e.data);
					if (fechaHasta == null) {
						fechaHasta = Calendar.getInstance();
					}
					fechaHasta.setTime(DateUtils.truncate((Date)e.data, Calendar.DAY_OF_MONTH));
				}
			});
		}

		// Botonera
		Composite buttons = new Composite(parent, SWT.NONE);
		RowLayout rl_buttons = new RowLayout();
		buttons.setLayout(rl_buttons);

		FTPosButton btnAceptar = new FTPosButton(buttons);
		btnAceptar.setText("@@Ok", "F10");
		btnAceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó botón Ok (F10) — confirmó los datos del comprobante");
				accept();
			}
		});

		FTPosButton btnEscape = new FTPosButton(buttons);
		btnEscape.setText("@@Cancel", "ESC");
		btnEscape.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó botón Cancelar (ESC) — canceló la edición de fechas del comprobante");
				escape();
			}
		});

		// Runs after all widgets exist, since the recursion only reaches children present at this
		// moment.
		assignInnerControlKeyEvent(parent);

		parent.layout();

		return parent;
	}

	/**
	 * Adds the F10/ESC key listener to the control and, for a Composite, to each descendant by
	 * depth-first recursion.
	 */
	private void assignInnerControlKeyEvent(Control control) {
		control.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.F10) {
					logger.trace("Presionó F10 — confirmó los datos del comprobante");
					accept();
				}
				if (e.keyCode == SWT.ESC) {
					logger.trace("Presionó ESC — canceló la edición de fechas del comprobante");
					escape();
				}
			}
		});

		if (control instanceof Composite) {
			Composite con = (Composite)control;
			for (Control cx : con.getChildren()) {
				assignInnerControlKeyEvent(cx);
			}
		}
	}

	/**
	 * accept closes without changing the return code, which JFace starts as OK, so the result is
	 * true; escape goes through handleShellCloseEvent, which sets CANCEL, so the result is false.
	 */
	public boolean show() {
		create();
		int rc = open();
		if (rc == Dialog.OK) {
			return true;
		} else {
			return false;
		}
	}

	public Calendar getFechaVencimiento() {
		return this.fechaVencimiento;
	}

	public Calendar getFechaDesde() {
		return this.fechaDesde;
	}

	public Calendar getFechaHasta() {
		return this.fechaHasta;
	}

	/**
	 * Clears all three fields before closing, so the getters return null after a cancel; setTime
	 * calls already made on Calendars passed in stay applied.
	 */
	private void escape() {
		fechaVencimiento = null;
		fechaDesde = null;
		fechaHasta = null;

		handleShellCloseEvent();
	}

	private void accept() {
		close();
	}
}
