/*
 * Grid row for receiving stock moved between deposits, where each row pairs the expected quantity
 * (cantidad) with the received count (nuevoConteo). The balance (saldo) is recomputed as cantidad
 * minus nuevoConteo by realizarCalculos whenever the count or stockActual is set. A row is built
 * either from an ItemValor or blank for manual entry. The annotated getters define the grid
 * columns, while the nested checker, validator and colour classes decide per row which cells can
 * be edited, which product names are accepted and which cells are highlighted. The stock column
 * text comes from the product on the ItemValor, with the reserved-stock text appended when the
 * parameter is on.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;

import java.math.BigDecimal;
import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

/**
 * Entries are the property names behind the annotated getters; "nuevoConteo" is the column
 * labelled "Recibidas".
 */
@GridColumnOrder(order = { "codBarras", "nombreProducto", "fabricante", "nuevoConteo", "cantidad", "stockActualyAcumulado", "saldo"})
public class ItemRecibirMovimientosDepositosGridRow extends AbstractItemInventarioGridRow implements
        Comparable<ItemRecibirMovimientosDepositosGridRow> {

    private ProductoCodigo productoCodigo;

    private String proveedor;

    private String aStock;

    private BigDecimal stockActual;

    private BigDecimal diferencia;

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

    private Boolean cantUnificadaArchivo;

    // Read once when the class is loaded and shared by every row, so a later change to the
    // parameter is not seen until the class is loaded again.
    private static final boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();

    // Passes most values to the parent and also keeps the display-only fields here. The last two
    // steps set saldo: setNuevoConteo(ZERO) runs realizarCalculos (cantidad 12 gives saldo 12 − 0
    // = 12, and the row is flagged modified), then setSaldo(cantidad) stores the same 12 again.
    public ItemRecibirMovimientosDepositosGridRow(Long productoId, String nombreProducto, String codBarras,
                                                  BigDecimal cantidad, Long proveedorId, String proveedor, String aStock, BigDecimal stock,
                                                  BigDecimal stockPendiente, BigDecimal costo, String rubro, String fabricante, String ubicacion,
                                                  BigDecimal precioVenta, BigDecimal precioPromedioPonderado, BigDecimal unidadesVendidas,
                                                  BigDecimal unidadesEncargadas, BigDecimal unidadesTransferencia, BigDecimal unidadesVales,
                                                  BigDecimal unidadesAjusteStock, String criterioReposicion, String condicionesCompra,
                                                  BigDecimal condicionCompra1, BigDecimal condicionCompra2, BigDecimal condicionCompra3,
                                                  BigDecimal condicionCompra4, Integer bonificacionUnidadesDe, Integer bonificacionUnidadesPor,
                                                  boolean faltantePedidoPrevio, Calendar fecha, Calendar hora, BigDecimal stock1,
                                                  BigDecimal stock2, BigDecimal reponer, BigDecimal saldo, String motivo, String observacion, String stockActualyAcumulado) {

        super(productoId, nombreProducto, cantidad, proveedorId, proveedor, stock, stockPendiente, costo, precioVenta,
                precioPromedioPonderado, null, reponer, saldo, motivo, observacion, aStock, null, null);

        this.codBarras = codBarras;
        this.reponer = reponer;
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
        this.stockActualyAcumulado = stockActualyAcumulado;

        // Besides zeroing the count, this flags a freshly built row as modified, because
        // realizarCalculos always calls setModificado(true).
        setNuevoConteo(BigDecimal.ZERO);

        setSaldo(cantidad);
    }

    // Blank row for manual entry. It has no ItemValor, so NuevoEditableChecker opens the code and
    // name cells for editing. cantidad starts at ZERO so realizarCalculos yields saldo 0, and so
    // setCantidad can call equals on it without a null.
    public ItemRecibirMovimientosDepositosGridRow() {
        this.productoId = 0L;
        this.nombreProducto = "";
        this.cantidad = BigDecimal.ZERO;
        setNuevoConteo(BigDecimal.ZERO);
        setSaldo(cantidad);
    }

    // Maps an ItemValor into the long constructor. iv, its product and its quantity must be
    // non-null. The supplier id and name come from the value's entity, or are null when either is
    // missing. aStock is the deposit number as text, or "". The suggested sale price (or zero)
    // fills costo. precioVenta is quantity times that price, e.g. 3 × 10.50 = 31.50. fecha and
    // hora both take the creation date. Most other figures are zero or fixed literals.
    public ItemRecibirMovimientosDepositosGridRow(ItemValor iv) {
        this(iv.getProducto().getId(), iv.getProducto().getNombre(), iv.getProducto().getCodigoExterno(),
                iv.getCantidad(),
                iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad().getId() : null,
                iv.getValor() != null && iv.getValor().getEntidad() != null ? iv.getValor().getEntidad()
                        .getNombreCorto() : null,
                iv.getNroDeposito() != null
                        ? String.valueOf(iv.getNroDeposito())
                        : "",
                BigDecimal.ZERO,
                BigDecimal.ZERO,
                iv.getProducto().getPrecioVentaSugerido() != null ? iv.getProducto().getPrecioVentaSugerido()
                        : BigDecimal.ZERO,
                "ESP.MED.", iv.getProducto().getFabricante() != null ? iv.getProducto().getFabricante().getNombre()
                : "", "ESTAN", iv.getCantidad().multiply(
                iv.getProducto().getPrecioVentaSugerido() != null ? iv.getProducto().getPrecioVentaSugerido()
                        : BigDecimal.ZERO),
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                "CTE", "", BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, Integer.valueOf(0),
                Integer.valueOf(0), false, iv.getFechaCreacion(), iv.getFechaCreacion(), BigDecimal.ZERO,
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "", "",
                iv.getProducto().getStockActualyAcumulado());
        // Set after this(...) so the editable checkers see this ItemValor; NuevoEditableChecker
        // therefore returns false for these rows.
        this.itemValor = iv;
        // Reads the product value a second time; any exception is ignored and the value passed to
        // the constructor stays.
        try {
            this.stockActualyAcumulado = iv.getProducto().getStockActualyAcumulado();
        } catch (Exception e) {
        }
    }

    // Natural order is by product name, compared as plain strings (case-sensitive). The name on
    // this row must not be null.
    @Override
    public int compareTo(ItemRecibirMovimientosDepositosGridRow row) {
        return this.getNombreProducto().compareTo(row.getNombreProducto());
    }

    public void setProductoCodigo(ProductoCodigo productoCodigo) {
        this.productoCodigo = productoCodigo;
    }

    public ProductoCodigo getProductoCodigo() {
        return productoCodigo;
    }

    // Editable only on manual rows (no ItemValor). The background turns light yellow when
    // cantUnificadaArchivo is TRUE.
    @GridColumn(label = "C\u00f3digo de Barras", editableChecker = NuevoEditableChecker.class, width = 200, wrapText = false, sortable = true, cellColor = CantidadUnifiadaArchivoCellColor.class)
    public String getCodBarras() {
        return this.codBarras;
    }

    // Edits pass through ProductoNombreValidator, which requires at least three characters once
    // '%' signs and surrounding spaces are removed.
    @GridColumn(label = "Producto", editableChecker = NuevoEditableChecker.class, dataValidator = ProductoNombreValidator.class, width = 300, wrapText = false, sortable = true, cellColor = CantidadUnifiadaArchivoCellColor.class)
    public String getNombreProducto() {
        return nombreProducto;
    }

    @GridColumn(label = "Fabricante", width = 120, wrapText = false, sortable = true, cellColor = CantidadUnifiadaArchivoCellColor.class)
    public String getFabricante() {
        return this.fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    @GridColumn(label = "Cantidad", width = 80, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
    public BigDecimal getCantidad() {
        return cantidad;
    }

    // Acts only when the new amount differs from the stored one. BigDecimal.equals also compares
    // scale, so 5 versus 5.00 counts as a change. A change flags the row modified, copies the
    // amount into reponer and zeroes saldo without recomputing it. For example, going from 10 to 8
    // gives reponer 8 and saldo 0 until the next setNuevoConteo(3) makes saldo 5. The stored
    // cantidad must be non-null.
    @Override
    public void setCantidad(BigDecimal cantidad) {
        if (!this.cantidad.equals(cantidad)) {
            setModificado(true);
            setReponer(cantidad);
            setSaldo(BigDecimal.ZERO);
        }
        this.cantidad = cantidad;
    }

    // Builds the displayed stock as text. It prefers the product's accumulated-stock value when
    // present. Otherwise it uses the product's stockActual, but only if the movements are flagged
    // loaded; it falls back to 0. The reserved-stock text is appended in every case when the
    // parameter is on.
    @GridColumn(label = "Stock Actual", sortable =  true, width = 80, hAlign = GridColumn.HorizontalAlignment.RIGHT,numberFormatPattern = "#,##0"  )
    public String getStockActualyAcumulado() {
        String stockReservado = "";
        if(USO_STOCK_RESERVADO) {
            stockReservado = getStockReservado();
        }


        ItemValor itemValor = getItemValor();
        try {
            // An exception here is printed and the method falls through to the numeric path below.
            if(existeStockActualyAcumulado(itemValor)){
                return itemValor.getProducto().getStockActualyAcumulado() + stockReservado;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        BigDecimal ret = null;
        // A product whose movements are not loaded leaves ret null, which becomes zero just below.
        if(itemValor != null && itemValor.getProducto() != null){
            if(itemValor.getProducto().isLoadedMovimientosStockActuales()
                    && itemValor.getProducto().getStockActual() != null )
                ret = itemValor.getProducto().getStockActual();
        }else{
            ret = BigDecimal.ZERO;
        }
        if(ret == null)
            ret = BigDecimal.ZERO;

        // intValue truncates toward zero, so 7.9 is shown as "7" and -2.5 as "-2".
        return Integer.valueOf(ret.intValue()).toString() + stockReservado;
    }

    @GridColumn(label = "Saldo", width = 70, wrapText = false, sortable = true, numberFormatPattern = "#,##0", cellColor = CantidadUnifiadaArchivoCellColor.class)
    public BigDecimal getSaldo() {
        return saldo;
    }

    public Long getProveedorId() {
        return proveedorId;
    }

    public String getProveedor() {
        return this.proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    public String getaStock() {
        return this.aStock;
    }

    public void setaStock(String aStock) {
        this.aStock = aStock;
    }

    public BigDecimal getStockActual() {
        return stockActual;
    }

    // True only when the item, its product and the product's accumulated-stock value are all
    // non-null.
    private boolean existeStockActualyAcumulado(ItemValor itemValor){
        if(itemValor == null)return false;
        if(itemValor.getProducto() == null)return false;
        if(itemValor.getProducto().getStockActualyAcumulado() == null)return false;
        return true;
    }

    // Also reruns realizarCalculos, which flags the row modified and recomputes saldo even though
    // stockActual is not part of that formula.
    public void setStockActual(BigDecimal stockActual) {
        this.stockActual = stockActual;
        realizarCalculos();
    }

    public BigDecimal getDiferencia() {
        return this.diferencia;
    }

    public void setDiferencia(BigDecimal diferencia) {
        this.diferencia = diferencia;
    }

    // Editable only when the row's ItemValor carries the response code "EDITA".
    @GridColumn(label = "Recibidas", editableChecker = EditaEditableChecker.class, width = 80, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
    public BigDecimal getNuevoConteo() {
        return nuevoConteo;
    }

    // Every call recomputes saldo. For example, cantidad 10 and a count of 4 give saldo 6; a null
    // count counts as zero.
    public void setNuevoConteo(BigDecimal nuevoConteo) {
        this.nuevoConteo = nuevoConteo;
        realizarCalculos();
    }

    public void setStockPendiente(BigDecimal stockPendiente) {
        this.stockPendiente = stockPendiente;
    }

    public BigDecimal getCosto() {
        return costo;
    }

    public String getRubro() {
        return this.rubro;
    }

    public void setRubro(String rubro) {
        this.rubro = rubro;
    }

    public String getUbicacion() {
        return this.ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    // Sale price is quantity times unit cost, e.g. 4 × 2.50 = 10.00; both arguments must be
    // non-null.
    public void setPrecioVenta(BigDecimal cantidad, BigDecimal precioCosto) {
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

    // A row is valid only with an ItemValor that has a product, plus a non-null cantidad and
    // motivo. A blank row from the no-argument constructor fails until an ItemValor is attached.
    @Override
    public boolean isValid() {
        boolean valid = true;
        if (getItemValor() == null || getItemValor().getProducto() == null || getCantidad() == null || getMotivo() == null) {
            valid = false;
        }
        return valid;
    }

    // saldo = cantidad − nuevoConteo, with null treated as zero. It goes negative when more is
    // received than expected, e.g. 5 − 7 = −2. The row is flagged modified on every call.
    private void realizarCalculos() {

        setModificado(true);

        BigDecimal saldo = (getCantidad() != null ? getCantidad() : BigDecimal.ZERO);
        saldo = saldo.subtract(getNuevoConteo() != null ? getNuevoConteo() : BigDecimal.ZERO);

        setSaldo(saldo);
    }

    public Boolean getCantUnificadaArchivo() {
        return cantUnificadaArchivo;
    }

    // Grants editing only when the response code is exactly "EDITA"; a missing ItemValor or code
    // means read-only.
    public static class EditaEditableChecker implements EditableChecker<ItemRecibirMovimientosDepositosGridRow> {
        public boolean check(final ItemRecibirMovimientosDepositosGridRow row) {
            if (row.getItemValor() != null && row.getItemValor().getCodigoRta() != null && "EDITA".equals(row.getItemValor().getCodigoRta()))
                return true;
            else
                return false;
        }
    }
    // Editable only for rows without an ItemValor, which are those created blank for manual entry.
    public static class NuevoEditableChecker implements EditableChecker<ItemRecibirMovimientosDepositosGridRow> {
        public boolean check(final ItemRecibirMovimientosDepositosGridRow row) {
            if (row.getItemValor() == null)
                return true;
            else
                return false;
        }
    }
    // Rule for the product name cell. null is accepted only when the row has no name yet. Any
    // other value is cast to String, stripped of '%' and trimmed, and must keep at least three
    // characters: "%ab%" becomes "ab" and is rejected, while " abc " is accepted.
    public static class ProductoNombreValidator implements DataValidator<ItemRecibirMovimientosDepositosGridRow> {
        public boolean validate(Object newValue,ItemRecibirMovimientosDepositosGridRow row) {



            if (newValue == null) {
                if (row.nombreProducto != null && !row.nombreProducto.isEmpty()) {
                    return false;
                }
                return true;
            }

            if (((String) newValue).replaceAll("%", "").trim().length() >= 3) {
                return true;
            } else {
                return false;
            }
        }
    }

    // Highlights cells light yellow only when cantUnificadaArchivo is TRUE; null or FALSE keeps
    // the grid default, and the foreground is never changed.
    public static class CantidadUnifiadaArchivoCellColor implements CellColor<ItemRecibirMovimientosDepositosGridRow> {

        public Color getBackgroundColor(final ItemRecibirMovimientosDepositosGridRow row) {
            if (row.getCantUnificadaArchivo() != null && row.getCantUnificadaArchivo())
                return GUIHelper.COLOR_LIGHT_YELLOW;
            else
                return null;
        }

        public Color getForegroundColor(final ItemRecibirMovimientosDepositosGridRow row) {
            return null;
        }
    }

    // Traceability data is not kept on this row: the getter returns null and the setter discards
    // its argument.
    @Override
    public DatosTrazabilidad getDatosTrazabilidad() {
        return null;
    }

    @Override
    public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {

    }

}
