/*
 * Base row model for stock item grids, holding one product's quantities, prices, stock figures and
 * adjustment reason. Quantity and reposition are kept paired: after either setCantidad or
 * setReponer runs, both fields hold the same value. Choosing a SubTipoValor fills the reason text
 * from its description. Subclasses decide validity and supply traceability data, and may replace
 * the no-op count hooks.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;

import java.math.BigDecimal;
import java.util.Calendar;

public abstract class AbstractItemInventarioGridRow implements
		DefaultFTPosConfiguredGridRow {
	/**
	 * Column keys that match this row's property names nombreProducto, codBarras and cantidad.
	 */
	public static final String COL_NOMBRE_PRODUCTO = "nombreProducto";
	public static final String COL_CODIGO_BARRAS = "codBarras";
	public static final String COL_CANTIDAD = "cantidad";

	protected ItemValor itemValor;

	protected ProductoCodigo productoCodigo;

	protected String aStock;
	protected Long productoId;
	protected BigDecimal cantidad; // Puede tener valor o no
	protected BigDecimal reponer;
	protected Long proveedorId;
	protected BigDecimal saldo;
	protected BigDecimal stockPendiente;
	protected BigDecimal costo;
	protected BigDecimal precioVenta;
	protected BigDecimal precioPromedioPonderado;
	protected String nombreProducto;

	protected String motivo;
	protected String observacion;
	protected SubTipoValor subTipoValor;
	protected String stockActualyAcumulado;

	/**
	 * Starts false; it is private, so subclasses change it only through setModificado.
	 */
	private boolean modificado = false;
	protected String codBarras;

	public abstract boolean isValid();

	public AbstractItemInventarioGridRow() {
	}

	/**
	 * Copies only the product, quantity, price, stock-figure and text arguments. The proveedor,
	 * stock, fechaHora and modificaStock arguments are accepted but not kept, and itemValor,
	 * productoCodigo, codBarras and subTipoValor stay null. cantidad and reponer are taken
	 * separately here, so they can differ until a setter runs.
	 */
	public AbstractItemInventarioGridRow(Long productoId,
			String nombreProducto, BigDecimal cantidad, Long proveedorId,
			String proveedor, BigDecimal stock, BigDecimal stockPendiente,
			BigDecimal costo, BigDecimal precioVenta,
			BigDecimal precioPromedioPonderado, Calendar fechaHora,
			BigDecimal reponer, BigDecimal saldo, String motivo,
			String observacion, String aStock, String modificaStock,
			String stockActualyAcumulado) {
		super();
		this.productoId = productoId;
		this.nombreProducto = nombreProducto;
		this.cantidad = cantidad;
		this.reponer = reponer;
		this.proveedorId = proveedorId;
		this.saldo = saldo;
		this.stockPendiente = stockPendiente;
		this.costo = costo;
		this.precioVenta = precioVenta;
		this.precioPromedioPonderado = precioPromedioPonderado;

		this.motivo = motivo;
		this.observacion = observacion;
		this.aStock = aStock;
		this.stockActualyAcumulado = stockActualyAcumulado;
	}

	public ItemValor getItemValor() {
		return itemValor;
	}

	public void setItemValor(ItemValor itemValor) {
		this.itemValor = itemValor;
	}

	public Long getProductoId() {
		return productoId;
	}

	public void setProductoId(Long productoId) {
		this.productoId = productoId;
	}

	public String getNombreProducto() {
		return nombreProducto;
	}

	public void setNombreProducto(String nombreProducto) {
		this.nombreProducto = nombreProducto;
	}

	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		// Writes only when no quantity is set yet or the value differs. BigDecimal.equals counts
		// scale, so 5 replacing 5.0 still writes. A change also resets reponer: cantidad 3
		// followed by setCantidad(7) leaves both at 7.
		if (this.cantidad == null || !this.cantidad.equals(cantidad)) {
			this.cantidad = cantidad;
			this.reponer = cantidad;
		}

	}

	public BigDecimal getReponer() {
		return reponer;
	}

	public void setReponer(BigDecimal reponer) {
		// Copies the value into cantidad with no change check, so the pair matches after this
		// call.
		this.cantidad = reponer;
		this.reponer = reponer;
	}

	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}

	public BigDecimal getStockPendiente() {
		return stockPendiente;
	}

	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}

	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	public BigDecimal getPrecioPromedioPonderado() {
		return precioPromedioPonderado;
	}

	public void setPrecioPromedioPonderado(BigDecimal precioPromedioPonderado) {
		this.precioPromedioPonderado = precioPromedioPonderado;
	}

	public boolean isModificado() {
		return modificado;
	}

	public void setModificado(boolean modificado) {
		this.modificado = modificado;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public SubTipoValor getSubTipoValor() {
		return subTipoValor;
	}

	public void setSubTipoValor(SubTipoValor subTipoValor) {
		this.subTipoValor = subTipoValor;
		// A null subtype leaves the previous motivo untouched; otherwise motivo becomes the
		// subtype's description and replaces any reason typed earlier.
		if (subTipoValor != null) {
			motivo = subTipoValor.getDescripcion();
		}
	}

	public String getCodBarras() {
		return codBarras;
	}

	public void setCodBarras(String codBarras) {
		this.codBarras = codBarras;
	}

	public String getStockReservado() {
		// Walks itemValor, its product and the nearest NodoPorProducto, returning "" if any link
		// is null or the reserved stock fails BigDecimalUtils.nonZero. Otherwise it formats the
		// integer part as a suffix: a reserved stock of 4.8 gives " (4)".
		if (getItemValor() != null
				&& getItemValor().getProducto() != null
				&& getItemValor().getProducto().getNodoPorProductoMasCercano() != null
				&& BigDecimalUtils.nonZero(getItemValor().getProducto()
						.getNodoPorProductoMasCercano().getStockReservado())) {
			return new StringBuilder(" (").append(
					Integer.valueOf(
							getItemValor().getProducto()
									.getNodoPorProductoMasCercano()
									.getStockReservado().intValue()).toString())
					.append(")").toString();
		} else {
			return "";
		}
	}

	public String getStockActualyAcumulado() {
		return stockActualyAcumulado;
	}

	public void setStockActualyAcumulado(String stockActualyAcumulado) {
		this.stockActualyAcumulado = stockActualyAcumulado;
	}

	// Sin conteo por defecto; las subclases pueden redefinirlos
	public BigDecimal getNuevoConteo() {
		return null;
	}

	public void setNuevoConteo(BigDecimal nuevoConteo) {
	}

	public void actualizarConteoActual(BigDecimal oldValue, BigDecimal newValue) {
	}

	/**
	 * Traceability data is left entirely to the subclass, including where it is stored.
	 */
	public abstract DatosTrazabilidad getDatosTrazabilidad();

	public abstract void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad);

}
