/*
 * Holds one row of a monthly movement history: accumulated sales and purchases, stock on the last
 * day of the month, average daily sales and the processing date. The constructor stores the five
 * values as given, and the annotated getters define the grid columns in the order set by
 * GridColumnOrder. The row has no id and no display text.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateFormatterProvider;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The names listed here are the bean property names of the annotated getters, so renaming a getter
 * requires changing this list too.
 */
@GridColumnOrder(order = { "ventasAcumuladas", "comprasAcumuladas", "stockAlUltimoDiaMes", "ventaMediaDiariaMes", "fechaProcesamiento" })
public class HistoricoMovimientosGridRow extends AbstractBasicSearchGridRow<Basic> implements OneLineBigHeaderFTPosConfiguredGridRow {
	private BigDecimal ventasAcumuladas;
	private BigDecimal comprasAcumuladas;
	private BigDecimal stockAlUltimoDiaMes;
	private BigDecimal ventaMediaDiariaMes;
	private Date fechaProcesamiento;

	// Stores the values without checks, so null arguments stay null in the cells.
	public HistoricoMovimientosGridRow(BigDecimal ventasAcumuladas, BigDecimal comprasAcumuladas, BigDecimal stockAlUltimoDiaMes, BigDecimal ventaMediaDiariaMes, Date fechaProsamiento) {
		super();
		this.ventasAcumuladas = ventasAcumuladas;
		this.comprasAcumuladas = comprasAcumuladas;
		this.stockAlUltimoDiaMes = stockAlUltimoDiaMes;
		this.ventaMediaDiariaMes = ventaMediaDiariaMes;
		this.fechaProcesamiento = fechaProsamiento;
	}

	// All five columns share width 300 and can be sorted.
	@GridColumn(label = "Ventas Ac.", width = 300, wrapText = false, sortable = true)
	public BigDecimal getVentasAcumuladas() {
		return ventasAcumuladas;
	}

	public void setVentasAcumuladas(BigDecimal ventasAcumuladas) {
		this.ventasAcumuladas = ventasAcumuladas;
	}

	@GridColumn(label = "Compras Ac.", width = 300, wrapText = false, sortable = true)
	public BigDecimal getComprasAcumuladas() {
		return comprasAcumuladas;
	}

	public void setComprasAcumuladas(BigDecimal comprasAcumuladas) {
		this.comprasAcumuladas = comprasAcumuladas;
	}

	@GridColumn(label = "Stock Ult. Día Mes", width = 300, wrapText = false, sortable = true)
	public BigDecimal getStockAlUltimoDiaMes() {
		return stockAlUltimoDiaMes;
	}

	public void setStockAlUltimoDiaMes(BigDecimal stockAlUltimoDiaMes) {
		this.stockAlUltimoDiaMes = stockAlUltimoDiaMes;
	}

	@GridColumn(label = "Venta Media Diaria Mes", width = 300, wrapText = false, sortable = true)
	public BigDecimal getVentaMediaDiariaMes() {
		return ventaMediaDiariaMes;
	}

	public void setVentaMediaDiariaMes(BigDecimal ventaMediaDiariaMes) {
		this.ventaMediaDiariaMes = ventaMediaDiariaMes;
	}

	// The date cell uses ZColumnDateFormatterProvider as its format pattern, unlike the BigDecimal
	// columns, which set no number pattern.
	@GridColumn(label = "Fecha Proc.", width = 300, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateFormatterProvider.class)
	public Date getFechaProcesamiento() {
		return fechaProcesamiento;
	}

	public void setFechaProcesamiento(Date fechaProcesamiento) {
		this.fechaProcesamiento = fechaProcesamiento;
	}

	// Returns null, so the row offers no text to show when it is selected.
	public String getDisplayText() {
		return null;
	}

	// Returns null, so rows of this kind can't be told apart by id.
	public Long getId() {
		return null;
	}

}
