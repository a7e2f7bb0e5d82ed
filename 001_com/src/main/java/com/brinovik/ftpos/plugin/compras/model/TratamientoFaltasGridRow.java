/*
 * A row for a multiselect product grid: it wraps a Producto and holds the values that the row's
 * editable columns collect, such as units to order, an alternative supplier and a resolution type.
 * Each getter marked @GridColumn becomes a column, and @GridColumnOrder lists the order for some
 * of them. Only the columns that use TrueEditable can be edited. The other fields (stock, prices,
 * node, ItemValor, supplier entity) are carried alongside for use outside the grid. Equality and
 * hashing follow the wrapped product, so two rows built for the same product match in sets and
 * lookups.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

@GridColumnOrder(order = { "selected", "nombre", "codigoFalta", "unidadesSolicitadas", "unidadesAPedir",
        "proveedorAlternativo" })
public class TratamientoFaltasGridRow extends BaseMultiselectSearchGridRow<Producto>implements OneLineBigHeaderFTPosConfiguredGridRow {

    // Both constants repeat property names taken from the getters below, so code can refer to
    // these columns without retyping the strings.
    public static final String COL_PROVEEDOR_ALTERNATIVO = "proveedorAlternativo";
    public static final String COL_TIPO_RESOLUCION = "tipoResolucion";

    private String nombre;
    private BigDecimal stock;
    private BigDecimal precioVenta;
    private BigDecimal precioFinal;
    private String codigoFalta;
    private BigDecimal unidadesSolicitadas;
    private BigDecimal unidadesAPedir;
    private Entidad proveedor;
    private String proveedorAlternativo;
    private String tipoResolucion;
    private String nodo;
    private ItemValor itemValor;

    // The row starts selected. Both the sale price and the final price start as the product's node
    // sale price, so they are equal until one of them is set again. The product must have a
    // creation node, because its name is read to fill nodo.
    public TratamientoFaltasGridRow(Producto producto) {
        super(producto);
        setNombre(producto.getNombre());
        this.setSelected(true);
        this.setPrecioVenta(producto.getPrecioVentaNodo());
        this.setPrecioFinal(producto.getPrecioVentaNodo());
        this.setNodo(producto.getNodoCreacion().getNombreNodo());
    }

    public TratamientoFaltasGridRow(PedidosBaseGridRow item) {
        // The wrapped product is the one on the first element of the item's valor items, so that
        // collection must hold at least one entry; iterator().next() throws NoSuchElementException
        // on an empty one. This constructor fills in none of the row fields, so nombre, prices and
        // the unit values stay null until they are set.
        super(item.getValor().getItemsValor().iterator().next().getProducto());
        System.out.println(" item: " + item.getEstado());
    }

    public static TratamientoFaltasGridRow create(PedidosBaseGridRow item) {
        return new TratamientoFaltasGridRow(item);
    }

    public Producto getProducto() {
        return getBaseEntity();
    }

    @GridColumn(label = "Descripción", width = 350, wrapText = false, sortable = true)
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    // This value is read live from the product and is not stored on the row. A product with no
    // manufacturer gives an empty string, so the column never shows null.
    @GridColumn(label = "Fabricante", width = 200, wrapText = false, sortable = true)
    public String getFabricante() {
        if (getProducto().getFabricante() != null) {
            return getProducto().getFabricante().getNombre();
        }
        return "";
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public BigDecimal getPrecioVenta() {
        return precioVenta;
    }

    public void setPrecioVenta(BigDecimal precioVenta) {
        this.precioVenta = precioVenta;
    }

    public BigDecimal getPrecioFinal() {
        return precioFinal;
    }

    public void setPrecioFinal(BigDecimal precioFinal) {
        this.precioFinal = precioFinal;
    }

    public String getNodo() {
        return nodo;
    }

    public void setNodo(String nodo) {
        this.nodo = nodo;
    }

    @GridColumn(label = "Motivo", width = 200, wrapText = false, sortable = true)
    public String getCodigoFalta() {
        return codigoFalta;
    }

    public void setCodigoFalta(String codigoFalta) {
        this.codigoFalta = codigoFalta;
    }

    @GridColumn(label = "Unidades Solicitadas", width = 120, wrapText = false, sortable = true)
    public BigDecimal getUnidadesSolicitadas() {
        return unidadesSolicitadas;
    }

    public void setUnidadesSolicitadas(BigDecimal unidadesSolicitadas) {
        this.unidadesSolicitadas = unidadesSolicitadas;
    }

    // TrueEditable makes this cell editable in every row; the value typed into it lands in
    // unidadesAPedir through the setter.
    @GridColumn(label = "Unidades A Pedir", editableChecker = TrueEditable.class, width = 100, wrapText = false, sortable = true)
    public BigDecimal getUnidadesAPedir() {
        return unidadesAPedir;
    }

    public void setUnidadesAPedir(BigDecimal unidadesAPedir) {
        this.unidadesAPedir = unidadesAPedir;
    }

    @GridColumn(label = "Proveedor Alternativo", editableChecker = TrueEditable.class, width = 120, wrapText = false, sortable = true)
    public String getProveedorAlternativo() {
        return proveedorAlternativo;
    }

    public void setProveedorAlternativo(String proveedorAlternativo) {
        this.proveedorAlternativo = proveedorAlternativo;
    }

    public Entidad getProveedor() {
        return proveedor;
    }

    // Setting the supplier also overwrites the editable alternative-supplier text with the
    // supplier's short name. Editing that text later does not change proveedor. The argument must
    // not be null, because getNombreCorto() is called on it.
    public void setProveedor(Entidad proveedor) {
        this.proveedor = proveedor;
        this.setProveedorAlternativo(proveedor.getNombreCorto());
    }

    public void setProducto(Producto producto) {
        setBaseEntity(producto);
    }

    @GridColumn(label = "Tipo Resolucion", editableChecker = TrueEditable.class, width = 200, wrapText = false, sortable = true)
    public String getTipoResolucion() {
        return tipoResolucion;
    }

    public void setTipoResolucion(String tipoResolucion) {
        this.tipoResolucion = tipoResolucion;
    }

    // Returns the stored nombre, not the product's live name, so a later setNombre changes what is
    // displayed.
    public String getDisplayText() {
        return getNombre();
    }

    // Two rows are equal when their wrapped products are equal. When this row has no product, the
    // inherited equality is used instead.
    @Override
    public boolean equals(Object obj) {
        Producto objProducto = null;
        if (obj != null) {
            objProducto = ((TratamientoFaltasGridRow) obj).getProducto();
        }
        return getProducto() != null ? getProducto().equals(objProducto) : super.equals(obj);
    }

    // The product id is narrowed to an int with intValue(), which keeps only the low 32 bits; an
    // id of 4294967297 (2^32 + 1) hashes to 1. When the row has no product, the inherited hash is
    // used.
    @Override
    public int hashCode() {
        return getProducto() != null ? Long.valueOf(getProducto().getId()).intValue() : super.hashCode();
    }

    // Only stored here; within this class it is read back only through getItemValor.
    public void setItemValor(ItemValor iv) {
        this.itemValor = iv;

    }

    public ItemValor getItemValor() {
        return this.itemValor;

    }
}
