/*
 * Maps one purchase-order item (ItemPedido) onto a row of a goods-reception grid, showing
 * received, missing, to-return, invoiced and claimed units next to expected and invoiced prices.
 * Most getters read through to the ItemPedido or its ItemValorPedido. The row itself keeps only a
 * few derived values (expected base, expected and invoiced conditions, expected net) and two flags
 * that mark manual edits. setItemPedido loads the item and seeds those values; rows made with the
 * no-argument constructor need it before setUnidadesARecibir, which dereferences the item without
 * a null check. Edits cascade: received units drive invoiced units, units to return, claimed units
 * and expected net, and invoiced figures drive invoiced net, the amount claim and rentabilidad.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.compras.controllers.CargaMercaderiaHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

/**
 * Column display order for the grid, keyed by bean property name; each entry corresponds to a
 * getter below, so nroPedido is read from getNroPedido and codBarras from getCodBarras.
 */
@GridColumnOrder(order = { "selected", "nroPedido", 
		"tipoDoc", 
		"nroFactura", 
		"nroRemito", 
		"nombreProducto",
		"unidadesPedidas", 
		"unidadesARecibir", "recibidas", "pendientes", "faltas", "unidadesADevolver", 
		"unidadesFacturadas", "unidadesReclamadas", "solicitudFactura",
		"stock", 
		"precioBase", "baseEsperada", "baseFacturada", "condicionEsperada", "condicionFacturadaPorc", "condicionFacturadaMonto", 
		"netoEsperado", "netoFacturado", "reclamoImportes", "reclama",
		"precioDeVentaPublico", "precioDeVentaPublicoFactura", "politicaDeVenta", "proveedorDelPrecioDeReferencia", "precioReferencia", 
		"rentabilidad", "stockPendiente", "fabricante", "condicionesCompra", 
		"condicionCompra1", "condicionCompra2", "condicionCompra3", "condicionCompra4", "cantidad1Esperado", "cantidad2Esperado",
		"codBarras"
})

@GridColumnIgnored(ignore = { "cantidad", "costo", "criterioReposicion", 
	"faltantePedidoPrevio", "fechaHora",
	"precioPromedioPonderado", "precioVenta", "proveedorNombre", "rubro", 
	"ubicacion", "unidadesAjusteStock", 
	"unidadesEncargadas", 
	"unidadesTransferencia", "unidadesVales", "unidadesVendidas", "condicionManual", "stockEnProveedor",
})

public class ItemPedidoRecibidoGridRow extends ComprasBaseGridRow<ItemPedidoRecibidoGridRow> {

	// Column keys equal to the bean property names used in the annotations, so callers can refer
	// to a column without repeating the literal string.
	public static final String COL_CANTIDAD = "cantidad";	

	public static final String COL_RECIBIDAS = "recibidas";
	public static final String COL_FACTURADAS = "unidadesFacturadas";	
	public static final String COL_BASE_FACTURADA = "baseFacturada";

	public static final String COL_NETO_FACTURADO = "netoFacturado";
	public static final String COL_CONDICION_FACTURADA_PORC = "condicionFacturadaPorc";
	public static final String COL_CONDICION_FACTURADA_MONTO = "condicionFacturadaMonto";

	public static final String COL_FALTAS = "faltas";	
	public static final String COL_A_DEVOLVER = "unidadesADevolver";	
	
	public static final String COL_SOLICITUD_FACTURA = "solicitudFactura";	
	
	public static final String COL_RECLAMO_IMPORTE = "reclamoImportes";
	public static final String COL_RECLAMA = "reclama";
	
	public static final String COL_NRO_FACTURA = "nroFactura";
	
	
	public static final String COL_CODIGO_BARRAS = "codBarras";

	public static final String COL_TIPO_DOC = "tipoDoc";
	

	// Filled by setItemPedido from the first non-null of original unit price, precio, cost with
	// IVA and cost, else zero; recNetoEsperado multiplies it by received units.
	private BigDecimal baseEsperada;//precio pedido no yavia

	// Kept with two decimals. For example, cost 100 and unit price 80 give (100 - 80) * 100 / 100
	// = 20.00.
	private BigDecimal condicionEsperada;//% descuento (precio lista - precio esperado) / precio lista . Lo que estoy
	// comprando

	private BigDecimal condicionFacturadaPorc;
	// Derived from condicionFacturadaPorc and cost: 20.00 % of a cost of 100 gives 20.00.
	private BigDecimal condicionFacturadaMonto;

	// Starts as the item's monto in setItemPedido and is replaced by received units times
	// baseEsperada each time received units change.
	private BigDecimal netoEsperado;

	// Set by setBaseFacturada, setNetoFacturado and by setItemPedido when the item already has a
	// Factura; cleared by resetearFLAGS.
	private boolean precioSeteadoAMano;
	// While true, recUnidadesFacturadas leaves the invoiced quantity untouched instead of
	// recomputing it as received plus missing.
	private boolean cantidadFacturadaSeteadaAMano;

	private String politicaDeVenta;//no se usa
	private String proveedorDelPrecioDeReferencia;//no usado
	private BigDecimal precioReferencia;//no usado
	
	// Held for callers through its getter and setter; no calculation in this class reads it.
	private DatosTrazabilidad datosTrazabilidad;

	
	// Per-row edit check used by several columns: a row with an item follows isEditable, and a row
	// with no item is always editable.
	public static class Editable implements EditableChecker<ItemPedidoRecibidoGridRow> {
		public boolean check(ItemPedidoRecibidoGridRow row) {
			if (row.getItemPedido() != null) {
				// edito si no fue recibido o si hay cargas de mercadería
				return row.isEditable();
			}
			return true;
		}
	}

	// Stricter check for invoiced columns: besides the base rule, a row locks as soon as its item
	// carries a non-blank invoice number.
	public static class EditableFactura extends ItemPedidoRecibidoGridRow.Editable {
		@Override
		public boolean check(ItemPedidoRecibidoGridRow row) {
			if (!super.check(row))
				return false;
			if (StringUtils.isNotBlank(row.getNroFactura()))
				return false;
			return true;
		}
	}

	/**
	 * Colorea si:
	 * pierde guita (PVP < Neto / Cantidad, o no hay PVP)
	 * pierde rentabilidad (% del PVP > Neto / Cantidad)
	 */
	public static class EstadoColorRecepcion extends CellColorAdapter<ItemPedidoRecibidoGridRow> {
		/**
		 * Checks run in priority order, so a red loss warning hides a yellow margin warning;
		 * returning null leaves the grid's default background.
		 */
		@Override
		public Color getBackgroundColor(ItemPedidoRecibidoGridRow row) {
			Color color = getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(row);
			// A non-null colour from the barcode check wins over both price checks below.
			if (color != null)
				return color;

			if (pierdoGuita(row))
				return GUIHelper.COLOR_LIGHT_RED;
			if (pierdoRentabilidad(row))
				return GUIHelper.COLOR_LIGHT_YELLOW;
			return null;
		}
		
		/**
		 * Red case: a row whose item has a product but no sale price, or whose invoiced net per
		 * received unit exceeds the sale price. For example, net 1200 over 10 received is
		 * 120.00000, above a sale price of 110, so it returns true.
		 */
		private boolean pierdoGuita(ItemPedidoRecibidoGridRow row) {
			if (row != null && row.getItemValor() != null && row.getItemValor().getProducto() != null) {
				if (row.getPrecioDeVentaPublico() == null)
					return true;
			}
			
			// Requiring positive received units keeps the division below away from zero.
			if (row.getNetoFacturado() != null && row.getCantidad() != null 
					&& BigDecimalUtils.positive(row.getRecibidas())) {
				if (BigDecimalUtils.biggerThan(
						row.getNetoFacturado().divide(row.getRecibidas(), 5, RoundingMode.HALF_UP),
						row.getPrecioDeVentaPublico())) 
					return true;
			}
			return false;
		}
		
		/**
		 * Yellow case: the invoiced unit cost is above the sale price minus the item's target
		 * rentabilidad. Requiring positive invoiced units keeps the division safe from zero.
		 */
		private boolean pierdoRentabilidad(ItemPedidoRecibidoGridRow row) {
			if (row.getItemValor() != null) {
				if (row.getItemValor().getRentabilidad() != null && row.getRecibidas() != null 
						&& row.getPrecioDeVentaPublico() != null 
						&& row.getNetoFacturado() != null 
						&& BigDecimalUtils.positive(row.getUnidadesFacturadas())) {
					// Exact division by 100 always terminates, so no scale is needed. With
					// rentabilidad 30 the factor is 1 - 0.30 = 0.70; a sale price of 150 gives a
					// ceiling of 105, and net 1100 over 10 invoiced is 110, which is above it.
					BigDecimal numero = row.getItemValor().getRentabilidad().divide(BigDecimalUtils.BD_100);
					numero = BigDecimal.ONE.add(numero.negate());
					if (BigDecimalUtils.biggerThan(row.getNetoFacturado().divide(row.getUnidadesFacturadas(), 5, RoundingMode.HALF_UP), 
							row.getPrecioDeVentaPublico().multiply(numero))) 
						return true;
				}
			}
			return false;
		}
	}

	public ItemPedidoRecibidoGridRow() {
		//simple
	}

	// Loads the item without recalculating totals, so the received quantity keeps whatever the
	// item already holds.
	public ItemPedidoRecibidoGridRow(ItemPedido ip, NodoPorProducto nxp) {
		setItemPedido(ip, false);
	}
	
	/**
	 * 
	 * @param ip
	 * @param recalcularTotales
	 * si esta en true me asegura de tomar la cantidad recibida del itemPedido
	 */
	public void setItemPedido(ItemPedido ip, boolean recalcularTotales) {
		// en estos campos unitarios siempre estoy trabajando sin bonificaciones
		super.setItemValor(ip);
		// A non-negative CantidadARecibir marks an earlier load, and that value is kept as units
		// to receive; otherwise the ordered quantity is used.
		boolean isCargaPrevia = BigDecimalUtils.positiveOrZero(ip.getCantidadARecibir()); 
		setUnidadesARecibir(isCargaPrevia ? ip.getCantidadARecibir() : ip
				.getCantidad());
		// Stores the current unit price as the original the first time only, so later loads read
		// the same original price for the expected base.
		if (ip.getPrecioUnitarioOriginal() == null)
			ip.setPrecioUnitarioOriginal(ip.getPrecioUnitario());
		
		// Only for items without an earlier load that already had receptions. For example, 10
		// ordered with 3 missing from the closed reception leaves 7 units to receive.
		if (ip.getCantidadPendienteDeRecibir() != null && !isCargaPrevia) {
			//si tengo CantidadPendienteDeRecibir es por que ya habia recibido algo
			//para setear unidades a recibir,se supone que si cerre la recepcion con faltas el usuario quiere 
			//seguir recibiendo por el resto
			setUnidadesARecibir(getUnidadesARecibir().subtract(ip.getFaltas()));
			
		}
		
		//base esperada es precio pedido no YA VIA
		BigDecimal precio = ip.getPrecioUnitarioOriginal(); //Precio sin bonificaciones!
		// Fallback chain for the expected base when there is no original unit price; zero is used
		// if every source is null, so later multiplications never see null.
		if (precio == null) {
			if (ip.getPrecio() != null)
				precio = ip.getPrecio();
			else if (ip.getPrecioCostoConIva() != null)
				precio = ip.getPrecioCostoConIva(); 
			else if (ip.getPrecioCosto() != null)
				precio = ip.getPrecioCosto(); 

		}
		if (precio == null) {
			precio = BigDecimal.ZERO;
		}
		setBaseEsperada(precio);
		//Si recargo un pedido procesado a mano lo seteo sin consultar para que lo tome como nuevo
		
		if (getBaseFacturada() == null) {
			// With no invoiced base yet, the expected base is copied in, so a fresh row starts
			// with invoiced equal to expected and a zero invoiced condition.
			if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null)
				getItemPedido().getItemValorPedido().setBaseFacturada(getBaseEsperada());

		}
		BigDecimal precioCosto = ip.getPrecioCosto() != null ? ip.getPrecioCosto() : BigDecimal.ZERO;
		// Zero cost yields a zero condition instead of dividing by zero; a null unit price counts
		// as zero, which gives 100.00 for any non-zero cost.
		setCondicionEsperada(BigDecimalUtils.nonZero(precioCosto) ? precioCosto
				.subtract(ip.getPrecioUnitario() != null ? ip.getPrecioUnitario() : BigDecimal.ZERO)
				.multiply(BigDecimalUtils.BD_100)
				.divide(precioCosto, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO);

		// Uses the invoiced base possibly seeded just above. For example, cost 100 with invoiced
		// base 85 gives 15.00; with no ItemValorPedido the base reads as zero and the result is
		// 100.00.
		setCondicionFacturadaPorc(BigDecimalUtils.nonZero(precioCosto) ? precioCosto
				.subtract(getBaseFacturada())
				.multiply(BigDecimalUtils.BD_100)
				.divide(precioCosto, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO);

		// Turns the percentage back into an amount: 15.00 % of 100 is 15.00, rounded half-up to
		// two decimals.
		setCondicionFacturadaMonto(getCondicionFacturadaPorc()
				.multiply(precioCosto).divide(BigDecimalUtils.BD_100, 2, RoundingMode.HALF_UP));
		
		// Expected quantities come from the ItemValorPedido, with zero when there is none.
		setCantidad1Esperado(ip.getItemValorPedido() != null ? ip.getItemValorPedido().getCantidad1Esperado() : BigDecimal.ZERO);
		setCantidad2Esperado(ip.getItemValorPedido() != null ? ip.getItemValorPedido().getCantidad2Esperado() : BigDecimal.ZERO);

		setNetoEsperado(ip.getMonto());
		if (recalcularTotales) {
			setRecibidas(ip.getCantidadRecibida());
		}
		
		setPoliticaDeVenta("Sug.");//no se usa
		setProveedorDelPrecioDeReferencia("");//no usado
		setPrecioReferencia(BigDecimal.ZERO);//no usado

		// An item already tied to an invoice keeps its invoiced figures: the quantity flag stops
		// recUnidadesFacturadas from overwriting them.
		if (getItemPedido().getItemValorPedido() != null && getItemPedido().getItemValorPedido().getFactura() != null) {
			setPrecioSeteadoAMano(true);
			setCantidadFacturadaSeteadaAMano(true);
		}
		else {
			setPrecioSeteadoAMano(false);
			// An invoiced quantity that differs from the received one counts as a manual edit, so
			// 12 invoiced against 10 received sets the flag and later changes to received units
			// leave the 12 in place.
			if (ip.getCantidadFacturada() != null && BigDecimalUtils.notEquals(ip.getCantidadFacturada(),ip.getCantidadRecibida()))
				setCantidadFacturadaSeteadaAMano(true);
			else
				setCantidadFacturadaSeteadaAMano(false);
		}

		
		// Rentabilidad is computed from the unit investment including IVA (see calcularInversion)
		// and the current sale price.
		super.setRentabilidad(calcularRentabilidad(calcularInversion(), getPrecioDeVentaPublico()));
	}

	public void setStockPendiente(NodoPorProducto nxp) {
		// A missing node counts as zero pending stock.
		setStockPendiente(nxp != null ? nxp.getStockPendiente() : BigDecimal.ZERO);
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Stock", width = 60, wrapText = false, sortable = true, 
			numberFormatPattern = "#,##0")
	public BigDecimal getStock() {
		// Prefers stock1 of the product's stock node, then stock1 of the nearest node, and falls
		// back to the row's own stock field when both are null or absent.
		BigDecimal stockL = null;
		if (getProducto() != null) {
			if (getProducto().getNodoPorProductoStock() != null) {
				stockL = getProducto().getNodoPorProductoStock().getStock1();
			}
			if (stockL == null && getProducto().getNodoPorProductoMasCercano() != null) {
				stockL = getProducto().getNodoPorProductoMasCercano().getStock1();
			}
		}
		return stockL == null ? stock : stockL;
	}

	public ItemPedido dataBinding() {
		// Pushes the row's state into the item's ItemValorPedido before returning the same item.
		getItemPedido().updateItemValorPedido();
		return getItemPedido();
	}

	public ItemPedido getItemPedido() {
		// The row stores its item as a plain ItemValor, so this cast throws ClassCastException if
		// something other than an ItemPedido was set.
		return (ItemPedido) super.getItemValor();
	}

	@GridColumn(label = "Nro.Pedido", toolTipText = "Número de Pedido", width = 105, wrapText = false, 
			sortable = true)
	public String getNroPedido() {
		if (getItemPedido() != null && getItemPedido().getValor() != null) {
			return getItemPedido().getValor().getCodificacion();
		}
		return "";
	}

	public static class ShowColumnUnidadesPedidas implements ShowColumnValidator {
		/**
		 * Returning false keeps the ordered-units column out of the grid.
		 */
		public boolean show() {
			return false;
		}
	}
	@GridColumn(label = "Pedidas", toolTipText = "Unidades Pedidas", width = 60, wrapText = false, sortable = true, 
			showColumn = ShowColumnUnidadesPedidas.class, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesPedidas() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		return BigDecimalUtils.nullValue(getItemPedido().getCantidad());
	}

	@GridColumn(label = "a Rec.", toolTipText = "Unidades a Recibir", width = 60, wrapText = false, sortable = true, 
			numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesARecibir() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		return BigDecimalUtils.nullValue(getItemPedido().getCantidadARecibir());
	}

	@GridColumn(label = "Rec.", toolTipText = "Unidades Recibidas", editableChecker = Editable.class, width = 60, 
			wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getRecibidas() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		return getItemPedido().getCantidadRecibida();
	}

	@GridColumn(label = "Pend.", toolTipText = "Unidades Pendientes", width = 60, wrapText = false, sortable = true, 
			numberFormatPattern = "#,##0")
	public BigDecimal getPendientes() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		// Reading the column writes the pending quantity back into the item, and setItemPedido
		// later checks that value to decide whether to subtract missing units.
		BigDecimal pendientes = recUnidadesPendientes();
		getItemPedido().setCantidadPendienteDeRecibir(pendientes);
		return pendientes;
	}

	// Pending equals units to receive minus received minus missing, floored at zero: 10 - 6 - 3 =
	// 1, while 10 - 12 - 0 = -2 becomes 0.
	private BigDecimal recUnidadesPendientes() {
		BigDecimal pendientes = BigDecimal.ZERO;
		if (getUnidadesARecibir() != null && getRecibidas() != null && getFaltas() != null) {
			pendientes = getUnidadesARecibir().subtract(getRecibidas()).subtract(getFaltas());
			if (BigDecimalUtils.negative(pendientes))
				pendientes = BigDecimal.ZERO;
		}
		return pendientes;
	}

	@GridColumn(label = "Faltas", toolTipText = "Unidades en Falta", editableChecker = Editable.class, width = 60, wrapText = false, 
			sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getFaltas() {
		if (getItemPedido() == null || getItemPedido().getItemValorPedido() == null) {
			return BigDecimal.ZERO;
		}
		if (getUnidadesARecibir() != null) {
			getRecibidas();
		}
		return getItemPedido().getItemValorPedido().getFaltas();
	}

	@GridColumn(label = "a Dev.", toolTipText = "Unidades a Devolver", editableChecker = Editable.class, width = 60, wrapText = false, 
			sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesADevolver() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		return BigDecimalUtils.nullValue(getItemPedido().getCantidadADevolver());
	}

	@GridColumn(label = "Facturadas", toolTipText = "Unidades Facturadas", editableChecker = ItemPedidoRecibidoGridRow.EditableFactura.class, 
			width = 65, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesFacturadas() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		return BigDecimalUtils.nullValue(getItemPedido().getCantidadFacturada());
	}

	@GridColumn(label = "Reclamadas", toolTipText = "Unidades Reclamadas", width = 65, wrapText = false, sortable = true, 
			numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesReclamadas() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		return BigDecimalUtils.nullValue(getItemPedido().getCantidadReclamada());
	}

	@GridColumn(label = "Sol.Fac.", toolTipText = "Solicitud Factura", editableChecker = Editable.class, width = 60, wrapText = false, sortable = true, 
			numberFormatPattern = "#,##0")
	public BigDecimal getSolicitudFactura() {
		if (getItemPedido() == null) {
			return BigDecimal.ZERO;
		}
		// Unlike the other quantity getters, the value is passed on as stored, without a
		// null-to-zero default.
		return getItemPedido().getCantidadAFacturar();
	}

	@GridColumn(label = "Base Esp.", toolTipText = "Base Esperada", width = 70, wrapText = false, sortable = true)
	public BigDecimal getBaseEsperada() {
		return baseEsperada;
	}

	@GridColumn(label = "Base Fac.", toolTipText = "Base Facturada", editableChecker = ItemPedidoRecibidoGridRow.EditableFactura.class, 
			width = 70, wrapText = false, sortable = true)
	public BigDecimal getBaseFacturada() {
		// The invoiced base lives on the ItemValorPedido, so setItemPedido, setNetoFacturado and
		// setBaseFacturada all meet here.
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getBaseFacturada();
		}
		return BigDecimal.ZERO;
	}

	@GridColumn(label = "Cond.Esp.%", toolTipText = "Condición Esperada Porcentaje (%)", width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionEsperada() {
		return condicionEsperada;
	}

	@GridColumn(label = "Cond.Fac.%", toolTipText = "Condición Facturada Porcentaje (%)", width = 80, wrapText = false, sortable = true)
	public BigDecimal getCondicionFacturadaPorc() {
		return condicionFacturadaPorc;
	}

	@GridColumn(label = "Cond.Fac.$", toolTipText = "Condición Facturada Monto ($)", width = 80, wrapText = false, sortable = true)
	public BigDecimal getCondicionFacturadaMonto() {
		return condicionFacturadaMonto;
	}

	@GridColumn(label = "Neto Esperado", width = 90, wrapText = false, sortable = true)
	public BigDecimal getNetoEsperado() {
		return netoEsperado;
	}

	@GridColumn(label = "Neto Facturado", editableChecker = ItemPedidoRecibidoGridRow.EditableFactura.class, width = 90, wrapText = false, 
			sortable = true, cellColor = EstadoColorRecepcion.class)
	public BigDecimal getNetoFacturado() {
		// Shared by pierdoGuita, pierdoRentabilidad, calcularInversion and recReclamoImportes;
		// null and a missing ItemValorPedido both read as zero.
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return BigDecimalUtils.nullValue(getItemPedido().getItemValorPedido().getNetoFacturado());
		}
		return BigDecimal.ZERO;
	}

	@GridColumn(label = "Recl.Importe", toolTipText = "Reclamo Importe", editableChecker = Editable.class, width = 90, wrapText = false, 
			sortable = true)
	public BigDecimal getReclamoImportes() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return BigDecimalUtils.nullValue(getItemPedido().getItemValorPedido().getMontoReclamo());
		}
		return BigDecimal.ZERO;
	}

	@GridColumn(label = "Recl.", toolTipText = "Reclama", editableChecker = Editable.class, width = 30, sortable = true)
	public boolean isReclama() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			// BooleanUtils.isTrue treats a null flag as false.
			return BooleanUtils.isTrue(getItemPedido().getItemValorPedido().getReclamaMonto());
		}
		return false;
	}

	@GridColumn(label = "PVP", toolTipText = "Precio Venta al Público", width = 75, wrapText = false, sortable = true, 
			cellColor = EstadoColorRecepcion.class)
	public BigDecimal getPrecioDeVentaPublico() {
		// The sale price column is the base row's precioVenta under a grid-specific name.
		return super.getPrecioVenta();
	}

	@GridColumn(label = "PVP.Fac", toolTipText = "Precio Venta al Público Factura", width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioDeVentaPublicoFactura() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getPvpFactura();
		}
		return BigDecimal.ZERO;
	}

	@GridColumn(label = "Pol.Venta", toolTipText = "Política de  Venta", width = 70, wrapText = false, sortable = true)
	public String getPoliticaDeVenta() {
		return politicaDeVenta;
	}

	@GridColumn(label = "Prv.Prc.Ref.", toolTipText = "Proveedor del Precio de Referencia", width = 90, wrapText = false, 
			sortable = true)
	public String getProveedorDelPrecioDeReferencia() {
		return proveedorDelPrecioDeReferencia;
	}

	@GridColumn(label = "Prc.Ref.", toolTipText = "Precio de Referencia", width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioReferencia() {
		return precioReferencia;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Rentabilidad", toolTipText = "Rentabilidad", width = 75, wrapText = false, 
			sortable = true)
	public BigDecimal getRentabilidad() {
		return super.getRentabilidad();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.StockPend", toolTipText = "Stock Pendiente", width = 70, wrapText = false, 
			sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getStockPendiente() {
		return super.getStockPendiente();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Fabricante", width = 80, wrapText = false, sortable = true)
	public String getFabricante() {
		return super.getFabricante();
	}

	@GridColumn(label = "Tipo", toolTipText = "Tipo de Documento", width = 42, wrapText = false, sortable = true)
	public String getTipoDoc() {
		// The prefix comes from the invoice's TipoValor and the letter is appended after a dash
		// only if a prefix exists: a purchase invoice with letter A gives FC-A, an unmatched type
		// with letter B gives just B, and no invoice gives an empty string.
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null && getItemPedido()
				.getItemValorPedido().getFactura() != null) {
			StringBuilder tipoDoc = new StringBuilder();
			Factura factura = getItemPedido().getItemValorPedido().getFactura();
			if (TipoValor.isTipoValorFacturaCompraPos(factura.getTipoValor().getId())) {
				tipoDoc.append("FC");
			}
			else if (TipoValor.isTipoValorTransferenciaDeSucursalPos(factura.getTipoValor().getId())) {
				tipoDoc.append("TX");
			} 
			else if (TipoValor.isTipoValorLiquidacionMandatoProveedor(factura.getTipoValor().getId()))
				tipoDoc.append("LI");

			if (StringUtils.isNotBlank(factura.getLetraFactura())) {
				if (tipoDoc.length() > 0)
					tipoDoc.append("-");
				tipoDoc.append(factura.getLetraFactura());
			}
			return tipoDoc.toString();
		}
		return "";
	}

	@GridColumn(label = "Nro.Factura", toolTipText = "Número de Factura", width = 105, wrapText = false, sortable = true)
	public String getNroFactura() {
		if (getItemPedido() == null) {
			return "";
		}
		String nroFactura = getItemPedido().getNroFactura();
		return nroFactura != null ? nroFactura : "";
	}
	
	@GridColumn(label = "Nro.Remito", toolTipText = "Número de Remito", width = 105, wrapText = false, sortable = true)
	public String getNroRemito() {
		// Received items show the remito of their ItemValorPedido; the others show the codes of
		// their merchandise loads joined together.
		ItemPedido ip = getItemPedido();
		if (ip == null) {
			return "";
		}
		return ip.isRecibido() ? ip.getItemValorPedido().getRemito().getCodificacion() 
				: getCodificacionRemitoCargaRobotsConcatenados();
	}

	@GridColumn(label = "Cond.Compra", toolTipText = "Condición de Compra", width = 80, wrapText = false, sortable = true)
	public String getCondicionesCompra() {
		return super.getCondicionesCompra();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc1", toolTipText = "Condición de Descuento 1", width = 75, wrapText = false, 
			sortable = true)
	public BigDecimal getCondicionCompra1() {
		return super.getCondicionCompra1();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc2", toolTipText = "Condición de Descuento 2", width = 75, wrapText = false, 
			sortable = true)
	public BigDecimal getCondicionCompra2() {
		return super.getCondicionCompra2();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc3", toolTipText = "Condición de Descuento 3", width = 75, wrapText = false, 
			sortable = true)
	public BigDecimal getCondicionCompra3() {
		return super.getCondicionCompra3();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc4", toolTipText = "Condición de Descuento 4", width = 75, wrapText = false, 
			sortable = true)
	public BigDecimal getCondicionCompra4() {
		return super.getCondicionCompra4();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant1", toolTipText = "Cantidad Esperada 1", width = 70, wrapText = false, 
			sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getCantidad1Esperado() {
		return super.getCantidad1Esperado();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant2", toolTipText = "Cantidad Esperada 2", width = 70, wrapText = false, 
			sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getCantidad2Esperado() {
		return super.getCantidad2Esperado();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CodigoBarras", width = 140, wrapText = false, sortable = true)
	public String getCodBarras() {
		// An empty string stands in for a missing product or barcode so sorting and display never
		// see null.
		return super.getProducto() != null && super.getProducto().getCodigoBarra() != null ? super.getProducto().getCodigoBarra() : "";
	}
	
	// This getter and the three after it expose the expected discounts stored on the
	// ItemValorPedido, with zero when there is none.
	public BigDecimal getDescuento1Esperado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento1Esperado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getDescuento2Esperado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento2Esperado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getDescuento3Esperado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento3Esperado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getDescuento4Esperado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento4Esperado();
		}
		return BigDecimal.ZERO;
	}
	
	// This getter and the other invoiced discount and quantity getters below follow the same
	// pattern on the ItemValorPedido, with zero as the default.
	public BigDecimal getDescuento1Facturado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento1Facturado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getDescuento2Facturado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento2Facturado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getDescuento3Facturado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento3Facturado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getDescuento4Facturado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getDescuento4Facturado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getCantidad1Facturado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getCantidad1Facturado();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getCantidad2Facturado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			return getItemPedido().getItemValorPedido().getCantidad2Facturado();
		}
		return BigDecimal.ZERO;
	}
	
	//SETERS//

	public void setUnidadesARecibir(BigDecimal unidadesARecibir) {
		// Writes straight to the item with no null check and no cascade, unlike the other setters.
		getItemPedido().setCantidadARecibir(unidadesARecibir);
	}

	public void setRecibidas(BigDecimal recibidas) {

		// Setting the same value returns before marking the row modified, so a grid refresh that
		// rewrites an unchanged cell triggers no recalculation.
		if (BigDecimalUtils.equals(getRecibidas(), recibidas))
			return;

		if (getItemPedido() == null) {
			return;
		}
		getItemPedido().setCantidadRecibida(recibidas);
		
		afterSetRecibidas();
	}

	/**
	 * Recalcula facturadas, a devolver, reclamadas y neto esperado luego de cambiar las recibidas.
	 */
	public void afterSetRecibidas() {
		// The order matters: invoiced units are recomputed first because recUnidadesDevolver may
		// read them, and recUnidadesReclamadas reads both invoiced units and units to return.
		setModificado(true);
		// A negative entry is stored as zero before any derived value is computed from it.
		if (BigDecimalUtils.negative(getRecibidas())) {
			getItemPedido().setCantidadRecibida(BigDecimal.ZERO);
		}
		recUnidadesFacturadas();
		recUnidadesDevolver();
		recUnidadesReclamadas();
		recNetoEsperado();

	}

	// Missing units are clamped between zero and units to receive, so 15 entered against 10 to
	// receive is stored as 10; null is stored as zero. Invoiced units follow unless they were set
	// by hand.
	public void setFaltas(BigDecimal faltas) {
		if (getItemPedido() == null || getItemPedido().getItemValorPedido() == null) {
			return;
		}
		setModificado(true);
		if(faltas != null){
			if (BigDecimalUtils.negative(faltas)) 
				faltas = BigDecimal.ZERO;
			if (BigDecimalUtils.biggerThan(faltas, getUnidadesARecibir()))
				faltas = getUnidadesARecibir();
		}
		getItemPedido().getItemValorPedido().setFaltas(BigDecimalUtils.nullValue(faltas));
		recUnidadesFacturadas();
	}

	public void setUnidadesADevolver(BigDecimal unidadesADevolver) {
		if (getItemPedido() == null)
			return;
		if (unidadesADevolver == null)
			unidadesADevolver = BigDecimal.ZERO;
		// The equality test runs after null becomes zero, so clearing a field that is already zero
		// changes nothing and does not mark the row modified.
		if (BigDecimalUtils.equals(getUnidadesADevolver(), unidadesADevolver))
			return;
		
		setModificado(true);
		
		getItemPedido().setCantidadADevolver(
				BigDecimalUtils.positive(unidadesADevolver) ? unidadesADevolver : BigDecimal.ZERO);
		// Claimed units include units to return, so they are recomputed after every change here.
		recUnidadesReclamadas();
	}

	/**
	 * Setea las facturadas y las marca como seteadas a mano.
	 * @param unidadesFacturadas
	 */
	@Deprecated
	public void setUnidadesFacturadas(BigDecimal unidadesFacturadas) {
		if (getItemPedido() == null)
			return;
		if (BigDecimalUtils.equals(getUnidadesFacturadas(), unidadesFacturadas))
			return;
		setCantidadFacturadaSeteadaAMano(true);
		if (unidadesFacturadas != null) {
			getItemPedido().setCantidadFacturada(
					BigDecimalUtils.positive(unidadesFacturadas) ? unidadesFacturadas : BigDecimal.ZERO);
			recUnidadesReclamadas();
			recNetoFacturado();
		}

	}

	/**
	 * Neto Facturado no depende del usuario
	 */
	private void recNetoFacturado() {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			BigDecimal netoFacturadoCalculado = BigDecimalUtils.nullValue(getUnidadesFacturadas()).multiply(
					BigDecimalUtils.nullValue(getBaseFacturada()));
			if (BigDecimalUtils.equals(getNetoFacturado(), netoFacturadoCalculado))
				return;
			setModificado(true);
			getItemPedido().getItemValorPedido().setNetoFacturado(netoFacturadoCalculado);
			
			recReclamoImportes();
			super.setRentabilidad(calcularRentabilidad(calcularInversion(), getPrecioDeVentaPublico()));
		}
	}

	/**
	 * Neto esperado no depende del usuario
	 */
	private void recNetoEsperado() {
		// For example, 8 received at an expected base of 12.50 gives 100.00; nulls count as zero.
		netoEsperado = BigDecimalUtils.nullValue(getRecibidas()).multiply(BigDecimalUtils.nullValue(getBaseEsperada()));
	}

	/**
	 * Condic.Facturada $ y Condic.Facturada % No depende del usuario
	 */
	private void recCondicionFacturada() {
		// Same formulas as in setItemPedido, but with the cost read from the current item, so it
		// reflects a changed invoiced base.
		BigDecimal precioCosto = getItemPedido() != null && getItemPedido().getPrecioCosto() != null ? getItemPedido()
				.getPrecioCosto() : BigDecimal.ZERO;
		setCondicionFacturadaPorc(BigDecimalUtils.nonZero(precioCosto) ? precioCosto
				.subtract(getBaseFacturada())
				.multiply(BigDecimalUtils.BD_100)
				.divide(precioCosto, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO);
		setCondicionFacturadaMonto(getCondicionFacturadaPorc()
				.multiply(precioCosto).divide(BigDecimalUtils.BD_100, 2, RoundingMode.HALF_UP));
	}

	// The row is marked modified even when null is passed and nothing is stored; negative values
	// become zero, which also floors results from recUnidadesReclamadas.
	public void setUnidadesReclamadas(BigDecimal unidadesReclamadas) {
		if (getItemPedido() == null) {
			return;
		}
		setModificado(true);
		if (unidadesReclamadas != null) {
			getItemPedido().setCantidadReclamada(
					BigDecimalUtils.positive(unidadesReclamadas) ? unidadesReclamadas : BigDecimal.ZERO);
		}
	}

	public void setSolicitudFactura(BigDecimal solicitudFactura) {
		if (getItemPedido() == null) {
			return;
		}
		setModificado(true);
		if (solicitudFactura != null) {
			getItemPedido().setCantidadAFacturar(
					BigDecimalUtils.positive(solicitudFactura) ? solicitudFactura : BigDecimal.ZERO);
		}
	}

	public void setBaseEsperada(BigDecimal baseEsperada) {
		this.baseEsperada = baseEsperada;
	}

	@Deprecated
	public void setBaseFacturada(BigDecimal baseFacturada) {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			setPrecioSeteadoAMano(true);
			setModificado(true);
			if (baseFacturada != null) {
				baseFacturada = BigDecimalUtils.positive(baseFacturada) ? baseFacturada : BigDecimal.ZERO;
				getItemPedido().getItemValorPedido().setBaseFacturada(baseFacturada);
				recNetoFacturado();
				recCondicionFacturada();
			}
		}
	}

	public void setCondicionEsperada(BigDecimal condicionEsperada) {
		this.condicionEsperada = condicionEsperada;
	}

	public void setCondicionFacturadaPorc(BigDecimal condicionFacturadaPorc) {
		this.condicionFacturadaPorc = condicionFacturadaPorc;
		setModificado(true);
	}

	public void setCondicionFacturadaMonto(BigDecimal condicionFacturadaMonto) {
		this.condicionFacturadaMonto = condicionFacturadaMonto;
		setModificado(true);
	}

	public void setNetoEsperado(BigDecimal netoEsperado) {
		this.netoEsperado = netoEsperado;
	}

	// Works backward from the net: 125 over 10 invoiced units gives a base of 12.50, and zero
	// invoiced units give a base of zero. The base is recomputed from the stored net even when
	// null is passed.
	public void setNetoFacturado(BigDecimal netoFacturado) {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			setPrecioSeteadoAMano(true);
			setModificado(true);
			if (netoFacturado != null) {
				netoFacturado = BigDecimalUtils.positive(netoFacturado) ? netoFacturado : BigDecimal.ZERO;
				getItemPedido().getItemValorPedido().setNetoFacturado(netoFacturado);
				recReclamoImportes();
			}
					
			BigDecimal baseFacturadaCalculada = BigDecimalUtils.nonZero(getUnidadesFacturadas()) ? 
					getNetoFacturado().divide(getUnidadesFacturadas(), 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
			getItemPedido().getItemValorPedido().setBaseFacturada(baseFacturadaCalculada);
			super.setRentabilidad(calcularRentabilidad(calcularInversion(), getPrecioDeVentaPublico()));
	
		}
	}

	// The claim is floored at zero, so an invoiced net of 100 against an expected 120 yields -20
	// and is stored as zero.
	public void setReclamoImportes(BigDecimal reclamoImportes) {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			if (BigDecimalUtils.equals(getReclamoImportes(), reclamoImportes)) {
				return;
			}
			setModificado(true);
			if (reclamoImportes != null) {
				getItemPedido().getItemValorPedido().setMontoReclamo(
						BigDecimalUtils.positive(reclamoImportes) ? reclamoImportes : BigDecimal.ZERO);
			}	
		}
	}

	public void setReclama(boolean reclama) {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			setModificado(true);
			getItemPedido().getItemValorPedido().setReclamaMonto(reclama);
		}
	}

	public void setPrecioDeVentaPublico(BigDecimal precioDeVentaPublico) {
		super.setPrecioVenta(precioDeVentaPublico);
	}

	public void setPrecioDeVentaPublicoFactura(BigDecimal precioDeVentaPublicoFactura) {
		if (getItemPedido() != null && getItemPedido().getItemValorPedido() != null) {
			// A non-positive or null price is stored as zero.
			getItemPedido().getItemValorPedido().setPvpFactura(
					BigDecimalUtils.nullValue(BigDecimalUtils.positive(precioDeVentaPublicoFactura) ? precioDeVentaPublicoFactura
							: BigDecimal.ZERO));
		}
	}

	public void setPoliticaDeVenta(String politicaDeVenta) {
		this.politicaDeVenta = politicaDeVenta;
	}

	public void setProveedorDelPrecioDeReferencia(String proveedorDelPrecioDeReferencia) {
		this.proveedorDelPrecioDeReferencia = proveedorDelPrecioDeReferencia;
	}

	public void setPrecioReferencia(BigDecimal precioReferencia) {
		this.precioReferencia = precioReferencia;
	}

	/**
	 * Recalcula la cantidad facturada (recibidas + faltas) salvo que haya sido seteada a mano o el item ya este facturado.
	 */
	private void recUnidadesFacturadas() {
		// Recomputes only while the quantity has not been set by hand and the item is not yet
		// invoiced: 8 received plus 2 missing gives 10 invoiced, and the invoiced net follows.
		if (getItemPedido() != null && !isCantidadFacturadaSeteadaAMano()) {
			if (!getItemPedido().isFacturado()) {
				getItemPedido().setCantidadFacturada(
						BigDecimalUtils.nullValue(getRecibidas()).add(BigDecimalUtils.nullValue(getFaltas())));
				recNetoFacturado();
			}
		}
	}

	private void recUnidadesReclamadas() {
		// Claimed units are invoiced minus received plus units to return: 10 - 8 + 0 = 2, while 10
		// invoiced, 12 received and 2 to return give 0.
		BigDecimal calculoUnidRecl = BigDecimalUtils.nullValue(getUnidadesFacturadas())
				.subtract(BigDecimalUtils.nullValue(getRecibidas()))
				.add(BigDecimalUtils.nullValue(getUnidadesADevolver()));
		if (BigDecimalUtils.equals(getUnidadesReclamadas(), calculoUnidRecl))
			return;
		setUnidadesReclamadas(calculoUnidRecl);
	}

	// Units to return are the surplus received over what was expected, which is units to receive
	// or, when that is zero, invoiced units. For example, 10 to receive and 12 received give 2.
	// Counter orders are left unchanged, and items without a Pedido get zero.
	private void recUnidadesDevolver() {
		if (getItemPedido() != null && getItemPedido().getPedido() != null) {
			if (!getItemPedido().getPedido().isTipoTransmisionMostrador()) {
				BigDecimal aRecibir = BigDecimalUtils.nullValue(getUnidadesARecibir());
				BigDecimal esperadas = aRecibir.signum() == 0 ? BigDecimalUtils.nullValue(getUnidadesFacturadas())
						: aRecibir;
				setUnidadesADevolver(BigDecimalUtils.biggerThan(getRecibidas(), esperadas) ? 
						BigDecimalUtils.nullValue(getRecibidas()).subtract(esperadas) : BigDecimal.ZERO);
			}
		}
		else
			setUnidadesADevolver(BigDecimal.ZERO);
	}

	// The amount claim is invoiced net minus expected net, passed through setReclamoImportes,
	// which floors it at zero and skips unchanged values.
	private void recReclamoImportes() {
		setReclamoImportes(BigDecimalUtils.nullValue(getNetoFacturado()).subtract(
				BigDecimalUtils.nullValue(getNetoEsperado())));
	}

	public String getDisplayText() {
		return getNombreProducto();
	}

	// Null when there is no item.
	public Long getId() {
		return getItemPedido() != null ? getItemPedido().getId() : null;
	}

	public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
		this.datosTrazabilidad = datosTrazabilidad;
	}

	public DatosTrazabilidad getDatosTrazabilidad() {
		return datosTrazabilidad;
	}

	public boolean hayCargasMercaderia() {
		if (getItemPedido() != null && !getItemPedido().getCargasMercaderia().isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean isItemRecibido() {
		if (getItemPedido() != null && getItemPedido().isRecibido()) {
			return true;
		}
		return false;
	}

	// A received item stays editable only while it still has merchandise loads.
	public boolean isEditable() {
		return !isItemRecibido() || this.hayCargasMercaderia();
	}
	
	
	@Override
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Producto", editableChecker = ComprasBaseGridRow.NuevoEditableChecker.class, width = 300, 
			wrapText = false, sortable = true, cellColor = EstadoColorRecepcion.class)
	public String getNombreProducto() {
		return nombreProducto;
	} 
	
	// With both flags cleared, later recalculations overwrite the invoiced quantity again.
	public void resetearFLAGS() {
		setCantidadFacturadaSeteadaAMano(false);
		setPrecioSeteadoAMano(false);
	}
	
	/**
	 * Inversion en nuestra compra
	 */
	private BigDecimal calcularInversion() {
		// Unit investment is invoiced net over invoiced units at four decimals, plus IVA at the
		// product's rate: 1000 over 8 gives 125.0000, and a 21 % rate adds 26.25, for 151.25. Zero
		// invoiced units give zero.
		BigDecimal inversion = BigDecimal.ZERO;
		if (getNetoFacturado() != null && getUnidadesFacturadas() != null 
				&& BigDecimalUtils.nonZero(getUnidadesFacturadas())) {
			inversion = getNetoFacturado().divide(getUnidadesFacturadas(), 4, RoundingMode.HALF_UP);
			BigDecimal iva = BigDecimal.ZERO;
			if (getProducto() != null && getProducto().getNodoPorTipoAlicuotaIva() != null) {
				if (inversion != null) {
					BigDecimal alicuota = getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
					// Exact division by 100 always terminates, so no scale is needed here.
					iva = inversion.multiply(alicuota).divide(BigDecimalUtils.BD_100);
					inversion = inversion.add(iva);
				}
			}
		}
		return inversion;
	}
	
	public boolean isPrecioSeteadoAMano() {
		return precioSeteadoAMano;
	}

	public void setPrecioSeteadoAMano(boolean precioSeteadoAMano) {
		this.precioSeteadoAMano = precioSeteadoAMano;
	}
	
	public String getCodificacionRemitoCargaRobotsConcatenados() {
		if (getItemPedido() == null) {
			return "";
		}
		// Joining the codes is handed off to CargaMercaderiaHelper.
		return CargaMercaderiaHelper.getCodificacionesCargaMercaderiaConcatenadas(getItemPedido().getCargasMercaderia());
	}

	public BigDecimal getCantidadRecibidaDesdeRobots() {
		if (getItemPedido() == null)
			return BigDecimal.ZERO;
		return getItemPedido().getCantidadRecibidaDesdeRobots();
	}
	
	public boolean isCantidadFacturadaSeteadaAMano() {
		return cantidadFacturadaSeteadaAMano;
	}

	public void setCantidadFacturadaSeteadaAMano(boolean cantidadFacturadaSeteadaAMano) {
		this.cantidadFacturadaSeteadaAMano = cantidadFacturadaSeteadaAMano;
	}
	
	public String getLetraFactura() {
		if (getItemPedido() != null && getItemPedido().getValor() != null)
			return getItemPedido().getValor().getLetraFactura();
		return "";
	}

	public Boolean getRepuesto() {
		if (getItemPedido() == null) {
			return false;
		}
		// The spare-part flag belongs to the order's valor; null reads as false.
		return BooleanUtils.isTrue(getItemPedido().getValor().getRepuesto());//repuesto es del valor del pedido
	}
	
	public SubTipoValor getSubTipoValor() {
		// Only invoiced items report a subtype, taken from their invoice; the rest return null.
		if (getItemPedido() != null && getItemPedido().isFacturado()) {
			return getItemPedido().getItemValorPedido().getFactura().getSubTipoValor();
		}
		return null;
	}

	//Ordenamiento
	
	public int compareTo(ItemPedidoRecibidoGridRow row2) {
		
		// The base ordering decides first; remito and then invoice number only break ties.
		int result = super.compareTo(row2);
		if (result != 0)
			return result;
		
		// Blank numbers become this marker so they sort after codes that start with a digit or
		// with an uppercase letter before Z; for example, 0001-00000123 compared with a blank
		// remito gives a negative result.
		String nroCompVacioUltimo = "ZZZZ"; //el menos representativo para ordenamiento
		
		String nroRemito1 = defaultIfBlank(this.getNroRemito(), nroCompVacioUltimo);
		String nroRemito2 = defaultIfBlank(row2.getNroRemito(), nroCompVacioUltimo);
		
		result = nroRemito1.compareTo(nroRemito2);
		if (result != 0)
			return result;
		
		String nroFC1 = defaultIfBlank(this.getNroFactura(), nroCompVacioUltimo);
		String nroFC2 = defaultIfBlank(row2.getNroFactura(), nroCompVacioUltimo);

		result = nroFC1.compareTo(nroFC2);
		
		return result;
	}
	
	// Blank covers null, empty and whitespace-only strings, as StringUtils.isBlank defines them.
	private String defaultIfBlank(String str, String defaultStr) {
		return StringUtils.isBlank(str) ? defaultStr : str;
	}

}
