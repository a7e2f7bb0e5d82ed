/*
 * Holds one per-provider line of a purchase-order totals grid: unit count, line count, amount,
 * share of the order and payment date. The provider entity is not displayed; it serves only to
 * sort rows by provider id through compareTo. The "nombreProveedor" column shows the descripcion
 * string passed to the constructor. No value is computed here: callers supply every total already
 * calculated.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

@GridColumnOrder(order = {"nombreProveedor", "totalDeUnidades", "renglones", "importeTotal", "porcentajeDelPedido", "fechaDePago"})
public class TotalesPedidosGridRow implements Comparable<TotalesPedidosGridRow>, OneLineBigHeaderFTPosConfiguredGridRow {

	private Entidad 	proveedor;
	private String 		descripcion;
	private BigDecimal 	totalDeUnidades;
	// Line count, shown with the #,##0 grouping pattern.
	private Long 			renglones;
	private BigDecimal 	importeTotal;
	// The percentage is displayed as given, with no pattern, so callers decide its scale and
	// rounding.
	private BigDecimal 	porcentajeDelPedido;
	// Kept as text, so the grid shows the date exactly as the caller formatted it.
	private String 		fechaDePago;
	
	public TotalesPedidosGridRow(Entidad proveedor, String descripcion, BigDecimal totalDeUnidades, Long renglones, BigDecimal importeTotal, 
			BigDecimal porcentajeDelPedido, String fechaDePago) {
		this.proveedor = proveedor;
		this.descripcion = descripcion;
		this.totalDeUnidades = totalDeUnidades;
		this.renglones = renglones;
		this.importeTotal = importeTotal;
		this.porcentajeDelPedido = porcentajeDelPedido;
		this.fechaDePago = fechaDePago;
	}
	
	
	public Entidad getProveedor() {
		return this.proveedor;
	}
	
	public void setProveedor(Entidad proveedor){
		this.proveedor =  proveedor;
	}
	
	/**
	 * Ordena las filas por id de proveedor.
	 * @param row
	 */
	public int compareTo ( TotalesPedidosGridRow row )
	{
		// Both rows need a provider with a non-null id. Ids compare numerically as Long, so
		// provider 7 sorts before provider 12.
		return this.getProveedor().getId().compareTo(row.getProveedor().getId());
	}

	@GridColumn(label="Descripción", width=100, wrapText =false, sortable=true)
	public String getNombreProveedor() {
		// The "nombreProveedor" column reads the descripcion field; setNombreProveedor writes that
		// same field.
		return descripcion;
	}
	
	public void setNombreProveedor(String descripcion) {
		this.descripcion = descripcion;
	}
	
	@GridColumn(label="Total de Unidades", width=100, wrapText =false, sortable=true, numberFormatPattern="#,##0")
	public BigDecimal getTotalDeUnidades() {
		return totalDeUnidades;
	}
	
	public void setTotalDeUnidades(BigDecimal totalDeUnidades) {
		this.totalDeUnidades = totalDeUnidades;
	}
	
	@GridColumn(label="Renglones", width=100, wrapText =false, sortable=true, numberFormatPattern="#,##0")
	public Long getRenglones() {
		return renglones;
	}
	
	public void setRenglones(Long renglones) {
		this.renglones = renglones;
	}

	// The tooltip marks this amount as including IVA; the row itself performs no tax calculation.
	@GridColumn(label="Importe Total", toolTipText = "Importe Total(con iva)", width=100, wrapText =false, sortable=true)
	public BigDecimal getImporteTotal() {
		return importeTotal;
	}
	
	public void setImporteTotal(BigDecimal importeTotal) {
		this.importeTotal = importeTotal;
	}

	@GridColumn(label="% del Pedido", width=100, wrapText =false, sortable=true)
	public BigDecimal getPorcentajeDelPedido() {
		return porcentajeDelPedido;
	}
	
	public void setPorcentajeDelPedido(BigDecimal porcentajeDelPedido) {
		this.porcentajeDelPedido = porcentajeDelPedido;
	}
	
	@GridColumn(label="Fecha de Pago", width=100, wrapText =false, sortable=true)
	public String getFechaDePago() {
		return fechaDePago;
	}
	
	public void setFechaDePago(String fechaDePago) {
		this.fechaDePago = fechaDePago;
	}
}
