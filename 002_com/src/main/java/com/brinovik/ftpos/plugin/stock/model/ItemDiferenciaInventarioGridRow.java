/*
 * Represents one product row in an inventory-difference grid. The @GridColumn getters, in the
 * order set by @GridColumnOrder, supply the displayed columns, and ConteoActual is the only column
 * with an editable checker. Rows are built from explicit values or from an ItemValor, whose
 * product supplies a current-stock text. That text is parsed to a number so the constructors can
 * fill the new* columns with stock, count and difference. setNuevoConteo and setStockActual
 * recompute diferencia, saldo and reponer through realizarCalculos, which always marks the row
 * modified, while actualizarConteoActual shifts the current difference only when an edited value
 * changes.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

@GridColumnOrder(order = { "codBarras", "nombreProducto", "fabricante", "newStock", "newConteo",
						"newDiff", "newStockActualyAcumulado", "newConteoActual", "newDiffActual" })
public class ItemDiferenciaInventarioGridRow extends AbstractItemInventarioGridRow implements Comparable<ItemDiferenciaInventarioGridRow>{
	
	private ProductoCodigo productoCodigo;
	private String proveedor;
	// Holds the deposit number as text when the row is built from an ItemValor, or an empty string
	// when the item has no deposit.
	private String aStock; 
	// Set only through setStockActual; the constructors keep their parsed stock in a local
	// variable, so realizarCalculos treats this as zero until it is set.
	private BigDecimal stockActual;
	
	// Equals cantidad minus stockActual, recomputed by realizarCalculos.
	private BigDecimal diferencia;
	// Holds the count passed to setNuevoConteo; saldo is derived from it minus stockActual.
	private BigDecimal nuevoConteo;

	private String rubro;
	private String fabricante;
	private String ubicacion;

	private BigDecimal unidadesVendidas;
	private BigDecimal unidadesEncargadas;
	private BigDecimal unidadesTransferencia;
	private BigDecimal unidadesVales;
	private BigDecimal unidadesAjusteStock;

	private String criterioReposicion;
	private String condicionesCompra;
	private BigDecimal condicionCompra1;
	private BigDecimal condicionCompra2;
	private BigDecimal condicionCompra3;
	private BigDecimal condicionCompra4;
	private Integer bonificacionUnidadesDe;
	private Integer bonificacionUnidadesPor;


	private boolean faltantePedidoPrevio;
	
	private Calendar fecha;
	
	private Calendar hora;
	
	private BigDecimal stock1;
	private BigDecimal stock2;
	
	// These are grid column values. newStock and newConteo come from the ItemValor's
	// cantidadAReponer, newDiff and newDiffActual from cantidad, newStockActualyAcumulado from the
	// parsed stock text, and newConteoActual is that stock plus newDiff.
	private BigDecimal newStock;
	private BigDecimal newConteo;
	private BigDecimal newDiff;
	private BigDecimal newStockActualyAcumulado; 
	private BigDecimal newConteoActual;
	private BigDecimal newDiffActual;
	
	// Read once when the class loads; when true, getStockActualyAcumulado appends
	// getStockReservado() to its text.
	private static final boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();

	// Stores the given values, then derives the computed columns. realizarCalculos dereferences
	// cantidad and nuevoConteo, so cantidad must be non-null here.
	public ItemDiferenciaInventarioGridRow(Long productoId,
											String nombreProducto,
											String codBarras,
											BigDecimal cantidad,
											Long proveedorId,
											String proveedor,
											String aStock,
											BigDecimal stock,
											BigDecimal stockPendiente,
											BigDecimal costo,
											String rubro,
											String fabricante,
											String ubicacion,
											BigDecimal precioVenta,
											BigDecimal precioPromedioPonderado,
											BigDecimal unidadesVendidas,
											BigDecimal unidadesEncargadas,
											BigDecimal unidadesTransferencia,
											BigDecimal unidadesVales,
											BigDecimal unidadesAjusteStock,
											String criterioReposicion,
											String condicionesCompra,
											BigDecimal condicionCompra1,
											BigDecimal condicionCompra2,
											BigDecimal condicionCompra3,
											BigDecimal condicionCompra4,
											Integer bonificacionUnidadesDe,
											Integer bonificacionUnidadesPor,
											boolean faltantePedidoPrevio,
											Calendar fecha,
											Calendar hora,
											BigDecimal stock1,
											BigDecimal stock2,
											BigDecimal reponer,
											BigDecimal saldo,
											String motivo,
											String observacion,
											String stockActualyAcumulado) {

        super(productoId,nombreProducto,cantidad,proveedorId,proveedor, stock, stockPendiente, costo, precioVenta, precioPromedioPonderado, null, reponer, saldo, motivo, observacion, aStock,null,null);

        this.codBarras = codBarras;
		this.reponer = reponer;
		this.proveedor = proveedor;
		this.aStock = aStock;

		this.rubro=rubro;
		this.fabricante = fabricante;
		this.ubicacion = ubicacion;
		this.unidadesVendidas = unidadesVendidas;
		this.unidadesEncargadas = unidadesEncargadas;
		this.unidadesTransferencia = unidadesTransferencia;
		this.unidadesVales = unidadesVales;
		this.unidadesAjusteStock = unidadesAjusteStock;
		
		this.criterioReposicion=criterioReposicion;
		this.condicionesCompra=condicionesCompra;
		this.condicionCompra1=condicionCompra1;
		this.condicionCompra2=condicionCompra2;
		this.condicionCompra3=condicionCompra3;
		this.condicionCompra4=condicionCompra4;
		this.bonificacionUnidadesDe=bonificacionUnidadesDe;
		this.bonificacionUnidadesPor=bonificacionUnidadesPor;

		this.faltantePedidoPrevio = faltantePedidoPrevio;
		
		this.fecha = fecha;
		
		this.hora = hora;
		
		this.stock1 = stock1;
		
		this.stock2 = stock2;
		
		// The overridden getter below builds its text from the ItemValor's product rather than
		// returning this field.
		this.stockActualyAcumulado = stockActualyAcumulado;
		
		// This also runs realizarCalculos; stockActual is still null at this point, so diferencia
		// and saldo both equal cantidad.
		this.setNuevoConteo(cantidad);
		
		this.setNewDiff(getCantidad());
		
		// Example: stock text "20/35" with cantidad 3 gives newStockActualyAcumulado 20,
		// newConteoActual 23 and newDiffActual 3.
		BigDecimal stockActual =getStockActual(getStockActualyAcumulado());
		
		this.setNewStockActualyAcumulado(stockActual);
		
		this.setNewConteoActual(stockActual.add(getNewDiff()));
		
		this.setNewDiffActual(getCantidad());
		
	}
	
	// Builds an empty row: only id 0, a blank name and zero cantidad are set. The new* columns
	// stay null, so actualizarConteoActual does nothing on this row.
	public ItemDiferenciaInventarioGridRow(){
		productoId =0l;
		nombreProducto="";
		cantidad=BigDecimal.ZERO;
				
	}
	
	// Builds a row from an ItemValor using fixed defaults. iv, its product, the product's
	// fabricante and cantidad must be non-null, because they are dereferenced. costo receives the
	// product's suggested sale price per unit, and precioVenta receives that price times cantidad;
	// both are zero when no price is set.
	public ItemDiferenciaInventarioGridRow(ItemValor iv) {
		
		this(iv.getProducto().getId(),
				iv.getProducto().getNombre(),
				iv.getProducto().getCodigoExterno(),
				iv.getCantidad(),
				iv.getValor() != null && iv.getValor().getEntidad() !=null ? iv.getValor().getEntidad().getId() : null,
				iv.getValor() != null && iv.getValor().getEntidad() !=null ? iv.getValor().getEntidad().getNombreCorto() : null,
				iv.getNroDeposito() != null ? String.valueOf(iv.getNroDeposito()) : "" ,
						BigDecimal.ZERO,
						BigDecimal.ZERO,
						iv.getProducto().getPrecioVentaSugerido() != null ? iv.getProducto().getPrecioVentaSugerido() : BigDecimal.ZERO,
								"ESP.MED.",
								iv.getProducto().getFabricante().getNombre(),//fabricante
								"ESTAN",//ubicacion
								iv.getCantidad().multiply(	iv.getProducto().getPrecioVentaSugerido() != null ? iv.getProducto().getPrecioVentaSugerido() : BigDecimal.ZERO ),//precioVenta
								BigDecimal.ZERO, 
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								"CTE",
								"",
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								Integer.valueOf(0),
								Integer.valueOf(0),
								false,
								iv.getFechaCreacion(),
								iv.getFechaCreacion(),
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								BigDecimal.ZERO,
								"",
								"",
								iv.getProducto().getStockActualyAcumulado() 
							);
		
		// Assigned only after this(...) returns, so during the delegated constructor itemValor did
		// not yet hold iv. The steps below therefore redo the stock-based columns now that
		// getStockActualyAcumulado can read this product.
		itemValor = iv;
		// Any failure reading the product's stock text is ignored, which keeps the value stored by
		// the delegated constructor.
		try{
			stockActualyAcumulado = iv.getProducto().getStockActualyAcumulado();
		}catch(Exception e){
			
		}
	
		// Example: cantidadAReponer 10 with cantidad 4 gives newStock 6 and newConteo 10. Without
		// cantidadAReponer, both stay null, because the delegated constructor never sets them.
		if (itemValor  != null && itemValor.getCantidadAReponer() != null ){
				
			this.setNewStock(itemValor.getCantidadAReponer().subtract(getCantidad()));
			this.setNewConteo(itemValor.getCantidadAReponer());
		}
		
		// Follows the same order as the main constructor: the difference first, then the parsed
		// stock, then the count as stock plus difference.
		this.setNewDiff(getCantidad());
		
		BigDecimal stockActual =getStockActual(getStockActualyAcumulado());
		
		this.setNewStockActualyAcumulado(stockActual);
		
		this.setNewConteoActual(stockActual.add(getNewDiff()));
		
		this.setNewDiffActual(getCantidad());
		
	}
	
	// Extracts the leading numeric stock value, ignoring what follows "/", "(" or a space
	private BigDecimal getStockActual(String stockActualyAcumulado){
		
		// Zero is returned for null input and for any text BigDecimal cannot parse, since the
		// catch below swallows the exception.
		BigDecimal  stockActual =BigDecimal.ZERO;
		
		try{
			if (stockActualyAcumulado != null){
				
				// Each cut applies only when the marker sits after position 0. So "12/30 (5)"
				// becomes "12", while text starting with "/" is kept whole and then parses to
				// zero.
				int pos =  StringUtils.indexOf(stockActualyAcumulado, "/");
				
				if (pos >0)
					stockActualyAcumulado = stockActualyAcumulado.substring(0, pos).trim();
				
				pos =  StringUtils.indexOf(stockActualyAcumulado, "(");
				
				if (pos>0)
					stockActualyAcumulado = stockActualyAcumulado.substring(0, pos).trim();
				// Cutting at a space drops trailing units, so "15 u" becomes "15". A leading space
				// is not cut, and new BigDecimal rejects it, which gives zero.
				pos =  StringUtils.indexOf(stockActualyAcumulado, " ");
				
				if (pos>0)
					stockActualyAcumulado = stockActualyAcumulado.substring(0, pos).trim();
				
				// Accepts signs and decimals, so "-2.5" parses as-is.
				stockActual = new BigDecimal(stockActualyAcumulado);
								
			}
					
			
		}catch(Exception e){
		}
		
		return stockActual;
		
	}
	
	@Override
	public int compareTo(ItemDiferenciaInventarioGridRow row) {
		// Orders rows by product name using case-sensitive String order; a null name on either row
		// throws NullPointerException.
		return this.getNombreProducto().compareTo(row.getNombreProducto()); 
	}
	
	public void setProductoCodigo(ProductoCodigo productoCodigo) {
		this.productoCodigo = productoCodigo;
	}

	public ProductoCodigo getProductoCodigo() {
		return productoCodigo;
	}

	@Override
	@GridColumn(label = "@@com.brinovik.ftweb.model.constant.ContratoProducto.codigoBarras", width = 120, wrapText = false, sortable = true)
	public String getCodBarras() {
		return codBarras;
	}

	@Override
	@GridColumn(label = "@@Producto", width = 200, wrapText = false, sortable = true)
	public String getNombreProducto() {
		return nombreProducto;
	}

	
	
	@GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Fabricante", width = 130, wrapText = false, sortable = true)
	public String getFabricante() {
		return fabricante;
	}
	
	@Override
	public BigDecimal getCantidad() {
		return cantidad;
	}

	@Override
	public String getStockActualyAcumulado() {

		// The suffix stays empty unless reserved stock is enabled.
		String stockReservado = "";
		if (USO_STOCK_RESERVADO){
			stockReservado = getStockReservado();
		}

		ItemValor itemValor=getItemValor();
		
		try{
			// The product's own stock text is preferred and returned as-is plus the suffix. An
			// exception here is printed and the numeric fallback below is used instead.
			if (existeStockActualyAcumulado(itemValor)){
				return itemValor.getProducto().getStockActualyAcumulado()+stockReservado;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// As a fallback, the product's numeric stock is used when its current movements are
		// loaded; otherwise zero is used, and a missing item or product also gives zero.
		BigDecimal ret = null;
		if ((itemValor != null) && (itemValor.getProducto() != null)) {
			if (
				itemValor.getProducto().isLoadedMovimientosStockActuales() &&
				(itemValor.getProducto().getStockActual() != null)) {
				ret = itemValor.getProducto().getStockActual();
			}
		} else {
			ret = BigDecimal.ZERO;
		}
		if (ret == null) {
			ret = BigDecimal.ZERO;
		}
		// The number is truncated to an int before the suffix is added, so 12.7 becomes "12".
		return Integer.valueOf(ret.intValue()).toString()+stockReservado;
	}
	
	public BigDecimal getDiferencia() {
		return diferencia;
	}


	@Override
	public BigDecimal getNuevoConteo() {
		return nuevoConteo;
	}
	
	@GridColumn(label = "@@Stock",  width = 80, wrapText = false, sortable = false, numberFormatPattern = "#,##0")
	public BigDecimal getNewStock() {
		return newStock;
	}
	
	@GridColumn(label = "@@Conteo",  width = 80, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getNewConteo() {
		return newConteo;
	}

	
	@GridColumn(label = "@@Diferencia", width = 80, wrapText = false, sortable = false, numberFormatPattern = "#,##0")
	public BigDecimal getNewDiff() {
		return newDiff;
	}
	
	@GridColumn(label = "@@StockActual", sortable = true, width = 80, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0")
	public BigDecimal getNewStockActualyAcumulado() {
		return newStockActualyAcumulado;
	}

	// This is the only column given an editableChecker, so grid edits arrive as ConteoActual
	// values.
	@GridColumn(label = "@@ConteoActual",  editableChecker = TrueEditable.class, width = 80,  wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getNewConteoActual() {
		return newConteoActual;
	}

	@GridColumn(label = "@@DiferenciaActual",  width = 80, wrapText = false, sortable = false, numberFormatPattern = "#,##0")
	public BigDecimal getNewDiffActual() {
		return newDiffActual;
	}
	
	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}
	
	@Override
	public void setCantidad(BigDecimal cantidad) {
		// Marks the row modified and copies the new value to reponer only when the value actually
		// changes; the value is stored either way.
		if (BigDecimalUtils.different(this.cantidad, cantidad)) {
			setModificado(true);
			setReponer(cantidad);
		}
		this.cantidad = cantidad;
	}

	public void setDiferencia(BigDecimal diferencia) {
		this.diferencia = diferencia;
	}

	
	@Override
	public void setNuevoConteo(BigDecimal nuevoConteo) {
		this.nuevoConteo = nuevoConteo;
		realizarCalculos();
	}

	public void setNewStock(BigDecimal newStock) {
		this.newStock = newStock;
	}

	public void setNewConteo(BigDecimal newConteo) {
		// Skips reassigning an equal value; when the current value is null, the new one is always
		// taken.
		if (this.newConteo == null || BigDecimalUtils.different(this.newConteo, newConteo)) {
			this.newConteo = newConteo;
		}		
	}

	public void setNewDiff(BigDecimal newDiff) {
		this.newDiff = newDiff;
	}

	public void setNewStockActualyAcumulado(BigDecimal newStockActualyAcumulado) {
		this.newStockActualyAcumulado = newStockActualyAcumulado;
	}

	public void setNewConteoActual(BigDecimal newConteoActual) {
		if (this.newConteoActual == null || BigDecimalUtils.different(this.newConteoActual, newConteoActual)) {
			this.newConteoActual = newConteoActual;
		}
	}

	public void setNewDiffActual(BigDecimal newDiffActual) {
		this.newDiffActual = newDiffActual;
	}
	
	// Shifts newDiffActual by the edit delta and leaves newConteoActual unchanged. It does nothing
	// while newConteoActual is null, which also keeps a null newDiffActual from being dereferenced
	// on default-constructed rows.
	@Override
	public void actualizarConteoActual(BigDecimal oldValue, BigDecimal newValue) {
		if (this.getNewConteoActual() != null) {
			BigDecimal cantidad = this.getNewDiffActual();
			if (BigDecimalUtils.different(oldValue, newValue)) {
				// Example: with newDiffActual 3, an edit from 23 to 25 gives 3 - 23 + 25 = 5.
				cantidad = cantidad.subtract(oldValue).add(newValue);
				this.setNewDiffActual(cantidad);
				this.setModificado(true);
			}
		}
	}
	
	//Getters & Setters
	public Long getProveedorId() {
		return proveedorId;
	}
	
	public String getProveedor() {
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

	// Returns the value set by setStockActual, not the stock parsed by the constructors.
	public BigDecimal getStockActual() {
		return this.stockActual;
	}
	
	private boolean existeStockActualyAcumulado(ItemValor itemValor){
		
		// Returns true only when the item, its product and the product's stock text are all
		// present.
		if (itemValor == null)
			return false;
		
		if (itemValor.getProducto() == null )
			return false;
		
		if (itemValor.getProducto().getStockActualyAcumulado()==null)
			return false;
		
		return true;
	}
	
	public void setStockActual(BigDecimal stockActual) {
		this.stockActual = stockActual;
		// Changing the stock recomputes diferencia and saldo, so nuevoConteo must already be
		// non-null.
		realizarCalculos();
	}
	
	public void setStockPendiente(BigDecimal stockPendiente){
		this.stockPendiente = stockPendiente;
	}
	
	public BigDecimal getCosto() {
		return costo;
	}
	
	public String getRubro() {
		return rubro;
	}
	
	public void setRubro(String rubro) {
		this.rubro = rubro;
	}
	
	public String getUbicacion() {
		return ubicacion;
	}
	
	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}
	
	// Stores cantidad times precioCosto as the sale price, so 3 and 2.50 give 7.50.
	public void setPrecioVenta(BigDecimal cantidad, BigDecimal precioCosto){
		setPrecioVenta(cantidad.multiply(precioCosto));
	}
	
	public BigDecimal getUnidadesVendidas() {
		return unidadesVendidas;
	}
	
	public void setUnidadesVendidas(BigDecimal unidadesVendidas) {
		this.unidadesVendidas = unidadesVendidas;
	}
	
	
	
	public BigDecimal getUnidadesVales() {
		return unidadesVales;
	}

	public void setUnidadesVales(BigDecimal unidadesVales) {
		this.unidadesVales = unidadesVales;
	}

	public BigDecimal getUnidadesEncargadas() {
		return unidadesEncargadas;
	}
	public void setUnidadesEncargadas(BigDecimal unidadesEncargadas) {
		this.unidadesEncargadas = unidadesEncargadas;
	}
	public BigDecimal getUnidadesTransferencia() {
		return unidadesTransferencia;
	}
	public void setUnidadesTransferencia(BigDecimal unidadesTransferencia) {
		this.unidadesTransferencia = unidadesTransferencia;
	}
	
	public BigDecimal getUnidadesAjusteStock() {
		return unidadesAjusteStock;
	}
	
	public void setUnidadesAjusteStock(BigDecimal unidadesAjusteStock) {
		this.unidadesAjusteStock = unidadesAjusteStock;
	}
	
	public boolean isFaltantePedidoPrevio() {
		return faltantePedidoPrevio;
	}

	public void setFaltantePedidoPrevio(boolean faltantePedidoPrevio) {
		this.faltantePedidoPrevio = faltantePedidoPrevio;
	}

	public String getCriterioReposicion() {
		return criterioReposicion;
	}

	public void setCriterioReposicion(String criterioReposicion) {
		this.criterioReposicion = criterioReposicion;
	}

	public String getCondicionesCompra() {
		return condicionesCompra;
	}

	public void setCondicionesCompra(String condicionesCompra) {
		this.condicionesCompra = condicionesCompra;
	}

	public BigDecimal getCondicionCompra1() {
		return condicionCompra1;
	}

	public BigDecimal getCondicionCompra2() {
		return condicionCompra2;
	}

	public BigDecimal getCondicionCompra3() {
		return condicionCompra3;
	}

	public BigDecimal getCondicionCompra4() {
		return condicionCompra4;
	}

	public Integer getBonificacionUnidadesDe() {
		return bonificacionUnidadesDe;
	}

	public Integer getBonificacionUnidadesPor() {
		return bonificacionUnidadesPor;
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

	public BigDecimal getStock1() {
		return stock1;
	}

	public void setStock1(BigDecimal stock1) {
		this.stock1 = stock1;
	}

	public BigDecimal getStock2() {
		return stock2;
	}

	public void setStock2(BigDecimal stock2) {
		this.stock2 = stock2;
	}
	
	@Override
	public boolean isValid() {
		boolean valid = true;
		// A row is valid only with an item, its product, a cantidad and a non-null motivo; an
		// empty motivo still passes.
		if (getItemValor() == null || getItemValor().getProducto() == null ||
			getCantidad() == null || getMotivo() == null) {
			valid = false;
		}
		return valid;
	}

	// Traceability data is not kept: this getter always returns null and the setter below discards
	// its argument.
	@Override
	public DatosTrazabilidad getDatosTrazabilidad() {
		return null;
	}

	@Override
	public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
		
	}

	// Marks the row modified, copies cantidad to reponer, then sets diferencia = cantidad - stock
	// and saldo = nuevoConteo - stock, with a null stock counting as zero. Example: cantidad 8,
	// nuevoConteo 10 and stockActual 5 give diferencia 3 and saldo 5.
	private void realizarCalculos() {
		setModificado(true);
		setReponer(cantidad);
		setDiferencia(cantidad.subtract(getStockActual() != null ? getStockActual() : BigDecimal.ZERO));
		setSaldo(getNuevoConteo().subtract(getStockActual() != null ? getStockActual() : BigDecimal.ZERO));		
	}
	
}
