/*
 * Builds one grid row per claimed or returned item (ItemValor). It shows the external order code,
 * claimed units, unit price and total, and two editable fields for the units and the amount
 * resolved. The long ignore list leaves many properties out of the grid, so only the six ordered
 * columns are meant to appear. The claimed-units cell carries a tooltip that lays out the item's
 * origin documents as a fixed-width text table, sorted by emission date and then by occurrence
 * number. The product-name cell's background comes from a shared helper for products disabled by
 * barcode.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

/**
 * The order uses the property names of the getters below, with nombreProducto overridden here so
 * it can carry its own annotation.
 */
@GridColumnOrder(order = {
		"nroPedido",
		"nombreProducto",
		"unidadesReclamadas",
		"importePorUnidad",
		"importeResuelto",
		"importeTotal"
})
@GridColumnIgnored(ignore = {
		"selected",
		"cantidad",
		"cantidad1Esperado",
		"cantidad2Esperado",
		"condicionCompra1",
		"condicionCompra2",
		"condicionCompra3",
		"condicionCompra4",
		"faltantePedidoPrevio",
		"criterioReposicion",
		"fabricante",
		"unidadesAjusteStock",
		"unidadesTransferencia",
		"unidadesEncargadas",
		"unidadesVales",
		"unidadesVendidas",
		"precioPromedioPonderado",
		"precioVenta",
		"stockPendiente",
		"stock",
		"condicionesCompra",
		"rubro",
		"proveedorNombre",
		"ubicacion",
		"costo",
		"fechaHora",
		"precioBase",
		"rentabilidad",
		"condicionManual",
		"stockEnProveedor",
		"unidadesResueltas"
})
public class ItemDevolucionesGridRow extends ComprasBaseGridRow {
	// The final fields are captured once in the constructor, while unidadesResueltas and
	// importeResuelto change through their setters when a cell is edited.
	private final String nroPedido;
	private final BigDecimal unidadesReclamadas;
	private BigDecimal unidadesResueltas;
	private final BigDecimal importePorUnidad;
	private final BigDecimal importeTotal;
	private BigDecimal importeResuelto;

	// Delegates to getCantidadToolTipText, so the tooltip is rebuilt every time it is requested.
	public static class CantidadToolTipText extends ToolTipTextAdapter<ItemDevolucionesGridRow> {

		@Override
		public String getText(ItemDevolucionesGridRow row) {
			return row.getCantidadToolTipText();
		}
	}

	public static class MostrarProdDeshabilitadosPorCodBarraColor extends CellColorAdapter<ItemDevolucionesGridRow> {
		@Override
		public Color getBackgroundColor(ItemDevolucionesGridRow row) {
			// The helper's color is returned when present, otherwise null, which leaves the grid's
			// default background.
			Color color = getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(row);
			if (color != null) {
				return color;
			}
			return null;
		}
	}

	// Example: cantidad 3, precioUnitario 10, monto 30 → reclamadas 3, resueltas 3,
	// importePorUnidad 10, importeTotal 30, importeResuelto 10. Resolved units start equal to the
	// claimed units, and the resolved amount starts at the unit price.
	public ItemDevolucionesGridRow(ItemValor iv, BigDecimal stockPendienteIngreso) {
		super(iv);
		// Reads the external code through iv.getValor(), so the item must already be linked to its
		// Valor.
		this.nroPedido = iv.getValor().getCodigoExterno();
		this.unidadesReclamadas = iv.getCantidad();
		this.unidadesResueltas = iv.getCantidad();
		this.importePorUnidad = iv.getPrecioUnitario();
		this.importeTotal = iv.getMonto();
		this.importeResuelto = iv.getPrecioUnitario();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.CodigoExterno", width = 100, wrapText = false, sortable = true)
	public String getNroPedido() {
		return nroPedido;
	}

	@GridColumn(label = "@@Descripcion", width = 220, wrapText = false, sortable = true, cellColor = MostrarProdDeshabilitadosPorCodBarraColor.class)
	@Override
	public String getNombreProducto() {
		return super.getNombreProducto();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.UnidadesReclamadas", width = 100, wrapText = false, sortable = true, cellToolTipText = CantidadToolTipText.class, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesReclamadas() {
		return unidadesReclamadas;
	}

	// TrueEditable makes this cell editable, and the edited value comes back through
	// setUnidadesResueltas.
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.UnidadesResueltas", editableChecker = TrueEditable.class, width = 80, wrapText = false, sortable = false, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesResueltas() {
		return unidadesResueltas;
	}

	public void setUnidadesResueltas(BigDecimal unidadesResueltas) {
		this.unidadesResueltas = unidadesResueltas;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.ImporteResuelto", editableChecker = TrueEditable.class, width = 80, wrapText = false, sortable = false)
	public BigDecimal getImporteResuelto() {
		return importeResuelto;
	}

	public void setImporteResuelto(BigDecimal importeResuelto) {
		this.importeResuelto = importeResuelto;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.ImporteUnidad", width = 100, wrapText = false, sortable = true)
	public BigDecimal getImportePorUnidad() {
		return importePorUnidad;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.ImporteTotal", width = 100, wrapText = false, sortable = true)
	public BigDecimal getImporteTotal() {
		return importeTotal;
	}

	// Shows the product name when the row is used as a selected value.
	public String getDisplayText() {
		return getNombreProducto();
	}

	// Uses the id of the underlying ItemValor, so two rows for the same item share an id.
	public Long getId() {
		return getItemValor().getId();
	}

	// Builds the tooltip as a header, a separator and one line for each origin relation, so an
	// item without relations still gets the two header lines.
	public String getCantidadToolTipText() {
		StringBuffer tt = new StringBuffer();
		Formatter printf = new Formatter(tt);

		// Sorts a copy, so the item's own collection keeps its order.
		List<ItemValorRelacion> ivrOrigenLista = new ArrayList<ItemValorRelacion>(this.getItemValor().getItemsValorRelacionOrigen());
		Collections.sort(ivrOrigenLista, new Comparator<ItemValorRelacion>() {
			@Override
			public int compare(ItemValorRelacion o1, ItemValorRelacion o2) {
				// A null emission date or occurrence number on either side throws a
				// NullPointerException and the tooltip is not built.
				int compFE = o1.getItemValorOrigen().getValor().getFechaEmision().compareTo(o2.getItemValorOrigen().getValor().getFechaEmision());
				if (compFE != 0) {
					return compFE;
				}
				return o1.getItemValorOrigen().getNumeroOcurrencia().compareTo(o2.getItemValorOrigen().getNumeroOcurrencia());
			}
		});

		// Formatter pads each field but never cuts it, so a value longer than its width, such as a
		// long Monto, pushes the later columns to the right.
		printf.format("%1$-20s | %2$-13s | %3$9s | %4$-20s | %5$5s | %6$-19s | %7$6s | %8$-19s | %9$-12s\n", "Comprobante", "Nro", "Monto", "Entidad", "Venta", "Fecha emisión comp.", "Pedido", "Fecha pedido", "Usuario");
		// Each dash string is exactly its field width long, so the separator lines up with the
		// header.
		printf.format("%1$20s-+-%2$-13s-+-%3$9s-+-%4$-20s-+-%5$5s-+-%6$-19s-+-%7$6s-+-%8$-19s-+-%9$-12s\n", "--------------------", "-------------", "---------", "--------------------", "-----", "-------------------", "------", "-------------------", "------------");
		for (ItemValorRelacion ivro : ivrOrigenLista) {
			ItemValor ivOrigen = ivro.getItemValorOrigen();
			Valor vOrigen = ivOrigen.getValor();
			// Text fields are cut to their column width with StringUtils.left, which returns null
			// for null input, and Formatter then prints "null". The "Venta" column holds the
			// origin item's quantity, and "Pedido" holds the quantity on the relation. A missing
			// creating user prints as blank.
			printf.format("%1$-20s | %2$-13s | %3$9s | %4$-20s | %5$5s | %6$-19s | %7$6s | %8$-19s | %9$-12s\n", StringUtils.left(vOrigen.getSubTipoValor().getNombre(), 20), StringUtils.left(vOrigen.getCodificacion(), 13), new StringBuilder("$").append(ApplicationConfigurationsFormatters.formatDecimal(vOrigen.getMontoPrincipal())).toString(), StringUtils.left(vOrigen.getEntidad().getNombre(), 20), ApplicationConfigurationsFormatters.formatInteger(ivOrigen.getCantidad()), ApplicationConfigurationsFormatters.formatDateTime(vOrigen.getFechaEmision()), ApplicationConfigurationsFormatters.formatInteger(ivro.getCantidad()), ApplicationConfigurationsFormatters.formatDateTime(ivro.getFechaCreacion()), StringUtils.left(ivro.getObjUsuarioCreacion() != null ? ivro.getObjUsuarioCreacion().getAlias() : "", 12));
		}

		// The returned text depends only on the current relations and is not cached.
		final String text = tt.toString();

		return text;
	}
}
