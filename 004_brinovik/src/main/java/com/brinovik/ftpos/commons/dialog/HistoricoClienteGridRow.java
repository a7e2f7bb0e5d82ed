/*
 * Presents one HistoricoCompraCliente record as a grid row: each getter marked with @GridColumn
 * reads one field of the wrapped record and defines the label, width and options of one column.
 * @GridColumnOrder lists the column names in display order, and the names come from the COL_
 * constants.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The column order runs from product, branch and date, through quantity and unit price, to seller,
 * document type, state and encoding.
 */
@GridColumnOrder(order = { 	HistoricoClienteGridRow.COL_PRODUCTO,
							HistoricoClienteGridRow.COL_SUCURSAL, 
							HistoricoClienteGridRow.COL_FECHA, 
							HistoricoClienteGridRow.COL_CANTIDAD, 
							HistoricoClienteGridRow.COL_PRECIO_UNITARIO, 
							HistoricoClienteGridRow.COL_VENDEDOR, 
							HistoricoClienteGridRow.COL_TIPO_COMPROBANTE, 
							HistoricoClienteGridRow.COL_ESTADO, 
							HistoricoClienteGridRow.COL_CODIFICACION 
							})
public class HistoricoClienteGridRow implements DefaultFTPosConfiguredGridRow {
	// Each value equals the property name of its getter with the "get" prefix dropped and the
	// first letter lowered, for example getPrecioUnitario gives "precioUnitario". A renamed getter
	// needs its constant changed to match.
	public static final String COL_PRODUCTO 		= "producto";
	public static final String COL_SUCURSAL 		= "sucursal";
	public static final String COL_FECHA 			= "fecha";
	public static final String COL_CANTIDAD 		= "cantidad";
	public static final String COL_PRECIO_UNITARIO 	= "precioUnitario";
	public static final String COL_VENDEDOR 		= "vendedor";
	public static final String COL_TIPO_COMPROBANTE = "tipoComprobante";
	public static final String COL_ESTADO 			= "estado";
	public static final String COL_CODIFICACION 	= "codificacion";
	
	// The row keeps a reference to the record and reads every value from it on each call.
	private final HistoricoCompraCliente historicoCompraCliente;

	public HistoricoClienteGridRow(HistoricoCompraCliente historicoCompraCliente) {
		this.historicoCompraCliente = historicoCompraCliente;
	}

	@GridColumn(label = "Producto", width=400)
	public String getProducto() {
		return historicoCompraCliente.getProductoNombre(); 
	}

	// Only this column names an editableChecker explicitly, using FalseEditable.
	@GridColumn(label = "Sucursal", editableChecker=FalseEditable.class, width=200)
	public String getSucursal() {
		return historicoCompraCliente.getSucursalNombre();
	}

	// Date and time are formatted by ZColumnDateTimeFormatProvider. Date, quantity and unit price
	// are the only columns marked sortable.
	@GridColumn(label = "Fecha/Hora", width=120, wrapText=false, sortable=true, dateTimeFormatPattern=ZColumnDateTimeFormatProvider.class)
	public Date getFecha() {
		return historicoCompraCliente.getFecha();
	}

	@GridColumn(label = "Cantidad", width=150, sortable=true)
	public BigDecimal getCantidad() {
		return historicoCompraCliente.getCantidad();
	}

	@GridColumn(label = "Precio Unitario", width=150, sortable=true)
	public BigDecimal getPrecioUnitario() {
		return historicoCompraCliente.getPrecioUnitario();
	}

	@GridColumn(label = "Vendedor", width=200)
	public String getVendedor() {
		return historicoCompraCliente.getVendedor(); 
	}

	@GridColumn(label = "Tipo Comprobante", width=200)
	public String getTipoComprobante() {
		return historicoCompraCliente.getTipoComprobante(); 
	}

	@GridColumn(label = "Estado", width=120)
	public String getEstado() {
		return historicoCompraCliente.getEstado(); 
	}

	// Like the date column, this one turns off text wrapping.
	@GridColumn(label = "Codificación", width=160, wrapText=false)
	public String getCodificacion() {
		return historicoCompraCliente.getCodificacion(); 
	}
}
