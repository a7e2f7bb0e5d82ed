/*
 * Adapts the inherited TotalesController payment-method logic to a FormaPagamentoDialog. Each
 * grid, selection, refresh, edit-mode and maximize hook the base class calls is forwarded to the
 * dialog held in formasdePagoDialog, so that dialog must be set before recargar or any hook runs.
 * isCreated and isViewActive always return true, so the base class treats the dialog as ready at
 * all times.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.controller;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.FormaPagamentoDialog;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.TotalesController;
import com.brinovik.ftpos.plugin.ventas.totales.formapagosearch.FormaDePagoGridRow;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;

public class FormasDePagamentoController extends TotalesController {

	/**
	 * Written by both setFormasdePagoDialog and setFormasdePago; either one is enough.
	 */
	private FormaPagamentoDialog formasdePagoDialog;
	
	@Override
	public SimpleSearchDialog<FormaDePagoGridRow> getFormaDePagoSearchDialog(List<FormaDePagoGridRow> formasDePagoGrid) {
		return super.getFormaDePagoSearchDialog(formasDePagoGrid);
	}
	
	/**
	 * Left empty and does not call super, so none of the inherited init logic runs for this
	 * controller.
	 */
	@Override
	public void init() {
								
	}


	@Override
	protected void recargarValoresConcepto() {
		// Concept rows are only pushed to the dialog when the model has a comprobante; otherwise
		// the dialog keeps its current rows.
		Valor comprobante = getModelFacturador().getComprobante();
		if(comprobante != null) {
			formasdePagoDialog.setValorConceptoGridRows(getVCBasicosGridRows(comprobante));
		}
		
	}

	@Override
	public void recargar() {
		// With no current operation nothing is recalculated or reloaded, and the dialog is left
		// untouched.
		if(getModelFacturador().getOperacion() == null) {
			return;
		}
		// Concept values are recalculated before they are reloaded into the dialog, then the
		// operation-value rows are reloaded, and last the dialog gets the operation's type.
		recalcularValoresConcepto();
		recargarValoresConcepto();
		recargarOperacionesValor();
		
		
		formasdePagoDialog.setTipoOperacion(getModelFacturador().getOperacion().getTipoOperacion());
	}

	public void setFormasdePagoDialog(FormaPagamentoDialog formasdePagoDialog) {
		this.formasdePagoDialog = formasdePagoDialog;
	}

	@Override
	protected void setEditMode() {

		// Edit mode is entered on the "concepto" column, with null as the second argument.
		formasdePagoDialog.edit("concepto",null);
		
	}

	@Override
	protected GridAnnotatedBuilder<OperacionValorGridRow> getGridOperacionValor() {
		return formasdePagoDialog.getGridOperacionValor();
	}

	@Override
	protected OperacionValorGridRow getOperacionValorSeleccionado() {
		return formasdePagoDialog.getOperacionValorSeleccionado();
	}

	@Override
	protected void setRows(List<OperacionValorGridRow> rows) {
		formasdePagoDialog.setOperacionValorGridRows(rows);
		
	}

	@Override
	protected void refresh() {
		formasdePagoDialog.refresh();
	}

	@Override
	protected void removeRow(OperacionValorGridRow ovRow) {
		formasdePagoDialog.removeOperacionValorGridRow(ovRow);
		
	}

	@Override
	protected void addRow(OperacionValorGridRow row) {
		formasdePagoDialog.addOperacionValorGridRow(row);
		
	}

	@Override
	protected void maximize() throws ExecutionException {
		// Instead of maximizing a workbench part, this only sets a flag asking the dialog to open
		// maximized.
		formasdePagoDialog.setForceMaximizedWindow(true);
	}

	@Override
	protected boolean isCreated() {		
		return true;
	}

	@Override
	protected boolean isViewActive() {
		return true;
	}

	public FormaPagamentoDialog getFormasdePago() {
		return formasdePagoDialog;
	}

	public void setFormasdePago(FormaPagamentoDialog formasdePago) {
		this.formasdePagoDialog = formasdePago;
	}
}
