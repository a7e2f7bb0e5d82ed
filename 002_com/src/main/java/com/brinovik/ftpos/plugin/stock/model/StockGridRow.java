/*
 * Grid row for a stock order. It wraps a Valor together with display values passed into its single
 * constructor: number, dates, state, amount, supplier and users. GridColumn getters expose those
 * values in the order fixed by GridColumnOrder, and rows sort by numeroPedido. The estado,
 * montoPrincipal and proveedorPedido columns name TrueEditable as their editable checker; the
 * other columns set none.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Entries are the property names of the annotated getters, such as montoPrincipal for
 * getMontoPrincipal, so they must change together with the getters.
 */
@GridColumnOrder(order= {"numeroPedido", "proveedorPedido", "fechaCreacion", "fechaModificacion", "estado", "montoPrincipal", "usuarioCreacion", "usuarioModificacion" })
public class StockGridRow implements Comparable<StockGridRow>, OneLineBigHeaderFTPosConfiguredGridRow{
	private Valor valor;
	private Long id;
	private String numeroPedido;
	private Calendar fechaCreacion;
	private Calendar fechaModificacion;
	private String estado;
	private BigDecimal montoPrincipal;
	private String proveedorPedido;
	private String usuarioCreacion;
	private String usuarioModificacion;

	// Stores each argument as given. No field is read from valor, so the caller must pass display
	// values that match it.
	public StockGridRow(Valor valor, Long id, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion,
			String estado, BigDecimal montoPrincipal, String proveedorPedido, String usuarioCreacion,
			String usuarioModificacion) {
		super();
		this.valor = valor;
		this.id = id;
		this.numeroPedido = numeroPedido;
		this.fechaCreacion = fechaCreacion;
		this.fechaModificacion = fechaModificacion;
		this.estado = estado;
		this.montoPrincipal = montoPrincipal;
		this.proveedorPedido = proveedorPedido;
		this.usuarioCreacion = usuarioCreacion;
		this.usuarioModificacion = usuarioModificacion;
	}



	// Plain String ordering of numeroPedido, where a null on either side throws
	// NullPointerException. Comparison goes character by character, so "A10" sorts before "A9".
	@Override
	public int compareTo(StockGridRow row) {
		return this.getNumeroPedido().compareTo(row.getNumeroPedido());
	}


	/**
	 * @return the numeroPedido
	 */
	@GridColumn(label = "Nombre", width = 200, wrapText = false, sortable = true)
	public String getNumeroPedido() {
		return numeroPedido;
	}


	/**
	 * @param numeroPedido the numeroPedido to set
	 */
	public void setNumeroPedido(String numeroPedido) {
		this.numeroPedido = numeroPedido;
	}


	@GridColumn(label = "Fecha Creación", width = 100, wrapText = false, sortable = true)
	public Calendar getFechaCreacion() {
		return fechaCreacion;
	}


	/**
	 * @param fechaCreacion the fechaCreacion to set
	 */
	public void setFechaCreacion(Calendar fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}


	@GridColumn(label = "Fecha Modificación", width = 100, wrapText = false, sortable = true)
	public Calendar getFechaModificacion() {
		return fechaModificacion;
	}


	/**
	 * @param fechaModificacion the fechaModificacion to set
	 */
	public void setFechaModificacion(Calendar fechaModificacion) {
		this.fechaModificacion = fechaModificacion;
	}


	// TrueEditable is given as this column's editable checker, as for montoPrincipal and
	// proveedorPedido.
	@GridColumn(label = "Estado", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
	public String getEstado() {
		return estado;
	}


	/**
	 * @param estado the estado to set
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}


	@GridColumn(label = "Monto Principal", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
	public BigDecimal getMontoPrincipal() {
		return montoPrincipal;
	}


	/**
	 * @param montoPrincipal the montoPrincipal to set
	 */
	public void setMontoPrincipal(BigDecimal montoPrincipal) {
		this.montoPrincipal = montoPrincipal;
	}


	@GridColumn(label = "Proveedor", editableChecker = TrueEditable.class, width = 100, wrapText = false, sortable = true)
	public String getProveedorPedido() {
		return proveedorPedido;
	}


	/**
	 * @param proveedorPedido the proveedorPedido to set
	 */
	public void setProveedorPedido(String proveedorPedido) {
		this.proveedorPedido = proveedorPedido;
	}


	@GridColumn(label = "Usuario Creación", width = 100, wrapText = false, sortable = true)
	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}


	/**
	 * @param usuarioCreacion the usuarioCreacion to set
	 */
	public void setUsuarioCreacion(String usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
	}


	@GridColumn(label = "Usuario Modificación", width = 100, wrapText = false, sortable = true)
	public String getUsuarioModificacion() {
		return usuarioModificacion;
	}


	/**
	 * @param usuarioModificacion the usuarioModificacion to set
	 */
	public void setUsuarioModificacion(String usuarioModificacion) {
		this.usuarioModificacion = usuarioModificacion;
	}


	// valor has a getter but no setter, unlike id, so it can change only through the constructor.
	public Valor getValor() {
		return valor;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	
	public Long getId() {
		return id;
	}

}
