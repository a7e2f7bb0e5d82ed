/*
 * Holds one line of the totals grid: a description, a running subtotal and, for cash rows, the
 * amount paid with and the change. The dialog grows the subtotal and paid-with sums through
 * acumularMonto and restarMonto, or sets the subtotal directly on summary rows. The annotated
 * getters become the columns in the order listed, and the nested classes decide the cell colour
 * and whether the paid-with cell may be edited.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

/**
 * Fila de la grilla de totales por forma de pago.
 */
@GridColumnOrder(order = {"formasPago", "subtotal", "abonaCon", "vuelto"})
public class TotalesComprobantesRow implements OneLineFTPosConfiguredGridRow {

	// Signed running total; subtractions from credit notes can take it below zero.
	private BigDecimal montoAcumulado = BigDecimal.ZERO;
	private final TipoValor tipoValor;
	private final Entidad entidad;
	private BigDecimal abonaCon = BigDecimal.ZERO;
	private final String descripcion;
	// Passed in by the dialog; only cash rows honour it, through AbonaConEditableChecker.
	private final Boolean editable;
	
	/**
	 * Constructor de la clase TotalesComprobantesRow.
	 */
	public TotalesComprobantesRow(TipoValor tipoValor, Entidad entidad, String descripcion, Boolean editable) {
		this.tipoValor = tipoValor;
		this.entidad = entidad;
		this.descripcion = descripcion;
		this.editable = editable;
	}

	@GridColumn(label = "Formas de Pago", width = 220)
	public String getFormasPago() {
		return descripcion;
	}

	@GridColumn(label = "Subtotal", width = 80, cellColor=SubtotalCellColor.class)
	public BigDecimal getSubtotal() {
		return this.montoAcumulado;
	}
	
	public void setSubTotal(BigDecimal montoTotal) {
		this.montoAcumulado = montoTotal;
	}
	
	@GridColumn(label = "Abona Con", width = 80, editableChecker=AbonaConEditableChecker.class)
	public BigDecimal getAbonaCon() {
		return this.abonaCon;
	}
	
	public void setAbonaCon(BigDecimal abonaCon) {
		this.abonaCon = abonaCon;
	}

	// A row with no value type, such as a summary row, is never cash.
	boolean isBillete(){
		if(tipoValor != null && TipoValor.ID_BILLETE.equals(tipoValor.getId())){
			return true;
		}
		return false;
	}
	
	// Tests the value type for card installments, not the entity, so it can disagree with the
	// dialog's Tarjeta entity test.
	boolean isTarjeta(){
		if(tipoValor != null && TipoValor.ID_CUOTA_TARJETA.equals(tipoValor.getId())){
			return true;
		}
		return false;
	}
	
	@GridColumn(label = "Vuelto", width = 80)
	public BigDecimal getVuelto() {
		
		// Change is worked out on each read from the current paid-with amount; paying 1000 against
		// a subtotal of 850 gives 150, and a short payment gives a negative value. Non-cash rows
		// return null.
		if(isBillete()){
			return abonaCon.subtract(montoAcumulado);
		}
		return null;
	}
	
	public void acumularMonto(BigDecimal monto, BigDecimal abonaCon) {
		this.montoAcumulado = montoAcumulado.add(monto);
		// Paid-with amounts add up the same way as the subtotal, so several cash values prefill
		// the cell with their combined paid amount.
		this.abonaCon = this.abonaCon.add(abonaCon);
	}

	public void restarMonto(BigDecimal monto, BigDecimal abonaCon) {
		this.montoAcumulado = montoAcumulado.subtract(monto);
		this.abonaCon = this.abonaCon.subtract(abonaCon);
	}

	public TipoValor getTipoValor() {
		return tipoValor;
	}

	public Entidad getEntidad() {
		return entidad;
	}
	
	public static class SubtotalCellColor extends CellColorAdapter<TotalesComprobantesRow>{

		@Override
		public Color getBackgroundColor(TotalesComprobantesRow row) {
			
			// Cash and card-installment rows get a light green subtotal, and the others keep the
			// default background.
			if(row.isBillete() || row.isTarjeta()){
				return GUIHelper.COLOR_LIGHT_GREEN;
			}
			return null;
		}
	}
	
    // Must equal the property name listed in GridColumnOrder, because the dialog selects the cell
    // by this key.
    public static final String COL_ABONA_CON = "abonaCon";

	public static class AbonaConEditableChecker implements EditableChecker<TotalesComprobantesRow>{

		public boolean check(TotalesComprobantesRow row) {
			// Editable only for cash rows created with the editable flag on.
			if(row.getTipoValor() != null && TipoValor.ID_BILLETE.equals(row.getTipoValor().getId()) && row.editable){
				return true;
			}
			return false;
		}
		
	}
	
}
