/*
 * A grid row for one inventory-adjustment line. It holds the product, the quantity, the stock and
 * a computed balance, and keeps a linked ItemValor in step with them. The nested validators and
 * editability checkers are plugged into the getters through their @GridColumn annotations. Most
 * setters funnel into realizarCalculos, which recomputes saldo from stock and cantidad according
 * to modificaStock, pushes cantidad into the ItemValor and copies its prices back. Static fields
 * remember the last sub-type, stock direction and remark, so each new blank row inherits them;
 * reponeAjusteStock is also static and shared by all rows.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Columns appear in this property order, whatever the order of the annotated getters below.
 */
@GridColumnOrder(order = { "nombreProducto", "cantidad", "reponer", "stockActualyAcumulado", "saldo", "motivo", "observacion", "fechaHora", "precioVenta", "precioPromedioPonderado" })
public class ItemAjusteInventarioGridRow extends AbstractItemInventarioGridRow implements Comparable<ItemAjusteInventarioGridRow> {

	// Accepts a new value only if it is an Integer or a numeric String between 1 and the row's
	// maxAStock, inclusive. For example, with maxAStock 3, "2" passes, while "4", "0" and "abc"
	// fail.
	public static class AStockValidator implements DataValidator<ItemAjusteInventarioGridRow> {
		@Override
        public boolean validate(Object newValue, ItemAjusteInventarioGridRow row) {
            // Starts at 0, so null or any other type falls through to the range check and is
            // rejected.
            int valor = 0;
            int maxAStock = row.getMaxAStock();

            try {
                if (newValue != null) {
                    if (newValue instanceof Integer) {
                        valor = (Integer) newValue;
                    } else if (newValue instanceof String) {
                        valor = Integer.valueOf((String) newValue);
                    }
                }
            } catch (Exception ex) {
                return false;
            }
            if (valor<=0||valor>maxAStock) {
            	return false;
            }
            return true;
        }
    }
	// Always allows editing; the Cantidad column uses it.
	public static class CantidadMotivoChecker implements EditableChecker<ItemAjusteInventarioGridRow> {
		@Override
		public boolean check(ItemAjusteInventarioGridRow row) {
			return true;
		}
	}
	
	// A Calendar passes unchanged. A String passes only if ApplicationConfigurationsFormatters can
	// parse it, and on success the parsed date is written straight into the row's fechaHora as a
	// side effect of validating.
	public static class FechaValidator implements DataValidator<ItemAjusteInventarioGridRow> {
        @Override
        public boolean validate(Object newValue, ItemAjusteInventarioGridRow row) {
            if (newValue instanceof Calendar) {
                return true;
            }
            if (newValue == null || !(newValue instanceof String)) {
            	return false;
            }
            Calendar cal = null;
            try {
                Date date = ApplicationConfigurationsFormatters.parseDate((String)newValue);
                cal = Calendar.getInstance();
                cal.setTime(date);
                row.setFechaHora(cal);
            } catch (Exception ex) {
                return false;
            }
            return true;
        }
    }
    // Requires a strictly positive value. The -1 seed makes null or unsupported types fail.
    // Strings go through Long.valueOf, so "1.5" is rejected while "2" passes.
    public static class MayorACeroValidator implements DataValidator<ItemAjusteInventarioGridRow> {
        @Override
        public boolean validate(Object newValue, ItemAjusteInventarioGridRow row) {
            BigDecimal valor = BigDecimal.valueOf(-1);

            try {
                if (newValue != null) {
                    if (newValue instanceof Integer) {
                        valor = new BigDecimal((Integer) newValue);
                    }  else if (newValue instanceof BigDecimal) {
                        valor = (BigDecimal) newValue;
                    } else if (newValue instanceof String) {
                        valor = new BigDecimal(Long.valueOf(newValue.toString()));
                    }
                }
            } catch (Exception ex) {
                return false;
            }

            if (valor.compareTo(BigDecimal.ZERO) > 0) {
                return true;
            }
            return false;
        }
    }
	// Only BigDecimal values are accepted, so an Integer or a String is rejected even when
	// non-negative; zero passes.
	public static class MayorIgualACeroValidator implements DataValidator<ItemAjusteInventarioGridRow> {
        @Override
        public boolean validate(Object newValue, ItemAjusteInventarioGridRow row) {
        	if (newValue == null || !(newValue instanceof BigDecimal)) {
        		return false;
        	}
        	if (((BigDecimal)newValue).compareTo(BigDecimal.ZERO)>=0) {
        		return true;
        	}
        	return false;
        }
    }
	// Reponer becomes editable only once a sub-type is chosen and it is not the inventory-control
	// sub-type.
	public static class MotivoChecker implements EditableChecker<ItemAjusteInventarioGridRow> {
		@Override
		public boolean check(ItemAjusteInventarioGridRow row) {
			SubTipoValor subTipoValor2 = row.getSubTipoValor();
			if(subTipoValor2 == null || subTipoValor2.getId().equals(SubTipoValor.ID_CONTROL_DE_INVENTARIO)){
				return false;
			}else{
				return true;
			}
		}
	}
	// The product can be edited only while no ItemValor is attached to the row.
	public static class NuevoEditableChecker implements EditableChecker<ItemAjusteInventarioGridRow> {
		@Override
		public boolean check(ItemAjusteInventarioGridRow row) {
			if (row.getItemValor() == null) {
				return true;
			} else {
				return false;
			}
		}
	}
	// A null value is accepted only if the row has no name yet. Otherwise the text, with every "%"
	// removed and trimmed, must be at least three characters long: "%ab%" becomes "ab" and fails,
	// while " abc " passes.
	public static class ProductoNombreValidator implements DataValidator<ItemAjusteInventarioGridRow> {
        @Override
        public boolean validate(Object newValue, ItemAjusteInventarioGridRow row) {
            if (newValue == null) {
                if (row.nombreProducto != null && !row.nombreProducto.isEmpty()) {
                	return false;
                } else {
                	return true;
                }
            }
            
            newValue = ((String) newValue).replaceAll("%", "").trim();
            
            if (((String) newValue).length()>=3) return true;
            return false;
        }
    }

	
	public static final String COL_MOTIVO = "motivo";
	
	// Static, so every row sees the value the last row set; the blank-row constructor applies it
	// to each new row.
	private static SubTipoValor ultimoSubTipoValor;
	
	private static String ultimoModificaStock;
	private static String ultimaObservacion;
	private String aStock;
	protected String proveedor;
	private BigDecimal stock;
	private Calendar fechaHora;
	// This IGUAL default is overwritten by all the constructors.
	private String modificaStock = TipoOperacion.IGUAL;
	
	// Upper bound checked by AStockValidator; with the default of 1, only 1 is accepted.
	private  Integer maxAStock = 1;
	
	// Static and overwritten by every ItemValor or blank-row constructor. While true, setCantidad
	// copies the quantity into reponer for any row.
	private static boolean reponeAjusteStock=false;
	
	private DatosTrazabilidad datosTrazabilidad;
	
	// Read once when the class loads; a later change to the parameter has no effect on this class.
	private static final boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();
	
	// Fields are assigned directly rather than through the setters, so realizarCalculos does not
	// run and the saldo passed in is kept as given.
	public ItemAjusteInventarioGridRow(  Long productoId, String nombreProducto, BigDecimal cantidad,  Long proveedorId, String proveedor, BigDecimal stock, BigDecimal stockPendiente, BigDecimal costo, BigDecimal precioVenta, BigDecimal precioPromedioPonderado, Calendar fechaHora,   BigDecimal reponer, BigDecimal saldo, String motivo, String observacion, String aStock, String modificaStock, String stockActualyAcumulado) {
		super(productoId, nombreProducto, cantidad, proveedorId, proveedor, stock, stockPendiente, costo, precioVenta, precioPromedioPonderado, fechaHora, reponer, saldo, motivo, observacion, aStock, modificaStock, stockActualyAcumulado);
		this.productoId = productoId;
		this.nombreProducto = nombreProducto;
		this.cantidad = cantidad;
		this.reponer = reponer;
		this.proveedorId = proveedorId;
		this.proveedor = proveedor;
		this.stock = stock;
		this.saldo = saldo;
		this.stockPendiente = stockPendiente;
		this.costo = costo;
		this.precioVenta = precioVenta;
		this.precioPromedioPonderado = precioPromedioPonderado;
		this.fechaHora = fechaHora;
		this.motivo = motivo;
		this.observacion = observacion;
		this.aStock = aStock;
		this.modificaStock = modificaStock;
		this.stockActualyAcumulado = stockActualyAcumulado;
	}
	
	
	
	// Builds an empty row that takes the sub-type, stock direction and remark from the previous
	// row. stock and cantidad are set before the setters run because realizarCalculos dereferences
	// them.
	public ItemAjusteInventarioGridRow(boolean reponeAjusteStock) {
		ItemAjusteInventarioGridRow.reponeAjusteStock = reponeAjusteStock;
		productoId = Long.valueOf(0);
		nombreProducto = "";
		cantidad = BigDecimal.ONE;
		// When replenishment is on, reponer starts equal to the quantity of 1, matching what
		// setCantidad would copy.
		if(reponeAjusteStock) {
			reponer = BigDecimal.ONE;
		}
		else {
			reponer = BigDecimal.ZERO;
		}
		stock = BigDecimal.ZERO;
		saldo = BigDecimal.ZERO;
		fechaHora = Calendar.getInstance();
		precioVenta = BigDecimal.ZERO;
		precioPromedioPonderado = BigDecimal.ZERO;
		aStock = "1";	
		// With several depots the column shows a "current / accumulated" pair, hence "0 / 0".
		stockActualyAcumulado = Parametro.getManagerInstance().getUsaMultiplesDepositos() ? "0 / 0" : "0";
		// When the inherited sub-type has a TipoValor, this already derives modificaStock. The
		// next call then reapplies ultimoModificaStock, which that derivation has just updated.
		setSubTipoValor(ultimoSubTipoValor);
		setModificaStock(ultimoModificaStock);	
		setObservacion(ultimaObservacion);
	}

	
	// iv and its product must be non-null, since both are dereferenced. Quantity falls back to
	// zero, the supplier comes from the value's entity if present, the depot number falls back to
	// "1", and reponer takes iv's quantity only when replenishment is on.
	public ItemAjusteInventarioGridRow(ItemValor iv, boolean reponeAjusteStock) {
		this(iv.getProducto().getId(),  
				iv.getProducto().getNombre(), 
				iv.getCantidadVendida() != null ? iv.getCantidadVendida() : BigDecimal.ZERO, 
				iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad().getId() : null,
				iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad().getNombreCorto() : null,
				BigDecimal.ZERO, BigDecimal.ZERO, iv.getProducto().getPrecioVentaSugerido(), BigDecimal.ZERO, BigDecimal.ZERO, iv.getFechaCreacion(), 
				reponeAjusteStock ? iv.getCantidad() : BigDecimal.ZERO, BigDecimal.ZERO, "", iv.getObservacion(), 
				iv.getNroDeposito()!=null?iv.getNroDeposito().toString():"1", "=",iv.getProducto().getStockActualyAcumulado()
				);
		// Assigned directly instead of through setItemValor, so iv keeps its own quantity and its
		// prices are not copied into the row here.
		this.itemValor = iv;
		ItemAjusteInventarioGridRow.reponeAjusteStock = reponeAjusteStock;
	}
	
	// Pushes the row's quantity into the new ItemValor, then takes its estimated sale price and
	// PPP, using zero when either is null. Unlike realizarCalculos, it neither recomputes saldo
	// nor marks the row modified.
	@Override
	public void setItemValor(ItemValor itemValor) {
		this.itemValor = itemValor;
		itemValor.setCantidad(this.cantidad);
		
		if (itemValor.getPrecioEstimadoVenta() != null){
			setPrecioVenta(itemValor.getPrecioEstimadoVenta());
		} else {
			setPrecioVenta(BigDecimal.ZERO);
		}
		
		if (itemValor.getPPP() != null) {
			setPrecioPromedioPonderado(itemValor.getPPP());
		} else {
			setPrecioPromedioPonderado(BigDecimal.ZERO);
		}
	}

	// Orders rows by product name; both names must be non-null.
	@Override
	public int compareTo(ItemAjusteInventarioGridRow row) {
		return getNombreProducto().compareTo(row.getNombreProducto());
	}
	
	@GridColumn(label = "Producto", editableChecker = NuevoEditableChecker.class, width = 300, wrapText = false, sortable = true, dataValidator = ProductoNombreValidator.class)
	public String getNombreProducto() {
		return nombreProducto;
	}
	
	public void setNombreProducto(String nombreProducto) {
		// A real rename marks the row modified and recomputes; the first name set on a null field
		// does not.
		if (this.nombreProducto != null && !this.nombreProducto.equals(nombreProducto)) {
			realizarCalculos();
		}
		this.nombreProducto = nombreProducto;
	}
	
	public String getAStock() {
		return aStock;
	}
	
	public void setAStock(String aStock) {
		this.aStock = aStock;
	}
	
	@GridColumn(label = "Cantidad", editableChecker = CantidadMotivoChecker.class, width = 80, wrapText = false, sortable = true, numberFormatPattern="#,##0", dataValidator = MayorIgualACeroValidator.class)
	public BigDecimal getCantidad() {
		// Reading the quantity forces it to zero while the reason is the inventory-control text.
		// Through setCantidad this can recompute saldo and mark the row modified.
		if("CONTROL DE INVENTARIO".equals(getMotivo())){
			setCantidad(BigDecimal.ZERO);
		}
		
		return cantidad;
	}
	
	public void setCantidad(BigDecimal cantidad) {
		// Si el nuevo valor es igual al existente, no se modifica
		
		if (Objects.equals(this.cantidad, cantidad)) return;  
		
		this.cantidad = cantidad;
		
		if (reponeAjusteStock) {
			this.reponer = cantidad;
		}
		
		realizarCalculos();
	}
	
	@GridColumn(label = "Reponer", editableChecker = MotivoChecker.class, width = 75, wrapText = false, sortable = true, numberFormatPattern="#,##0", dataValidator = MayorIgualACeroValidator.class)
	public BigDecimal getReponer() {
		return reponer;
	}
	
	public void setReponer(BigDecimal reponer) {
		this.reponer = reponer;
	}
	
	public void setProveedor(String proveedor) {
		this.proveedor = proveedor;
	}
	
	
	public BigDecimal getStock() {
		return stock;
	}

	public void setStock(BigDecimal stock) {
		this.stock = stock;
		realizarCalculos();
	}

	// Builds the text shown in the "@@Stock" column from the linked ItemValor's product, not from
	// the row's stockActualyAcumulado field, and appends the reserved-stock suffix when that
	// feature is on.
	@GridColumn(label = "@@Stock", sortable=true, width=80, hAlign=GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern="#,##0")
	public String getStockActualyAcumulado() {
		String stockReservado = "";
		if(USO_STOCK_RESERVADO){
			stockReservado = getStockReservado();
		}
		ItemValor itemValor = getItemValor();
		//si tiene configurado mas de un deposito, se saca el stock del deposito correspondiente
		if(Parametro.getManagerInstance().getUsaMultiplesDepositos()){
			try{
				// With several depots, the product's preformatted string is used as is. If it is
				// missing, or reading it throws, the code falls through to the single-stock path.
				if(existeStockActualyAcumulado(itemValor))
		    		return itemValor.getProducto().getStockActualyAcumulado()+ stockReservado;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		 BigDecimal ret = null;
		if(null!=itemValor && null!=itemValor.getProducto()){

			// Current stock counts only once its movements are loaded; otherwise the value stays
			// null and becomes zero below.
			if(itemValor.getProducto().isLoadedMovimientosStockActuales() && itemValor.getProducto().getStockActual()!=null)
				ret = itemValor.getProducto().getStockActual();
		}else{
			ret = BigDecimal.ZERO;
		}
		
		if(ret == null){
				ret = BigDecimal.ZERO;
			}
		// Decimals are truncated, so 12.7 displays as "12".
		return Integer.valueOf(ret.intValue()).toString() + stockReservado;
	}
	
	// Guards the chain itemValor, product and string so the multi-depot path never dereferences a
	// null.
	private boolean existeStockActualyAcumulado(ItemValor itemValor) {
		if(null==itemValor)
			return false;
		if(null==itemValor.getProducto())
			return false;
		if(null==itemValor.getProducto().getStockActualyAcumulado())
			return false;
		return true;
	}



	public void setStockActualyAcumulado(String stockActualyAcumulado) {
		// With a single depot the argument is ignored and replaced by the integer part of stock;
		// for example, 7.9 gives "7". In that case stock must be non-null.
		stockActualyAcumulado = Parametro.getManagerInstance().getUsaMultiplesDepositos() ? stockActualyAcumulado :  stock.toBigInteger().toString();
		this.stockActualyAcumulado = stockActualyAcumulado;
		realizarCalculos();
	}
	
	@GridColumn(label = "Saldo", width = 70, wrapText = false, sortable = true, numberFormatPattern="#,##0")
	public BigDecimal getSaldo() {
		return saldo;
	}
	
	@GridColumn(label = "PVP", width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}
	
	// Stores quantity times unit cost as the sale price, treating a null cost as zero; cantidad
	// must be non-null.
	public void setPrecioVenta(BigDecimal cantidad, BigDecimal precioCosto) {
		setPrecioVenta(cantidad.multiply(precioCosto != null ? precioCosto : BigDecimal.ZERO));
	}

	@GridColumn(label = "PPP", width = 75, wrapText = false, sortable = true)
	public BigDecimal getPrecioPromedioPonderado() {
		return precioPromedioPonderado;
	}

	// Same product rule as setPrecioVenta, applied to the weighted average price.
	public void setPrecioPromedioPonderado(BigDecimal cantidad, BigDecimal precioPromedioPonderado) {
		setPrecioPromedioPonderado(cantidad.multiply(precioPromedioPonderado != null ? precioPromedioPonderado : BigDecimal.ZERO));
	}	
	
	// Editing is switched off by FalseEditable even though a validator is declared.
	@GridColumn(label = "Fecha / Hora", editableChecker = FalseEditable.class, width = 130, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class, dataValidator = FechaValidator.class)
	public Calendar getFechaHora() {
		return fechaHora;
	}


	public void setFechaHora(Calendar fechaHora) {
		this.fechaHora = fechaHora;
	}

	@GridColumn(label = "Motivo", editableChecker = TrueEditable.class, width = 220, wrapText = true, sortable = true)
	public String getMotivo() {
		return motivo;
	}
	
	public void setMotivo(String motivo) {
		this.motivo = motivo;
		// Stores the current stock direction, not the reason, for the next blank row.
		ultimoModificaStock = modificaStock;
		realizarCalculos();
	}
	
	@GridColumn(label = "Observación", editableChecker = TrueEditable.class, width = 250, wrapText = false, sortable=false)
	public String getObservacion() {
		return observacion;
	}
	
	public boolean isValid() {
		boolean valid=true;
		// getCantidad may zero the quantity as a side effect of this check.
		if(getItemValor()==null ||getItemValor().getProducto()==null ||getCantidad()==null||getMotivo()==null)
			valid=false;
		return valid;
	}

	public void setModificaStock(String modificaStock) {
		this.modificaStock = modificaStock;
		// Remembered statically so the next blank row starts with the same direction.
		ultimoModificaStock = modificaStock;
		realizarCalculos();
	}
	
	// Always marks the row modified. With stock 10 and cantidad 3, AUMENTA gives a saldo of 13,
	// DISMINUYE gives 7 and IGUAL gives 10. Any other value, or null, leaves saldo unchanged.
	// stock must be non-null for all three cases, and cantidad for the first two.
	private void realizarCalculos() {
		setModificado(true);
		if (modificaStock != null) {
			if (modificaStock.equals(TipoOperacion.AUMENTA)) {
				setSaldo(this.getStock().add(this.cantidad));
			} else if (modificaStock.equals(TipoOperacion.DISMINUYE)) {
				setSaldo(this.getStock().subtract(this.cantidad));
			} else if (modificaStock.equals(TipoOperacion.IGUAL)) {
				setSaldo(this.getStock());
			} 
		}

		// Keeps the attached ItemValor's quantity in step and refreshes both prices from it, using
		// zero for a missing value.
		if(itemValor!=null){
			itemValor.setCantidad(this.cantidad);
			
			if (itemValor.getPrecioEstimadoVenta() != null) {
				setPrecioVenta(itemValor.getPrecioEstimadoVenta());
			} else {
				setPrecioVenta(BigDecimal.ZERO);
			}
			
			if (itemValor.getPPP() != null) {
				setPrecioPromedioPonderado(itemValor.getPPP());
			} else {
				setPrecioPromedioPonderado(BigDecimal.ZERO);
			}
		}
	}

	@Override
	public void setSubTipoValor(SubTipoValor subTipoValor) {
		super.setSubTipoValor(subTipoValor);
		ultimoSubTipoValor = subTipoValor;
		try {
			// The stock direction is derived only when a TipoValor is present; a null sub-type
			// leaves modificaStock unchanged.
			if(subTipoValor!=null && subTipoValor.getTipoValor()!=null){
				String modifica = obtenerModificaStock(subTipoValor.getTipoValor().getDescripcion());
				setModificaStock(modifica);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	
	// "(+)" is checked first, so a description containing both markers counts as AUMENTA; a
	// description with neither gives IGUAL.
	private String obtenerModificaStock(String descripcion) {
		String motivo = TipoOperacion.IGUAL;
		if(descripcion.contains("(+)")){
			motivo = TipoOperacion.AUMENTA;
		}else if(descripcion.contains("(-)")){
			motivo = TipoOperacion.DISMINUYE;
		}
		return motivo;
	}

	public void setObservacion(String observacion) {
		super.setObservacion(observacion);
		// Remembered statically for the next blank row.
		ultimaObservacion = observacion;
	}
	
	public Integer getMaxAStock() {
		return maxAStock;
	}
	
	public void setMaxAStock(Integer maxAStock) {
		this.maxAStock = maxAStock;
	}



	@Override
	public DatosTrazabilidad getDatosTrazabilidad() {
		return datosTrazabilidad;
	}



	@Override
	public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
		this.datosTrazabilidad = datosTrazabilidad;
	}
	
	// Public entry point to realizarCalculos; besides recomputing saldo, it marks the row modified
	// and syncs the ItemValor.
	public void recalcularSaldo(){
		realizarCalculos();
	}
	
}
