package com.brinovik.ftpos.commons.search.condicioncompra;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

/**
 * Linea del popup de busqueda de condiciones de compra
 * 
 *
 */
@GridColumnOrder(order = { "nombre", "descuento1", "descuento2", "descuento3", "descuento4", "cantidad1", "cantidad2" })
public class CondicionCompraSearchGridRow extends AbstractBasicSearchGridRow<Basic> {
	// CondicionCompraAsyncProvider fills these fields one by one. The id has no grid column and is
	// only exposed through getId.
	private Long id;
	private String nombre;
	private BigDecimal descuento1;
	private BigDecimal descuento2;
	private BigDecimal descuento3;
	private BigDecimal descuento4;
	private BigDecimal cantidad1;
	private BigDecimal cantidad2;


	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Nombre de la condicion de compra
	 * @return Nombre de la condicion de compra
	 */
	@GridColumn(label = "Nombre", width = 200, wrapText = false, sortable = true)
	public String getNombre() {
		// Columns are ordered by the property names in @GridColumnOrder, so renaming this getter
		// or the other column getters means updating that list too.
		return nombre;
	}
	
	/**
	 * Establece el nombre de la condicion de compra
	 * @param nombre Nombre de la condicion de compra
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	
	@Override
	public String getDisplayText() {
		// The selected condition is shown by its name, so a null name gives null display text.
		return getNombre();
	}

	/**
	 * Descuento 1
	 * @return Descuento 1
	 */
	@GridColumn(label = "Desc 1", width = 75, wrapText = false, sortable = true)
	public BigDecimal getDescuento1() {
		return descuento1;
	}

	/**
	 * Establece el descuento 1
	 * @param descuento1 Descuento 1
	 */
	public void setDescuento1(BigDecimal descuento1) {
		this.descuento1 = descuento1;
	}

	/**
	 * Descuento 2
	 * @return Descuento 2
	 */
	@GridColumn(label = "Desc 2", width = 75, wrapText = false, sortable = true)
	public BigDecimal getDescuento2() {
		return descuento2;
	}

	/**
	 * Establece el descuento 2
	 * @param descuento2 Descuento 2
	 */
	public void setDescuento2(BigDecimal descuento2) {
		this.descuento2 = descuento2;
	}

	/**
	 * Descuento 3
	 * @return Descuento 3
	 */
	@GridColumn(label = "Desc 3", width =  75, wrapText = false, sortable = true)
	public BigDecimal getDescuento3() {
		return descuento3;
	}

	/**
	 * Establece el descuento 3
	 * @param descuento3 Descuento 3
	 */
	public void setDescuento3(BigDecimal descuento3) {
		this.descuento3 = descuento3;
	}

	/**
	 * Descuento 4
	 * @return Descuento 4
	 */
	@GridColumn(label = "Desc 4", width = 75, wrapText = false, sortable = true)
	public BigDecimal getDescuento4() {
		return descuento4;
	}

	/**
	 * Establece el descuento 4
	 * @param descuento4 Descuento 4
	 */
	public void setDescuento4(BigDecimal descuento4) {
		this.descuento4 = descuento4;
	}

	/**
	 * @return the cantidad1
	 */
	@GridColumn(label = "Cant 1", width = 75, wrapText = false, sortable = true)
	public BigDecimal getCantidad1() {
		// Holds the condition's bonificacion 1, copied in by CondicionCompraAsyncProvider.
		return cantidad1;
	}

	/**
	 * @param cantidad1 the cantidad1 to set
	 */
	public void setCantidad1(BigDecimal cantidad1) {
		this.cantidad1 = cantidad1;
	}

	/**
	 * @return the cantidad2
	 */
	@GridColumn(label = "Cant 2", width = 75, wrapText = false, sortable = true)
	public BigDecimal getCantidad2() {
		// Holds the condition's bonificacion 2.
		return cantidad2;
	}

	/**
	 * @param cantidad2 the cantidad2 to set
	 */
	public void setCantidad2(BigDecimal cantidad2) {
		this.cantidad2 = cantidad2;
	}

}
