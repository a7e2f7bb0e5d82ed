/*
 * Backs one row of a stock movement grid. Each getter's GridColumn annotation sets the column
 * label, width and format, plus the checker that decides if a cell is editable and the validator
 * that accepts a typed value. Setters that change quantity, stock, motive or operation type all go
 * through realizarCalculos, which marks the row modified, recomputes saldo from stock and
 * cantidad, and copies the quantity and prices to and from the attached ItemValor. Static fields
 * keep the last subtipo, operation type and observation so that the next blank row starts with
 * them, and the reponeAjusteStock flag is shared by every row.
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
 * The names in this list match the property names of the GridColumn getters declared below.
 */
@GridColumnOrder(order = {"nombreProducto", "cantidad", "reponer", "stockActualyAcumulado", "saldo", "motivo", "observacion", "fechaHora", "precioVenta", "precioPromedioPonderado" })
public class ItemConsultaMovimientosGridRow extends AbstractItemInventarioGridRow implements Comparable<ItemConsultaMovimientosGridRow> {
	
    // Returns true for any row, so the Cantidad cell can be edited on every row.
    public static class CantidadMotivoChecker implements EditableChecker<ItemConsultaMovimientosGridRow> {

        public boolean check(ItemConsultaMovimientosGridRow obj) {
            return true;
        }
    }

    // Reponer can be edited only when the row has a subtipo and that subtipo is not the
    // inventory-control one; a row with no subtipo yet stays read-only.
    public static class MotivoChecker implements EditableChecker<ItemConsultaMovimientosGridRow> {

        public boolean check(ItemConsultaMovimientosGridRow obj) {
            SubTipoValor subTipoValor = obj.getSubTipoValor();
            if( subTipoValor == null || subTipoValor.getId().equals( SubTipoValor.ID_CONTROL_DE_INVENTARIO ) ) {
                return false;
            }
            return true;
        }
    }

    // The product name can be edited only while no ItemValor is attached, as in a blank row made
    // by the boolean constructor; attaching one locks the cell.
    public static class NuevoEditableChecker implements EditableChecker<ItemConsultaMovimientosGridRow> {

        public boolean check(ItemConsultaMovimientosGridRow obj) {
            if( obj.getItemValor() == null ) {
                return true;
            }
            return false;
        }
    }

    // Clearing the cell (null) is accepted only if the row's name is already null or empty.
    // Otherwise "%" signs are removed and the text is trimmed, and at least 3 characters must
    // remain: "%ab%" becomes "ab" and is rejected, while " abc " becomes "abc" and is accepted.
    public static class ProductoNombreValidator implements DataValidator<ItemConsultaMovimientosGridRow> {

        public boolean validate(Object object, ItemConsultaMovimientosGridRow obj) {
            if( object == null ) {
                if( obj.nombreProducto == null || obj.nombreProducto.isEmpty() ) {
                    return true;
                } else {
                    return false;
                }
            }
            String nombreFiltrado = ((String)object).replaceAll( "%", "").trim();
            if( nombreFiltrado.length() >= 3 ) {
                return true;
            }
            return false;
        }
    }

    // Accepts only a BigDecimal of zero or more, so an Integer such as 5 is rejected because of
    // its type, and zero passes.
    public static class MayorIgualACeroValidator implements DataValidator<ItemConsultaMovimientosGridRow> {

        public boolean validate(Object object, ItemConsultaMovimientosGridRow obj) {
            if (object == null || !(object instanceof BigDecimal)) {
                return false;
            }
            if (((BigDecimal) object).compareTo(BigDecimal.ZERO) >= 0) {
                return true;
            }
            return false;
        }
    }

    // Starts from -1 so that null or any type not listed falls through to rejection. Integer and
    // BigDecimal are used as they are, and a String must parse as a whole number: "3" passes, "0"
    // fails the > 0 test, and "2.5" throws in Long.valueOf and returns false.
    public static class MayorACeroValidator implements DataValidator<ItemConsultaMovimientosGridRow> {

        public boolean validate(Object object, ItemConsultaMovimientosGridRow obj) {
            BigDecimal valor = BigDecimal.valueOf(-1);     
            try {
                if( object != null ) {
                    if( object instanceof Integer) {
                        valor = new BigDecimal( (Integer)object );
                    } else if( object instanceof BigDecimal) {
                        valor = (BigDecimal) object;
                    } else if( object instanceof String ) {
                        valor = new BigDecimal( Long.valueOf( object.toString() ) );
                    }
                }   
            } catch ( Exception ex ) {
                return false;
            }
            if (valor.compareTo(BigDecimal.ZERO) > 0) {
                return true;
            }
            return false;
        }
    }

    public static class FechaValidator implements DataValidator<ItemConsultaMovimientosGridRow> {

        public boolean validate(Object object, ItemConsultaMovimientosGridRow obj) {
            // A Calendar is accepted as it is, without any further check.
            if (object instanceof Calendar) {
                return true;
            }
            if (object == null || !(object instanceof String)) {
                return false;
            }
            Calendar cal = null;
            try {
                // If parsing succeeds, the parsed date is also written into the row's fechaHora
                // before returning true, so this validator changes the row as a side effect.
                Date date = ApplicationConfigurationsFormatters.parseDate((String) object);
                cal = Calendar.getInstance();
                cal.setTime(date);
                obj.setFechaHora(cal);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }
    
    // The value must lie in 1..maxAStock. Null or other types stay at 0 and are rejected, and text
    // that does not parse returns false. With maxAStock 3, "2" passes and "4" fails.
    public static class AStockValidator implements DataValidator<ItemConsultaMovimientosGridRow> {

        public boolean validate(Object valSetted, ItemConsultaMovimientosGridRow obj) {
            int valor = 0;
            int maxAStock = obj.getMaxAStock();
            try {
                if( valSetted != null ) {
                    if( valSetted instanceof Integer ) {
                        valor = ((Integer)valSetted).intValue();
                    } else if( valSetted instanceof String ) {
                        valor = Integer.valueOf((String)valSetted).intValue();
                    }
                }   
            } catch ( Exception ex ) {
            	return false;
            }
            if( (valor > 0) && (valor <= maxAStock) ) {
                return true;
            }
            return false;
        }
    }

    // Property name of the Motivo column, matching getMotivo and the GridColumnOrder entry.
    public static final String COL_MOTIVO = "motivo";

    protected String proveedor;
    private BigDecimal stock;
    private Calendar fechaHora;

    // These static fields are shared by every instance. The setters write them on each change, and
    // the boolean constructor reads them back to prefill a new blank row.
    private static SubTipoValor ultimoSubTipoValor;
    private static String ultimoModificaStock;
    private static String ultimaObservacion;
    // Each constructor that takes the flag overwrites this field, so it controls what setCantidad
    // does to reponer on every existing row, not only the new one.
    private static boolean reponeAjusteStock;
    // Deposit number as text: "1" in a blank row, or the ItemValor's nroDeposito (defaulting to
    // "1") in the ItemValor constructor.
    private String aStock;

    // IGUAL makes realizarCalculos set saldo equal to stock.
    private String modificaStock = TipoOperacion.IGUAL;
    // Upper bound that AStockValidator applies to the typed value.
    private Integer maxAStock = 1;
    private DatosTrazabilidad datosTrazabilidad;
    // Read once when the class loads, so a later change to the parameter does not affect rows
    // created afterwards.
    private static final boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();

    // Fields are assigned directly, not through the setters, so building a row this way neither
    // runs realizarCalculos nor marks the row modified.
    public ItemConsultaMovimientosGridRow( Long productoId,
                                           String nombreProducto,
                                           BigDecimal cantidad,
                                           Long proveedorId,
                                           String proveedor,
                                           BigDecimal stock,
                                           BigDecimal stockPendiente,
                                           BigDecimal costo,
                                           BigDecimal precioVenta,
                                           BigDecimal precioPromedioPonderado,
                                           Calendar fechaHora,
                                           BigDecimal reponer,
                                           BigDecimal saldo,
                                           String motivo,
                                           String observacion,
                                           String aStock,
                                           String modificaStock,
                                           String stockActualyAcumulado) {
    	super( productoId,
    	        nombreProducto,
    	        cantidad,
    	        proveedorId,
    	        proveedor,
    	        stock,
    	        stockPendiente,
    	        costo,
    	        precioVenta,
    	        precioPromedioPonderado,
    	        fechaHora,
    	        reponer,
    	        saldo,
    	        motivo,
    	        observacion,
    	        aStock,
    	        modificaStock,
    	        stockActualyAcumulado );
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
    
    // Builds an empty row for entering a new movement: quantity 1, zero stock and prices, the
    // current time, and reponer 1 or 0 depending on the flag.
    public ItemConsultaMovimientosGridRow( boolean reponeAjusteStock ) {
        super();
        ItemConsultaMovimientosGridRow.reponeAjusteStock = reponeAjusteStock;
        productoId = 0L;
        nombreProducto = "";
        cantidad = BigDecimal.ONE;
        if( reponeAjusteStock ) {
            reponer = BigDecimal.ONE;
        } else {
            reponer = BigDecimal.ZERO;
        }
        stock = BigDecimal.ZERO;
        saldo = BigDecimal.ZERO;
        fechaHora = Calendar.getInstance();
        precioVenta = BigDecimal.ZERO;
        precioPromedioPonderado = BigDecimal.ZERO;
        aStock = "1";
        // With several deposits the stock text uses a "current / accumulated" pair, so the empty
        // value is "0 / 0".
        stockActualyAcumulado = Parametro.getManagerInstance().getUsaMultiplesDepositos() ? "0 / 0" : "0";
        // Order matters here. setSubTipoValor may derive an operation type from the subtipo's
        // description, and then setModificaStock overwrites it with the last type the user chose.
        // On the very first row both remembered values are null, so modificaStock ends up null and
        // no saldo is computed.
        setSubTipoValor( ItemConsultaMovimientosGridRow.ultimoSubTipoValor );
        setModificaStock(ItemConsultaMovimientosGridRow.ultimoModificaStock);
        setObservacion(ItemConsultaMovimientosGridRow.ultimaObservacion);
    }
    
    // Builds a row from an existing ItemValor. A null quantity becomes zero, the supplier comes
    // from the valor's entity when there is one, the suggested sale price is passed as the cost
    // argument, and reponer copies the quantity only when the flag is set.
    public ItemConsultaMovimientosGridRow( ItemValor iv, boolean reponeAjusteStock ) {
        this(
                iv.getProducto().getId(),
                iv.getProducto().getNombre(),
                iv.getCantidad()!=null?iv.getCantidad():BigDecimal.ZERO,
                (iv.getValor()!=null && iv.getValor().getEntidad()!=null) ? iv.getValor().getEntidad().getId() : null,
                (iv.getValor()!=null && iv.getValor().getEntidad()!=null) ? iv.getValor().getEntidad().getNombreCorto() : null,
                BigDecimal.ZERO,
                BigDecimal.ZERO,
                iv.getProducto().getPrecioVentaSugerido(),
                BigDecimal.ZERO,
                BigDecimal.ZERO,
                iv.getFechaCreacion(),
                reponeAjusteStock ? iv.getCantidad() : BigDecimal.ZERO,
                BigDecimal.ZERO,
                "",
                iv.getObservacion(),
                (iv.getNroDeposito()!=null) ? iv.getNroDeposito().toString() : "1",
                "=",
                iv.getProducto().getStockActualyAcumulado() );
        // Assigned directly rather than through setItemValor, so the quantity is not pushed back
        // to the ItemValor and the prices are not refreshed at this point.
        this.itemValor = iv;
        ItemConsultaMovimientosGridRow.reponeAjusteStock = reponeAjusteStock;
    }
    
    // The argument must not be null because it is dereferenced at once. The row's quantity is
    // copied into the ItemValor, and the estimated sale price and PPP are copied back into the
    // row, with null read as zero.
    public void setItemValor( ItemValor itemValor ) {
        
        this.itemValor = itemValor;
        
        itemValor.setCantidad( cantidad );
        if( itemValor.getPrecioEstimadoVenta() != null ) {
        	setPrecioVenta( itemValor.getPrecioEstimadoVenta() );
        } else {
            setPrecioVenta( BigDecimal.ZERO );
        }
        if( itemValor.getPPP() != null ) {
            setPrecioPromedioPonderado( itemValor.getPPP() );
        } else {
            setPrecioPromedioPonderado( BigDecimal.ZERO );
        }
    }
    
    // Orders rows by product name. Both names must be non-null; a blank row starts with "".
    public int compareTo( ItemConsultaMovimientosGridRow row ) {
        return this.getNombreProducto().compareTo(row.getNombreProducto());
    }
    
    @GridColumn( label = "Producto", editableChecker = ItemConsultaMovimientosGridRow.NuevoEditableChecker.class, width = 300, wrapText = false, sortable = true, dataValidator = ItemConsultaMovimientosGridRow.ProductoNombreValidator.class )
    public String getNombreProducto() {
        return nombreProducto;
    }
    
	// Recalculation runs only when an existing non-null name is replaced by a different one. Its
	// main visible effect is marking the row modified, since realizarCalculos does not read the
	// name.
	@Override
    public void setNombreProducto( String nombreProducto ) {
    	if( this.nombreProducto != null ) {
    		if( ! this.nombreProducto.equals( nombreProducto ) ) {
    			this.realizarCalculos();
    		}
    	}
        this.nombreProducto = nombreProducto;
    }
        
    public String getAStock() {
    	return aStock;
    }
    
    public void setAStock( String aStock ) {
        this.aStock = aStock;
    }
    
    // Reading the quantity has a side effect: when the motive is exactly "CONTROL DE INVENTARIO"
    // it is forced to zero through setCantidad, which recalculates if the value was not already an
    // equal zero. isValid calls this getter, so it can trigger the same change.
    @GridColumn( label = "Cantidad", editableChecker = ItemConsultaMovimientosGridRow.CantidadMotivoChecker.class, width = 80, wrapText = false, sortable = true, numberFormatPattern = "#,##0", dataValidator = ItemConsultaMovimientosGridRow.MayorIgualACeroValidator.class )
    public BigDecimal getCantidad() {
        if( "CONTROL DE INVENTARIO".equals( this.getMotivo() ) ) {
            this.setCantidad(BigDecimal.ZERO);
        }
        return cantidad;
    }

    @Override
    public void setCantidad( BigDecimal cantidad ) {
    	// BigDecimal.equals also compares scale, so 1 and 1.00 count as a change and trigger a
    	// recalculation.
    	if( ! Objects.equals( this.cantidad, cantidad ) ) {
            this.cantidad = cantidad;
            // While the shared flag is on, reponer follows cantidad.
            if( ItemConsultaMovimientosGridRow.reponeAjusteStock ) {
                reponer = cantidad;
            }
            this.realizarCalculos();
    	}
    }


    @GridColumn( label = "Reponer", editableChecker = ItemConsultaMovimientosGridRow.MotivoChecker.class, width = 75, wrapText = false, sortable = true, numberFormatPattern = "#,##0", dataValidator = ItemConsultaMovimientosGridRow.MayorIgualACeroValidator.class )
    public BigDecimal getReponer() {
        return reponer;
    }

    // Changing reponer does not trigger a recalculation.
    @Override
    public void setReponer( BigDecimal reponer ) {
        this.reponer = reponer;
    }

    public void setProveedor( String proveedor ) {
        this.proveedor = proveedor;
    }

    public BigDecimal getStock() {
        return stock;
    }

    // Any stock change recomputes saldo.
    public void setStock( BigDecimal stock ) {
        this.stock = stock;
        this.realizarCalculos();
    }

    // The value is computed from the attached ItemValor's product, not from the stored field. With
    // several deposits and a non-null accumulated text, that text is returned. Otherwise the
    // product's current stock is used when its movements are loaded; a missing ItemValor or
    // product, or unloaded movements, give 0. The number is shown without decimals, so 12.7
    // becomes "12", and the reserved-stock text is appended when that option is on.
    @GridColumn( label = "@@Stock", sortable = true, width = 80, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0" )
    public String getStockActualyAcumulado() {
    	String stockReservado = "";
    	if( USO_STOCK_RESERVADO ) {
    		stockReservado = getStockReservado();
    	}
    	ItemValor itemValor = getItemValor();
    	if( Parametro.getManagerInstance().getUsaMultiplesDepositos() ) {
    		try {
				if( existeStockActualyAcumulado( itemValor) ) {
		    		return new StringBuilder().append(itemValor.getProducto().getStockActualyAcumulado()).append(stockReservado).toString();
		    	}    		
			} catch ( Exception e ) {
				// Any exception here is printed and the method falls back to the single-stock path
				// below.
				e.printStackTrace();
			}    		
    	}
    	BigDecimal ret = null;
    	if( itemValor != null && itemValor.getProducto() != null ) {
    		if( itemValor.getProducto().isLoadedMovimientosStockActuales() && itemValor.getProducto().getStockActual() != null ) {
    			ret = itemValor.getProducto().getStockActual();
    		}
    	} else {
    		ret = BigDecimal.ZERO;
    	}
    	if( ret == null ) {
    		ret = BigDecimal.ZERO;
    	}
    	return new StringBuilder().append( Integer.valueOf(ret.intValue()).toString() ).append(stockReservado).toString();
    }

    // True only when ItemValor, its product and the product's accumulated stock text are all
    // non-null.
    private boolean existeStockActualyAcumulado( ItemValor itemValor) {
		if( itemValor == null ) {
			return false;
		}
		if( itemValor.getProducto() == null ) {
			return false;
		}
		if( itemValor.getProducto().getStockActualyAcumulado() == null ) {
			return false;
		}
		return true;
	}


	// With several deposits the given text is stored. Otherwise the argument is ignored and the
	// stored value becomes the row's stock, truncated to a whole number (5.9 becomes "5"), so
	// stock must be non-null.
	@Override
    public void setStockActualyAcumulado( String stockActualyAcumulado ) {
		this.stockActualyAcumulado = Parametro.getManagerInstance().getUsaMultiplesDepositos() ? stockActualyAcumulado : stock.toBigInteger().toString();
		this.realizarCalculos();
    }
    
    @GridColumn( label = "Saldo", width = 70, wrapText = false, sortable = true, numberFormatPattern = "#,##0" )
    public BigDecimal getSaldo() {
        return saldo;
    }
    
    @GridColumn( label = "PVP", width = 75, wrapText = false, sortable = true )
    public BigDecimal getPrecioVenta() {
        return precioVenta;
    }
    
    // Stores the total sale value, quantity times unit cost, with a null cost treated as zero: 3 ×
    // 2.50 gives 7.50. The quantity must not be null.
    public void setPrecioVenta( BigDecimal cantidad, BigDecimal precioCosto ) {
        this.setPrecioVenta(cantidad.multiply(precioCosto != null ? precioCosto : BigDecimal.ZERO ));
    }
        
    @GridColumn( label = "PPP", width = 75, wrapText = false, sortable = true )
    public BigDecimal getPrecioPromedioPonderado() {
        return precioPromedioPonderado;
    }
    
    // Same total-value rule as the sale price overload: quantity times unit PPP, with null treated
    // as zero.
    public void setPrecioPromedioPonderado( BigDecimal cantidad, BigDecimal precioPromedioPonderado ) {
        this.setPrecioPromedioPonderado(cantidad.multiply(precioPromedioPonderado != null ? precioPromedioPonderado : BigDecimal.ZERO ));
    }
    
    // The cell is never editable, but FechaValidator is still attached to it.
    @GridColumn( label = "Fecha / Hora", editableChecker = FalseEditable.class, width = 130, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class, dataValidator = ItemConsultaMovimientosGridRow.FechaValidator.class )
    public Calendar getFechaHora() {
        return fechaHora;
    }
    
    public void setFechaHora(Calendar fechaHora) {
        this.fechaHora = fechaHora;
    }
    
    @GridColumn( label = "Motivo", editableChecker = TrueEditable.class, width = 220, wrapText = true, sortable = true )
    public String getMotivo() {
        return motivo;
    }

    @Override
    public void setMotivo( String motivo ) {
        this.motivo = motivo;
        // What gets remembered here is the row's current operation type, not the motive text.
        ItemConsultaMovimientosGridRow.ultimoModificaStock = this.modificaStock;
        this.realizarCalculos();
    }
    
    @GridColumn( label = "Observaci\u00f3n", editableChecker = TrueEditable.class, width = 250, wrapText = false, sortable = false )
    public String getObservacion() {
        return observacion;
    }

	// A blank row stays invalid until an ItemValor with a product is attached and both quantity
	// and motive are set. Calling getCantidad here may zero the quantity as described on that
	// getter.
	@Override
	public boolean isValid() {
		boolean valid = true;
		if( this.getItemValor() == null || this.getItemValor().getProducto() == null
			|| this.getCantidad() == null || this.getMotivo() == null ) {
			valid = false;
		}
		return valid;
	}
    
    public void setModificaStock( String modificaStock ) {
        this.modificaStock = modificaStock;
        // Remembered so the next blank row starts with the same operation type.
        ItemConsultaMovimientosGridRow.ultimoModificaStock = this.modificaStock;
        this.realizarCalculos();
    }
    
    // Always marks the row modified first. Saldo then follows the operation type: with stock 10
    // and quantity 3, AUMENTA gives 13, DISMINUYE gives 7 and IGUAL gives 10, while a null or
    // unknown type leaves saldo as it was. When an ItemValor is attached, the quantity is pushed
    // into it and the sale price and PPP are reloaded from it, with null read as zero.
    private void realizarCalculos() {
    	setModificado(true);
        if( this.modificaStock != null) {
            if( TipoOperacion.AUMENTA.equals(this.modificaStock) ) {
                setSaldo(getStock().add(cantidad));
            } else if( TipoOperacion.DISMINUYE.equals(this.modificaStock) ) {
                setSaldo(getStock().subtract(cantidad));
            } else if( TipoOperacion.IGUAL.equals(this.modificaStock) ) {
            	setSaldo(getStock());
            }
        }
        if( this.itemValor != null ) {
            this.itemValor.setCantidad(cantidad);
            if( itemValor.getPrecioEstimadoVenta() != null ) {
                setPrecioVenta( itemValor.getPrecioEstimadoVenta() );
            } else {
                setPrecioVenta( BigDecimal.ZERO );
            }
            if( itemValor.getPPP() != null ) {
                setPrecioPromedioPonderado( itemValor.getPPP() );
            } else {
                setPrecioPromedioPonderado( BigDecimal.ZERO );
            }
        }
    }

    // Besides storing the subtipo, this remembers it for new rows and sets the operation type from
    // the tipoValor description. Exceptions are printed and swallowed, so on failure, or with no
    // subtipo or tipoValor, the previous operation type is kept.
    public void setSubTipoValor( SubTipoValor subTipoValor ) {
        super.setSubTipoValor(subTipoValor);
        ItemConsultaMovimientosGridRow.ultimoSubTipoValor = subTipoValor;
        try {
            if( subTipoValor != null && subTipoValor.getTipoValor() != null ) {
                String modifica = obtenerModificaStock( subTipoValor.getTipoValor().getDescripcion() );
                setModificaStock(modifica);
            }
        } catch ( Exception ex ) {
        	ex.printStackTrace();
        }
    }

    // "(+)" is checked first, so a description that contains both markers counts as AUMENTA.
    // "Ajuste (-)" gives DISMINUYE, and text with neither marker gives IGUAL.
    private String obtenerModificaStock( String descripcion ) {
        String motivo = TipoOperacion.IGUAL;
        if( descripcion.contains( "(+)" ) ) {
            motivo = TipoOperacion.AUMENTA;
        } else if( descripcion.contains( "(-)" ) ) {
            motivo = TipoOperacion.DISMINUYE;
        }
        return motivo;
    }
    
    public void setObservacion(String observacion) {
        super.setObservacion(observacion);
        // Remembered so the next blank row starts with the same observation.
        ItemConsultaMovimientosGridRow.ultimaObservacion = observacion;
    }

	public Integer getMaxAStock() {
		return maxAStock;
	}

	public void setMaxAStock( Integer maxAStock ) {
		this.maxAStock = maxAStock;
	}

	public DatosTrazabilidad getDatosTrazabilidad() {
		return datosTrazabilidad;
	}
  
	public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
	    this.datosTrazabilidad = datosTrazabilidad;
  }

	// Public entry point for running the recalculation again after data it reads has changed
	// without going through one of the setters above, such as the attached ItemValor's prices.
	public void recalcularSaldo() {
		this.realizarCalculos();
	}
}
