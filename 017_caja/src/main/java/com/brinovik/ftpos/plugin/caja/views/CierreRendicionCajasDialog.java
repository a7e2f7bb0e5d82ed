/*
 * Maximized dialog that lists the value concepts of a rendición so their amounts can be entered
 * before closing it. setRows keeps only concepts visible at the POS. It also drops the
 * ID_SV_TOTAL_CIERRE_CIEGO_EFECTIVO concept when getMontoFaltanteDeCaja is set. show blocks until
 * the dialog closes and returns whether the close was confirmed, and OK closes the dialog only
 * once confirmarCierre has set that flag.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class CierreRendicionCajasDialog extends AbstractOkCancelOnlyFTPosDialog {

	protected Shell parentShell;

	private final Valor rendicion;

	/**
	 * Set only by confirmarCierre; it stays false when the dialog is cancelled, so show then
	 * returns false.
	 */
	private boolean confirmed = false;

	private GridAnnotatedBuilder<CierreRendicionRow> gridCierreRendicion;

	public CierreRendicionCajasDialog(Shell parentShell, Valor rendicion) {
		super(parentShell);
		this.parentShell = parentShell;
		this.rendicion = rendicion;
		this.setForceMaximizedWindow(true);
	}

	protected void createDialogAreaControls(Composite body) {
		try {
			Composite filtersArea = new Composite(body, SWT.NONE);
			filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout filtersLayout = new GridLayout();
			filtersLayout.marginHeight = 0;
			filtersLayout.marginLeft = 0;
			filtersArea.setLayout(filtersLayout);
			gridCierreRendicion = new GridAnnotatedBuilder<CierreRendicionRow>(filtersArea, CierreRendicionRow.class);
			gridCierreRendicion.build();
			gridCierreRendicion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			setRows();

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public boolean show() {
		this.setBlockOnOpen(true);
		create();
		this.getShell().setMaximized(true);
		this.getShell().setText("Cierre por Rendici\u00f3n");
		open();
		// open blocks until the dialog closes because setBlockOnOpen(true) was set first, so
		// confirmed already holds the user's choice.
		return confirmed;
	}

	@Override
	protected void okPressed() {
		confirmarCierre();
		if (confirmed) {
			super.okPressed();
		}
	}

	protected void confirmarCierre() {
		boolean valida = false;

		for (CierreRendicionRow r : gridCierreRendicion.getGridRows()) {

			// One non-null, non-zero amount is enough; for example null, 0.00 and 150 pass, while
			// only nulls and zeros do not. compareTo ignores scale, so 0.00 counts as zero.
			if ((r.getMonto() != null) && BigDecimal.ZERO.compareTo(r.getMonto()) != 0) {
				valida = true;
			}
		}
		if (!valida) {
			NotifierDialog.notify("@@ValidationAmount", "@@CompleteMissingAmounts", NotificationType.WARN);

			// Declining puts the cursor back on the first row's amount and keeps the dialog open;
			// accepting confirms a close with no amounts.
			if (!OptionDialog.openQuestion(this.getShell(), "Conceptos Incompletos",
					"\u00bfDesea cerrar la rendici\u00f3n sin conceptos?")) {
				gridCierreRendicion.selectCell(gridCierreRendicion.getRow(0), "monto");
				gridCierreRendicion.forceFocus();
				return;
			} else {
				confirmed = true;
				return;
			}
		} else {
			// Declining here leaves confirmed false, so okPressed does not close the dialog.
			if (OptionDialog.openQuestion(this.getShell(), "Confirmaci\u00f3n", "\u00bfEst\u00e1 seguro de que desea cerrar?")) {
				confirmed = true;
			}

		}
	}

	private void setRows() {
		// Any non-null configured amount turns this mode on, whatever its value.
		boolean modoEfectivoCero = Parametro.getManagerInstance().getMontoFaltanteDeCaja() != null;
		List<CierreRendicionRow> list = new ArrayList<>();
		for (ValorConcepto vc : rendicion.getValoresConcepto()) {

			// solo los que se muestran en caja
			if (!vc.getSubTipoValorCpto().getVisiblePos()) {
				continue;
			}

			// si hay faltantes de caja, se omite el subtotal de efectivo
			if (modoEfectivoCero
					&& ConceptoBase.ID_SV_TOTAL_CIERRE_CIEGO_EFECTIVO.equals(vc.getSubTipoValorCpto().getId())) {
				continue;
			}

			list.add(new CierreRendicionRow(vc));
		}
		gridCierreRendicion.setGridRows(list);
		// The cursor starts on the first row's amount cell, so entry can begin without clicking.
		gridCierreRendicion.selectCell(gridCierreRendicion.getRow(0), "monto");
		gridCierreRendicion.forceFocus();

	}

}
