/*
 * Shows one sale item as a grid row. Each annotated getter is a column, and every getter finds the
 * item again through the static model by its occurrence number instead of holding a reference.
 * Unit values build on each other: gross price minus per-unit affiliate discounts gives the
 * partial; minus per-unit agreement coverage gives the client's unit; minus the courtesy amount
 * gives the final unit, which times quantity is the total to pay. The nested checker, validator,
 * color and tooltip classes receive the row and call back into its getters. setModel must run
 * before any row is built, and setLocalSession before the courtesy tooltip shows.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.auditoria.AuditoriaEvent;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.valor.ShowColumnVale;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.IDeletableGridRow;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.producto.IPrecioCalculado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * En esta clase se encapsula lo necesario para usar un {@link ItemValor}
 * dentro de la Grilla de la Operación. Cada {@link ItemValor} que se cargue al
 * FTPOS es dibujado en pantalla como una fila.
 * 
 * Se definen las columnas que se muestran (y su configuración), usando las
 * anotaciones
 * 
 * NOTA. el {@link ItemValor} que representa el item de la fila, NO se guarda en
 * ningún referencia del GridRow, se lo debe buscar cada vez.
 */
@GridColumnOrder(order = {
        ItemValorGridRow.COL_NOMBRE_PRODUCTO,
        ItemValorGridRow.COL_CANTIDAD,
        ItemValorGridRow.COL_STOCK,
        ItemValorGridRow.COL_VALE,
        ItemValorGridRow.COL_PRECIO_UNITARIO_BRUTO,
        ItemValorGridRow.COL_DESC_PORC,
        ItemValorGridRow.COL_DESC_MONTO,
        ItemValorGridRow.COL_UNITARIO_PARCIAL,
        ItemValorGridRow.COL_UNITARIO_A_CARGO_CONVENIOS_UNIDADES,
        ItemValorGridRow.COL_UNITARIO_A_CARGO_CONVENIOS_PORCENTAJE,
        ItemValorGridRow.COL_UNITARIO_A_CARGO_CONVENIOS_MONTO,
        ItemValorGridRow.COL_UNITARIO_A_CARGO_CLIENTE,
        ItemValorGridRow.COL_UNITARIO_FINAL_A_CARGO_CLIENTE,
        ItemValorGridRow.COL_UNITARIO_DESCUENTO_AUTOMATICO_PORCENTAJE,
        ItemValorGridRow.COL_UNITARIO_DESCUENTO_AUTOMATICO,
        ItemValorGridRow.COL_TOTAL_A_ABONAR,
        ItemValorGridRow.COL_TOTAL_CONVENIO,
        ItemValorGridRow.COL_TOTAL_IMPONIBLE,
        ItemValorGridRow.COL_TOTAL_BRUTO,
        ItemValorGridRow.COL_TIPO_IVA,
        ItemValorGridRow.COL_IVA})
public abstract class ItemValorGridRow implements DefaultFTPosConfiguredGridRow, IDeletableGridRow {
    // Obtained through getClass(), so messages are logged under the concrete subclass. Marked
    // transient so it is left out of serialization.
    protected final transient Logger logger = Logger.getLogger(getClass());
    // constantes para identificar
    // diferentes columnas
    public final static String COL_NOMBRE_PRODUCTO = "nombreProducto";
    // Each value equals the property name of one annotated getter, for example cantidad for
    // getCantidad and unitarioGentilezaPorc for getUnitarioGentilezaPorc. The class-level order
    // annotation lists these constants to lay the columns out from left to right.
    public final static String COL_CANTIDAD = "cantidad";
    public final static String COL_PRECIO_UNITARIO_BRUTO = "precioUnitarioBruto";
    public final static String COL_DESC_PORC = "unitarioGentilezaPorc";
    public final static String COL_DESC_MONTO = "unitarioGentilezaMonto";
    public final static String COL_UNITARIO_A_CARGO_CONVENIOS_UNIDADES = "unitarioACargoConveniosUnidades";
    public final static String COL_UNITARIO_A_CARGO_CONVENIOS_PORCENTAJE = "unitarioACargoConveniosPorcentaje";
    public final static String COL_UNITARIO_A_CARGO_CONVENIOS_MONTO = "unitarioACargoConveniosMonto";
    public final static String COL_STOCK = "stock";
    public final static String COL_VALE = "vale";
    public final static String COL_UNITARIO_PARCIAL = "unitarioParcial";
    public final static String COL_UNITARIO_A_CARGO_CLIENTE = "unitarioACargoCliente";
    public final static String COL_UNITARIO_FINAL_A_CARGO_CLIENTE = "unitarioFinalACargoCliente";
    public final static String COL_UNITARIO_DESCUENTO_AUTOMATICO = "unitarioDescuentoAutomatico";
    public final static String COL_UNITARIO_DESCUENTO_AUTOMATICO_PORCENTAJE = "unitarioDescuentoAutomaticoPorcentaje";
    public final static String COL_TOTAL_A_ABONAR = "totalAAbonar";
    public final static String COL_TOTAL_CONVENIO = "totalConvenio";
    public final static String COL_TOTAL_IMPONIBLE = "totalImponible";
    public final static String COL_TOTAL_BRUTO = "totalBruto";
    public final static String COL_TIPO_IVA = "tipoIva";
    public final static String COL_IVA = "iva";
    // Key used by getItemValor to find this row's item in the operation. Set in the constructor
    // and changed only by renumerar.
    private Short numeroItem;
    // Text held for a row that has no resolved product yet. getNombreProducto prefers the item's
    // printable name once a product exists.
    private String nombreProducto;
    // Shared by every row and every nested checker. It is assigned only through setModel, and
    // getItemValor dereferences it on each call.
    private static OperacionModel model;
    // sesión usada para obtener el usuario en los tool tips
    private static ILocalSession localSession;
    // Stored and returned as given. setNombreProducto clears it when the name becomes null or
    // empty.
    private DatosTrazabilidad datosTrazabilidad;
    // indica si el item ya fue eliminado o no
    // no es una información que se persista
    private boolean deleted = false;
    // Plain flag, only set and read through its accessors here.
    private boolean importePorVentaMostradorSolicitado = false;
    // These three parameter values are read once, when the class loads, so every row sees the same
    // values for the life of the class.
    private final static boolean USA_TNS_BRASIL = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
    private final static boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();
    private final static boolean muestraTooltipCompleto = Parametro.getManagerInstance().getMuestraTooltipCompleto();
    // solo lectura significa que ningún dato de la fila se puede modificar (incluido el producto)
    private boolean soloLectura = false;

    // Only the occurrence number is taken from the argument. A null number stops construction with
    // a RuntimeException, because a row without a number could never find its item again.
    public ItemValorGridRow(ItemValor itemValor) {
        this.numeroItem = itemValor.getNumeroOcurrencia();
        if (numeroItem == null) {
            throw new RuntimeException("Item sin número de orden!");
        }
        // The name is copied from the item found through the model, not from the argument. A row
        // built before its item is in the operation's voucher therefore starts with a null name.
        ItemValor iv = getItemValor();
        if (iv != null && iv.getProducto() != null) {
            setNombreProducto(iv.getNombreLargoImprimible());
        }
    }

    public Short getNumeroItem() {
        return numeroItem;
    }

    // Asks the item's Valor to assign the next occurrence number and then copies that number back.
    // Without the copy, later lookups would search under the old number and return null. If the
    // item cannot be found, the row keeps its current number.
    void renumerar() {
        ItemValor itemValor = getItemValor();
        if (itemValor == null) {
            return;
        }
        itemValor.getValor().asignarSiguienteNumeroOcurrencia(itemValor);
        numeroItem = itemValor.getNumeroOcurrencia();
    }

    // Walks model, operation adapter, voucher adapter and then the item by number, and returns
    // null at the first missing step. A missing operation is logged as an error and the other
    // misses at debug level. Almost every getter calls this, so drawing one row performs many
    // lookups.
    public ItemValor getItemValor() {
        if (model.getOperacionAdapter() == null) {
            logger.error("Modelo sin Operación!");
            return null;
        }
        OperacionValorAdapter ovaComprobante = model.getOperacionAdapter().getOperacionValorComprobante();
        if (ovaComprobante == null) {
            logger.debug("Operación sin comprobante!");
            return null;
        }
        // findItemPrimerValor is searched with the row's current number, which is why renumerar
        // must refresh that number.
        ItemValor itemValor = ovaComprobante.findItemPrimerValor(numeroItem);
        if (itemValor == null) {
            logger.debug("Número de ítem " + numeroItem + " no presente en el modelo!");
        }
        return itemValor;
    }

    // Null when the item is missing or is not an ItemFactura, so callers need no instanceof check
    // of their own.
    public ItemFactura getItemFactura() {
        ItemValor itemValor = getItemValor();
        if (itemValor instanceof ItemFactura) {
            return (ItemFactura) itemValor;
        }
        return null;
    }

    // Null when the item is missing or is not an ItemFacturaVenta. The agreement and courtesy
    // columns that go through this return null or zero for other item types.
    public ItemFacturaVenta getItemFacturaVenta() {
        ItemValor itemValor = getItemValor();
        if (itemValor instanceof ItemFacturaVenta) {
            return (ItemFacturaVenta) itemValor;
        }
        return null;
    }

    public void setDatosTrazabilidad(DatosTrazabilidad datosTrazabilidad) {
        this.datosTrazabilidad = datosTrazabilidad;
    }

    public DatosTrazabilidad getDatosTrazabilidad() {
        return datosTrazabilidad;
    }

    public void setSoloLectura(boolean soloLectura) {
        this.soloLectura = soloLectura;
    }
    // ---------- columnas

    /**
     * producto
     */
    @GridColumn(editableChecker = ProductoNombreEditableChecker.class,
            dataValidator = ProductoNombreValidator.class,
            width = 250,
            label = "@@producto",
            hAlign = GridColumn.HorizontalAlignment.LEFT,
            wrapText = true,
            cellColor = ProductoColor.class)
    public String getNombreProducto() {
        // Once a product is set, the item's printable long name is shown instead of whatever text
        // was typed into the row.
        return hayProducto() ? getItemValor().getNombreLargoImprimible() : nombreProducto;
    }

    // A null or empty name also drops the traceability data, so clearing the cell leaves no data
    // tied to the old product.
    public void setNombreProducto(String nombreProducto) {
        this.nombreProducto = nombreProducto;
        // si se borran el nombre, también borra la trazabilidad
        if (StringUtils.isEmpty(nombreProducto)) {
            setDatosTrazabilidad(null);
        }
    }

    public Producto getProducto() {
        // The item is looked up twice, once for the null check and once for the product.
        return getItemValor() != null ? getItemValor().getProducto() : null;
    }

    // Depends on getProducto, so it is false both when the item is missing and when the item has
    // no product.
    private boolean hayProducto() {
        if (getProducto() != null) {
            return true;
        }
        return false;
    }

    /**
     * cambia el producto del item, junto con la cantidad y la cantidad en vale
     */
    public void setProducto(Producto producto, BigDecimal cantidad, BigDecimal cantidadEnVale) {
        // si es el mismo producto, no hace nada
        if (hayProducto() && getProducto().equals(producto)) {
            // Returns early when the same product is already set, so quantity, vale and discount
            // stay as they are. With no current product, even a null argument goes on to the reset
            // below.
            return;
        }
        // CAMBIÓ EL PRODUCTO
        // seteo el cambio
        getItemValor().setProductoConVale(producto);
        // veo si hay cantidad
        cantidad = BigDecimalUtils.nullValue(cantidad, BigDecimal.ONE);
        // A null quantity defaults to one, so setProducto(p, null, null) leaves a quantity of 1.
        // With a product, the name is refreshed from the item before the quantity is set. With
        // null, the price is cleared and the quantity set to zero whatever quantity was passed.
        if (producto != null) {
            // si hay producto, seteo el nombre según el item
            setNombreProducto(getItemValor().getNombreLargoImprimible());
            // y la cantidad recibida, o sino 1
            setCantidad(cantidad);
        } else {
            // caso contrario si no hay producto, seteo null el precio
            setPrecioUnitarioBruto(null);
            setCantidad(BigDecimal.ZERO);
        }
        // resetea el descuento del item
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        // The discount is reset only for ItemFacturaVenta items, so a discount given on the
        // previous product does not carry over to the new one.
        if (itemFacturaVenta != null) {
            itemFacturaVenta.setDescuento(BigDecimal.ZERO);
        }
        // The vale quantity is set last, after the quantity, from cantidadEnVale passed through
        // the one-argument nullValue.
        setVale(BigDecimalUtils.nullValue(cantidadEnVale));
    }

    /**
     * cantidad
     */
    @GridColumn(
            label = "@@Cant",
            editableChecker = CantidadEditableChecker.class,
            dataValidator = GranelValidator.class,
            width = 50,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0",
            toolTipText = "@@Cantidad")
    public BigDecimal getCantidad() {
        // Null when the item cannot be found, which the derived totals treat as missing.
        return getItemValor() != null ? getItemValor().getCantidad() : null;
    }

    /**
     * setter cantidad
     */
    public void setCantidad(BigDecimal cantidad) {
        // Sets the item's quantity first and then copies it to each modifier whose agreement does
        // not force coverage. The loop casts every modifier to ItemConvenio.
        ItemValor itemValor = getItemValor();
        itemValor.setCantidad(cantidad);
        // actualiza también la cantidad de los modificadores sin cobertura forzada
        for (Iterator iterator = itemValor.getItemsModificadores().iterator(); iterator.hasNext();) {
            ItemConvenio m = (ItemConvenio) iterator.next();
            // isNotTrue treats a null flag as not forced. For example, with a quantity of 3 and
            // two agreements of which one forces coverage, only the other agreement's quantity
            // becomes 3.
            if (BooleanUtils.isNotTrue(m.getConvenio().isCoberturaForzada())) {
                m.setCantidad(cantidad);
            }
        }
    }

    /**
     * unitario bruto
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioBrutoLabel",
            editableChecker = PrecioEditableChecker.class,
            dataValidator = MayorACeroValidator.class,
            cellColor = PrecioUnitarioBrutoCellColor.class,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioBruto",
            cellToolTipText = PrecioUnitarioBrutoToolTipText.class)
    public BigDecimal getPrecioUnitarioBruto() {
        // The gross unit price is the item's price, or null without an item. The cell color, the
        // validators and the percentage and partial columns all start from this value.
        return getItemValor() != null ? getItemValor().getPrecio() : null;
    }

    public void setPrecioUnitarioBruto(BigDecimal precio) {
        // Sets only the unit price. editarPrecioUnitarioBruto is the path that also marks the item
        // edited and updates the calculated price.
        getItemValor().setPrecioUnitario(precio);
    }

    /**
     * Si el precio cambió, lo asigna como precio unitario y original del item,
     * lo marca como editado y registra en el precio calculado que el precio fue
     * definido por el usuario.
     */
    public void editarPrecioUnitarioBruto(ItemValor itemValor, BigDecimal precioAnterior, BigDecimal precioNuevo) {
        // Counts as an edit when either value is null or the two differ by BigDecimalUtils.equals.
        // For example, 10.00 to 12 is an edit, while the same value twice does nothing.
        boolean editado = precioNuevo == null || precioAnterior == null || !BigDecimalUtils.equals(precioNuevo, precioAnterior);
        if (editado) {
            // al cambiar el precio,
            // resetea los descuentos del precio base
            itemValor.resetearDescuentosPrecioBase();
            itemValor.setPrecioUnitarioYOriginal(precioNuevo);
            itemValor.setEditado(Boolean.TRUE);
            IPrecioCalculado precioCalculado = itemValor.getPrecioCalculado();
            if (precioCalculado != null) {
				/*
				 * al editar el precio en el grid se indica:
				 * - que no se utilizó un tipo de precio
				 * - y que se definió precio editando el original calculado
				 */
                precioCalculado.setTipoPrecioUtilizado(null);
                precioCalculado.setPrecioParaVender(precioNuevo);
            }
        }
    }

    /**
     * stock
     */
    @GridColumn(label = "@@Stock",
            width = 80,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            dataValidator = GranelValidator.class,
            numberFormatPattern = "#,##0")
    public String getStock() {
        // Builds the text as a stock figure followed by the reserved suffix. The accumulated stock
        // string is used as it is when present. Any exception on that path is printed and the code
        // falls back to the current stock for the item's Valor.
        ItemValor itemValor = getItemValor();
        String stockReservado = getStockReservado();
        try {
            if (existeStockActualyAcumulado(itemValor)) {
                return getProducto().getStockActualyAcumulado() + stockReservado;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BigDecimal ret = null;
        if (itemValor != null && hayProducto()) {
            // The current stock is read only when the product's stock movements are loaded and
            // return a value; otherwise the fallback below leaves zero.
            if (getProducto().isLoadedMovimientosStockActuales() && getProducto().getStockActual(itemValor.getValor()) != null) {
                ret = getProducto().getStockActual(itemValor.getValor());
            }
        } else {
            // Without an item or a product the stock shows as zero instead of blank.
            ret = BigDecimal.ZERO;
        }
        if (ret == null) {
            ret = BigDecimal.ZERO;
        }
        // intValue truncates the fraction. For example, 12.7 with 3 reserved is shown as "12 (3)".
        return Integer.valueOf(ret.intValue()).toString() + stockReservado;
    }

    // True only when an item and a product exist and the product reports an accumulated stock
    // value.
    private boolean existeStockActualyAcumulado(ItemValor itemValor) {
        if (itemValor != null && hayProducto()) {
            if (getProducto().getStockActualyAcumulado() != null) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    // Gives an empty suffix when reserved stock is switched off by parameter, when the row has no
    // name, or when the nearest node's reserved quantity is zero. Otherwise it gives " (n)" with
    // the whole part, for example " (3)" for 3.6.
    private String getStockReservado() {
        if (!USO_STOCK_RESERVADO) {
            return "";
        }
        if (getNombreProducto() != null && !getNombreProducto().isEmpty()) {
            BigDecimal stockReservado = BigDecimal.ZERO;
            if (hayProducto() && getProducto().getNodoPorProductoMasCercano() != null
                    && BigDecimalUtils.nonZero(getProducto().getNodoPorProductoMasCercano().getStockReservado())) {
                stockReservado = getProducto().getNodoPorProductoMasCercano().getStockReservado();
            }
            if (BigDecimalUtils.zero(stockReservado)) {
                return "";
            } else {
                return " (" + Integer.valueOf(stockReservado.intValue()).toString() + ")";
            }
        } else {
            return "";
        }
    }

    /**
     * total bruto
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalBruto",
            width = 80,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00")
    public BigDecimal getTotalBruto() {
        // The item's own total, shown as stored and not rebuilt from the unit columns.
        return getItemValor() != null ? getItemValor().getTotal() : null;
    }

    @Override
    public String toString() {
        // Reflection lists the instance fields such as numeroItem, nombreProducto and the flags.
        // Static fields such as the model are left out by ToStringBuilder's default.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
    }

    // VALE
    /**
     * cantidad a realizar como vales
     */
    @GridColumn(label = "@@Vale",
            editableChecker = ValeEditableChecker.class,
            width = 50,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0",
            showColumn = ShowColumnVale.class)
    public BigDecimal getVale() {
        // Null without an item; ValeEditableChecker decides when this cell can be edited.
        return getItemValor() != null ? getItemValor().getCantidadEnVale() : null;
    }

    /**
     * setter vale
     * 
     */
    public void setVale(BigDecimal vale) {
        // Sets the item's vale quantity directly; setProducto calls this after changing the
        // product.
        getItemValor().setCantidadEnVale(vale);
    }

    /**
     * unitario descuentos
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioDescuentoAutomaticoLabel",
            editableChecker = FalseEditable.class,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioDescuentoAutomatico",
            cellToolTipText = UnitarioDescuentoAutomaticoToolTipText.class)
    public BigDecimal getUnitarioDescuentoAutomatico() {
        // Adds up the per-unit affiliate discount over the agreement modifiers, dividing each
        // discount by that modifier's quantity at scale 17, half up. Promotions divide by the
        // row's quantity instead. For example, a discount of 6 over quantity 3 plus a promotion
        // discount of 4 with a row quantity of 2 gives 2 + 2 = 4.
        BigDecimal dtoTotal = BigDecimal.ZERO;
        if (getItemValor() == null) {
            return null;
        }
        for (ItemValor iv : getItemValor().getItemsModificadores()) {
            if (iv instanceof ItemConvenio) {
                ItemConvenio ic = (ItemConvenio) iv;
                BigDecimal dtoAfiliado = ic.getDescuentoAfiliado();
                BigDecimal cantidad = ic.getCantidad();
                if (ic instanceof ItemPromocion) {
                    cantidad = getCantidad();
                }
                // Modifiers with a null discount or a zero, negative or null quantity are skipped,
                // which also avoids dividing by zero.
                if (dtoAfiliado != null && BigDecimalUtils.positive(cantidad)) {
                    dtoTotal = dtoTotal.add(dtoAfiliado.divide(cantidad, 17, BigDecimal.ROUND_HALF_UP));
                }
            }
        }
        return dtoTotal;
    }

    /**
     * porcentaje unitario de descuentos
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioDescuentoAutomaticoPorcentajeLabel",
            editableChecker = FalseEditable.class,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioDescuentoAutomaticoPorcentaje",
            cellToolTipText = UnitarioDescuentoAutomaticoToolTipText.class)
    public BigDecimal getUnitarioDescuentoAutomaticoPorcentaje() {
        // Turns the per-unit discount into a percentage of the gross price. For example, 4 on a
        // price of 40 gives 10. A null or zero price returns zero instead of dividing.
        BigDecimal precioTotal = getPrecioUnitarioBruto();
        if (BigDecimalUtils.nonZero(precioTotal)) {
            return getUnitarioDescuentoAutomatico()
                    .divide(precioTotal, 17, BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(100));
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * unitario parcial: unitario bruto menos descuentos automáticos
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioParcialLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioParcial")
    public BigDecimal getUnitarioParcial() {
        // Gross price minus the per-unit automatic discount, for example 40 − 4 = 36. Zero when
        // either value is null, such as when the row has no item.
        if (getPrecioUnitarioBruto() != null && getUnitarioDescuentoAutomatico() != null) {
            return getPrecioUnitarioBruto().subtract(getUnitarioDescuentoAutomatico());
        } else {
            return BigDecimal.ZERO;
        }
    }

    // POR UNIDAD
    /**
     * cantidad de unidades a cargo de los convenios que cubren el item
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosUnidadesLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosUnidades",
            cellToolTipText = UnitarioACargoConveniosUnidadesToolTipText.class,
            cellColor = UnitarioACargoConveniosUnidadesCellColor.class)
    public BigDecimal getUnitarioACargoConveniosUnidades() {
        // Returns the quantity of the last modifier, in iteration order, that has a nonzero
        // quantity and a nonzero coverage or discount. The result is zero when no modifier
        // qualifies and null for items that are not ItemFacturaVenta.
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null) {
            BigDecimal mayor = BigDecimal.ZERO;
            for (ItemConvenio ic : itemFacturaVenta.getItemsModificadores()) {
                if (BigDecimalUtils.nonZero(ic.getCantidad()) && (BigDecimalUtils.nonZero(ic.getPorcentajeCobertura()) || BigDecimalUtils.nonZero(ic
                        .getDescuentoAfiliado()))) {
                    mayor = ic.getCantidad();
                }
            }
            return mayor;
        } else {
            return null;
        }
    }

    // Tints the cell a darker yellow when agreements cover a positive number of units that differs
    // from the item's quantity. For example, 2 covered units on a quantity of 3 are tinted, while
    // 3 of 3 are not.
    public static class UnitarioACargoConveniosUnidadesCellColor implements CellColor<ItemValorGridRow> {
        @Override
        public Color getBackgroundColor(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            BigDecimal uaccUnidades = row.getUnitarioACargoConveniosUnidades();
            if (BigDecimalUtils.positive(uaccUnidades)
                    // si difiere de la cantidad del item
                    && BigDecimalUtils.different(row.getCantidad(), uaccUnidades)) {
                return GUIHelper.getDarkerColor(GUIHelper.COLOR_LIGHT_YELLOW, 0.1f);
            }
            return null;
        }

        @Override
        public Color getForegroundColor(ItemValorGridRow row) {
            return null;
        }
    }

    // Uses the large fixed font so that the quantity and observation columns in the text line up.
    public static class UnitarioACargoConveniosUnidadesToolTipText extends ToolTipTextAdapter<ItemValorGridRow> {
        @Override
        public String getText(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            return row.getUnitarioACargoConveniosUnidadesToolTipText();
        }

        public Font getFont() {
            return getFixedFont();
        }
    }

    /**
     * fuente fija grande
     */
    public static Font getFixedFont() {
        // Shared by the tooltip adapters that need aligned columns.
        return ApplicationConfigurations.FIXED_FONT_LARGE;
    }

    /**
     * máximo descuento por item del usuario de la sesión
     */
    private String getUnitarioGentilezaPorcToolTipText() {
        // Reads the maximum item discount of the session user. It returns null when that maximum
        // is not set, and it requires setLocalSession to have been called.
        if (localSession.getUsuarioSesion().getMaximoDescuentoItem() == null) {
            return null;
        }
        String text = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioGentilezaPorcToolTipText";
        return MessagesManager.tra(text, new String[] { localSession.getUsuarioSesion().getMaximoDescuentoItem().toString() });
    }

    // Goes through all agreements of the operation and keeps those that report, for this item
    // number, a nonzero quantity and a nonzero coverage or discount. It then prints a header and
    // one line per kept agreement. A zero or negative item number keeps none.
    private String getUnitarioACargoConveniosUnidadesToolTipText() {
        ItemValor itemValor = getItemValor();
        if (itemValor != null) {
            Short nroIC = itemValor.getNumeroOcurrencia();
            StringBuffer tt = new StringBuffer();
            Formatter printf = new Formatter(tt);
            List<OperacionValorAdapterConvenio> convenios = model.getOperacionAdapter().getConvenios();
            List<OperacionValorAdapterConvenio> aMostrar = new ArrayList<OperacionValorAdapterConvenio>(convenios.size());
            // para cada convenio de la operación
            for (OperacionValorAdapterConvenio ova : convenios) {
                // si aplica para este número de ítem y tiene info:
                if (nroIC.shortValue() > 0 && BigDecimalUtils.nonZero(ova.getCantidad(nroIC)) && (BigDecimalUtils
                        .nonZero(ova.getPorcentajeCobertura(nroIC)) || BigDecimalUtils.nonZero(ova.getDescuentoAfiliado(nroIC)))) {
                    aMostrar.add(ova);
                }
            }
            // encabezado y una línea por convenio a mostrar
            for (OperacionValorAdapterConvenio ova : aMostrar) {
                // The first kept agreement writes the header, which ends in a newline. Later ones
                // add a newline before their own line, so the text never ends with a blank line.
                if (tt.toString().isEmpty()) {
                    printf.format("%1$10s %2$s\n", MessagesManager.tra("@@cantidad"), MessagesManager.tra("@@observacion"));
                } else {
                    tt.append('\n');
                }
                // The quantity is right-aligned in a 10-character field with two decimals, for
                // example "      2.00 observation".
                printf.format("%1$10.2f %2$s", ova.getCantidad(nroIC), ova.getObservacion(nroIC));
            }
            String text = tt.toString();
            printf.close();
            // The text is read before the Formatter is closed. Null is returned instead of an
            // empty string so that no tooltip shows.
            return text.isEmpty() ? null : text;
        }
        return null;
    }

    // Shows how the client unit is formed, as the partial unit minus the covered unit, for example
    // "36.00 - 10.00". It is null when either part is missing.
    public static class UnitarioACargoClienteToolTipText extends ToolTipTextAdapter<ItemValorGridRow> {
        @Override
        public String getText(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            if (row.getUnitarioParcial() != null && row.getUnitarioACargoConveniosMonto() != null) {
                return new StringBuilder()
                        .append(ApplicationConfigurationsFormatters.formatDecimal(row.getUnitarioParcial()))
                        .append(" - ")
                        .append(ApplicationConfigurationsFormatters.formatDecimal(row.getUnitarioACargoConveniosMonto()))
                        .toString();
            }
            return null;
        }
    }

    // Applied only when the item has exactly one modifier and that modifier is an agreement. With
    // none or several, the edit is ignored, because the target agreement would be ambiguous.
    public void setUnitarioACargoConveniosUnidades(BigDecimal unitarioACargoConveniosUnidades) {
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null && itemFacturaVenta.getItemsModificadores() != null && itemFacturaVenta.getItemsModificadores().size() == 1) {
            ItemValor ir = itemFacturaVenta.getItemsModificadores().iterator().next();
            if (ir instanceof ItemConvenio) {
                ir.setCantidad(unitarioACargoConveniosUnidades);
            }
        }
    }

    // POR CIENTO
    /**
     * unitario convenios porcentaje de cobertura
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosPorcentajeLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosPorcentaje")
    public BigDecimal getUnitarioACargoConveniosPorcentaje() {
        // Adds up the coverage percentages of all agreement modifiers, skipping nulls, so 30 and
        // 20 give 50. Null only when the item is missing.
        if (getItemValor() != null) {
            BigDecimal acumulador = BigDecimal.ZERO;
            for (ItemValor iv : getItemValor().getItemsModificadores()) {
                if (iv instanceof ItemConvenio) {
                    ItemConvenio ic = (ItemConvenio) iv;
                    if (ic.getPorcentajeCobertura() != null) {
                        acumulador = acumulador.add(ic.getPorcentajeCobertura());
                    }
                }
            }
            return acumulador;
        }
        return null;
    }

    /**
     * editar unitario porcentaje convenios
     * 
     */
    public void setUnitarioACargoConveniosPorcentaje(BigDecimal unitarioACargoConveniosPorcentaje) {
        // Like the units setter, this needs exactly one agreement modifier. That modifier must
        // have a quantity, and the gross price must not be null.
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null && getPrecioUnitarioBruto() != null && itemFacturaVenta.getItemsModificadores() != null
                && itemFacturaVenta.getItemsModificadores().size() == 1) {
            ItemValor ir = itemFacturaVenta.getItemsModificadores().iterator().next();
            if (ir instanceof ItemConvenio && ir.getCantidad() != null) {
                ItemConvenio ic = (ItemConvenio) ir;
                ic.setPorcentajeCobertura(unitarioACargoConveniosPorcentaje);
                // The covered amount is recomputed from the percentage. For example, a price of 40
                // at 25 gives 40 × 25 / 100 = 10 at scale 17.
                ic.setMontoTotalCubierto(getPrecioUnitarioBruto()
                        .multiply(unitarioACargoConveniosPorcentaje)
                        .divide(BigDecimalUtils.BD_100, 17, BigDecimal.ROUND_HALF_UP));
            }
        }
    }

    /**
     * monto unitario a cargo de los convenios
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosMontoLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoConveniosMonto")
    public BigDecimal getUnitarioACargoConveniosMonto() {
        // Adds up each agreement's covered amount divided by its quantity. For example, 30 over
        // quantity 3 adds 10. Agreements with a null amount, a zero quantity or a zero percentage
        // are skipped, so discount-only agreements add nothing here.
        if (getItemValor() != null) {
            BigDecimal acumulador = BigDecimal.ZERO;
            for (ItemValor iv : getItemValor().getItemsModificadores()) {
                if (iv instanceof ItemConvenio) {
                    ItemConvenio ic = (ItemConvenio) iv;
                    if (ic.getMontoTotalCubierto() != null && BigDecimalUtils.nonZero(ic.getCantidad()) && BigDecimalUtils.nonZero(ic
                            .getPorcentajeCobertura())) {
                        acumulador = acumulador.add(ic.getMontoTotalCubierto()
                                .divide(ic.getCantidad(), 17, BigDecimal.ROUND_HALF_UP));
                    }
                }
            }
            return acumulador;
        }
        return null;
    }

    /**
     * setter cobertura monto convenio
     * 
     */
    public void setUnitarioACargoConveniosMonto(BigDecimal unitarioACargoConveniosMonto) {
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null && BigDecimalUtils.nonZero(getPrecioUnitarioBruto()) && itemFacturaVenta.getItemsModificadores() != null && itemFacturaVenta
                .getItemsModificadores().size() == 1) {
            ItemValor ir = itemFacturaVenta.getItemsModificadores().iterator().next();
            if (ir instanceof ItemConvenio && ir.getCantidad() != null) {
                ItemConvenio ic = (ItemConvenio) ir;
                // Derives the percentage back from the amount: 10 × 100 / 40 = 25. A null or zero
                // gross price leaves the edit ignored. The same single-modifier rule as the
                // percentage setter applies.
                ic.setPorcentajeCobertura(
                        unitarioACargoConveniosMonto.multiply(BigDecimalUtils.BD_100)
                                .divide(getPrecioUnitarioBruto(), 17, BigDecimal.ROUND_HALF_UP));
                ic.setMontoTotalCubierto(unitarioACargoConveniosMonto);
            }
        }
    }

    /**
     * total a cargo de los convenios
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalConvenioLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalConvenio")
    public BigDecimal getTotalConvenio() {
        // Adds up the covered amounts without dividing by quantity, so this is a row total, unlike
        // the per-unit column. Agreements whose agreement is a payment method are excluded. Null
        // for items that are not ItemFacturaVenta.
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null) {
            BigDecimal acumulador = BigDecimal.ZERO;
            for (ItemValor ir : itemFacturaVenta.getItemsModificadores()) {
                if (ir instanceof ItemConvenio) {
                    ItemConvenio ic = (ItemConvenio) ir;
                    // no se suma las formas de pago
                    if (!(ic.getConvenio() instanceof AbstractFormaDePago) && ic.getMontoTotalCubierto() != null) {
                        acumulador = acumulador.add(ic.getMontoTotalCubierto());
                        logger.debug(ic);
                    }
                }
            }
            return acumulador;
        }
        return null;
    }

    /**
     * unitario cargo cliente, es el unitario menos el total a cargo de los
     * convenios..
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoClienteLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioCargoCliente",
            cellToolTipText = UnitarioACargoClienteToolTipText.class)
    public BigDecimal getUnitarioACargoCliente() {
        // Partial unit minus the per-unit covered amount, for example 36 − 10 = 26. Null when
        // either part is null, which happens when the item is missing.
        if (getUnitarioParcial() != null && getUnitarioACargoConveniosMonto() != null) {
            return getUnitarioParcial().subtract(getUnitarioACargoConveniosMonto());
        } else {
            return null;
        }
    }

    /**
     * gentileza, porcentaje
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioGentilezaPercentLabel",
            width = 60,
            editableChecker = ProductoIngresadoChecker.class,
            dataValidator = CeroACienValidator.class,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            cellToolTipText = UnitarioGentilezaPorcToolTipText.class,
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioGentilezaPercent")
    public BigDecimal getUnitarioGentilezaPorc() {
        // Zero instead of null for items that are not ItemFacturaVenta, and the setter below
        // ignores edits for those items.
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null) {
            return itemFacturaVenta.getUnitarioGentilezaPorc();
        } else {
            return BigDecimal.ZERO;
        }
    }

    public void setUnitarioGentilezaPorc(BigDecimal desc) {
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null) {
            itemFacturaVenta.setUnitarioGentilezaPorc(desc);
        }
    }

    /**
     * gentileza, dinero
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioGentilezaDineroLabel",
            width = 60,
            editableChecker = ProductoIngresadoChecker.class,
            dataValidator = UnitarioGentilezaMontoValidator.class,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioGentilezaDinero")
    public BigDecimal getUnitarioGentilezaMonto() {
        // Like the percentage column, this shows zero for other item types, and the setter below
        // ignores edits for them.
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null) {
            return itemFacturaVenta.getUnitarioGentilezaMonto();
        } else {
            return BigDecimal.ZERO;
        }
    }

    public void setUnitarioGentilezaMonto(BigDecimal desc) {
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null) {
            itemFacturaVenta.setUnitarioGentilezaMonto(desc);
        }
    }

    /**
     * unitario final cargo cliente, es el unitario cargo cliente menos el gentileza
     * monto..
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioFinalCargoClienteLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.UnitarioFinalCargoCliente")
    public BigDecimal getUnitarioFinalACargoCliente() {
        // Client unit minus the courtesy amount, for example 26 − 1 = 25.
        if (getUnitarioACargoCliente() != null && getUnitarioGentilezaMonto() != null) {
            return getUnitarioACargoCliente().subtract(getUnitarioGentilezaMonto());
        } else {
            return null;
        }
    }

    /**
     * total a abonar
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalAbonarLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalAbonar")
    public BigDecimal getTotalAAbonar() {
        // The same difference as the final unit, multiplied by quantity, for example 25 × 3 = 75.
        // Zero instead of null when any part is missing, so the totals that use it can add without
        // null checks.
        if (getUnitarioACargoCliente() != null && getUnitarioGentilezaMonto() != null && getCantidad() != null) {
            return getUnitarioACargoCliente().subtract(getUnitarioGentilezaMonto()).multiply(getCantidad());
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * total imponible
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalImponibleLabel",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00",
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalImponible")
    public BigDecimal getTotalImponible() {
        // Total to pay plus the agreements' total, for example 75 + 30 = 105. The debug line calls
        // both getters again, which repeats the item lookups.
        BigDecimal totalImponible;
        if (getTotalAAbonar() != null && getTotalConvenio() != null) {
            totalImponible = getTotalAAbonar().add(getTotalConvenio());
        } else {
            totalImponible = BigDecimal.ZERO;
        }
        logger.debug("Total A Abonar: " + getTotalAAbonar() + " + Total Convenio: " + getTotalConvenio());
        return totalImponible;
    }

    /**
     * tipo de IVA
     * 
     */
    @GridColumn(
            label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TipoIVA",
            width = 60,
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00")
    public String getTipoIva() {
        // muestra el tipo de alícuota aplicado al producto
        Producto producto = getProducto();
        // Gives the name of the VAT rate type applied to the product. An empty string is returned
        // when there is no product or no rate node.
        if (producto != null && producto.getNodoPorTipoAlicuotaIva() != null) {
            return producto.getNodoPorTipoAlicuotaIva().getTipoAlicuotaIvaAplicado().getNombre();
        }
        return "";
    }

    /**
     * monto iva
     * 
     */
    @GridColumn(label = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalIVALabel",
            width = 60,
            toolTipText = "@@com.brinovik.ftpos.plugin.ventas.itemvalor.TotalIVA",
            hAlign = GridColumn.HorizontalAlignment.RIGHT,
            numberFormatPattern = "#,##0.00")
    public BigDecimal getIva() {
        // The VAT amount is taken only when the item has a rate type; otherwise, and for other
        // item types, zero is shown.
        ItemFacturaVenta itemFacturaVenta = getItemFacturaVenta();
        if (itemFacturaVenta != null && itemFacturaVenta.getTipoAlicuotaIva() != null) {
            return itemFacturaVenta.getImporteIva();
        }
        return BigDecimal.ZERO;
    }

    // Static, so a single model serves every row. It must be set before rows are built, because
    // the constructor already looks up the item.
    public static void setModel(OperacionModel model) {
        ItemValorGridRow.model = model;
    }

    // Static; it is needed only for the courtesy percentage tooltip.
    public static void setLocalSession(ILocalSession localSession) {
        ItemValorGridRow.localSession = localSession;
    }

    // ------------------------- persistencia
    /**
     * si ya está persistido (el item tiene id)
     */
    public boolean isPersisted() {
        // Persisted means the item has an id. The lookup is dereferenced, so the item must be
        // present.
        if (getItemValor().getId() != null) {
            return true;
        }
        return false;
    }

    // Read-only always wins. After that, persisted and new items each use the model's own
    // permission flag.
    public boolean isEliminable() {
        if (soloLectura) {
            return false;
        }
        if (isPersisted()) {
            return model.permiteEliminarItemsPersistidos();
        } else {
            return model.permiteEliminarItemsNuevos();
        }
    }

    /**
     * validación específica de vale
     */
    public static class ValeEditableChecker implements EditableChecker<ItemValorGridRow> {
        /**
         * Vale is editable only with a product, when the operation type allows vales, when no vale
         * values have been rescued into the operation, and when the row is not read-only. With the
         * Brasil parameter, only unpersisted items pass, gated by permiteEditarItemsPersistidos.
         */
        @Override
        public boolean check(ItemValorGridRow row) {
            if (row == null) {
                return false;
            }
            if (row.soloLectura) {
                return false;
            }
            if (model.getOperacionAdapter() == null) {
                row.logger.error("Modelo sin Operación!");
                return false;
            }
            // The operation's values of the vale type are looked up on each check; any of them
            // blocks editing of every row's vale.
            List<Valor> valesRescatados = model.getOperacion().buscarValoresAsociados(TipoValor.ID_VALE_POS);
            if (USA_TNS_BRASIL) {
                if (row.getItemValor() != null && !row.isPersisted() && row.hayProducto() && model.permiteEditarItemsPersistidos()
                        && row.operacionAplicaVale() && valesRescatados.isEmpty()) {
                    return true;
                }
                return false;
            } else {
                // Without the parameter, new items need permiteEditarItemsNuevos and persisted
                // items need permiteEditarItemsPersistidos.
                if (row.getItemValor() != null && row.hayProducto()
                        && (!row.isPersisted() && model.permiteEditarItemsNuevos()
                                || (row.isPersisted() && row.hayProducto() && model.permiteEditarItemsPersistidos()))
                        && row.operacionAplicaVale() && valesRescatados.isEmpty()) {
                    return true;
                }
                return false;
            }
        }
    }

    // Rebuilds the list on each call and checks the operation type's id against it with equals.
    // Budgets, delivery notes, debit notes, orders and vale operations return false, and every
    // other type returns true.
    private boolean operacionAplicaVale() {
        // operaciones en las que no aplica vale; de cualquier otro tipo sí
        List<Long> operacionesNoAplicaVale = Arrays.asList(TipoOperacion.ID_EMITIR_PRESUPUESTO, TipoOperacion.ID_EMITIR_REMITO,
                TipoOperacion.ID_EMITIR_VALE, TipoOperacion.ID_NOTA_DE_DEBITO, TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE,
                TipoOperacion.ID_EMITIR_ENCARGO_INTERNO, TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA, TipoOperacion.ID_ENTREGAR_VALE,
                TipoOperacion.ID_RETIRAR_VALE);

        Long tipoOperacionId = model.getOperacion().getTipoOperacion().getId();
        boolean noAplica = operacionesNoAplicaVale.contains(tipoOperacionId);
        return !noAplica;
    }

    /*
     * retorna true si se permite modificar los datos del item
     */
    protected boolean getProductoIngresadoEditable() {
        // Read-only returns false first. With the Brasil parameter, only unpersisted items with a
        // product and permission for new items qualify. Otherwise, new items need a product and
        // that permission, while persisted items depend only on permiteEditarItemsPersistidos.
        if (soloLectura) {
            return false;
        }
        if (USA_TNS_BRASIL) {
            if (getItemValor() != null && !isPersisted() && hayProducto() && model.permiteEditarItemsNuevos()) {
                return true;
            }
            return false;
        } else {
            if (getItemValor() != null) {
                if (!isPersisted()) {
                    if (hayProducto() && model.permiteEditarItemsNuevos()) {
                        return true;
                    }
                    return false;
                } else {
                    return model.permiteEditarItemsPersistidos();
                }
            }
            return false;
        }
    }

    // Follows the same rules as getProductoIngresadoEditable and backs PrecioEditableChecker for
    // the gross price column.
    protected boolean getPrecioEditable() {
        if (soloLectura) {
            return false;
        }
        if (USA_TNS_BRASIL) {
            if (getItemValor() != null && !isPersisted() && hayProducto() && model.permiteEditarItemsNuevos()) {
                return true;
            }
            return false;
        } else {
            if (getItemValor() != null) {
                if (!isPersisted()) {
                    if (hayProducto() && model.permiteEditarItemsNuevos()) {
                        return true;
                    }
                    return false;
                } else {
                    return model.permiteEditarItemsPersistidos();
                }
            }
            return false;
        }
    }

    // caso especial de producto,
    // no deja modificar el nombre si ya hay prod ingresado
    public static class ProductoNombreEditableChecker implements EditableChecker<ItemValorGridRow> {
        /**
         * The name cell accepts typing only on a new row that has no product yet and when new
         * items may be edited. Once a product is resolved, the name is locked.
         */
        public boolean check(ItemValorGridRow row) {
            if (row == null || row.soloLectura || row.getItemValor() == null) {
                return false;
            }
            if (!row.isPersisted() && !row.hayProducto() && model.permiteEditarItemsNuevos()) {
                return true;
            }
            return false;
        }
    }

    public static class ProductoIngresadoChecker implements EditableChecker<ItemValorGridRow> {
        /**
         * Backs the two courtesy columns through the row's shared editability rule.
         */
        public boolean check(ItemValorGridRow row) {
            if (row == null) {
                return false;
            }
            return row.getProductoIngresadoEditable();
        }
    }

    /**
     * caso especial de cantidad,
     * no es editable en operaciones de entregar o retirar vale
     */
    public static class CantidadEditableChecker implements EditableChecker<ItemValorGridRow> {
        /**
         * Returns false when the model or its operation is missing. In operations that deliver or
         * withdraw a vale, quantity is fixed; elsewhere the shared editability rule decides.
         */
        public boolean check(ItemValorGridRow row) {
            if (row == null || row.soloLectura) {
                return false;
            }
            if (model == null || model.getOperacion() == null) {
                return false;
            }
            Long tipoOperacionId = model.getOperacion().getTipoOperacion().getId();
            if (TipoOperacion.ID_ENTREGAR_VALE.equals(tipoOperacionId) || TipoOperacion.ID_RETIRAR_VALE.equals(tipoOperacionId)) {
                return false;
            } else {
                return row.getProductoIngresadoEditable();
            }
        }
    }

    public static class PrecioEditableChecker implements EditableChecker<ItemValorGridRow> {
        /**
         * Delegates to the row's price rule; a null row is never editable.
         */
        public boolean check(ItemValorGridRow row) {
            if (row == null) {
                return false;
            }
            return row.getPrecioEditable();
        }
    }

    /**
     * Colorea el producto si está deshabilitado por código de barra,
     * o si algún convenio cubre el item
     */
    public static class ProductoColor implements CellColor<ItemValorGridRow> {
        /**
         * The barcode-disabled yellow is checked before the coverage green, so a disabled product
         * stays yellow even when covered.
         */
        @Override
        public Color getBackgroundColor(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            if (row.getItemValor() == null) {
                return null;
            }
            Color color = ItemValorGridRow.getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(row);
            if (color != null) {
                return color;
            }
            // verde si algún convenio tiene cantidad y cobertura o descuento
            for (ItemConvenio ic : row.getItemValor().getItemsModificadores()) {
                // Green needs a modifier with a nonzero quantity together with a nonzero coverage
                // or discount, the same test the covered-units column uses.
                if (BigDecimalUtils.nonZero(ic.getCantidad()) && (BigDecimalUtils.nonZero(ic.getPorcentajeCobertura()) || BigDecimalUtils.nonZero(ic
                        .getDescuentoAfiliado()))) {
                    return GUIHelper.COLOR_LIGHT_GREEN;
                }
            }
            return null;
        }

        @Override
        public Color getForegroundColor(ItemValorGridRow row) {
            return null;
        }
    }

    // Magenta for products with the counter-sale policy or named exactly "MONTO CUENTA CORRIENTE".
    // These checks run before the price check, so magenta wins even at price zero. Otherwise a
    // null, zero or negative price turns light red.
    public static class PrecioUnitarioBrutoCellColor implements CellColor<ItemValorGridRow> {
        @Override
        public Color getBackgroundColor(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            if (row.hayProducto()) {
                if (row.getProducto().isPoliticaVentaMostrador()) {
                    return GUIHelper.COLOR_MAGENTA;
                }
                if (row.getProducto().getNombre() != null && "MONTO CUENTA CORRIENTE".equals(row.getProducto().getNombre())) {
                    return GUIHelper.COLOR_MAGENTA;
                }
                if (!BigDecimalUtils.positive(row.getPrecioUnitarioBruto())) {
                    return GUIHelper.COLOR_LIGHT_RED;
                }
            }
            return null;
        }

        @Override
        public Color getForegroundColor(ItemValorGridRow row) {
            // Light blue text marks a user-defined price: a health insurer with a suggested price
            // type is present and the price type used has been cleared, for example by
            // editarPrecioUnitarioBruto.
            if (row == null) {
                return null;
            }
            IPrecioCalculado precioCalculado = row.hayProducto() ? row.getItemValor().getPrecioCalculado() : null;
            if (precioCalculado != null
                    // hay obra social con tipo de precio sugerido..
                    && precioCalculado.getObraSocialConTipoPrecioSugeridoEnNxOS() != null
                    // y el precio fue definido por el usuario
                    && precioCalculado.getTipoPrecioUtilizado() == null) {
                return GUIHelper.COLOR_LIGHT_BLUE;
            } else {
                return null;
            }
        }
    }

    /**
     * detalle de cómo se obtuvo el precio unitario bruto
     */
    public static class PrecioUnitarioBrutoToolTipText extends ToolTipTextAdapter<ItemValorGridRow> {
        /**
         * Builds sections one after another: price to sell and type used; then, only when a type
         * was used, the configured type and its source; then the node-product price data; then the
         * calculation rule. Null without an item or with an empty calculated price.
         */
        @Override
        public String getText(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            if (row.getItemValor() == null) {
                return null;
            }
            IPrecioCalculado precioCalculado = row.getItemValor().getPrecioCalculado();
            if (precioCalculado == null || precioCalculado.isVacio()) {
                return null;
            }
            sb.append("-PRECIO PARA VENDER = ");
            NodoPorEntidad.TipoPrecio tipoPrecioUtilizado = precioCalculado.getTipoPrecioUtilizado();
            BigDecimal precioParaVender = precioCalculado.getPrecioParaVender();
            // The price figure is printed only when both the type used and the price exist. A
            // user-edited price has no type and shows the user-defined wording instead.
            if (tipoPrecioUtilizado != null && precioParaVender != null) {
                sb.append(ApplicationConfigurationsFormatters.formatDecimal(precioParaVender));
            } else {
                sb.append("precio definido por el usuario");
            }
            sb.append("\n\t");
            sb.append("tipo precio utilizado = "
                    + (tipoPrecioUtilizado != null ? tipoPrecioUtilizado.getDescripcion() : "definido por el usuario"));
            if (tipoPrecioUtilizado != null) {
                sb.append("\n\n");
                sb.append("-CONFIGURACION TIPO DE PRECIO: ");
                NodoPorEntidad.TipoPrecio tipoPrecioConfigurado = precioCalculado.getTipoPrecioConfigurado();
                sb.append("\n\t");
                sb.append("tipo precio configurado = "
                        + (tipoPrecioConfigurado != null ? tipoPrecioConfigurado.getDescripcion() : "definido por el usuario"));
                ObraSocial obraSocialConPrecioFacturacionSugerido = precioCalculado.getObraSocialConTipoPrecioSugeridoEnNxOS();
                // A health insurer with a suggested price type is reported as the source.
                // Otherwise the node and the node-entity source are each printed when present.
                if (obraSocialConPrecioFacturacionSugerido != null) {
                    sb.append("\n\t");
                    sb.append("Obra Social con Tipo Precio 'Sugerido' = " + obraSocialConPrecioFacturacionSugerido.getNombre());
                } else {
                    Nodo nodoConTipoPrecio = precioCalculado.getNodoConTipoPrecio();
                    if (nodoConTipoPrecio != null) {
                        sb.append("\n\t");
                        sb.append("obtenido desde: Farmacia");
                        sb.append("\n\t");
                        sb.append("nodo = " + nodoConTipoPrecio.getNombreNodo());
                    }
                    NodoPorEntidad nodoPorEntidadConTipoPrecio = precioCalculado.getNodoPorEntidadConTipoPrecio();
                    if (nodoPorEntidadConTipoPrecio != null) {
                        Nodo nodo = nodoPorEntidadConTipoPrecio.getNodo();
                        Entidad entidad = nodoPorEntidadConTipoPrecio.getEntidad();
                        // The entity kind is tested in order: plan, health insurer, then
                        // mandatary. Anything else gets the fallback label.
                        String tipoEntidad = entidad.isTipoEntidadPlanObraSocial() ? "PlanObraSocial"
                                : entidad.isTipoEntidadObraSocial() ? "ObraSocial"
                                        : entidad.isTipoEntidadMandataria() ? "Mandataria" : "TipoEntidadNoSoportado";
                        sb.append("\n\t");
                        sb.append("obtenida desde: NodoPorEntidad");
                        sb.append("\n\t");
                        sb.append("nodo = " + nodo.getNombreNodo());
                        sb.append("\n\t");
                        sb.append("tipo entidad = " + tipoEntidad);
                        sb.append("\n\t");
                        sb.append("entidad = " + entidad.getNombre());
                    }
                }
            }
            NodoPorProductoPrecio nxpp = precioCalculado.getNodoPorProductoPrecio();
            if (nxpp != null) {
                sb.append("\n\n\t");
                sb.append("-Información de NodoPorProductoPrecio: ");
                sb.append("\n\t\t");
                sb.append("tipo política venta = "
                        + (nxpp.getTipoPoliticaVenta() != null ? nxpp.getTipoPoliticaVenta().getNombre() : ""));
                // Cost and suggested prices appear only when the full-tooltip parameter read at
                // class load is on. The sale price is always listed.
                if (muestraTooltipCompleto) {
                    sb.append("\n\t\t");
                    sb.append("precio costo = "
                            + (nxpp.getPrecioCosto() != null
                                    ? ApplicationConfigurationsFormatters.formatDecimal(nxpp.getPrecioCosto()) : ""));
                    sb.append("\n\t\t");
                    sb.append("precio sugerido = "
                            + (nxpp.getPrecioSugerido() != null
                                    ? ApplicationConfigurationsFormatters.formatDecimal(nxpp.getPrecioSugerido()) : ""));
                }
                sb.append("\n\t\t");
                sb.append("precio venta = "
                        + (nxpp.getPrecioVenta() != null
                                ? ApplicationConfigurationsFormatters.formatDecimal(nxpp.getPrecioVenta()) : ""));
            }
            // The rule text is added only when a price type was used, matching the configuration
            // section above.
            if (tipoPrecioUtilizado != null) {
                String reglaAplicacion = precioCalculado.getReglaAplicacion();
                sb.append("\n\n\t");
                sb.append("-Regla de cálculo según tipo precio configurado utilizada: ");
                sb.append("\n");
                sb.append(reglaAplicacion != null ? reglaAplicacion : "");
            }
            return sb.toString();
        }
    }

    /**
     * Validador genérico para columnas.
     * Pide no nulidad, y que sea mayor a 0
     * Es útil en columnas "importe", que no acepten números negativos.
     *
     */
    public static class MayorACeroValidator implements DataValidator<ItemValorGridRow> {
        /**
         * Accepts only a non-null row and a BigDecimal greater than zero. For example, 0.01
         * passes, while 0, −1 and non-numeric values fail.
         */
        @Override
        public boolean validate(Object newValue, ItemValorGridRow row) {
            if (row == null) {
                return false;
            }
            if (newValue != null && newValue instanceof BigDecimal) {
                return BigDecimalUtils.positive((BigDecimal) newValue);
            }
            return false;
        }
    }

    /*
     * valida que la cantidad sea mayor a cero y entera,
     * salvo que el producto sea de venta a granel
     */
    public static class GranelValidator extends MayorACeroValidator {
        /**
         * The parent check already guarantees a positive BigDecimal, which makes the cast safe.
         * For products not sold in bulk, a fraction is rejected: 1.5 leaves a remainder of 0.5 and
         * fails, while 2.00 passes.
         */
        @Override
        public boolean validate(Object newValue, ItemValorGridRow row) {
            if (!super.validate(newValue, row)) {
                return false;
            }
            if (!row.isVentaGranel() && BigDecimalUtils.nonZero(((BigDecimal) newValue).remainder(BigDecimal.ONE))) {
                return false;
            }
            return true;
        }
    }

    // Bulk sale comes only from the product's node-product price flag, and a null flag counts as
    // false.
    protected boolean isVentaGranel() {
        Producto producto = getProducto();
        // si no hay producto, no es granel
        if (producto == null) {
            return false;
        }
        NodoPorProductoPrecio nxpPrecio = producto.getNodoPorProductoPrecio();
        if (nxpPrecio != null && BooleanUtils.isTrue(nxpPrecio.getVentaGranel())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * valida el nombre ingresado: al menos 3 caracteres sin contar '%'
     */
    public static class ProductoNombreValidator implements DataValidator<ItemValorGridRow> {
        /**
         * A null value is accepted only when the row has no stored name; this reads the field
         * directly, not the item-based getter. Other values need at least 3 characters after
         * removing '%' and trimming, so "%ab%" fails and "asp%" passes.
         */
        @Override
        public boolean validate(Object newValue, ItemValorGridRow row) {
            // caso anulación del item
            if (row != null && newValue == null) {
                // ya hay un nombre de producto cargado
                if (row.nombreProducto != null && !row.nombreProducto.isEmpty()) {
                    return false;
                }
                // no hay producto..
                return true;
            }
            // caso contrario, tiene que tener 3 o más carac
            if (((String) newValue).replaceAll("%", "").trim().length() >= 3) {
                return true;
            }
            return false;
        }
    }

    // Flag kept only in memory on the row; it is logged at debug level and not persisted.
    public void setDeleted(boolean deleted) {
        logger.debug("setDeleted(" + deleted + ")");
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /*
     * indica si se solicitó el importe por venta mostrador del ítem
     */
    public boolean isImportePorVentaMostradorSolicitado() {
        // Only stored and returned here; callers set and read it.
        return importePorVentaMostradorSolicitado;
    }

    public void setImportePorVentaMostradorSolicitado(boolean importePorVentaMostradorSolicitado) {
        this.importePorVentaMostradorSolicitado = importePorVentaMostradorSolicitado;
    }

    /**
     * publica un evento de auditoría sobre un atributo del item
     */
    public void auditar(String accion, SegUsuario usuarioAutorizante, String atributo, BigDecimal valorAnterior,
            BigDecimal valorNuevo) {
        // The key joins the action and the item number, so action A on item 4 gives "A.4". Both
        // values are formatted as decimals or left null, and the event carries the item as looked
        // up at the moment of the call.
        String clave = accion + "." + numeroItem;
        String sValorAnterior = valorAnterior != null ? ApplicationConfigurationsFormatters.formatDecimal(valorAnterior) : null;
        String sValorNuevo = valorNuevo != null ? ApplicationConfigurationsFormatters.formatDecimal(valorNuevo) : null;
        Publisher.pushEvent((Event) new AuditoriaEvent(clave, accion, getItemValor(), usuarioAutorizante, atributo,
                sValorAnterior, sValorNuevo));
    }

    // Lists one line per agreement with a nonzero affiliate discount, as entity name and the whole
    // discount, not the per-unit value. Unlike the other tooltips, it returns an empty string
    // instead of null when there is nothing to list.
    public static class UnitarioDescuentoAutomaticoToolTipText extends ToolTipTextAdapter<ItemValorGridRow> {
        @Override
        public String getText(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            if (row.getItemValor() == null) {
                return null;
            }
            for (ItemValor iv : row.getItemValor().getItemsModificadores()) {
                if (iv instanceof ItemConvenio) {
                    ItemConvenio ic = (ItemConvenio) iv;
                    BigDecimal dtoAfiliado = ic.getDescuentoAfiliado();
                    if (BigDecimalUtils.nonZero(dtoAfiliado)) {
                        if (!sb.toString().isEmpty()) {
                            sb.append('\n');
                        }
                        sb.append(ic.getConvenio().getEntidad().getNombre());
                        sb.append(": ");
                        sb.append(ApplicationConfigurationsFormatters.formatDecimal(dtoAfiliado));
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * Valida que el monto de gentileza esté entre 0 y el precio unitario bruto.
     */
    public static class UnitarioGentilezaMontoValidator implements DataValidator<ItemValorGridRow> {
        /**
         * Accepts a BigDecimal from 0 up to the gross unit price inclusive. With a price of 40,
         * both 0 and 40 pass, while 40.01 and −1 fail.
         */
        @Override
        public boolean validate(Object newValue, ItemValorGridRow row) {
            if (row == null) {
                return false;
            }
            if (newValue != null && newValue instanceof BigDecimal) {
                if (BigDecimalUtils.positiveOrZero((BigDecimal) newValue) && BigDecimalUtils.notBiggerThan((BigDecimal) newValue, row
                        .getPrecioUnitarioBruto())) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    // Accepts 0 through 100 inclusive and does not look at the row, so it works on any row.
    public static class CeroACienValidator implements DataValidator<ItemValorGridRow> {
        @Override
        public boolean validate(Object newValue, ItemValorGridRow row) {
            if (newValue != null && newValue instanceof BigDecimal) {
                if (BigDecimalUtils.positiveOrZero((BigDecimal) newValue) && BigDecimalUtils.notBiggerThan((BigDecimal) newValue, BigDecimalUtils.BD_100)) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    // Uses the fixed font to match the other adapter that shows aligned text.
    public static class UnitarioGentilezaPorcToolTipText extends ToolTipTextAdapter<ItemValorGridRow> {
        @Override
        public String getText(ItemValorGridRow row) {
            if (row == null) {
                return null;
            }
            return row.getUnitarioGentilezaPorcToolTipText();
        }

        public Font getFont() {
            return getFixedFont();
        }
    }

    // Yellow when the product's flag for showing barcode-disabled products is true; a null flag or
    // a missing product gives no color. ProductoColor checks this first.
    public static Color getColorParaMostrarProductoDeshabilitadoPorCodigoBarra(ItemValorGridRow row) {
        if (row == null || !row.hayProducto()) {
            return null;
        }
        if (BooleanUtils.isTrue(row.getProducto().getMostrarEnColorProductoDeshabilitadoPorCodigoBarra())) {
            return GUIHelper.COLOR_LIGHT_YELLOW;
        }
        return null;
    }

    // Lets other classes reach the same shared model that the rows use.
    public static OperacionModel getModel() {
        return model;
    }

}
