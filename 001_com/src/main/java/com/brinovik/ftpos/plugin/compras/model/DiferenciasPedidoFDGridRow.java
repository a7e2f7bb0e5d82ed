/*
 * Compares, product by product, the ordered quantity, the quantity already invoiced and the
 * quantity on the digital invoice, with a text in diferencia describing the mismatch. The two
 * nested CellColor classes colour cells by comparing diferencia against the MSG_ constants with
 * exact string equality, so any other text, including a message worded slightly differently, gets
 * no colour. CantidadPedidoCellColor paints the two quantity columns, and RowColour paints the
 * name, digital-invoice quantity and difference columns. A row with MSG_PRODUCTO_NO_EXISTE
 * therefore turns fully red. toString gives a one-line text of all five values.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { "nombreProducto",
						   "cantPedido",
						   "cantYaFacturada",
						   "cantFD",
						   "diferencia" })
public class DiferenciasPedidoFDGridRow  implements OneLineFTPosConfiguredGridRow {
	private final String nombreProducto;
	private final BigDecimal cantPedido;
	private final BigDecimal cantYaFacturada;
	private final BigDecimal cantFD;
	// Not final, unlike the quantities, so the message can be replaced after construction, and the
	// colour classes pick up the new value the next time they are asked.
	private String diferencia;
	
	public final static String MSG_FACT_SUPERA_PEDIDO = "Cantidad Facturada mayor cantidad en Pedido";
	public final static String MSG_ROBOT_SUPERA_PEDIDO = "Cantidad Robot mayor cantidad en Pedido";
	public final static String MSG_PRODUCTO_NO_EXISTE = "Producto no existe en pedido";
	public final static String MSG_PEDIDO_SIN_CPTE = "Cantidad reclamada sin Comprobante Digital";
	public final static String MSG_CPTE_SUPERA_RECLAMO = "Cantidad Facturada supera cantidad reclamada";
	public final static String MSG_PRODUCTO_SIN_RECLAMAR = "Producto en Comprobante Digital sin reclamar";
	
	// Gives a light red background for five of the messages and light yellow for
	// MSG_PEDIDO_SIN_CPTE. Any other value, including null, gives no colour. For example,
	// MSG_CPTE_SUPERA_RECLAMO colours only the ordered and invoiced cells red.
	public static class CantidadPedidoCellColor implements CellColor<DiferenciasPedidoFDGridRow> {
		@Override
		public Color getBackgroundColor(DiferenciasPedidoFDGridRow row) {
			// The null check comes first so that the equals calls below never run on a missing
			// message.
			if (row.getDiferencia() != null && 
				(row.getDiferencia().equals(MSG_FACT_SUPERA_PEDIDO) || 
				row.getDiferencia().equals(MSG_CPTE_SUPERA_RECLAMO)  ||
				row.getDiferencia().equals(MSG_PRODUCTO_SIN_RECLAMAR) ||
				row.getDiferencia().equals(MSG_ROBOT_SUPERA_PEDIDO) || 
				row.getDiferencia().equals(MSG_PRODUCTO_NO_EXISTE))) {
				return GUIHelper.COLOR_LIGHT_RED;
			} else if (row.getDiferencia() != null && row.getDiferencia().equals(MSG_PEDIDO_SIN_CPTE)) {
				return GUIHelper.COLOR_LIGHT_YELLOW;
			} else {
				return null;
			}
		}
	
	
		@Override
		public Color getForegroundColor(DiferenciasPedidoFDGridRow row) {
			return null;
		}
	}
	
	// Colours the name, digital-invoice quantity and difference cells only for
	// MSG_PRODUCTO_NO_EXISTE. Together with the quantity colouring, this makes that message paint
	// every column red.
	public static class RowColour implements CellColor<DiferenciasPedidoFDGridRow>  {

		@Override
		public Color getBackgroundColor(DiferenciasPedidoFDGridRow row) {
			if (row.getDiferencia() != null && row.getDiferencia().equals(MSG_PRODUCTO_NO_EXISTE)) {
				return GUIHelper.COLOR_LIGHT_RED;
			} else {
				return null;
			}	
		}

		@Override
		public Color getForegroundColor(DiferenciasPedidoFDGridRow row) {
			return null;
		}
		
	}
	
	
	public DiferenciasPedidoFDGridRow(String nombreProducto, BigDecimal cantPedido, BigDecimal cantYaFacturada,
			BigDecimal cantFD,  String diferencia ) {
		
		this.nombreProducto = nombreProducto;
		this.cantPedido = cantPedido;
		this.cantYaFacturada = cantYaFacturada;
		this.cantFD = cantFD;
		this.diferencia = diferencia;
	}
	
	@GridColumn(label = "Nombre Producto", width = 250, wrapText = false, sortable = true, cellColor = RowColour.class)
	public String getNombreProducto() {
		return nombreProducto;
	}

	
	@GridColumn(label = "Cant. Pedido", width = 130, wrapText = false, sortable = true, cellColor = CantidadPedidoCellColor.class)
	public BigDecimal getCantPedido() {
		return cantPedido;
	}

	@GridColumn(label = "Cant. Ya Facturada", width = 130, wrapText = false, sortable = true, cellColor = CantidadPedidoCellColor.class)
	public BigDecimal getCantYaFacturada() {
		return cantYaFacturada;
	}

	
	@GridColumn(label = "Cant. Factura Digital", width = 130, wrapText = false, sortable = true, cellColor = RowColour.class)
	public BigDecimal getCantFD() {
		return cantFD;
	}

	@GridColumn(label = "Diferencia", width = 350, wrapText = false, sortable = true, cellColor = RowColour.class)
	public String getDiferencia() {
		return diferencia;
	}

	public void setDiferencia(String diferencia) {
		this.diferencia = diferencia;
	}

	// Builds the text from the getters, e.g. "Diferencias Pedido: {Nombre Producto: X, Cant.
	// Pedido: 5, ...}"; null values are written as "null".
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("Diferencias Pedido: {")
		  .append("Nombre Producto: ").append(getNombreProducto()).append(", ")
		  .append("Cant. Pedido: ").append(getCantPedido()).append(", ")
		  .append("Cant. ya facturada: ").append(getCantYaFacturada()).append(", ")
		  .append("Cant. FD: ").append(getCantFD()).append(", ")
		  .append("Diferencia: ").append(getDiferencia()).append("}");

		return sb.toString();
	}		
}
