/*
 * Turns one ItemPedido into a row of the purchase invoice entry grid: the constructor copies
 * ordered, received and invoiced quantities and expected and invoiced prices, and builds the
 * invoice and delivery-note labels, reading the item-value record only behind null checks or the
 * invoiced and received flags. Only the invoice request quantity and the claim flag name an
 * editable checker. Edits stay in the row's own fields until dataBinding copies them back into the
 * ItemPedido and its item-value record, so the model sees grid edits only after that call. The
 * modification flag, profitability and logging come from ComprasBaseGridRow.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;

import java.math.BigDecimal;

/**
 * Properties are listed by getter name in display order, some of them inherited from
 * ComprasBaseGridRow; GridColumnIgnored names inherited properties that stay out of the grid.
 */
@GridColumnOrder(order = { "selected", "nroRemito", "nroFactura", "nroPedido",
	"nombreProducto", "unidadesPedidas", "unidadesARecibir", "recibidas", 
	"pendientes", "faltas", "unidadesEnError", "unidadesADevolver", "unidadesFacturadas", "unidadesReclamadas",
	"solicitudFactura", "precioBase", "baseEsperada", "baseFacturada", "condicionEsperada", "condicionFacturada",
	"condicionFacturadaMonto", "netoEsperado", "netoFacturado", "reclamoImportes", "reclama", "precioDeVentaPublico",
	"precioDeVentaPublicoFactura", "politicaDeVenta", "proveedorDelPrecioDeReferencia", "precioReferencia", "rentabilidad",
	"fabricante", "numeroPedidoOriginal", "condicionesCompra", "condicionCompra1", "condicionCompra2", "condicionCompra3", "condicionCompra4", "cantidad1Esperado", "cantidad2Esperado" })
@GridColumnIgnored(ignore = { "productoId", "cantidad", "proveedorId", "proveedorNombre", "stock", "stockPendiente", "costo",
	"rubro", "ubicacion", "precioVenta", "precioPromedioPonderado", "unidadesVendidas", "unidadesEncargadas",
	"unidadesTransferencia", "unidadesVales", "unidadesAjusteStock", "criterioReposicion", "bonificacionUnidadesDe",
	"bonificacionUnidadesPor", "faltantePedidoPrevio", "fechaHora", "modificado", "condicionManual", "stockEnProveedor" })
public class ItemIngresoDeFacturasGridRow extends ComprasBaseGridRow {

	private String nroPedido;
	private BigDecimal unidadesPedidas;
	private BigDecimal unidadesARecibir;
	private BigDecimal recibidas;
	// Never set by the constructor, so it stays null until setPendientes is called.
	private BigDecimal pendientes; 
	private BigDecimal faltas; 
	private BigDecimal unidadesADevolver;
	private BigDecimal unidadesFacturadas;
	private BigDecimal unidadesReclamadas;

	private BigDecimal baseEsperada;
	private BigDecimal baseFacturada;
	private BigDecimal condicionEsperada;
	private BigDecimal condicionFacturada;
	private BigDecimal netoEsperado;
	private BigDecimal netoFacturado;
	private BigDecimal reclamoImportes;

	private boolean reclama;

	private BigDecimal precioDeVentaPublico;
	private BigDecimal precioDeVentaPublicoFactura;
	private String politicaDeVenta;
	private String proveedorDelPrecioDeReferencia;
	private BigDecimal precioReferencia;

	private String nroFactura;
	private String nroRemito;
	
	// Like unidadesEnError below, it is filled only through its setter, never by the constructor.
	private String numeroPedidoOriginal;
	private String unidadesEnError;

	private BigDecimal condicionFacturadaMonto;
	// The quantity the grid lets the user edit; the setter clamps it and the getter turns null
	// into zero.
	private BigDecimal solicitudFactura;
	
	// Requires ip, ip.getValor() and ip.getCantidad() to be non-null. Some setters called here
	// flag the row as modified, so a freshly built row is already marked.
	public ItemIngresoDeFacturasGridRow(ItemPedido ip, BigDecimal stockPendienteIngreso) {
		super(ip); 
		
		this.setNroPedido(ip.getValor().getCodificacion());
		this.setUnidadesPedidas(ip.getCantidad());

		// Ordered minus pending to receive, with a null pending count read as zero (10 ordered, 4
		// pending gives 6); the assignment from getCantidadReclamada further down replaces this
		// value.
		this.setUnidadesReclamadas(ip.getCantidad().subtract(BigDecimalUtils.nullValue(ip.getCantidadPendienteDeRecibir())));
		
		this.setRecibidas(ip.getCantidadRecibida());
		this.setFabricante(ip.getFabricante());
		this.setPrecioVenta(ip.getPrecioEstimadoVenta());
		// Uses the sale price set just above, so setPrecioVenta must come first.
		super.setRentabilidad(calcularRentabilidad(getCostoConIva(), this.getPrecioVenta()));
		
		BigDecimal faltas = ip.getFaltas();
		this.setFaltas(faltas);
		// Quantities to receive, return and invoice are copied as they are, nulls included.
		this.setUnidadesARecibir(ip.getCantidadARecibir());
		this.setUnidadesADevolver(ip.getCantidadADevolver());
		this.setUnidadesFacturadas(ip.getCantidadFacturada());
		this.setUnidadesReclamadas(ip.getCantidadReclamada()); 
		// Goes through the clamping setter, so a quantity that BigDecimalUtils.positive rejects
		// becomes zero.
		this.setSolicitudFactura(ip.getCantidadAFacturar());
		
		this.setBaseEsperada(ip.getPrecioCosto());
		// Stays zero when the order item has no item-value record or that record holds null; the
		// invoiced net and the invoiced retail price below use the same fallback.
		BigDecimal baseFacturada = BigDecimal.ZERO;
		if (ip.getItemValorPedido() != null) baseFacturada = BigDecimalUtils.nullValue(ip.getItemValorPedido().getBaseFacturada());
		this.setBaseFacturada(baseFacturada);

		// Expected values come straight from the order item: the base from its cost price, the
		// condition from its discount and the net from its amount.
		this.setCondicionEsperada(ip.getDescuento());

		// The invoiced condition, its amount and the claim amount all start at zero and the claim
		// flag starts off; they are filled in later through the setters.
		this.setCondicionFacturada(BigDecimal.ZERO);
		
		this.setCondicionFacturadaMonto(BigDecimal.ZERO);

		this.setNetoEsperado(ip.getMonto());

		BigDecimal netoFacturado = BigDecimal.ZERO;
		if (ip.getItemValorPedido() != null) netoFacturado = BigDecimalUtils.nullValue(ip.getItemValorPedido().getNetoFacturado());
		this.setNetoFacturado(netoFacturado);
		
		this.setReclamoImportes(BigDecimal.ZERO);
		this.setReclama(false);

		this.setPrecioDeVentaPublico(ip.getPrecioEstimadoVenta());
		
		BigDecimal pvpf = BigDecimal.ZERO;
		if (ip.getItemValorPedido() != null) pvpf = BigDecimalUtils.nullValue(ip.getItemValorPedido().getPvpFactura());
		this.setPrecioDeVentaPublicoFactura(pvpf);
		
		// The sales policy starts as fixed text and the reference price as zero, while the
		// reference price supplier is left null.
		this.setPoliticaDeVenta("Sug.");
		this.setPrecioReferencia(BigDecimal.ZERO);
		// Pending stock comes from the caller, not from ip.
		this.setStockPendiente(stockPendienteIngreso);
		
		// The label is built as tax code, letter and number separated by spaces. For an item that
		// is not invoiced both codes are empty, giving two spaces followed by 0; when it is
		// invoiced, ip.getItemValorPedido() and its invoice must be non-null.
		String nroFactura = "0";
		if (ip.isFacturado())
			nroFactura = ip.getItemValorPedido().getFactura().getCodificacion();
		
		// Any null along the subtype chain leaves the tax code empty, so the label then starts
		// with a space.
		String tipoComprobante = "";
		if (ip.isFacturado() && ip.getItemValorPedido().getFactura().getSubTipoValor() != null && 
				ip.getItemValorPedido().getFactura().getSubTipoValor().getTipoValor() != null && 
				ip.getItemValorPedido().getFactura().getSubTipoValor().getTipoValor().getCodigoIva() != null)
			tipoComprobante = ip.getItemValorPedido().getFactura().getSubTipoValor().getTipoValor().getCodigoIva();
		
		String letraFactura = "";
		if (ip.isFacturado())
			letraFactura = ip.getItemValorPedido().getFactura().getLetraFactura();

		this.setNroFactura(tipoComprobante + " " + letraFactura + " " + nroFactura);
		
		// Uses 0 until the item is received; after that the item-value record and its remito must
		// be non-null.
		String nroRemito = "0";
		if (ip.isRecibido())
			nroRemito = ip.getItemValorPedido().getRemito().getCodificacion();
		
		this.setNroRemito(nroRemito);
	}

	
	// Text columns for the delivery note, the built invoice label and the order number.
	@GridColumn(label = "Nro. Remito", width = 75, wrapText = false, sortable = true)
	public String getNroRemito() {
		return nroRemito;
	}

	@GridColumn(label = "Comprobante", width = 100, wrapText = false, sortable = true)
	public String getNroFactura() {
		return nroFactura;
	}
	
	@GridColumn(label = "Num.Pedido", width = 75, wrapText = false, sortable = true)
	public String getNroPedido() {
		return nroPedido;
	}

	// The #,##0 pattern shows quantities with thousands grouping and no decimals.
	@GridColumn(label = "U. Pedidas", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesPedidas() {
		return unidadesPedidas;
	}

	@GridColumn(label = "U. a Recibir", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesARecibir() {
		return unidadesARecibir;
	}

	@GridColumn(label = "Recibidas", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getRecibidas() {
		return recibidas;
	}

	@GridColumn(label = "Pendientes", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getPendientes() {
		return pendientes;
	}

	@GridColumn(label = "Faltas", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getFaltas() {
		return faltas;
	}

	@GridColumn(label = "Unidades en Error", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public String getUnidadesEnError() {
		return unidadesEnError;
	}
	
	@GridColumn(label = "U. a Devolver", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesADevolver() {
		return unidadesADevolver;
	}

	@GridColumn(label = "U. Facturadas", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesFacturadas() {
		return unidadesFacturadas;
	}

	@GridColumn(label = "U. Reclamadas", width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesReclamadas() {
		return unidadesReclamadas;
	}
	
	// TrueEditable makes the cell editable on every row; a null value is replaced by zero on read
	// and kept that way.
	@GridColumn(label = "Solicitud Factura", editableChecker=TrueEditable.class, width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getSolicitudFactura() {
		if (this.solicitudFactura == null) {
			this.solicitudFactura = BigDecimal.ZERO;
		}
		return solicitudFactura;
	}

	@GridColumn(label = "Base Esperada", width = 75, wrapText = false, sortable = true)
	public BigDecimal getBaseEsperada() {
		return baseEsperada;
	}

	@GridColumn(label = "Base Facturada", width = 75, wrapText = false, sortable = true)
	public BigDecimal getBaseFacturada() {
		return baseFacturada;
	}

	@GridColumn(label = "Cond. Esperada", width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionEsperada() {
		return condicionEsperada;
	}

	@GridColumn(label = "Cond. Facturada", width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionFacturada() {
		return condicionFacturada;
	}

	@GridColumn(label = "Cond. Facturada $", width = 80, wrapText = false, sortable = true)
	public BigDecimal getCondicionFacturadaMonto() {
		return condicionFacturadaMonto;
	}

	@GridColumn(label = "Neto Esperado", width = 75, wrapText = false, sortable = true)
	public BigDecimal getNetoEsperado() {
		return netoEsperado;
	}

	@GridColumn(label = "Neto Facturado", width = 75, wrapText = false, sortable = true)
	public BigDecimal getNetoFacturado() {
		return netoFacturado;
	}

	@GridColumn(label = "Reclamo Importe", width = 75, wrapText = false, sortable = true)
	public BigDecimal getReclamoImportes() {
		return reclamoImportes;
	}

	// Editable on every row through TrueEditable.
	@GridColumn(label = "Reclama", editableChecker=TrueEditable.class, width = 30, sortable = true)
	public boolean isReclama() {
		return reclama;
	}

	@GridColumn(label = "PVP", width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioDeVentaPublico() {
		return precioDeVentaPublico;
	}

	@GridColumn(label = "PVP. Fact", width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioDeVentaPublicoFactura() {
		return precioDeVentaPublicoFactura;
	}

	@GridColumn(label = "Pol. Venta", width = 75, wrapText = false, sortable = true)
	public String getPoliticaDeVenta() {
		return politicaDeVenta;
	}

	@GridColumn(label = "Prov. Precio Ref.", width = 75, wrapText = false, sortable = true)
	public String getProveedorDelPrecioDeReferencia() {
		return proveedorDelPrecioDeReferencia;
	}

	@GridColumn(label = "Precio Ref.", width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioReferencia() {
		return precioReferencia;
	}

	@GridColumn(label = "Nro. Pedido Original", width = 75, wrapText = false, sortable = true)
	public String getNumeroPedidoOriginal() {
		return numeroPedidoOriginal;
	}
	
	public void setNroPedido(String nroPedido) {
		this.nroPedido = nroPedido;
	}

	public void setUnidadesPedidas(BigDecimal unidadesPedidas) {
		this.unidadesPedidas = unidadesPedidas;
	}

	public void setUnidadesARecibir(BigDecimal unidadesARecibir) {
		this.unidadesARecibir = unidadesARecibir;
	}

	public void setRecibidas(BigDecimal recibidas) {
		this.recibidas = recibidas;
	}

	public void setPendientes(BigDecimal pendientes) {
		this.pendientes = pendientes;
	}

	public void setFaltas(BigDecimal faltas) {
		this.faltas = faltas;
	}

	public void setUnidadesADevolver(BigDecimal unidadesADevolver) {
		this.unidadesADevolver = unidadesADevolver;
	}

	public void setUnidadesFacturadas(BigDecimal unidadesFacturadas) {
		this.unidadesFacturadas = unidadesFacturadas;
	}

	public void setUnidadesReclamadas(BigDecimal unidadesReclamadas) {
		this.unidadesReclamadas = unidadesReclamadas;
	}

	public void setBaseEsperada(BigDecimal baseEsperada) {
		this.baseEsperada = baseEsperada;
	}

	// Flags the row as modified on every call, even for null or an unchanged value. Null is stored
	// as it is, and a value that BigDecimalUtils.positive rejects is stored as zero.
	public void setSolicitudFactura(BigDecimal solicitudFactura) {
		this.solicitudFactura = solicitudFactura;
		this.setModificado(true);
		if (this.solicitudFactura != null) {
	 		this.solicitudFactura = BigDecimalUtils.positive(solicitudFactura) ? solicitudFactura : BigDecimal.ZERO;
		}
	}

	public void setBaseFacturada(BigDecimal baseFacturada) {
		this.baseFacturada = baseFacturada;
	}

	public void setCondicionEsperada(BigDecimal condicionEsperada) {
		this.condicionEsperada = condicionEsperada;
	}

	public void setCondicionFacturada(BigDecimal condicionFacturada) {
		this.condicionFacturada = condicionFacturada;
	}
	
	// Unlike the other amount setters, this one also flags the row as modified.
	public void setCondicionFacturadaMonto(BigDecimal condicionFacturadaMonto) {
		this.condicionFacturadaMonto = condicionFacturadaMonto;
		this.setModificado(true);
	}

	public void setNetoEsperado(BigDecimal netoEsperado) {
		this.netoEsperado = netoEsperado;
	}

	public void setNetoFacturado(BigDecimal netoFacturado) {
		this.netoFacturado = netoFacturado;
	}

	public void setReclamoImportes(BigDecimal reclamoImportes) {
		this.reclamoImportes = reclamoImportes;
	}

	public void setReclama(boolean reclama) {
		this.reclama = reclama;
	}

	public void setPrecioDeVentaPublico(BigDecimal precioDeVentaPublico) {
		this.precioDeVentaPublico = precioDeVentaPublico;
	}

	public void setPrecioDeVentaPublicoFactura(BigDecimal precioDeVentaPublicoFactura) {
		this.precioDeVentaPublicoFactura = precioDeVentaPublicoFactura;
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

	public void setNroFactura(String nroFactura) {
		this.nroFactura = nroFactura;
	}

	public void setNroRemito(String nroRemito) {
		this.nroRemito = nroRemito;
	}

	public void setNumeroPedidoOriginal(String numeroPedidoOriginal) {
		this.numeroPedidoOriginal = numeroPedidoOriginal;
	}

	public void setUnidadesEnError(String unidadesEnError) {
		this.unidadesEnError = unidadesEnError;
	}

	// Casts the base row's item value back to ItemPedido; dataBinding and getId work on this
	// object.
	public ItemPedido getItemPedido() {
		return (ItemPedido)super.getItemValor();
	}
	
	// Copies the row's edited fields back into the ItemPedido and returns that same object. The
	// quantities are written unconditionally; the invoice request quantity and the condition
	// values are not copied back.
	public com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido dataBinding() {
		
		getItemPedido().setCantidadARecibir(getUnidadesARecibir());
		getItemPedido().setCantidadRecibida(getRecibidas());
		getItemPedido().setCantidadADevolver(getUnidadesADevolver());
		getItemPedido().setCantidadFacturada(getUnidadesFacturadas());
		getItemPedido().setCantidadReclamada(getUnidadesReclamadas());

		// Any exception in this block, such as one from a null item-value record, is only logged.
		// Writes made before the failing line stay in place, and with no record none of the six is
		// written.
		try {
			getItemPedido().getItemValorPedido().setBaseFacturada(getBaseFacturada());
			getItemPedido().getItemValorPedido().setNetoFacturado(getNetoFacturado());
			getItemPedido().getItemValorPedido().setMontoReclamo(this.getReclamoImportes());
			getItemPedido().getItemValorPedido().setReclamaMonto(this.isReclama());
			getItemPedido().getItemValorPedido().setPvpFactura(this.getPrecioDeVentaPublicoFactura());
			getItemPedido().getItemValorPedido().setFaltas(this.getFaltas());
		} catch (Exception e) {
			logger.error("El itemValorPedido es null.. Si se produce este error reiteradas veces investigar más.");
		}		
		
		return getItemPedido();
	}	
	
	// The product name from the base row is the row's display text.
	public String getDisplayText() {
		return getNombreProducto();
	}

	// The identity comes from the ItemPedido, so two rows over the same order item share an id.
	public Long getId() {
		return getItemPedido().getId();
	}
}
