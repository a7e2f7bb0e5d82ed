/*
 * Row bean for the stock-response grid. Each annotated getter defines one sortable, non-wrapping
 * column, and the setters fill the values.
 */
package com.brinovik.ftpos.plugin.compras.webservice.views;

import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

/**
 * The names listed here must match the getter property names. They fix the left-to-right column
 * order regardless of declaration order. The widths sum to 270+110+100+250+250 = 980.
 */
@GridColumnOrder(order = { "nombreProducto", "cantConsultada", "estado", "observaciones", "ofertas" })
public class ConsultaStockRespuestaWSGridRow implements OneLineFTPosConfiguredGridRow {

	private String nombreProducto;
	private BigDecimal cantConsultada;
	private String estado;
	private String observaciones;
	private String ofertas;

	@GridColumn(label = "Nombre Producto", width = 270, wrapText = false, sortable = true)
	public String getNombreProducto() {
		return nombreProducto;
	}

	public void setNombreProducto(String nombreProducto) {
		this.nombreProducto = nombreProducto;
	}

	@GridColumn(label = "Cant. Consultada", width = 110, wrapText = false, sortable = true)
	public BigDecimal getCantConsultada() {
		return cantConsultada;
	}

	public void setCantConsultada(BigDecimal cantConsultada) {
		this.cantConsultada = cantConsultada;
	}

	@GridColumn(label = "Estado", width = 100, wrapText = false, sortable = true)
	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	@GridColumn(label = "Observaciones", width = 250, wrapText = false, sortable = true)
	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	@GridColumn(label = "Ofertas", width = 250, wrapText = false, sortable = true)
	public String getOfertas() {
		return ofertas;
	}

	public void setOfertas(String ofertas) {
		this.ofertas = ofertas;
	}
}
