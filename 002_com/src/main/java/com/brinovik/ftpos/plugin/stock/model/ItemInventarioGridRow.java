/*
 * Models one row of a stock-inventory grid, with annotations that let the grid framework build its
 * columns, editability, validation and cell colours from the getters. Rows come from three
 * sources: an empty placeholder for manual entry, a full list of values, or an ItemValor whose
 * product supplies most fields. Many values are handed to the superclass constructor, and only the
 * rest are kept in fields here. Changing the quantity marks the row modified and resets the
 * replenish and balance values. The stock column's text is derived on each call from the linked
 * product and from two configuration flags read once when the class loads.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridStyle;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order={"codBarras", "nombreProducto", "fabricante","cantidad", "stockActualyAcumulado", "saldo"})
@GridStyle(maxRows=100000)
public class ItemInventarioGridRow extends AbstractItemInventarioGridRow implements Comparable<ItemInventarioGridRow> {

    // No constructor sets this, so it stays null until setProductoCodigo is called.
    private ProductoCodigo productoCodigo;
    private String proveedor;
    // The constructor also passes aStock to the superclass, but getaStock and setaStock here read
    // and write only this copy.
    private String aStock;
    // No constructor sets this, and getStockActualyAcumulado reads the product's stock instead of
    // this field.
    private BigDecimal stockActual;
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
    // The four purchase conditions and the two bonus-unit fields below have getters only, so the
    // full constructor is their one way in.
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
    // This is a three-state flag, and the cell colourer treats null the same as false.
    private Boolean cantUnificadaArchivo;
    private DatosTrazabilidad datosTrazabilidad;

    // Gives light yellow to a cell background only when the row's flag is Boolean.TRUE. A null or
    // false flag returns null, and the foreground colour is always null.
    public static class  CantidadUnifiadaArchivoCellColor implements CellColor<ItemInventarioGridRow>{

        @Override
        public Color getBackgroundColor(ItemInventarioGridRow row) {

            if (row.getCantUnificadaArchivo() != null && row.getCantUnificadaArchivo()){
                return GUIHelper.COLOR_LIGHT_YELLOW;
            }
            return null;
        }

        @Override
        public Color getForegroundColor(ItemInventarioGridRow row) {
            return null;
        }
    }

    // A row with no ItemValor, such as one from the no-argument constructor, stays editable in the
    // barcode and product columns. Once an ItemValor is linked, those columns lock.
    public static class NuevoEditableChecker implements EditableChecker<ItemInventarioGridRow> {
        @Override
        public boolean check(ItemInventarioGridRow row) {
            if (row.getItemValor()==null){
                return true;
            } else {
                return false;
            }
        }
    }

    // Calls getItemValor().getProducto() with no null check, so it expects the row to have an
    // ItemValor already. The cell is editable only while that ItemValor has no product.
    public static class ProductoNombreEditableChecker implements EditableChecker<ItemInventarioGridRow> {
        @Override
        public boolean check(ItemInventarioGridRow row) {
            if (row.getItemValor().getProducto()==null){
                return true;
            } else {
                return false;
            }
        }
    }

    // A null value is accepted only while the row's current name is null or empty. Otherwise the
    // value is cast to String, every '%' is removed, and the trimmed text must have at least 3
    // characters: "%ab%" becomes "ab" and is rejected, while " abc%" becomes "abc" and is
    // accepted. A non-String value makes the cast throw.
    public static class ProductoNombreValidator implements DataValidator<ItemInventarioGridRow> {
        @Override
        public boolean validate(Object newValue, ItemInventarioGridRow row) {
            if(newValue==null){
                if (row.nombreProducto==null || row.nombreProducto.isEmpty()){
                    return true;
                } else {
                    return false;
                }
            }else if(((String)newValue).replaceAll("%", "").trim().length()>=3){
                return true;
            } else {
                return false;
            }
        }
    }
    // Both flags are static final, so they are read once at class initialisation and later
    // parameter changes do not reach this class.
    private static final boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();
    private static final boolean USA_MULTIPLES_DEPOSITOS = Parametro.getManagerInstance().getUsaMultiplesDepositos();

    // Product id, name, quantity, supplier, pending stock, cost, prices, replenish amount,
    // balance, reason, remark and aStock go to the superclass, with null in its other slots. The
    // barcode and the rest of the arguments are stored in this class.
    public ItemInventarioGridRow(Long productoId, String nombreProducto, String codBarras, BigDecimal cantidad,
                                 Long proveedorId, String proveedor,
                                 String aStock, BigDecimal stockPendiente, BigDecimal costo, String rubro, String fabricante, String ubicacion,
                                 BigDecimal precioVenta, BigDecimal precioPromedioPonderado, BigDecimal unidadesVendidas, BigDecimal unidadesEncargadas,
                                 BigDecimal unidadesTransferencia, BigDecimal unidadesVales, BigDecimal unidadesAjusteStock, String criterioReposicion, String condicionesCompra,
                                 BigDecimal condicionCompra1, BigDecimal condicionCompra2, BigDecimal condicionCompra3, BigDecimal condicionCompra4, Integer bonificacionUnidadesDe,
                                 Integer bonificacionUnidadesPor, boolean faltantePedidoPrevio, Calendar fecha, Calendar hora, BigDecimal stock1, BigDecimal stock2, BigDecimal reponer,
                                 BigDecimal saldo, String motivo, String observacion, String stockActualyAcumulado) {
        super(productoId,nombreProducto,cantidad,proveedorId,proveedor,null,stockPendiente,costo,precioVenta,precioPromedioPonderado,null,reponer,saldo,motivo,observacion,aStock,null, stockActualyAcumulado);

        // The barcode is not among the superclass arguments, so it is assigned directly here.
        this.codBarras = codBarras;
        this.proveedor = proveedor;
        this.aStock = aStock;

        this.rubro = rubro;
        this.fabricante = fabricante;
        this.ubicacion = ubicacion;
        this.unidadesVendidas = unidadesVendidas;
        this.unidadesEncargadas = unidadesEncargadas;
        this.unidadesTransferencia = unidadesTransferencia;
        this.unidadesVales = unidadesVales;
        this.unidadesAjusteStock = unidadesAjusteStock;
        this.criterioReposicion = criterioReposicion;
        this.condicionesCompra = condicionesCompra;
        this.condicionCompra1 = condicionCompra1;
        this.condicionCompra2 = condicionCompra2;
        this.condicionCompra3 = condicionCompra3;
        this.condicionCompra4 = condicionCompra4;
        this.bonificacionUnidadesDe = bonificacionUnidadesDe;
        this.bonificacionUnidadesPor = bonificacionUnidadesPor;
        this.faltantePedidoPrevio = faltantePedidoPrevio;
        this.fecha = fecha;
        this.hora = hora;
        this.stock1 = stock1;
        this.stock2 = stock2;
        // This is assigned again after the superclass call, so the field holds this argument
        // whatever the superclass did with the same value.
        this.stockActualyAcumulado = stockActualyAcumulado;
    }

    // Builds a blank row for manual entry, with quantity 1 and balance 0. The stock text is "0 /
    // 0" when several depots are in use and "0" otherwise.
    public ItemInventarioGridRow() {
        productoId = 0L;
        nombreProducto = "";
        cantidad = BigDecimal.ONE;
        saldo = BigDecimal.ZERO;
        stockActualyAcumulado = USA_MULTIPLES_DEPOSITOS?"0 / 0":"0";
    }


    // Both iv and iv.getProducto() must be non-null because they are dereferenced unconditionally.
    // The supplier id and short name are used only when both the valor and its entidad exist;
    // otherwise they are null. aStock is the depot number as text, or "" when there is none. The
    // cost slot gets the product's suggested sale price, and the sale price is quantity times that
    // price when both are non-null (3 × 12.50 = 37.50). Fecha and hora both take the creation
    // date, and most other values are zero, "", or fixed codes.
    public ItemInventarioGridRow(ItemValor iv) {
        this(
                iv.getProducto().getId(), iv.getProducto().getNombre(),
                iv.getProducto().getCodigoBarra(), iv.getCantidad(),
                iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad().getId() : null, iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad().getNombreCorto() : null,
                        iv.getNroDeposito() != null ? String.valueOf(iv.getNroDeposito()) : "", BigDecimal.ZERO, iv.getProducto().getPrecioVentaSugerido(),"ESP.MED.",
                iv.getProducto().getFabricante() != null ? iv.getProducto().getFabricante().getNombre() : "", "ESTAN", iv.getCantidad()!=null&&iv.getProducto().getPrecioVentaSugerido()!=null?iv.getCantidad().multiply(iv.getProducto().getPrecioVentaSugerido()):null, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "CTE", "", BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, false, iv.getFechaCreacion(), iv.getFechaCreacion(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "", "",iv.getProducto().getStockActualyAcumulado());
        // The ItemValor is linked only after the constructor chain finishes, so it is null during
        // that chain. Once set, the barcode and name columns lock and isValid can pass.
        this.itemValor = iv;

        // Assigns again the product value already passed through this(...). Any exception is
        // swallowed and the field keeps its earlier value.
        try {
            this.stockActualyAcumulado = iv.getProducto().getStockActualyAcumulado();
        } catch (Exception e) {

        }
    }

    // Orders rows by product name using String's case-sensitive natural order. A null name on this
    // row would throw, while rows from the no-argument constructor have "".
    @Override
    public int compareTo(ItemInventarioGridRow row) {
        return getNombreProducto().compareTo(row.getNombreProducto());
    }

    public void setProductoCodigo(ProductoCodigo productoCodigo) {
        this.productoCodigo = productoCodigo;
    }

    public ProductoCodigo getProductoCodigo() {
        return productoCodigo;
    }

    @Override
    @GridColumn(label="Código de Barras", editableChecker=NuevoEditableChecker.class, width=200, wrapText=false, sortable=true, cellColor= CantidadUnifiadaArchivoCellColor.class)
    public String getCodBarras() {
        return codBarras;
    }

    @Override
    @GridColumn(label="Producto", editableChecker=NuevoEditableChecker.class, dataValidator=ItemInventarioGridRow.ProductoNombreValidator.class, width=300, wrapText=false, sortable=true, cellColor= CantidadUnifiadaArchivoCellColor.class)
    public String getNombreProducto() {
        return nombreProducto;
    }

    @Override
    @GridColumn(label="Cantidad", editableChecker=TrueEditable.class, width=80, wrapText=false, sortable=true, numberFormatPattern="#,##0", cellColor= CantidadUnifiadaArchivoCellColor.class)
    public BigDecimal getCantidad() {
        return cantidad;
    }

    // Objects.equals compares the values with nulls allowed, so setting an equal value changes
    // nothing else. A real change, say from 5 to 8, marks the row modified, sets reponer to 8 and
    // zeroes saldo before storing the new quantity.
    @Override
    public void setCantidad(BigDecimal cantidad) {
        if(!Objects.equals(this.cantidad, cantidad)){
            setModificado(true);
            setReponer(cantidad);
            setSaldo(BigDecimal.ZERO);
        }
        this.cantidad = cantidad;
    }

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

    public BigDecimal getStockActual() {
        return stockActual;
    }

    public void setStockActual(BigDecimal stockActual) {
        this.stockActual = stockActual;
    }

    // Builds display text and never reads the stockActualyAcumulado field. With several depots and
    // a non-null accumulated text on the product, it returns that text plus the reserved-stock
    // suffix. Otherwise it uses the product's current stock, but only once its movements are
    // loaded, and falls back to 0. The stock is cut to its integer part with intValue, so 12.7
    // becomes "12" and is followed by the suffix.
    @Override
    @GridColumn(label="@@Stock", sortable=true, width=80, hAlign= GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern="#,##0")
    public String getStockActualyAcumulado() {
        String stockReservado = "";

        // The suffix comes from getStockReservado only when reserved stock is in use, and stays
        // empty otherwise.
        if (USO_STOCK_RESERVADO){
            stockReservado = getStockReservado();
        }

        ItemValor itemValor = getItemValor();
        if ( USA_MULTIPLES_DEPOSITOS ){
            try {

                if ( existeStockActualyAcumulado(itemValor) ) {
                    return new StringBuilder().append( itemValor.getProducto().getStockActualyAcumulado() ).append( stockReservado ).toString();
                }
            } catch (Exception e) {
                // After the stack trace is printed, control falls through to the numeric path
                // below.
                e.printStackTrace();
            }
        }

        BigDecimal ret = null;
        if (itemValor == null || itemValor.getProducto() == null) {
            ret = BigDecimal.ZERO;
        }
        else {
            // The stock value is used only after the product's stock movements have been loaded.
            // Otherwise ret stays null and becomes zero below.
            if ( itemValor.getProducto().isLoadedMovimientosStockActuales() &&
                    itemValor.getProducto().getStockActual() != null ) {
                ret = itemValor.getProducto().getStockActual();
            }
        }
        if ( ret == null ) {
            ret = BigDecimal.ZERO;
        }
        return new StringBuilder().append( Integer.valueOf(ret.intValue()).toString() ).append( stockReservado ).toString();
    }

    // Returns true only when the ItemValor, its product and the product's accumulated text are all
    // non-null.
    private boolean existeStockActualyAcumulado(ItemValor itemValor) {
        if ( itemValor == null ) {
            return false;
        }
        if ( itemValor.getProducto() == null ){
            return false;}
        if ( itemValor.getProducto().getStockActualyAcumulado() == null ) {
        	return false;
        }

        return true;
    }

    @Override
    public void setStockActualyAcumulado(String stockActualyAcumulado) {
    	this.stockActualyAcumulado = stockActualyAcumulado;
    }

    @Override
    @GridColumn(label="Saldo", width=70, wrapText=false, sortable=true, numberFormatPattern="#,##0", cellColor= CantidadUnifiadaArchivoCellColor.class)
    public BigDecimal getSaldo() {
        return saldo;
    }

    public void setStockPendiente(BigDecimal stockPendiente) {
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

    @GridColumn(label="Fabricante", width=120, wrapText=false, sortable=true, cellColor= CantidadUnifiadaArchivoCellColor.class)
    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    // Sets the sale price to quantity times cost, so both must be non-null: 4 × 2.5 = 10.0.
    public void setPrecioVenta(BigDecimal cantidad, BigDecimal precioCosto) {
        this.setPrecioVenta(cantidad.multiply(precioCosto));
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

    // A row is valid only when it has a linked ItemValor with a product and a non-null quantity. A
    // blank row from the no-argument constructor therefore stays invalid until an ItemValor is
    // linked.
    @Override
    public boolean isValid(){
        boolean valid = true;
        if(getItemValor() == null || getItemValor().getProducto() == null || getCantidad() == null){
            valid = false;
        }

        return valid;
    }

    public Boolean getCantUnificadaArchivo() {
        return cantUnificadaArchivo;
    }

    // Setting this to Boolean.TRUE turns the background of the annotated columns light yellow
    // through CantidadUnifiadaArchivoCellColor.
    public void setCantUnificadaArchivo(Boolean cantUnificadaArchivo) {
        this.cantUnificadaArchivo = cantUnificadaArchivo;
    }

    @Override
    public DatosTrazabilidad getDatosTrazabilidad() {
        return datosTrazabilidad;
    }

    @Override
    public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
        this.datosTrazabilidad = datosTrazabilidad;
    }
}
