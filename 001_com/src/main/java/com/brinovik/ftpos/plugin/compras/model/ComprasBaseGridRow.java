/*
 * Holds the data for one purchase line shown in a grid: product, supplier, stock, cost, prices,
 * sales counts and expected discounts. Each `@GridColumn` getter becomes a grid column. A row
 * starts either blank, where only the product name can be edited, or from an `ItemValor` through
 * `setItemValor`, which copies its values and turns missing ones into zero or empty text. Changing
 * `cantidad` or `costo` recomputes `monto` as cantidad × costo and sets `modificado`. The nested
 * `EstadoColor` shades price cells from cost, sale price and margin, and rows sort by product
 * name.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeShortFormatProvider;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

/**
 * T is the concrete subclass itself, so `compareTo` receives rows of the same subclass without a
 * cast.
 */
public abstract class ComprasBaseGridRow<T extends ComprasBaseGridRow<T>> extends MultiselectSearchGridRow implements OneLineBigHeaderFTPosConfiguredGridRow, Comparable<T> {

	/**
	 * Column keys that match the property names read by `getNombreProducto` and
	 * `getProveedorNombre`.
	 */
	public static final String COL_NOMBRE_PRODUCTO = "nombreProducto";
	public static final String COL_NOMBRE_PROVEEDOR = "proveedorNombre";
	
	/**
	 * The source item. When it is set, `getProducto` returns its product instead of the `producto`
	 * field, and `NuevoEditableChecker` locks the product name.
	 */
	protected ItemValor itemValor;
	protected Producto producto;
	protected BigDecimal cantidad;
	protected Entidad proveedor;
	protected String proveedorNombre;
	protected BigDecimal stock;
	protected BigDecimal stockPendiente;
	protected BigDecimal stockEnProveedor;
	protected BigDecimal costo;		// costo sin iva
	protected BigDecimal costoConIva;
	protected BigDecimal precioBase;
	/**
	 * Derived value: cantidad × costo, computed by `setTotalVenta` whenever `setCantidad` or
	 * `setCosto` sees a change; `setItemValor` copies it straight from the item instead.
	 */
	protected BigDecimal monto;
	protected String rubro;
	protected String fabricante;
	protected String ubicacion;
	protected BigDecimal precioVenta;	
	protected BigDecimal precioPromedioPonderado;
	protected BigDecimal unidadesVendidas;
	protected BigDecimal unidadesEncargadas;
	protected BigDecimal unidadesTransferencia;
	protected BigDecimal unidadesVales;
	protected BigDecimal unidadesAjusteStock;
	protected String criterioReposicion;
	protected Long condicionesCompraId;
	protected String condicionesCompra;
	protected BigDecimal condicionCompra1;
	protected BigDecimal condicionCompra2;
	protected BigDecimal condicionCompra3;
	protected BigDecimal condicionCompra4;
	protected Integer bonificacionUnidadesDe;
	protected Integer bonificacionUnidadesPor;
	protected boolean faltantePedidoPrevio;
	protected Calendar fechaHora;
	protected String nombreProducto;
	protected boolean condicionManual;
	/**
	 * Set to true by `setCantidad` and `setCosto` when the value changes; only `setModificado`
	 * sets it back to false.
	 */
	protected boolean modificado = false;
	protected BigDecimal cantidad1Esperado;
	protected BigDecimal cantidad2Esperado;
	protected BigDecimal rentabilidad;
	protected BigDecimal ventaMedia;

	/**
	 * A blank row for a new line. It has no `itemValor`, so the product name column is editable.
	 * `cantidad` starts at zero so the first change check and `monto` have a value to work from;
	 * every other numeric field stays null.
	 */
	public ComprasBaseGridRow() {
		producto = null;
		nombreProducto = "";
		cantidad = BigDecimal.ZERO; 
	}
	
	/**
	 * `iv` and its product must be non-null, because `setItemValor` reads
	 * `iv.getProducto().getNombre()` without a check.
	 */
	public ComprasBaseGridRow(ItemValor iv) {
		setItemValor(iv);
	}
	
	public ItemValor getItemValor() {
		return itemValor;
	}

	public Producto getProducto(){
		// The item's product takes precedence, so `setProducto` has no visible effect on a row
		// built from an `ItemValor`.
		Producto producto = this.producto;
		if (itemValor != null) {
			producto = itemValor.getProducto();
		}
		return producto;
	}
	
	public void setProducto(Producto producto){
		this.producto = producto;
	}

	/**
	 * Editable only on rows without an item (`NuevoEditableChecker`); the background comes from
	 * `EstadoColor`.
	 */
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Producto", 
		editableChecker = NuevoEditableChecker.class, 
		width = 300, wrapText = false, sortable = true, cellColor = EstadoColor.class)
	public String getNombreProducto() {
		return nombreProducto;
	}
	
	public void setNombreProducto(String nombreProducto) {
		this.nombreProducto = nombreProducto;
	}
	
	/**
	 * Always editable (`TrueEditable`); `unsigned` is passed to the grid for this column.
	 */
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cantidad", 
					unsigned = true, editableChecker = TrueEditable.class,
					width = 80, wrapText = false, sortable = true, numberFormatPattern = "#,##0" )
	public BigDecimal getCantidad(){
		return cantidad;
	}

	/**
	 * Compares old and new with `BigDecimalUtils.different`; only a real change marks the row and
	 * recomputes `monto`. Example: cantidad changes to 3 with costo 12.50, so `monto` becomes
	 * 37.50.
	 */
	public void setCantidad(BigDecimal cantidad){
		if(BigDecimalUtils.different(this.cantidad, cantidad)) {
			setModificado(true);
			// Uses the incoming `cantidad` parameter because the field is assigned only on the
			// next line.
			setTotalVenta(cantidad, BigDecimalUtils.nullValue(getCosto()));
		}
		this.cantidad = cantidad;
	}

	public BigDecimal getMonto() {
		return monto;
	}

	public Entidad getProveedor() {
		return proveedor;
	}

	public void setProveedor(Entidad proveedor) {
		this.proveedor = proveedor;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Proveedor",
			width = 75, wrapText = false, sortable = true)
	public String getProveedorNombre() {
		return proveedorNombre;
	}

	public void setProveedorNombre(String proveedorNombre) {
		this.proveedorNombre = proveedorNombre;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Stock", width = 55, wrapText = false, sortable = true, 
			numberFormatPattern = "#,##0")
	public BigDecimal getStock(){
		return stock;
	}
	
	/**
	 * A null stock becomes zero, and a zero of any scale is reduced to scale 0 (0.00 is stored as
	 * 0). Non-zero values are kept exactly as given.
	 */
	public void setStock(BigDecimal stock){
		if(stock == null) {
			stock = BigDecimal.ZERO;
		}
		if(stock.compareTo(BigDecimal.ZERO) == 0) {
			stock = stock.setScale(0);
		}
		this.stock = stock;		
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.StockEnProveedor", width = 55, wrapText = false, sortable = true,
			numberFormatPattern = "#,##0")
	public BigDecimal getStockEnProveedor(){
		return stockEnProveedor;
	}
	
	/**
	 * Same null and zero normalisation as `setStock`.
	 */
	public void setStockEnProveedor(BigDecimal stockEnProveedor){
		if(stockEnProveedor == null) {
			stockEnProveedor = BigDecimal.ZERO;
		}
		if(stockEnProveedor.compareTo(BigDecimal.ZERO) == 0) {
			stockEnProveedor = stockEnProveedor.setScale(0);
		}
		this.stockEnProveedor = stockEnProveedor;				
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.StockPend", width = 55, wrapText = false, sortable = true, 
			numberFormatPattern = "#,##0")
	public BigDecimal getStockPendiente(){
		return stockPendiente;
	}
	
	/**
	 * Same null and zero normalisation as `setStock`; `setItemValor` fills this field directly
	 * from `obtenerStockPendiente`.
	 */
	public void setStockPendiente(BigDecimal stockPendiente){
		if(stockPendiente == null) {
			stockPendiente = BigDecimal.ZERO;
		}
		if(stockPendiente.compareTo(BigDecimal.ZERO) == 0) {
			stockPendiente = stockPendiente.setScale(0);
		}
		this.stockPendiente = stockPendiente;				
	}

	/**
	 * Shows `costo`. The tooltip and the field note both describe it as the value without IVA; the
	 * background comes from `EstadoColor`.
	 */
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CostoFinal", toolTipText = "Costo Final(sin iva)", 
		width = 75, wrapText = false, sortable = true, cellColor = EstadoColor.class)
	public BigDecimal getCosto(){
		return costo;
	}
	
	public void setCostoConIva(BigDecimal costoConIva) {
		this.costoConIva = costoConIva;
	}
	
	public BigDecimal getCostoConIva() {
		return costoConIva;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.PrecioLista", toolTipText = "Precio Lista(sin iva)", width = 75, wrapText = false, sortable = true, cellColor = EstadoColor.class)
	public BigDecimal getPrecioBase() {
		return precioBase;
	}
	
	public void setPrecioBase(BigDecimal precioBase) {
		this.precioBase = precioBase;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Rubro",
			width = 75, wrapText = false, sortable = true)
	public String getRubro() {
		return rubro;
	}

	public void setRubro(String rubro) {
		this.rubro = rubro;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Fabricante",
			width = 120, wrapText = false, sortable = true)
	public String getFabricante() {
		return fabricante;
	}

	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Ubicacion",
			width = 120, wrapText = false, sortable = true)
	public String getUbicacion() {
		return ubicacion;
	}

	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.PVP", toolTipText = "Precio de Venta Público(con iva)", width = 75, wrapText = false, sortable = true, cellColor = EstadoColor.class)
	public BigDecimal getPrecioVenta(){
		return precioVenta;
	}
	
	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	/**
	 * Stores cantidad × precioCosto in `monto`; both arguments must be non-null. The result's
	 * scale is the sum of the two scales, e.g. 2 × 10.5 = 21.0.
	 */
	public void setTotalVenta(BigDecimal cantidad, BigDecimal precioCosto) {
		monto = cantidad.multiply(precioCosto);
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.PPP", toolTipText = "Precio Promedio Ponderado(sin iva)",
			width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioPromedioPonderado() {
		return precioPromedioPonderado;
	}

	public void setPrecioPromedioPonderado(BigDecimal precioPromedioPonderado) {
		this.precioPromedioPonderado = precioPromedioPonderado;
	}

	/**
	 * Returns zero only while the field is null; `setItemValor` already replaces nulls from the
	 * item.
	 */
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.UnidadesVendidas", width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesVendidas() {
		return unidadesVendidas != null ? unidadesVendidas : BigDecimal.ZERO;
	}

	public void setUnidadesVendidas(BigDecimal unidadesVendidas) {
		this.unidadesVendidas = unidadesVendidas;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.UnidadesVale", width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesVales() {
		return unidadesVales != null ? unidadesVales : BigDecimal.ZERO;
	}

	public void setUnidadesVales(BigDecimal unidadesVales) {
		this.unidadesVales = unidadesVales;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.UnidadesEncargo", width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesEncargadas() {
		return unidadesEncargadas != null ? unidadesEncargadas : BigDecimal.ZERO;
	}

	public void setUnidadesEncargadas(BigDecimal unidadesEncargadas) {
		this.unidadesEncargadas = unidadesEncargadas;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.UnidadesTransfer", width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesTransferencia() {
		return unidadesTransferencia != null ? unidadesTransferencia : BigDecimal.ZERO;
	}

	public void setUnidadesTransferencia(BigDecimal unidadesTransferencia) {
		this.unidadesTransferencia = unidadesTransferencia;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.UnidadesAjustadas", width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getUnidadesAjusteStock() {
		return unidadesAjusteStock != null ? unidadesAjusteStock : BigDecimal.ZERO;
	}

	public void setUnidadesAjusteStock(BigDecimal unidadesAjusteStock) {
		this.unidadesAjusteStock = unidadesAjusteStock;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.EsFalta",
		width = 40, wrapText = false, sortable = true)
	public boolean isFaltantePedidoPrevio() {
		return faltantePedidoPrevio;
	}

	public void setFaltantePedidoPrevio(boolean faltantePedidoPrevio) {
		this.faltantePedidoPrevio = faltantePedidoPrevio;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CriterioReposicion",
		width = 75, wrapText = false, sortable = true)
	public String getCriterioReposicion() {
		return criterioReposicion;
	}

	public void setCriterioReposicion(String criterioReposicion) {
		this.criterioReposicion = criterioReposicion;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CondicionCompra",
		width = 75, wrapText = false, sortable = true)
	public String getCondicionesCompra() {
		return condicionesCompra;
	}

	public void setCondicionesCompra(String condicionesCompra) {
		this.condicionesCompra = condicionesCompra;
	}
	
	public void setCondicionesCompraId(Long condicionesCompraId) {
		this.condicionesCompraId = condicionesCompraId;
	}
	
	public Long getCondicionesCompraId() {
		return this.condicionesCompraId;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc1",
			width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra1() {
		return condicionCompra1;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc2",
			width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra2() {
		return condicionCompra2;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc3",
			width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra3() {
		return condicionCompra3;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc4",
			width = 75, wrapText = false, sortable = true)
	public BigDecimal getCondicionCompra4() {
		return condicionCompra4;
	}

	public void setCondicionCompra1(BigDecimal condicionCompra1) {
		this.condicionCompra1 = condicionCompra1;
	}

	public void setCondicionCompra2(BigDecimal condicionCompra2) {
		this.condicionCompra2 = condicionCompra2;
	}

	public void setCondicionCompra3(BigDecimal condicionCompra3) {
		this.condicionCompra3 = condicionCompra3;
	}

	public void setCondicionCompra4(BigDecimal condicionCompra4) {
		this.condicionCompra4 = condicionCompra4;
	}
	
	public Integer getBonificacionUnidadesDe() {
		return bonificacionUnidadesDe;
	}
	
	public Integer getBonificacionUnidadesPor() {
		return bonificacionUnidadesPor;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.FechaHoraLabel", 
			width = 100, wrapText = false, sortable = true, 
			dateTimeFormatPattern = ZColumnDateTimeShortFormatProvider.class)
	public Calendar getFechaHora() {
		return fechaHora;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant1", 
		width = 70, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getCantidad1Esperado() {
		return cantidad1Esperado;
	}
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant2", 
		width = 70, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getCantidad2Esperado() {
		return cantidad2Esperado;
	}
	
	public void setCantidad1Esperado(BigDecimal cantidad1Esperado) {
		this.cantidad1Esperado = cantidad1Esperado;
	}
	
	public void setCantidad2Esperado(BigDecimal cantidad2Esperado) {
		this.cantidad2Esperado = cantidad2Esperado;
	}

	/**
	 * Its label is a literal, not a resource key like the other columns, and the cell colour comes
	 * from `ItemPedidoSugeridoGridRow`.
	 */
	@GridColumn(label = "Cond Edi", 
		width = 30, wrapText = false, sortable = true, cellColor = ItemPedidoSugeridoGridRow.NonEditableCellColor.class)
	public boolean isCondicionManual() {
		return condicionManual;
	}
	
	public void setCondicionManual(boolean condicionManual) {
		this.condicionManual = condicionManual;
	}

	public boolean isModificado() {
		return modificado;
	}

	public void setModificado(boolean modificado) {
		this.modificado = modificado;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Rentabilidad",
		width = 75, wrapText = false, sortable = true)
	public BigDecimal getRentabilidad() {
		return rentabilidad;
	}
	
	public void setRentabilidad(BigDecimal rentabilidad) {
		this.rentabilidad = rentabilidad;
	}

	/**
	 * Copies everything the grid shows from the item and resets the row's derived state.
	 * `iv.getProducto()` must be non-null. Missing strings become "", missing amounts become zero,
	 * and the pedido-based values (discounts, expected quantities, date, purchase condition) fall
	 * back to zero, null or "" when the item has no `ItemValorPedido`.
	 */
	public void setItemValor(ItemValor iv){
		producto = iv.getProducto();
		nombreProducto = iv.getProducto().getNombre();
		cantidad = iv.getCantidad();
		// The supplier is the entity of the item's `Valor`; it is null when either the `Valor` or
		// its entity is missing.
		proveedor = iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad() : null;
		proveedorNombre = proveedor != null ? proveedor.getNombreCorto() : "";
		// Stock always starts at zero here, whatever the item holds; any other value must come
		// through `setStock` later.
		stock = BigDecimal.ZERO;
		stockPendiente = obtenerStockPendiente(iv);
		// A missing unit price becomes zero cost, so the `EstadoColor` checks can compare against
		// a non-null `costo`.
		costo = iv.getPrecioUnitario() != null? iv.getPrecioUnitario() : BigDecimal.ZERO;
		precioBase = iv.getPrecioCosto();
		costoConIva = iv.getPrecioCostoConIva();
		monto = iv.getMonto();
		rubro = iv.getProducto().getRubro() != null ? iv.getProducto().getRubro().getNombreCorto() : "";
		fabricante = iv.getProducto().getFabricante() != null ? iv.getProducto().getFabricante().getNombreCorto() : "";
		// Only the first location in the product's list is shown.
		if(iv.getProducto().getUbicacion() != null && iv.getProducto().getUbicacion().size() > 0) {
			ubicacion = iv.getProducto().getUbicacion().get(0).getNombreCorto();
		} else {
			ubicacion = "";		
		}
		precioVenta = iv.getProducto().getPrecioVentaNodo();
		precioPromedioPonderado =  BigDecimal.ZERO;
		unidadesVendidas = BigDecimalUtils.nullValue(iv.getCantidadVendida());
		unidadesEncargadas = BigDecimalUtils.nullValue(iv.getCantidadEncargada());
		unidadesTransferencia = BigDecimalUtils.nullValue(iv.getCantidadPorTransferencias());
		unidadesVales = BigDecimalUtils.nullValue(iv.getCantidadEnVale());
		unidadesAjusteStock = BigDecimalUtils.nullValue(iv.getCantidadPorAjusteStockOReclamos());
		// Every row built from an item gets the fixed replenishment criterion "CTE".
		criterioReposicion = "CTE";
		ItemValorPedido ivp = iv.getItemValorPedido();
		// The pedido part is optional; each field below tests this flag before reading from it.
		boolean ivpNotNULL = ivp!= null;
		// A null manual-condition value on the pedido counts as false.
		if (ivpNotNULL && ivp.getCondicionManual() != null) {
			this.condicionManual = ivp.getCondicionManual();
		} else {
			this.condicionManual = false;
		}
		condicionCompra1 = ivpNotNULL ? BigDecimalUtils.nullValue(ivp.getDescuento1Esperado()) : BigDecimal.ZERO;
		condicionCompra2 = ivpNotNULL ? BigDecimalUtils.nullValue(ivp.getDescuento2Esperado()) : BigDecimal.ZERO;
		condicionCompra3 = ivpNotNULL ? BigDecimalUtils.nullValue(ivp.getDescuento3Esperado()) : BigDecimal.ZERO;
		condicionCompra4 = ivpNotNULL ? BigDecimalUtils.nullValue(ivp.getDescuento4Esperado()) : BigDecimal.ZERO;
		bonificacionUnidadesDe = 0;
		bonificacionUnidadesPor = 0;
		faltantePedidoPrevio = false;
		fechaHora = ivpNotNULL ? ivp.getFechaCreacion() : null;
		cantidad1Esperado = ivpNotNULL ? BigDecimalUtils.nullValue(ivp.getCantidad1Esperado()) : BigDecimal.ZERO;
		cantidad2Esperado = ivpNotNULL ? BigDecimalUtils.nullValue(ivp.getCantidad2Esperado()) : BigDecimal.ZERO;
		condicionesCompra = ivpNotNULL && ivp.getCondicionProveedor() != null ? ivp.getCondicionProveedor().getNombre() : "";
		// Set in step with `condicionesCompra`: both come from the same `getCondicionProveedor()`,
		// so the id is null exactly when the name is "".
		this.condicionesCompraId = ivpNotNULL && ivp.getCondicionProveedor() != null ? iv.getItemValorPedido().getCondicionProveedor().getId() : null;
		this.itemValor = iv;
		// Cleared to null, so `pierdoRentabilidad` stays false until a caller stores a value with
		// `setRentabilidad`.
		this.rentabilidad = null;
		this.ventaMedia = BigDecimal.ZERO;
	}
	
	/**
	 * Looks up pending stock from the product's own stock node first, then from the closest node;
	 * if neither has a value it returns zero.
	 */
	private BigDecimal obtenerStockPendiente(ItemValor iv) {
		BigDecimal stock = BigDecimal.ZERO;
		if (iv.getProducto()!= null) {
			if (iv.getProducto().getNodoPorProductoStock() != null && iv.getProducto().getNodoPorProductoStock().getStockPendiente() != null) {
				stock = iv.getProducto().getNodoPorProductoStock().getStockPendiente();
			} else if (iv.getProducto().getNodoPorProductoMasCercano() != null && iv.getProducto().getNodoPorProductoMasCercano().getStockPendiente() != null) {
				stock = iv.getProducto().getNodoPorProductoMasCercano().getStockPendiente();
			}
		}
		return stock;
	}

	/**
	 * A null cost is ignored. `equals` is scale-sensitive, so 10.0 replacing 10.00 still counts as
	 * a change. The new cost is stored before `monto` is recomputed with the current `cantidad`.
	 */
	public void setCosto(BigDecimal costo) {
		if (costo != null && !costo.equals(this.costo)) {
			this.costo = costo;
			setTotalVenta(getCantidad(), costo);
			setModificado(true);
		}
	}
	
	// 1 - n/100
	public static BigDecimal restarPorcentaje(BigDecimal n) {
		// The division has no rounding mode, but any quotient by 100 ends after finitely many
		// digits, so it never throws. Example: n = 15 gives 0.15 and a result of 0.85.
		BigDecimal numero = n.divide(BigDecimalUtils.BD_100);
		return BigDecimal.ONE.add(numero.negate());
	}
	
	/**
	 * Light yellow when the product's flag is exactly `Boolean.TRUE`; a null flag counts as false.
	 * Null means the grid keeps its default colour.
	 */
	public static Color getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(ComprasBaseGridRow row) {
		if (row != null && row.getItemValor() != null && row.getItemValor().getProducto() != null
				&& Boolean.TRUE.equals(row.getItemValor().getProducto().getMostrarEnColorProductoDeshabilitadoPorCodigoBarra())) {
			return GUIHelper.COLOR_LIGHT_YELLOW;
		}
		return null;
	}
	
	public static class EstadoColor extends CellColorAdapter<ComprasBaseGridRow> {
				
		/**
		 * Order of precedence: the flagged-product yellow wins, then red for a loss, then yellow
		 * for a margin drop; null keeps the default background.
		 */
		@Override
		public Color getBackgroundColor(ComprasBaseGridRow row) {		
			
			Color color = getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(row);			
			if (color != null) {
				return color;
			}
			
			if(pierdoDinero(row)) {
				return GUIHelper.COLOR_LIGHT_RED;
			} else if(pierdoRentabilidad(row)) {
				return GUIHelper.COLOR_LIGHT_YELLOW;
			}
			return null;
		}
		
		/**
		 * Only rows with an item and a product are checked. A missing sale price counts as a loss.
		 * Otherwise the row is red when the sale price is below cost; for example, precioVenta 8
		 * with costo 10 gives red.
		 */
		private boolean pierdoDinero(ComprasBaseGridRow row) {
			if (row != null && row.getItemValor() != null && row.getItemValor().getProducto() != null && row.getPrecioVenta() == null) {
				return true;
			} 
			if (row != null && row.getItemValor() != null && row.getItemValor().getProducto() != null && row.getCosto() != null && row.getPrecioVenta().compareTo(row.getCosto()) < 0) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * Compares the row's margin with the item's margin, and a null item margin counts as zero.
		 * Example: a row margin of 20 against an item margin of 25 returns true, and so does any
		 * negative row margin when the item has none.
		 */
		private boolean pierdoRentabilidad(ComprasBaseGridRow row) {
			if(row.getItemValor() != null && row.getRentabilidad() != null 
					&& row.getRentabilidad().compareTo(row.getItemValor().getRentabilidad() != null ? row.getItemValor().getRentabilidad() : BigDecimal.ZERO) < 0) {
				return true;
			}
			return false;
		}
	}
	
	public static class NuevoEditableChecker implements EditableChecker<ComprasBaseGridRow> {
		@Override
		public boolean check(ComprasBaseGridRow row) {
			// Only rows with no `ItemValor` are editable, i.e. rows built with the no-argument
			// constructor.
			if (row.getItemValor() == null) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Margin on the sale price as a percentage: (1 − cost/sale) × 100, with the ratio rounded to 4
	 * decimals HALF_UP. Example: cost 75 and sale 100 give a ratio of 0.7500, then 0.2500, then
	 * 25. The result is only returned, not stored. It is null unless both values pass
	 * `BigDecimalUtils.nonZero`.
	 */
	public BigDecimal calcularRentabilidad(BigDecimal precioCosto, BigDecimal precioVenta) {
		if(BigDecimalUtils.nonZero(precioCosto)
					&& BigDecimalUtils.nonZero(precioVenta)) {
			BigDecimal ratio = precioCosto.divide(precioVenta, 4, RoundingMode.HALF_UP); // precioCosto/precioVenta
			BigDecimal resta = BigDecimal.ONE.subtract(ratio); // 1 - ratio
			BigDecimal result = resta.multiply(BigDecimalUtils.BD_100); // % result	
			return result;
		}
		return null;
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.VentaMedia", 
			width = 80, numberFormatPattern = "###0.00000", wrapText = false, sortable = true)
	public BigDecimal getVentaMedia() {
		return ventaMedia;
	}
	
	public void setVentaMedia(BigDecimal ventaMedia) {
		this.ventaMedia = ventaMedia;
	}
	
    @Override
    public int compareTo(T row2) {
    	String prod1 = this.getProducto().getNombre();
    	String prod2 = row2.getProducto().getNombre();
    	
    	return prod1.compareTo(prod2);
    }
}
