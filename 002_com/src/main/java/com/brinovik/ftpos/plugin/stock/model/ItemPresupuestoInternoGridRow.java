/*
 * Holds one row of a product-quantity grid for stock: product identity, quantity, supplier,
 * manufacturer and stock figures, with most state kept in the inherited inventory row. The getters
 * marked as grid columns define what the grid shows; the nested classes decide when cells can be
 * edited, which edits are accepted and which colors cells get. A row is built from explicit
 * values, as a blank row ready to be filled in, or from an ItemValor whose product supplies the
 * values. Changing the quantity marks the row modified and resets the replenishment figures, and
 * the stock column is worked out on each read from the attached ItemValor.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;

/**
 * Column order uses the property names of the annotated getters, so renaming a getter without
 * updating this list changes or breaks the grid layout.
 */
@GridColumnOrder(order = { "codBarras", "nombreProducto", "fabricante", "cantidad",
		"stockActualyAcumulado", "stockOrigen","stockDestino"})
public class ItemPresupuestoInternoGridRow extends AbstractItemInventarioGridRow implements Comparable<ItemPresupuestoInternoGridRow>
{
	private ProductoCodigo productoCodigo;
	private String proveedor;
	private String aStock;
	private BigDecimal stockActual;
	private String fabricante;
	// Both fecha and hora take the ItemValor creation date when a row is built from an ItemValor.
	private Calendar fecha;
	private Calendar hora;
	// Stock origin and destination are set only through their setters; no constructor assigns
	// them.
	private BigDecimal stockOrigen;
	private BigDecimal stockDestino;
	
	// No traceability data is kept: the getter returns null and the setter ignores its argument.
	@Override
	public DatosTrazabilidad getDatosTrazabilidad() {
		return null;
	}

	@Override
	public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
	}
	
	// Returns null for both colors and is shared by every column that declares a cell color.
	public static class CantidadUnifiadaArchivoCellColor implements CellColor<ItemPresupuestoInternoGridRow>{

		@Override
		public Color getBackgroundColor(ItemPresupuestoInternoGridRow row) {
			return null;
		}

		@Override
		public Color getForegroundColor(ItemPresupuestoInternoGridRow row) {
			return null;
		}
	}
	
	// The product cell is editable only while no ItemValor is attached, which holds for rows made
	// with the no-argument constructor.
	public static class NuevoEditableChecker implements EditableChecker<ItemPresupuestoInternoGridRow>{

		@Override
		public boolean check(ItemPresupuestoInternoGridRow row) {
			if (row.getItemValor()==null) {
				return true;
			}
			return false;
		}
	}
	// Reads the product of the attached ItemValor, so it expects getItemValor() to be non-null.
	public static class ProductoNombreEditableChecker implements EditableChecker<ItemPresupuestoInternoGridRow>{

		@Override
		public boolean check(ItemPresupuestoInternoGridRow row) {
			if (row.getItemValor().getProducto()==null) {
				return true;
			}
			return false;
		}
	}

	public static class ProductoNombreValidator implements DataValidator<ItemPresupuestoInternoGridRow>{

		@Override
		public boolean validate(Object newValue, ItemPresupuestoInternoGridRow row) {
			// Clearing the cell with null is accepted only when the row has no product name yet.
			if (newValue==null) {//para borrar el producto
				if(row.nombreProducto!=null && !row.nombreProducto.isEmpty()){
					return false; 
				} else {
					return true;
				}
			}
			// Percent signs are stripped before counting, so "%as%" leaves "as" (2 chars,
			// rejected) while "asp%" leaves "asp" (accepted).
			if (((String)newValue).replaceAll("%","").trim().length()>=3) {
				return true;
			}
			return false;
		}
	}
	
	// Rejects null and negative quantities; zero passes.
	public static class CantidadValidator implements DataValidator<ItemPresupuestoInternoGridRow>{

		@Override
		public boolean validate(Object newValue, ItemPresupuestoInternoGridRow row) {
			BigDecimal nuevaCantidad = (BigDecimal) newValue;
			if (nuevaCantidad == null || BigDecimalUtils.lowerThan(nuevaCantidad, BigDecimal.ZERO)) {
				return false;
			} 
			return true;
		}
	}
	
	// Read once when the class loads, so changing the parameter later does not affect existing or
	// new rows.
	private static final boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();

	public ItemPresupuestoInternoGridRow(Long productoId, String nombreProducto, String codBarras, BigDecimal cantidad, 
			Long proveedorId, String proveedor, String aStock, BigDecimal stockPendiente, BigDecimal costo, 
			String rubro, String fabricante, String ubicacion, BigDecimal precioVenta, BigDecimal precioPromedioPonderado, 
			BigDecimal unidadesVendidas, BigDecimal unidadesEncargadas, BigDecimal unidadesTransferencia, BigDecimal unidadesVales,
			BigDecimal unidadesAjusteStock, String criterioReposicion, 
			String condicionesCompra, BigDecimal condicionCompra1, BigDecimal condicionCompra2, BigDecimal condicionCompra3, 
			BigDecimal condicionCompra4, Integer bonificacionUnidadesDe, Integer bonificacionUnidadesPor, boolean faltantePedidoPrevio, 
			Calendar fecha, Calendar hora, BigDecimal stock1, BigDecimal stock2, BigDecimal reponer, BigDecimal saldo, 
			String motivo, String observacion, String stockActualyAcumulado)
	{	
		// Forwards the shared values to the inventory row base class; the remaining fields of this
		// row are set below.
		super(productoId, nombreProducto, cantidad, proveedorId, proveedor, null, stockPendiente, costo, precioVenta, 
				precioPromedioPonderado, null, reponer, saldo, motivo, observacion,  aStock, null, stockActualyAcumulado);
		this.codBarras=codBarras;
		this.proveedor=proveedor;
		this.aStock=aStock;
		this.fabricante=fabricante;
		this.fecha=fecha;
		this.hora=hora;
		this.stockActualyAcumulado=stockActualyAcumulado;
	}
	
	public ItemPresupuestoInternoGridRow()
	{
		super();
		productoId=0L;
		nombreProducto = "";
		cantidad = BigDecimal.ONE;
		saldo = BigDecimal.ZERO;
		stockActualyAcumulado ="0";
		// With several deposits the stock column shows a pair of values, so the blank default
		// becomes "0 / 0".
		if(Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			stockActualyAcumulado="0 / 0";
		}
	}

	@SuppressWarnings("unused")
	public ItemPresupuestoInternoGridRow(ItemValor iv){
		// Expects iv.getProducto() to be non-null. Supplier id and name are null without a valor
		// or entity, and the sale price is quantity times suggested price, e.g. 3 × 10.50 = 31.50,
		// or null if either is missing.
		this(iv.getProducto().getId(), iv.getProducto().getNombre(), iv.getProducto().getCodigoBarra(), iv.getCantidad(), 
				iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad().getId() : null, 
				iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad().getNombreCorto() : null, 
				iv.getNroDeposito() != null ? String.valueOf(iv.getNroDeposito()) : "",
						BigDecimal.ZERO, iv.getProducto().getPrecioVentaSugerido(), "ESP.MED.",
										iv.getProducto().getFabricante() != null ? iv.getProducto().getFabricante().getNombre() : "", "ESTAN",
										iv.getCantidad() != null && iv.getProducto().getPrecioVentaSugerido() != null ? iv.getCantidad().multiply(iv.getProducto().getPrecioVentaSugerido()) : null,
												BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 
												BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "CTE", "", 
												BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 
												0, 0, false, iv.getFechaCreacion(), iv.getFechaCreacion(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "","",iv.getProducto().getStockActualyAcumulado());
		// Set after delegation because this(...) must come first; once set, NuevoEditableChecker
		// makes the product cell read-only.
		this.itemValor=iv;
		
		// Reads the product stock string again; if that throws, the value passed through the
		// constructor stays.
		try{
			this.stockActualyAcumulado=iv.getProducto().getStockActualyAcumulado();
		}
		catch(Exception e){// se conserva el valor asignado por el constructor
		}
	}
	
	// Orders rows by product name using String's case-sensitive natural order.
	@Override
	public int compareTo(ItemPresupuestoInternoGridRow row) {
		return this.getNombreProducto().compareTo(row.getNombreProducto());
	}
	
	public void setProductoCodigo(ProductoCodigo productoCodigo){
		this.productoCodigo = productoCodigo;
	}
	
	public ProductoCodigo getProductoCodigo(){
		return this.productoCodigo;
	}

	@GridColumn(label="C\u00F3digo de Barras", editableChecker = FalseEditable.class, width=200, wrapText=false, sortable=true, cellColor = CantidadUnifiadaArchivoCellColor.class)
	public String getCodBarras() {
		return codBarras;
	}

	@GridColumn(label="Producto", editableChecker = NuevoEditableChecker.class, dataValidator = ProductoNombreValidator.class, width=300, wrapText=false, sortable=true, cellColor = CantidadUnifiadaArchivoCellColor.class)
	public String getNombreProducto() {
		return nombreProducto;
	}

	@GridColumn(label="Cantidad", editableChecker = TrueEditable.class, width=80, wrapText=false, sortable=true, numberFormatPattern = "#,##0", cellColor = CantidadUnifiadaArchivoCellColor.class, dataValidator = CantidadValidator.class)
	public BigDecimal getCantidad() {
		return cantidad;
	}
	
	public void setCantidad(BigDecimal cantidad) {
		// Objects.equals covers nulls; only a real change marks the row modified, copies the new
		// quantity into reponer and zeroes saldo, e.g. 5 to 8 gives reponer 8 and saldo 0.
		if(!Objects.equals(this.cantidad, cantidad)){
			this.setModificado(true);
			this.setReponer(cantidad);
			this.setSaldo(BigDecimal.ZERO);
		}
		this.cantidad = cantidad;
	}

	public Long getProveedorId()
	{
		return proveedorId;
	}

	public String getProveedor()
	{
		return proveedor;
	}

	public void setProveedor(String proveedor) {
		this.proveedor = proveedor;
	}

	public String getaStock() {
		return aStock;
	}

	public void setaStock(String aStock) {
		this.aStock = aStock;
	}

	public BigDecimal getStockActual() {
		return stockActual;
	}

	public void setStockActual(BigDecimal stockActual) {
		this.stockActual = stockActual;
	}

	// The stored field is not read here; the text comes from the attached ItemValor. The product's
	// stock string wins, then the product's current stock if its movements are loaded, otherwise
	// "0"; reserved stock is appended when the parameter is on.
	@GridColumn(label="@@Stock", sortable=true, width = 80, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0")
	public String getStockActualyAcumulado()
	{
		String guionSeparador ="";
		String stockReservado = "";
		if(USO_STOCK_RESERVADO){
			stockReservado = this.getStockReservado();
		}
		
		ItemValor itemValor = this.getItemValor();
		try
		{
			if(existeStockActualyAcumulado(itemValor))
				return itemValor.getProducto().getStockActualyAcumulado()+guionSeparador+stockReservado;
		}
		catch(Exception e)
		{
			// A failure while reading the stock string is only printed, and the numeric fallback
			// below runs.
			e.printStackTrace();
		}
		
		BigDecimal ret=null;
		
		// An ItemValor with a product whose movements are not loaded leaves ret null, which is
		// turned into zero just below.
		if  (itemValor!=null && itemValor.getProducto()!=null)
		{
			if (itemValor.getProducto().isLoadedMovimientosStockActuales() && itemValor.getProducto().getStockActual()!=null)
				ret = itemValor.getProducto().getStockActual(); 
		}
		else
			ret = BigDecimal.ZERO;

		if (ret == null){
			ret = BigDecimal.ZERO;
		}

		// intValue drops the fraction, so a current stock of 12.7 is shown as "12".
		return Integer.valueOf(ret.intValue()).toString()+ guionSeparador + stockReservado;
	}

	// Checks the chain item, product, stock string so the getter above only reads it when every
	// link is present.
	private boolean existeStockActualyAcumulado(ItemValor itemValor){
		if(itemValor==null){
			return false;
		} else if(itemValor.getProducto()==null){
			return false;
		} else if(itemValor.getProducto().getStockActualyAcumulado()==null){
			return false;
		}
		return true;
	}

	public void setStockActualyAcumulado(String stockActualyAcumulado) {
		this.stockActualyAcumulado = stockActualyAcumulado;
	}

	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setStockPendiente(BigDecimal stockPendiente) {
		this.stockPendiente = stockPendiente;
	}

	public BigDecimal getCosto() {
		return costo;
	}

	@GridColumn(label="Fabricante", width=120, wrapText=false, sortable=true, cellColor = CantidadUnifiadaArchivoCellColor.class)
	public String getFabricante() {
		return fabricante;
	}

	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}

	// Stores quantity times the given price as the sale price, e.g. 4 × 2.5 = 10.0.
	public void setPrecioVenta(BigDecimal cantidad, BigDecimal precioCosto) {
		setPrecioVenta(cantidad.multiply(precioCosto));
	}

	public Calendar getFecha() {
		return fecha;
	}

	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public Calendar getHora() {
		return hora;
	}

	public void setHora(Calendar hora) {
		this.hora = hora;
	}
	
	// Rows of this type always report themselves as valid.
	@Override
	public boolean isValid() {
		return true;
	}

	// Shown right-aligned as a whole number through the "#,##0" pattern, like the destination
	// column below.
	@GridColumn(label="Stock Origen", width = 80, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0")
	public BigDecimal getStockOrigen() {
		return stockOrigen;
	}

	public void setStockOrigen(BigDecimal stockOrigen) {
		this.stockOrigen = stockOrigen;
	}

	@GridColumn(label="Stock Destino", width = 80, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0")
	public BigDecimal getStockDestino() {
		return stockDestino;
	}

	public void setStockDestino(BigDecimal stockDestino) {
		this.stockDestino = stockDestino;
	}

}
