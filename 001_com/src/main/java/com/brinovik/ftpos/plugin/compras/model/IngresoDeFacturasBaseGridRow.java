/*
 * Extends the order row PedidosBaseGridRow for the invoice-entry grid by adding delivery note
 * (remito), invoice (factura), unit and line counts. Observations are read from the row's Valor.
 * The two annotations fix the column order, which mixes inherited and new properties, and hide
 * usuarioCreacion. The constructors assign the inherited fields directly after calling super, and
 * the two differ only in also storing proveedor.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * The order mixes property names from the superclass, such as numeroPedido and estado, with the
 * ones added here, such as lineas and remito.
 */
@GridColumnOrder(order = {
		"selected",
		"proveedorPedido",
		"numeroPedido",
		"estado",
		"fechaCreacion",
		"fechaModificacion",
		"usuarioModificacion",
		"modoTransmision",
		"lineas",
		"unidades",
		"remito",
		"factura",
		"observaciones"
})
@GridColumnIgnored(ignore = {
		"usuarioCreacion"
})
public class IngresoDeFacturasBaseGridRow extends PedidosBaseGridRow {
	private String remito;
	private String factura;
	private BigDecimal unidades;
	private BigDecimal lineas;

	public IngresoDeFacturasBaseGridRow(Valor valor, Long id, String modoTransmision, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion, String estado, BigDecimal montoPrincipal, String proveedorPedidoNombre, String usuarioCreacion, String usuarioModificacion, BigDecimal lineas, BigDecimal unidades) {
		// The assignments below run after the superclass constructor and set the inherited fields
		// straight from the parameters, so those fields end up holding these values, not the
		// arguments passed to super.
		super(valor, id, usuarioModificacion, usuarioModificacion, fechaModificacion, fechaModificacion, usuarioModificacion, montoPrincipal, usuarioModificacion, usuarioModificacion, usuarioModificacion);
		this.valor = valor;
		this.id = id;
		this.modoTransmision = modoTransmision;
		this.numeroPedido = numeroPedido;
		this.fechaCreacion = fechaCreacion;
		this.fechaModificacion = fechaModificacion;
		this.estado = estado;
		this.montoPrincipal = montoPrincipal;
		this.proveedorPedidoNombre = proveedorPedidoNombre;
		this.usuarioModificacion = usuarioModificacion;
		this.lineas = lineas;
		this.unidades = unidades;
	}

	public IngresoDeFacturasBaseGridRow(Valor valor, Long id, String modoTransmision, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion, String estado, BigDecimal montoPrincipal, String proveedorPedidoNombre, String usuarioCreacion, String usuarioModificacion, EntidadThin proveedor, BigDecimal lineas, BigDecimal unidades) {
		// Same sequence as the first constructor, plus the proveedor entity.
		super(valor, id, usuarioModificacion, usuarioModificacion, fechaModificacion, fechaModificacion, usuarioModificacion, montoPrincipal, usuarioModificacion, usuarioModificacion, usuarioModificacion);
		this.valor = valor;
		this.id = id;
		this.modoTransmision = modoTransmision;
		this.numeroPedido = numeroPedido;
		this.fechaCreacion = fechaCreacion;
		this.fechaModificacion = fechaModificacion;
		this.estado = estado;
		this.montoPrincipal = montoPrincipal;
		this.proveedorPedidoNombre = proveedorPedidoNombre;
		this.usuarioModificacion = usuarioModificacion;
		this.proveedor = proveedor;
		this.lineas = lineas;
		this.unidades = unidades;
	}

	// Compares order numbers as strings, so "10" sorts before "9". A null numeroPedido on this row
	// throws a NullPointerException.
	public int compareTo(IngresoDeFacturasBaseGridRow row) {
		return this.getNumeroPedido().compareTo(row.getNumeroPedido());
	}

	// The "#,##0" pattern shows 12345 as "12,345" and shows no decimals.
	@GridColumn(label = "Unidades", width = 50, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidades() {
		return unidades;
	}

	public void setUnidades(BigDecimal unidades) {
		this.unidades = unidades;
	}

	@GridColumn(label = "Lineas", width = 50, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getLineas() {
		return lineas;
	}

	public void setLineas(BigDecimal lineas) {
		this.lineas = lineas;
	}

	// Neither constructor sets remito or factura, so they stay null until their setters are
	// called.
	@GridColumn(label = "Remito", width = 100, wrapText = false, sortable = true)
	public String getRemito() {
		return remito;
	}

	public void setRemito(String remito) {
		this.remito = remito;
	}

	// The column is labelled "Comprobante" but shows the factura field.
	@GridColumn(label = "Comprobante", width = 100, wrapText = false, sortable = true)
	public String getFactura() {
		return factura;
	}

	public void setFactura(String factura) {
		this.factura = factura;
	}

	@GridColumn(label = "Observaciones", width = 250, wrapText = false, sortable = true)
	public String getObservaciones() {
		// Null or blank observations become "" so the cell shows empty rather than "null".
		// Requires getValor() to be non-null.
		return StringUtils.isNotBlank(getValor().getObservaciones()) ? getValor().getObservaciones() : "";
	}
}
