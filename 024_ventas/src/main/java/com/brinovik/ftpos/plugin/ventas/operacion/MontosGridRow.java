/*
 * Grid row that wraps a ValorConcepto and shows two columns, concepto then monto. Editing and
 * ordering come from the concept's sub-type: rows sort by its orden, and the amount is editable
 * only for editable, non-principal sub-types. New amounts are written straight into the wrapped
 * ValorConcepto, so the grid edits the model directly.
 */
package com.brinovik.ftpos.plugin.ventas.operacion;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;

@GridColumnOrder(order = { "concepto", "monto" })
public class MontosGridRow implements Comparable<MontosGridRow>, OneLineBigHeaderFTPosConfiguredGridRow{

	public static final String COL_CONCEPTO = "concepto";
	public static final String COL_MONTO = "monto";

	private final ValorConcepto valorConcepto;

	public MontosGridRow(ValorConcepto valorConcepto) {
		this.valorConcepto = valorConcepto;
	}

	/**
	 * @return the valorConcepto
	 */
	public ValorConcepto getValorConcepto() {
		return valorConcepto;
	}

	public boolean isEditable() {
		return getValorConcepto().getSubTipoValorCpto().getEditable();
	}

	public Long getOrden() {
		return getValorConcepto().getSubTipoValorCpto().getOrden();
	}

	@GridColumn(label="Concepto", width=340, sortable=false)
	public String getConcepto() {
		return getValorConcepto().getSubTipoValorCpto().getNombre();
	}

	@GridColumn(label="Monto", editableChecker=EditaMonto.class, dataValidator=ValidaMonto.class, width = 140, sortable = false)
	public BigDecimal getMonto() {
		return getValorConcepto().getMonto();
	}
	public void setMonto(BigDecimal monto) { getValorConcepto().setMonto(monto); }

	@Override
	public int compareTo(MontosGridRow m) {
		// Ascending by sub-type orden; for example, a row with orden 1 sorts before one with orden
		// 3.
		return this.getOrden().compareTo(m.getOrden());
	}

	public static class EditaMonto implements EditableChecker<MontosGridRow>{
		@Override
		public boolean check(MontosGridRow row) {
			// Principal concepts stay locked even when their sub-type is marked editable.
			return row.isEditable() && !row.getValorConcepto().getSubTipoValorCpto().getPrincipal();
		}
	}

	public static class ValidaMonto implements DataValidator<MontosGridRow>{
		@Override
		public boolean validate(Object monto, MontosGridRow row) {
			// Accepts an amount only if it is at least the principal amount of the owning Valor.
			// With a principal of 100, entering 100 or 150 passes and 99.99 fails.
			return BigDecimalUtils.biggerOrEquals((BigDecimal)monto, row.valorConcepto.getValor().getMontoPrincipal());
		}

	}

}
