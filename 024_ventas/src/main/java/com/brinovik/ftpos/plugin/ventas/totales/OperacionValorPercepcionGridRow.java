/*
 * Read-only grid row for a perception line, holding its concept, base, rate and amount in its own
 * fields instead of reading them from an operation value. The row refuses deletion and every edit
 * and always reports itself valid. The rate is shown in the automatic-discount percentage column
 * and the negated amount in the automatic-discount amount column. Entity charge and general
 * discount percentage read zero. The setters let a caller refresh base, rate and amount on the
 * same row object.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.brinovik.ftpos.grid.annotation.GridColumn;

import java.math.BigDecimal;

/**
 * Esta clase representa una fila en la grilla de operaciones
 * de valor que muestra las percepciones que se harán sobre
 * el total de la operación.
 */
public class OperacionValorPercepcionGridRow extends OperacionValorGridRow {

	private final String concepto;
	private BigDecimal base;
	private BigDecimal alicuota;
	private BigDecimal monto;

	OperacionValorPercepcionGridRow(String concepto,
			BigDecimal base, BigDecimal alicuota, BigDecimal monto) {
		this.concepto = concepto;
		this.base = base;
		this.alicuota = alicuota;
		this.monto = monto;
	}

	@Override
	@GridColumn
	public String getConcepto() {
		return concepto;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isDeletable() {
		return false;
	}

	@Override
	protected boolean isEditable() {
		return false;
	}

	@Override
	protected boolean isConceptoEditable() {
		return false;
	}

	@Override
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.BaseLabel", toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.Base", width=80)
	public BigDecimal getBase() {
		return base;
	}

	public void setBase(BigDecimal base) {
		this.base = base;
	}

	@Override
	@GridColumn
	public BigDecimal getCargoEntidad() {
		return BigDecimal.ZERO;
	}
	
	@Override
	protected String getCargoEntidadToolTipText(){
		// Null leaves the entity charge cell of this row without a tooltip.
		return null;
	}	

	@Override
	@GridColumn
	public BigDecimal getDtoAutPorcentaje() {
		return alicuota;
	}
	
	public void setAlicuota(BigDecimal alicuota) {
		this.alicuota = alicuota;
	}	

	@Override
	@GridColumn(label="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentosAutomaticosDineroLabel", toolTipText="@@com.brinovik.ftpos.plugin.ventas.totales.DescuentosAutomaticosDinero", width=80,cellToolTipText=OperacionValorGridRow.DtoAutMontoToolTipText.class)
	public BigDecimal getDtoAutMonto() {
		// The sign is flipped for display, so a monto of 12.00 shows as -12.00. monto must be set
		// (non-null) before this column is painted.
		return monto.negate();
	}

	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}
	
	@Override
	@GridColumn
	public BigDecimal getDtoGralPorcentaje() {
		return BigDecimal.ZERO;
	}
}
